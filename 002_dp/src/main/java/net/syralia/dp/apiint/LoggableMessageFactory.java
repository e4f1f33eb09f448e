/*
 * Maps a StatMessage's type to the matching connection event.
 */
package net.syralia.dp.apiint;

import net.syralia.dp.api.Loggable;
import net.syralia.dp.api.LoggableFactory;
import net.syralia.dp.apicomp.ConnectionAborted;
import net.syralia.util.log.StatMessage;

public class LoggableMessageFactory implements LoggableFactory {

	//creates Loggable objects from incoming StatMessages
	public Loggable create(StatMessage msg) {
		switch (msg.getType()) {
			case 1: 	 
				return new ConnectionStarted(msg);
			case 2: 
				return new ConnectionCompleted(msg);
			case 3: 	 
				return new ConnectionAborted(msg);
			case 5: 
				return new ConnectionCompleted2(msg);
			case 6: 	 
				return new ConnectionAborted2(msg);
			// Type 4 and any other unlisted type return null, so callers must handle a null
			// result.
			default: return null;
		}
	}
}
