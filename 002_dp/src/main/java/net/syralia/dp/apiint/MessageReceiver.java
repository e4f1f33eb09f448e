/*
 * Adapts a Processor to the Receiver interface.
 */
package net.syralia.dp.apiint;

import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.Message;
import net.syralia.dp.api.Processor;
import net.syralia.dp.api.Receiver;

public class MessageReceiver implements Receiver {

	private Processor processor;

	public MessageReceiver(Processor processor) {
		this.processor = processor;
	}
	
	public void receive(Dispatchable d) {
		// Anything that is not a Message fails here with a ClassCastException.
		processor.process((Message)d);
	}

	public String toString() {
		return this.getClass().getName();
	}
}
