/*
 * Rule that pairs a predicate with an action: accept hands the match test to the predicate and
 * apply runs the action on the message. apply does not consult the predicate itself.
 */
package net.syralia.dp.apicomp;

import net.syralia.dp.api.Action;
import net.syralia.dp.api.Message;
import net.syralia.dp.api.Predicate;
import net.syralia.dp.api.Rule;

public class ProcessorRule implements Rule
{
    private Action action;
    private Predicate predicate;

    public ProcessorRule(Predicate predicate, Action action)
    {
        this.action = action;
        this.predicate = predicate;
    }

    public boolean accept(Message event)
    {
        return predicate.accept(event);
    }

    public void apply(Message event)
    {
        action.execute(event);
    }
}
