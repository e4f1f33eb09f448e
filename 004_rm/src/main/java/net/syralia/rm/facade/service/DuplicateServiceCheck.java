/*
 * Stops an add when a record under the action's name already exists in storage, throwing
 * DuplicateServiceException with that name.
 */
package net.syralia.rm.facade.service;

import net.syralia.rm.facade.DuplicateServiceException;
import net.syralia.rm.facade.PersistenceException;

public class DuplicateServiceCheck implements Verifier
{
    public void verify(ServiceAction act) throws DuplicateServiceException, PersistenceException, Exception
    {
        if (act.getServiceInfo().exists()) {
            throw new DuplicateServiceException(act.getName());
        }
    }
}
