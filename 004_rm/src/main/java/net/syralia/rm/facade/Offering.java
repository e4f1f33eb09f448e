/*
 * Names an offering together with an optional collection of services and a restricted flag that
 * starts out false. Ordering is by name and is case-sensitive.
 */
package net.syralia.rm.facade;

import java.util.Collection;

public class Offering implements Comparable {

    private String name;
    private Collection services;
    private boolean restricted;

    public Offering(String name) {
        // Services are left null when only a name is given.
        this(name, null);
    }

    public Offering(String name, Collection services) {
        this.name = name;
        this.services = services;
        this.restricted = false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Collection getServices() {
        // Returns the stored collection itself, so changes made by the caller show up in this
        // offering.
        return services;
    }

    public void setServices(Collection services) {
        this.services = services;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean s) {
        this.restricted = s;
    }

    // Implementation of the Comparable interface
    public int compareTo(Object that) throws ClassCastException {
        // Case-sensitive, unlike OfferingList's comparator, which ignores case.
        return name.compareTo(((Offering)that).name);
    }

}
