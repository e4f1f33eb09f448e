package net.syralia.dp.lom;

/**
 * <code>ManagedObject</code> is a strictly internal interface in the Server that
 *  provides a hook for components that need to stop cleanly on shutdown.
 * @see LifetimeObjectManager#register(ManagedObject)
 */
public interface ManagedObject {

    /**
     * This method is called during shutdown to stop <code>this</code>
     * cleanly. <code>ManagedObject</code>s registered with
     * <code>LifetimeObjectManager</code> will be automatically stop when the
     * Server is shutdown.
     */
    public void stop();

    /**
     * Declared so that shutdown logging can rely on a meaningful description of each object.
     */
    public String toString();
}
