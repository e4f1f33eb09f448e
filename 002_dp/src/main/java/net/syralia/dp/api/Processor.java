/*
 * Processes messages against a set of Rules that can be added one at a time or replaced as a
 * whole.
 */
package net.syralia.dp.api;

import java.util.Set;

public interface Processor {

    public void process(final Message message);

    public void add(final Rule rule);

    public void setRules(Set rules);

    public Set getRules();
}
