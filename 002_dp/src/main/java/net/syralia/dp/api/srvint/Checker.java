/*
 * Declares a validity check on a DOM Document plus an info string.
 */
package net.syralia.dp.api.srvint;

import org.w3c.dom.Document;

public interface Checker
{
	boolean isValid(Document xmlDoc);
	
	String getInfo();
}
