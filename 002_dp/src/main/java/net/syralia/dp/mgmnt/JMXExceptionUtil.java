/*
 * Renders an exception's stack trace as text. For an MBeanException it appends the rendered target
 * exception recursively, so nested wrappers are all expanded.
 */
package net.syralia.dp.mgmnt;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.management.MBeanException;

public class JMXExceptionUtil
{
	public static String getExceptionStr(Exception e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		StringBuffer sb = new StringBuffer();
		e.printStackTrace(pw);
		pw.println("");

		if (e instanceof MBeanException)
		{
			MBeanException me  = (MBeanException)e;
			sb.append(sw.toString());
	
			Exception e1 = me.getTargetException();
			// Expects a non-null target; a null one throws NullPointerException in the recursive
			// call.
			String s = getExceptionStr(e1);
			sb.append(s);
		}

		else
			sb.append(sw.toString());

		return sb.toString();
	}
}
