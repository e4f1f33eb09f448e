/*
 * Applies a set of rules to each message. Every rule whose accept returns true has apply called on
 * that message.
 */
package net.syralia.dp.apiint;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.syralia.dp.api.Message;
import net.syralia.dp.api.Processor;
import net.syralia.dp.api.Rule;

public class MessageProcessor implements Processor {

	private Set rules;
	
	//Constructor
	public MessageProcessor() {
		this.rules = new HashSet();
	}

	public void add(Rule r) {
		rules.add(r);	
	}
	
	/**
	 * Replaces the set by reference, so later changes the caller makes to it affect processing.
	 */
	public void setRules(Set rules) {
		this.rules = rules;
	}

	public Set getRules() {
		return rules;
	}
	
	public void process(Message m) {
		// HashSet iteration order is unspecified, so rules must not depend on running in any
		// order.
		for (Iterator iter = rules.iterator(); iter.hasNext();) {
			Rule r = (Rule)iter.next();

			if (r.accept(m)) 
				r.apply(m);
		}
	}
}
