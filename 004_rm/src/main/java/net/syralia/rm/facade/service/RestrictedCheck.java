/*
 * Lets an action through only when the stored record for its name is marked restricted; otherwise
 * it throws NotRestrictedException naming the service.
 */
package net.syralia.rm.facade.service;

import net.syralia.rm.attributes.ServiceInfo;
import net.syralia.rm.facade.NotRestrictedException;

public class RestrictedCheck implements Verifier
{
    public void verify(ServiceAction act) throws Exception
    {
        ServiceInfo si = act.getServiceInfo();

        if (!si.isRestricted()) {
            throw new NotRestrictedException(act.getName()+" not restricted.");
        }
    }
}
