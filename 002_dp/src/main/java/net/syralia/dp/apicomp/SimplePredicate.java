/*
 * Predicate that ignores the message and returns a fixed answer chosen at construction; the
 * no-argument constructor makes it accept every message.
 */
package net.syralia.dp.apicomp;

import net.syralia.dp.api.Message;
import net.syralia.dp.api.Predicate;

public class SimplePredicate implements Predicate
{
    private boolean flag;

    public SimplePredicate()
    {
        this(true);
    }

    public SimplePredicate(boolean flag)
    {
        this.flag = flag;
    }

    public boolean accept(Message event)
    {
        return flag;
    }
}
