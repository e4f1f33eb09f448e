/*
 * Throws UnknownServiceException when no stored record exists under the action's name; removal,
 * update and restriction changes all run it.
 */
package net.syralia.rm.facade.service;

import net.syralia.rm.attributes.ServiceInfo;
import net.syralia.rm.facade.UnknownServiceException;

public class ServiceExistsCheck implements Verifier
{
    public void verify(ServiceAction act) throws Exception
    {
        ServiceInfo si = act.getServiceInfo();

        if (!si.exists()) {
            throw new UnknownServiceException(si.getName());
        }
    }
}
