/*
 * Checked exception that gathers several Throwables from one deployment. Callers add them with
 * addException and read them back in insertion order through getExceptions.
 */
package net.syralia.dp.mgmnt;

import java.util.ArrayList;
import java.util.Iterator;

public class DeployException extends Exception 
{
	private ArrayList exceptions;

	public DeployException()
	{
		exceptions = new ArrayList();
	}

	public DeployException(String message)
	{
		super(message);
		exceptions = new ArrayList(); 
	}

	public void addException(Throwable t)
	{
		exceptions.add(t);
	}

	public Iterator getExceptions()
	{
		return exceptions.iterator();
	}
}
