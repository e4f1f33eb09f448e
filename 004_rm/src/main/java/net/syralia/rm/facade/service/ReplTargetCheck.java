/*
 * When a replication target is set, it must parse as a java.net.URL with a protocol, or
 * MalformedURLException propagates; a null or empty target passes.
 */
package net.syralia.rm.facade.service;

import java.net.URL;

import net.syralia.rm.facade.Service;

public class ReplTargetCheck implements Verifier
{
    public void verify(ServiceAction act) throws Exception
    {
        Service svc = act.getService();
        String repl = svc.getReplTarget();

        if ((repl != null) && (repl.length() > 0)) {
            new URL(svc.getReplTarget());
        }
    }
}
