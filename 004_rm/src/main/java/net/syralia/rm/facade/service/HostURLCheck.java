/*
 * When a host name is set, it must parse as a java.net.URL, protocol included, or
 * MalformedURLException propagates; a null or empty host passes.
 */
package net.syralia.rm.facade.service;

import java.net.URL;

import net.syralia.rm.facade.Service;

public class HostURLCheck implements Verifier
{
    public void verify(ServiceAction act) throws Exception
    {
        Service svc = act.getService();
        String host = svc.getHostName();

        if ((host != null) && (host.length() > 0)) {
            new URL(host);
        }
    }
}
