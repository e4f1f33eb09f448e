/*
 * Removes a stored service by name, but only after three checks pass in order: the name is
 * non-empty, a record exists, and that record is restricted. An unrestricted service throws
 * NotRestrictedException and stays stored.
 */
package net.syralia.rm.facade.service;

import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.NotRestrictedException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.UnknownServiceException;

public class ServiceRemover
{
    private InputVerifier verifier;
    private String name;

    public ServiceRemover(String name)
    {
        initVerifier();
        this.name = name;
    }

    public void remove() throws MissingParameterException, 
                                UnknownServiceException, 
                                NotRestrictedException,
                                PersistenceException,
                                Exception
    {
        ServiceAction act = new ServiceAction(name);
        verifier.verify(act);
        // This is reached only when every check has passed.
        act.remove();
    }

    private void initVerifier()
    {
        verifier = new InputVerifier();

        verifier.add(new ServiceNameCheck());
        verifier.add(new ServiceExistsCheck());
        verifier.add(new RestrictedCheck());
    }
}
