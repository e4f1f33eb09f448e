/*
 * Describes a set of devices either as a start identifier plus a count or as an explicit list of
 * identifiers, and gives one iterator for both forms. In both forms a DeviceInfo built from the
 * first device holds the type, architecture, restricted and enabled settings that the accessors
 * below read and write through. The range form produces identifiers on demand by advancing its own
 * DeviceID. A separate list, created on first use, records excluded identifiers.
 */
package net.syralia.dp.apisrvint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.apicomp.DeviceInfo;
import net.syralia.dp.apiint.APIDeviceIdentifier;
import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.common.Identifier;

/**
 * <b>class DeviceSetInformation</b><br>
 * A set of devices, given either as a start ID with a count or as a list of IDs.
 */
public class DeviceSetInformation {

    protected DeviceInfo devInfo = null;
    /**
     * In the list form this is the list size at construction time; later changes to the caller's
     * list do not update it.
     */
    protected int deviceCount = 0;
    protected List deviceList = null;       // used if devices are specified as a list of DeviceID's
    protected List excludedList = null;

    public DeviceSetInformation(Identifier startDeviceID, int deviceCount) {
        devInfo = new DeviceInfo(startDeviceID);
        this.deviceCount = deviceCount;
    }

    public DeviceSetInformation(List devices) {
        this.deviceList = devices;
	    if (devices == null) {
	        throw new RuntimeException("Null deviceList pointer");
        }
	    Iterator iter = devices.iterator();
	    if (iter == null || !iter.hasNext()) {
	        throw new RuntimeException("Empty deviceList");
        }
        deviceCount = devices.size();
        // Only the first element is read here, and it must be an Identifier or this cast throws
        // ClassCastException.
        Identifier firstDevice = (Identifier) iter.next();
        devInfo = new DeviceInfo(firstDevice);
    }
    
    public int size() {
        return deviceCount;
    }
    
    public Iterator iterator() {
        if(deviceList == null) {
            // A new RangeIterator is built on each call, so every iteration starts again from the
            // start ID and yields deviceCount identifiers.
            return new RangeIterator(devInfo.getId(), deviceCount);
        } else {
            return deviceList.iterator();
        }
    }
    
    public int excludedListSize() {
        if (excludedList == null) {
            return 0;
        }
        return excludedList.size();
    }

    /**
     * Returns null rather than an empty iterator when nothing has been excluded, so callers must
     * check for null or use excludedListSize first.
     */
    public Iterator excludedListIterator() {
        if (excludedList == null) {
            return null;
        }
        return excludedList.iterator();
    }

    /**
     * The list is created on first use; an ArrayList keeps duplicates, so adding the same
     * identifier twice counts it twice.
     */
    public void excludedListAdd(Identifier id) {
        if (excludedList == null) {
            excludedList = new ArrayList();
        }
        excludedList.add(id);
    }

    public List getExcludedList() {
        return excludedList;
    }
    
    //----------------------------------------
    // Methods to provide otherwise transparent access to the DeviceInfo sub-object.
    //----------------------------------------
    public DeviceInfo getDeviceInfo() {
        return devInfo;
    }
    public Identifier getId() {
        return devInfo.getId();
    }
    public String getType() {
        return devInfo.getType();
    }
    /**
     * Setters change the single DeviceInfo shared by the whole set, not a per-device record.
     */
    public void setType(String type) {
        devInfo.setType(type);
    }
    /** Method getArchitecture */
    public String getArchitecture() {
        return devInfo.getArchitecture();
    }
    /** Method setArchitecture */
    public void setArchitecture(String arch) {
        devInfo.setArchitecture(arch);
    }
    public boolean getRestricted() {
        return devInfo.getRestricted();
    }
    public void setRestricted(boolean r) {
        devInfo.setRestricted(r);
    }
    public boolean getEnabled() {
        return devInfo.getEnabled();
    }
    public void setEnabled(boolean e) {
        devInfo.setEnabled(e);
    }

    //=====================================
    // Inner class used to iterate over device records
    // when the device set is contiguously increasing.
    //=====================================
    class RangeIterator implements Iterator {
	    private int maxCount;
        private int curCount;
        private DeviceID startID = null;
	    
        //========= Constructor
        public RangeIterator(Identifier id, int max) {
            // A new DeviceID is built from the string form, so increment changes only this
            // iterator's copy, not the identifier held by devInfo.
            startID = new DeviceID(id.toString());
            maxCount = max;
            curCount = 0;
        }
    	    
        //========= Method next
        public Object next() {
            APIDeviceIdentifier rVal;
        	
            // Wraps the current startID, then advances it so the next call yields the following
            // device.
            rVal = new APIDeviceIdentifier(startID);
            startID.increment();
            curCount++;
            return(rVal);
        }
    	    
        //========= Method hasNext
        public boolean hasNext() {
            // With a count of zero or less, this is false from the start and the set yields
            // nothing.
            return(curCount < maxCount);
        }

        //========= Method remove
        public void remove() {
            throw new UnsupportedOperationException("Remove not supported.");
        }

    }

    
}
