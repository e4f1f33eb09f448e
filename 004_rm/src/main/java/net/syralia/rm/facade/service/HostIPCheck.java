/*
 * When an IP address is set, parses it as a java.net.URL and discards the result, so a value
 * without a known protocol fails with MalformedURLException; a null or empty address is skipped.
 */
package net.syralia.rm.facade.service;

import java.net.MalformedURLException;
import java.net.URL;

import net.syralia.rm.facade.Service;

public class HostIPCheck implements Verifier
{
    public void verify(ServiceAction act) throws MalformedURLException, Exception
    {
        Service svc = act.getService();
        String ip = svc.getIpAddress();

        if ((ip != null) && (ip.length() > 0)) {
		    new URL(svc.getIpAddress());
        }
    }
}
