/*
 * Reflection helpers that create plug-in objects and call their public methods by name. Class-name
 * variants resolve the class with Class.forName or a given ClassLoader, build a fresh instance
 * through the public no-argument constructor and invoke the method on it; object variants call the
 * method on an existing instance. The void wrappers log the call, then log and print any failure
 * instead of throwing, while the typed variants return the result and let exceptions propagate.
 * Loader variants install the loader as the thread's context class loader for the call and restore
 * the previous one afterwards.
 */
package net.syralia.dp.main.plugins;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.syralia.util.log.Log;

public class PluginInvoker
{
  /**
   * Calls a public no-argument method on a new instance of the named class. Every failure is
   * logged and swallowed, so callers cannot tell success from failure.
   */
  public void invokeMethod(String className, String methodName)
  {
    try
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Invoking ");
      sb.append(className);
      sb.append(".");
      sb.append(methodName);
      sb.append("() method.");
      Log.log(this, sb.toString(), 2, 1);
      invokeMethod(className, methodName, new Class[0], new Object[0]);
    }
    catch (InvocationTargetException e)
    {
      // An InvocationTargetException means the method itself threw, so its target exception is
      // added to show the plug-in's own error.
      StringBuffer sb = new StringBuffer();
      sb.append("Exception: ");
      sb.append(e);
      sb.append(" while invoking: ");
      sb.append(methodName);
      sb.append(" on: ");
      sb.append(className);
      sb.append(".");
      sb.append(" Target exception: ");
      sb.append(e.getTargetException());
      Log.log(this, sb.toString(), 2, 1);
      e.printStackTrace();
    }
    catch (Exception e)
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Exception: ");
      sb.append(e);
      sb.append(" while invoking: ");
      sb.append(methodName);
      sb.append(" on: ");
      sb.append(className);
      sb.append(".");
      Log.log(this, sb.toString(), 2, 1);
      e.printStackTrace();
    }
  }

  /**
   * Same as the two-argument form, but the class is loaded through the given loader, which is also
   * the context class loader during the call.
   */
  public void invokeMethod(String className, String methodName,
                           ClassLoader loader)
  {
    try
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Invoking ");
      sb.append(className);
      sb.append(".");
      sb.append(methodName);
      sb.append("() method.");
      Log.log(this, sb.toString(), 2, 1);
      invokeMethod(className, methodName, new Class[0], new Object[0],
                   loader);
    }
    catch (InvocationTargetException e)
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Exception: ");
      sb.append(e);
      sb.append(" while invoking: ");
      sb.append(methodName);
      sb.append(" on: ");
      sb.append(className);
      sb.append(".");
      sb.append(" Target exception: ");
      sb.append(e.getTargetException());
      Log.log(this, sb.toString(), 2, 1);
      e.printStackTrace();
    }
    catch (Exception e)
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Exception: ");
      sb.append(e);
      sb.append(" while invoking: ");
      sb.append(methodName);
      sb.append(" on: ");
      sb.append(className);
      sb.append(".");
      Log.log(this, sb.toString(), 2, 1);
      e.printStackTrace();
    }
  }

  /**
   * Returns true only when the class is found and declares or inherits a public method with
   * exactly these parameter types. Only ClassNotFoundException and NoSuchMethodException become
   * false; other throwables propagate.
   */
  public boolean isValid(String className, String methodName,
                         Class[] paramTypes)
  {
    try
    {
      Class clazz = Class.forName(className);
      if (clazz != null)
        return clazz.getMethod(methodName, paramTypes) != null;
    }
    catch (ClassNotFoundException e)
    {
    }
    catch (NoSuchMethodException e)
    {
    }
    return false;
  }

  /**
   * Loader variant of isValid. The context loader is swapped only when a different, non-null
   * loader is passed, and the finally block restores it under the same test, so the thread's
   * loader is unchanged on return.
   */
  public boolean isValid(String className, String methodName,
                         Class[] paramTypes, ClassLoader loader)
  {
    Thread thread = Thread.currentThread();
    ClassLoader old = thread.getContextClassLoader();
    try
    {
      if (loader != old && loader != null)
        thread.setContextClassLoader(loader);

      Class clazz = loader.loadClass(className);
      if (clazz != null)
        return clazz.getMethod(methodName, paramTypes) != null;
    }
    catch (ClassNotFoundException e)
    {
    }
    catch (NoSuchMethodException e)
    {
    }
    finally
    {
      if (loader != old && loader != null)
        thread.setContextClassLoader(old);
    }
    return false;
  }

  /**
   * Checks for a public method that takes no parameters.
   */
  public boolean isValid(String className, String methodName)
  {
    return isValid(className, methodName, new Class[0]);
  }

  public boolean isValid(String className, String methodName,
                         ClassLoader loader)
  {
    return isValid(className, methodName, new Class[0], loader);
  }

  /**
   * Every call builds a new instance before invoking, so no state carries between calls. Returns
   * the method's result, or null for a void method, and throws whatever reflection or the method
   * throws.
   */
  public Object invokeMethod(String className, String methodName,
                             Class[] paramTypes, Object[] param)
    throws Exception
  {
    Class clazz = Class.forName(className);
    if (clazz != null)
    {
      Method method = clazz.getMethod(methodName, paramTypes);
      if (method != null)
      {
        Object ins = clazz.newInstance();
        if (ins != null)
          return method.invoke(ins, param);
      }
    }
    return null;
  }

  /**
   * Same steps as the forName variant, resolved through the given loader while that loader is
   * installed as the context class loader.
   */
  public Object invokeMethod(String className, String methodName,
                             Class[] paramTypes, Object[] param,
                             ClassLoader loader)
    throws Exception
  {
    Thread thread = Thread.currentThread();
    ClassLoader old = thread.getContextClassLoader();
    try
    {
      if (loader != old && loader != null)
        thread.setContextClassLoader(loader);

      Class clazz = loader.loadClass(className);
      if (clazz != null)
      {
        Method method = clazz.getMethod(methodName, paramTypes);
        if (method != null)
        {
          Object ins = clazz.newInstance();
          if (ins != null)
            return method.invoke(ins, param);
        }
      }
    }
    finally
    {
      if (loader != old && loader != null)
        thread.setContextClassLoader(old);
    }
    return null;
  }

  /**
   * Invokes a public no-argument method on an existing object, using genClassName only for log
   * text; failures are logged and printed, not thrown.
   */
  public void invokeMethod(Object target, String methodName)
  {
    String className = genClassName(target);
    try
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Invoking ");
      sb.append(className);
      sb.append(".");
      sb.append(methodName);
      sb.append("() method.");
      Log.log(this, sb.toString(), 2, 1);
      invokeMethod(target, methodName, new Class[0], new Object[0]);
    }
    catch (InvocationTargetException e)
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Exception: ");
      sb.append(e);
      sb.append(" while invoking: ");
      sb.append(methodName);
      sb.append(" on: ");
      sb.append(className);
      sb.append(".");
      sb.append(" Target exception: ");
      sb.append(e.getTargetException());
      Log.log(this, sb.toString(), 2, 1);
      e.printStackTrace();
    }
    catch (Exception e)
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Exception: ");
      sb.append(e);
      sb.append(" while invoking: ");
      sb.append(methodName);
      sb.append(" on: ");
      sb.append(className);
      sb.append(".");
      Log.log(this, sb.toString(), 2, 1);
      e.printStackTrace();
    }
  }

  /**
   * Looks the method up on the target's runtime class, so it must be public there, and calls it on
   * this very object rather than on a new one.
   */
  public Object invokeMethod(Object target, String methodName,
                             Class[] paramTypes, Object[] param)
    throws Exception
  {
    Method method =
      target.getClass().getMethod(methodName, paramTypes);
    if (method != null)
      return method.invoke(target, param);
    return null;
  }

  /**
   *  Creates a new instance of the passed in class
   *  using the default constructor.
   *
   *  @param className The fully qualified name of the class
   *         for which an instance is desired.
   */
  public Object createInstance(String className)
  {
    try
    {
      Class clazz = Class.forName(className);
      if (clazz != null)
        return clazz.newInstance();
    }
    catch (Exception e)
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Exception: ");
      sb.append(e);
      sb.append(" while instantiating: ");
      sb.append(className);
      sb.append(".");
      Log.log(this, sb.toString(), 2, 1);
    }
    // Reached after logging when loading or instantiation fails, for example for a missing class
    // or one without a public no-argument constructor.
    return null;
  }

  /**
   * Loader variant of createInstance, with the same context class loader swap and the same null
   * result on failure.
   */
  public Object createInstance(String className,
                               ClassLoader loader)
  {
    Thread thread = Thread.currentThread();
    ClassLoader old = thread.getContextClassLoader();
    try
    {
      if (loader != old && loader != null)
        thread.setContextClassLoader(loader);

      Class clazz = loader.loadClass(className);
      if (clazz != null)
        return clazz.newInstance();
    }
    catch (Exception e)
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Exception: ");
      sb.append(e);
      sb.append(" while instantiating: ");
      sb.append(className);
      sb.append(".");
      Log.log(this, sb.toString(), 2, 1);
    }
    finally
    {
      if (loader != old && loader != null)
        thread.setContextClassLoader(old);
    }
    return null;
  }

  /**
   * Derives a name from toString by cutting at the first '@' past the start, so "a.b.Startup@1f"
   * gives "a.b.Startup". If there is no '@', or it is at index 0, the whole string is returned.
   */
  public String genClassName(Object target)
  {
    String origName = target.toString();
    String className = origName;
    int i = origName.indexOf("@");

    if (i > 0)
    {
      className = origName.substring(0, i);
    }

    return className;
  }
}
