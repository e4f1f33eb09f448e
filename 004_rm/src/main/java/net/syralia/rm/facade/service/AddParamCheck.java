/*
 * Rejects a service that has neither an IP address nor a host name by throwing
 * MissingParameterException; either one alone is enough to pass.
 */
package net.syralia.rm.facade.service;

import net.syralia.rm.facade.MissingParameterException;
import net.syralia.rm.facade.Service;

public class AddParamCheck implements Verifier
{
    public void verify(ServiceAction act) throws Exception
    {
        Service svc = act.getService();

        if (hasIP(svc) || hasHost(svc)) {
            return;
        }

        throw new MissingParameterException("missing host or ip");
    }

    private boolean hasIP(Service svc)
    {
        return valid(svc.getIpAddress());
    }

    private boolean hasHost(Service svc)
    {
        return valid(svc.getHostName());
    }

    /**
     * A value counts as present only when it is non-null and at least one character long, so a
     * single space passes.
     */
    private boolean valid(String s)
    {
        return s != null && s.length() > 0;
    }
}
