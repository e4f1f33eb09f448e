package net.syralia.dp.webadmin.userprefs;

import net.syralia.util.log.Log;

/**
 * Factory for Preference objects.  Allows any preference class
 * found in this package to be instantiated.  Requires public
 * constructors that take no arguments.
 */
public class PreferenceFactory
{

    private static PreferenceFactory instance;
    private String packageName;

    private PreferenceFactory() {
        packageName = this.getClass().getPackage().getName();
    }

    /**
     * Lazy creation is not synchronized, so concurrent first calls may build more than one
     * instance; they hold the same package name.
     */
    public static PreferenceFactory getInstance() {
        if (instance == null) {
            instance = new PreferenceFactory();
        }
        return instance;
    }

    /**
     * Creates a new preference of the given name.  If the name is not of a
     * valid preference class name, or if no preference can be created, returns 
     * null.
     */
    Preference createPreference(String preferenceName) {
        Preference preference = null;
        try {
            Class preferenceClass = Class.forName(packageName + '.' + preferenceName);
            preference = (Preference)preferenceClass.newInstance();
        } catch (ClassNotFoundException cnfe) {
            preferenceInstantiationError(preferenceName,cnfe);
        } catch (InstantiationException ie) {
            preferenceInstantiationError(preferenceName,ie);
        } catch (IllegalAccessException iae) {
            preferenceInstantiationError(preferenceName,iae);
        } catch (ClassCastException cce) {
            // Reached when the class exists but does not implement Preference; like the other
            // failures it is logged and null is returned.
            preferenceInstantiationError(preferenceName,cce);
        }
        return preference;
    }

    private void preferenceInstantiationError(String name, Exception e) {
        Log.log(this,"Userprefs: Error creating object for user preference " +
                                 name + ": " + e.getClass().getName() + ": " +
                                 e.getMessage(), 4, 16384);
    }

}
