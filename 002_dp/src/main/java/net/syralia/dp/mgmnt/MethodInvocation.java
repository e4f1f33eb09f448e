package net.syralia.dp.mgmnt;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.management.MBeanServer;

/**
 * A call of an MBeanServer method, serialized by RMServerInvoker and run by RMConnector on the
 * server it reaches. The method is kept by name and parameter types, since Method is not
 * serializable.
 */
public class MethodInvocation implements Serializable
{
	public static final int OK = 0;
	public static final int FAILED = -99;

	private String name;
	private Class[] paramTypes;
	private Object[] params;
	/**
	 * The MBeanServer is not serialized. The receiving side must call setMBeanServer before
	 * invoke, or invoke ends FAILED.
	 */
	private transient MBeanServer server;
	private int status = OK;
	private Object returnValue;

	public MethodInvocation(Method method)
	{
		this.name = method.getName();
		this.paramTypes = method.getParameterTypes();
	}

	public void setParams(Object[] params)
	{
		this.params = params;
	}

	public void setMBeanServer(MBeanServer server)
	{
		this.server = server;
	}

	/**
	 * Runs the method on the MBeanServer. On failure the status is FAILED (-99) and the return
	 * value is the exception.
	 */
	public void invoke()
	{
		try
		{
			// The method is looked up on the MBeanServer interface by name and types, so the
			// Method given to the constructor must be one of its methods.
			returnValue = MBeanServer.class.getMethod(name, paramTypes).invoke(server, params);
			status = OK;
		}
		catch (InvocationTargetException e)
		{
			status = FAILED;
			// The exception thrown by the MBeanServer method is returned. A cause that is not an
			// Exception (an Error) leaves the wrapper as the value.
			returnValue = e.getCause() instanceof Exception ? (Exception)e.getCause() : (Exception)e;
		}
		catch (Exception e)
		{
			status = FAILED;
			returnValue = e;
		}
	}

	public int getStatus()
	{
		return status;
	}

	public Object getReturnValue()
	{
		return returnValue;
	}
}
