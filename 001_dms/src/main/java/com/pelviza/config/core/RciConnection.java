package com.pelviza.config.core;

import java.net.URL;

/**
 * A connection that carries RCI commands to a device and their replies back.
 */
public interface RciConnection {

	/**
	 * Writes the command's request, waits for the reply and reads it into the command.
	 */
	public void sendCommand(RciCommand command) throws Exception;

	public URL getUrl();

	public void setUrl(URL url);
}
