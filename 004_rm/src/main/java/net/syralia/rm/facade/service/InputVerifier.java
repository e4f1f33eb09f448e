/*
 * Holds an ordered list of Verifier checks and runs them against one ServiceAction in the order
 * they were added.
 */
package net.syralia.rm.facade.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InputVerifier
{
    private List verifyList;

    public InputVerifier()
    {
        this.verifyList = new ArrayList();
    }

    public void add(Verifier v)
    {
        verifyList.add(v);
    }

    /**
     * The first check that throws ends the run, and its exception reaches the caller; with no
     * checks added, every action passes.
     */
    public void verify(ServiceAction act) throws Exception
    {
        Iterator it = verifyList.iterator();

        while (it.hasNext()) {
            Verifier v = (Verifier) it.next();
            v.verify(act);
        }
    }
}
