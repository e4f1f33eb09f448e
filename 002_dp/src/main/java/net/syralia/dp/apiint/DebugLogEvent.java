/*
 * A LogEvent whose flags are a DebugApp, built with or without a source object.
 */
package net.syralia.dp.apiint;

import net.syralia.dp.apicomp.log.DebugApp;

public class DebugLogEvent extends LogEvent {

	public DebugLogEvent(String message) {
		super(message, new DebugApp());
	}
	
	public DebugLogEvent(Object src, String message) { 
		super(message, new DebugApp(src));
	}
}
