package net.syralia.rm.facade;

// This interface needs to be implemented by a class that provides a hook used
// to install things in the relationship manager database.
public interface InstallerHook {
    /**
     * Installs initial data into the relationship manager database; may throw any exception.
     */
    public void install() throws Exception;
}
