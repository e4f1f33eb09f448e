/*
 * Sets or clears the restricted flag of an existing stored service by name. Both operations share
 * the same checks, a non-empty name and then an existing record. Neither looks at the current
 * flag, so restricting a service that is already restricted is not rejected.
 */
package net.syralia.rm.facade.service;

import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.UnknownServiceException;

public class ServiceStatusUpdater
{
    private InputVerifier verifier;
    private String name;

    public ServiceStatusUpdater(String name)
    {
        initVerifier();
        this.name = name;
    }

    public void unrestrict() throws MissingParameterException, 
                                UnknownServiceException, 
                                PersistenceException,
                                Exception
    {
        // Each call builds a fresh ServiceAction, so one updater can serve several calls on the
        // same name.
        ServiceAction act = new ServiceAction(name);
        verifier.verify(act);
        act.unrestrict();
    }

    public void restrict() throws MissingParameterException, 
                                UnknownServiceException, 
                                PersistenceException,
                                Exception
    {
        ServiceAction act = new ServiceAction(name);
        verifier.verify(act);
        act.restrict();
    }

    private void initVerifier()
    {
        verifier = new InputVerifier();

        verifier.add(new ServiceNameCheck());
        verifier.add(new ServiceExistsCheck());
    }
}
