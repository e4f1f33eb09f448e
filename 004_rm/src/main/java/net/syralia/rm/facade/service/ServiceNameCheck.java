/*
 * Rejects a null or empty service name with MissingParameterException; a name made only of spaces
 * passes.
 */
package net.syralia.rm.facade.service;

import net.syralia.rm.facade.MissingParameterException;

public class ServiceNameCheck implements Verifier
{
    public void verify(ServiceAction act) throws Exception
    {
        String name = act.getName();

        if ((name == null) || (name.length() == 0)) {
            throw new MissingParameterException("name");
        }
    }
}
