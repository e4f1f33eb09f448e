/*
 * Adds a new service after its checks run in this order: the name is non-empty, a host or IP is
 * present, the name is not already stored, host, IP and replication target parse as URLs, and no
 * other service uses the replication target. Any failing check throws before act.add writes
 * anything.
 */
package net.syralia.rm.facade.service;

import java.net.MalformedURLException;

import net.syralia.rm.facade.DuplicateReplTargetException;
import net.syralia.rm.facade.DuplicateServiceException;
import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.Service;

public class ServiceAdder
{
    private InputVerifier verifier;

    public ServiceAdder()
    {
        initVerifier();
    }

    public void add(Service svc) throws MissingParameterException, 
                                        DuplicateReplTargetException,
                                        DuplicateServiceException,
                                        MalformedURLException,
                                        PersistenceException,
                                        Exception
    {
        ServiceAction act = new ServiceAction(svc);
        verifier.verify(act);
        act.add();
    }

    private void initVerifier()
    {
        verifier = new InputVerifier();

        // The name check comes first because later checks look records up by that name.
        verifier.add(new ServiceNameCheck());
        verifier.add(new AddParamCheck());
        verifier.add(new DuplicateServiceCheck());
        verifier.add(new HostURLCheck());
        verifier.add(new HostIPCheck());
        verifier.add(new ReplTargetCheck());
        verifier.add(new DuplicateReplTargetCheck());
    }
}
