/*
 * Creates objects by reflection from a class name and a public constructor signature. Any failure
 * is logged and the call returns null instead of throwing. The hasConstructor methods only check
 * whether such a constructor exists.
 */
package net.syralia.dp.apiint;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import net.syralia.util.log.Log;

public class Instantiator {

	public static Object create(String className, Class[] types, Object[] args) {
		Object o = null;
		try {
			Class c = Class.forName(className);

			Constructor cn = c.getConstructor(types);
			o = cn.newInstance(args);
		} catch(ClassNotFoundException e) {
			Log.log(null, errorString(className, e), 
						4, 512);
		} catch(NoSuchMethodException e) {
			// Before the error itself is logged, each requested parameter type name is logged,
			// which shows the signature that was not found.
			for (int i = 0; i < types.length; i++)
				Log.log(null, types[i].getName(), 4, 512);
			Log.log(null, errorString(className, e), 
						4, 512);
		} catch(InstantiationException e) {
			Log.log(null, errorString(className, e), 
						4, 512);
		} catch(InvocationTargetException e) {
			// Logs the exception thrown inside the constructor rather than the reflective wrapper.
			Log.log(null, errorString(className, e.getTargetException()), 
						4, 512);
		} catch(IllegalAccessException e) {
			Log.log(null, errorString(className, e), 
						4, 512);
		}
		return o;
	}
	
	public static Object create(String className) {
		return create(className, new Class[0], new Object[0]);
	}
	
	/**
	 * getConstructor finds only public constructors, so a class with just a non-public match
	 * yields false.
	 */
	public static boolean hasConstructor(String className, Class[] types) {
		try {
			Class c = Class.forName(className);

			Constructor cn = c.getConstructor(types);
		} catch(ClassNotFoundException e) {
			return false;
		} catch(NoSuchMethodException e) {
			return false;
		}
		return true;
	}

	public static boolean hasConstructor(String className) {
		return hasConstructor(className, new Class[0]);
	}

	private static String errorString(String className, Throwable t) {
		return t.toString() + ": " + className;
	}
}
