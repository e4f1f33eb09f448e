package net.syralia.dp.apicomp;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.syralia.dp.main.plugins.PluginInvoker;
import net.syralia.util.log.Log;

/**
 * This is a Plug-in class that can be used to act as a wrapper 
 * for any service that requires the start and shutdown methods to
 * be called.  
 */

public class JmxPlugin implements MBeanRegistration
{
    
    private boolean started = false;
    private String className = null;
    private Object classInstance = null;
    private PluginInvoker invoker = null;
    private MBeanServer server = null;
    private ObjectName name = null;
    private ClassLoader loader = null;
    
    private static final String PLUGINS_LOADED = "pluginsLoaded";
    private static final String START = "start";
    private static final String SHUTDOWN = "shutdown";
    
    /**
     * Constructor
     */
    public JmxPlugin()
    {
        this(null, null);
    }

    /**
     * Constructor
     * @param className The class to be wrapped.
     */
    public JmxPlugin(String className)
    {
        this(className, null);
    }
    
    /**
     * Constructor
     * @param className The class to be wrapped. If null, this
     * instance itself is wrapped.
     * @param loader The ClassLoader to be used for the plugin.  If null,
     * the context ClassLoader of the current Thread is used instead.
     */
    public JmxPlugin(String className, ClassLoader loader)
    {
        invoker = new PluginInvoker();
        if(loader !=null)
        {
            this.loader = loader;
        }
        else
        {
            // Falls back to the creating thread's context loader, captured once here.
            this.loader = Thread.currentThread().getContextClassLoader();
        }
        
        if(className != null)
        {
            this.className = className;
            // Creates the wrapped instance eagerly, so a bad class name fails during construction.
            classInstance = invoker.createInstance(className, this.loader);
        }
        else
        {
            this.className = getClass().getName();
            // With no class name the plugin wraps itself, so its own start and shutdown methods
            // are the targets.
            classInstance = this;
        }
          
    }
    
    /**
     * Method to invoke the <code>start</code> method of the 
     * wrapped class. The method is only invoked if the invoker
     * reports it as valid for the wrapped class and the plugin
     * has not been started yet; otherwise this method does nothing.
     */
    public void start()
    {
        // The started flag makes repeated start calls do nothing after the first one; it is set
        // before the call, so a plugin that wraps itself does not start again from inside it.
        if(invoker.isValid(className, START, loader) && !started)
        {
            started = true;
            invoker.invokeMethod(classInstance, START);
        }
    }
    
    /**
     * Method to invoke the <code>pluginsLoaded</code> method of the 
     * wrapped class. The method is only invoked if the invoker
     * reports it as valid for the wrapped class and the plugin
     * has been started; otherwise this method does nothing.
     */
  
    public void pluginsLoaded()
    {
        // pluginsLoaded is only forwarded between start and shutdown.
        if(invoker.isValid(className, PLUGINS_LOADED, loader) && started)
        {
            invoker.invokeMethod(classInstance, PLUGINS_LOADED);
        }
    }
    
    /**
     * Method to invoke the <code>shutdown</code> method of the 
     * wrapped class. The method is only invoked if the invoker
     * reports it as valid for the wrapped class and the plugin
     * has been started; otherwise this method does nothing.
     */
    public void shutdown()
    {
        if(invoker.isValid(className, SHUTDOWN, loader) && started)
        {
            // Cleared so that a later start can run the wrapped start again, and before the call
            // so that a plugin that wraps itself does not shut down again from inside it.
            started = false;
            invoker.invokeMethod(classInstance, SHUTDOWN);
        }
    }
    
    public boolean isStarted()
    {
        return started;
    }
       
    /**
     * Setting this directly skips the wrapped start or shutdown calls and alters which later calls
     * take effect.
     */
    public void setStarted(boolean started)
    {
        this.started = started;
    }

    public ObjectName getName()
    {
        return name;
    }

    public void setName(ObjectName name)
    {
        this.name = name;
    }

    public MBeanServer getServer()
    {
        return server;
    }

    public void setServer(MBeanServer server)
    {
        this.server = server;
    }

    public ClassLoader getLoader()
    {
        return loader;
    }

    public void setLoader(ClassLoader loader)
    {
        this.loader = loader;
    }

    public ObjectName preRegister(MBeanServer server, ObjectName name)
    {
        setServer(server);
        setName(name);
        // Keeps the name the caller proposed; the server reference is stored for later use.
        return name;
    }

    public void postRegister(Boolean registered)
    {
        // Starts only when the MBean server confirms registration.
        if(registered.booleanValue())
        {
            start();
        }
        else
        {
            Log.log(this, "Registration failed for MBean " + getName(), 4, 512);
        }
    }

    public void preDeregister() throws Exception
    {
        // Shuts down before deregistration so the wrapped service stops while still registered.
        shutdown();
    }

    public void postDeregister()
    {
    }
}
