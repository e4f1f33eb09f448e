/*
 * Overwrites the stored fields of an existing service with the values in a given Service after
 * several checks. The name must be non-empty and already stored, a host or IP must be set, host,
 * IP and replication target must parse as URLs, and no other service may use the replication
 * target.
 */
package net.syralia.rm.facade.service;

import java.net.MalformedURLException;

import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.Service;
import net.syralia.rm.facade.UnknownServiceException;

public class ServiceUpdater
{
    private InputVerifier verifier;

    public ServiceUpdater()
    {
        initVerifier();
    }

    public void update(Service svc) throws MissingParameterException, 
                                        UnknownServiceException, 
                                        MalformedURLException,
                                        PersistenceException,
                                        Exception
    {
        ServiceAction act = new ServiceAction(svc);
        verifier.verify(act);
        act.save();
    }

    private void initVerifier()
    {
        verifier = new InputVerifier();

        verifier.add(new ServiceNameCheck());
        verifier.add(new ServiceExistsCheck());
        verifier.add(new AddParamCheck());
        verifier.add(new HostURLCheck());
        verifier.add(new HostIPCheck());
        verifier.add(new ReplTargetCheck());
        // A target used by another service fails here; the service's own stored record is skipped,
        // so keeping its current target passes.
        verifier.add(new DuplicateReplTargetCheck());
    }
}
