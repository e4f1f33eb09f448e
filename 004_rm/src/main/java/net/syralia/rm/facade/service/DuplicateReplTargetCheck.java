/*
 * Throws DuplicateReplTargetException, carrying the service's replication target, when another
 * stored service already uses that target; ServiceAction does the search itself.
 */
package net.syralia.rm.facade.service;

import net.syralia.rm.facade.DuplicateReplTargetException;
import net.syralia.rm.facade.Service;

public class DuplicateReplTargetCheck implements Verifier
{
    public void verify(ServiceAction act) throws Exception
    {
        if (act.hasDuplicateReplTarget()) {
            Service service = act.getService();
            throw new DuplicateReplTargetException(service.getReplTarget());
        }
    }
}
