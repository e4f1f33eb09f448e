package net.syralia.rm.attributes;

import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;

/**
 *
 * This class is used to create and use persistent storage to maintain information.
 * on each of the devices in the Relationship Manager.
 *
 * The <code>DeviceInfoManager</code> class contains methods which allow you
 * to retrieve device information.
 *
 * @see DeviceInfo
 *
 *
 * Usage example:
 *
 * <pre>
 * DeviceInfoManager devMgr = new
 *        DeviceInfoManager();
 *
 * <code>DeviceInfo</code> devinfo = devMgr.getDeviceInfo(deviceID);
 * devinfo.setOffering("NewOffering");
 * devinfo.setWelcomeDisplayed(true);
 *
 * devMgr.add(devinfo);
 * </pre>
 *
 * These attributes do not cache the information.  All attributes take the key
 * and retrieve the information every time a get is done.
 *
 *
 */
public class DeviceInfoManager
{
    private PersistentDevice helper;

    /**
     * The constructor.
     *
     */
    public DeviceInfoManager()
    {
        helper = new PersistentDevice();
    }

    /**
     * Creates a new <code>DeviceInfo</code> object containing information based
     * on the given device name.  If nothing is stored, the object is
     * initialized with just the device name that was passed in.
     *
     * @param name
     *        The ID of the device that the object is being created for.
     * @return the <code>DeviceInfo</code> retrieved for the given device ID.
     * @throws CustomAttributesException
     *
     */
    public DeviceInfo getDeviceInfo(String name) throws CustomAttributesException
    {
        DeviceInfo info = null;
        List deviceAttributes = null;
        AssignedAttribute attrs = null;

        // The helper returns null or a list; both null and empty are handled below.
        deviceAttributes = helper.getDeviceAttributes(name);

        if (deviceAttributes != null )
        {
            Iterator iter = deviceAttributes.iterator();
            // Only the first AssignedAttribute is used. Any further entries for the same device
            // are ignored.
            if (iter.hasNext())
            {
                attrs = (AssignedAttribute) iter.next();
                String offering = getOffering (attrs);
                String welcome = getWelcomeDisplayed (attrs);
                // Stored values are passed through unchanged. A missing attribute reaches
                // DeviceInfo as whatever getAttribute returns, not as the "" and "no" defaults.
                info = new DeviceInfo(name, welcome, offering);
                // Existence is marked only when stored data was actually found.
                info.setExists(true);
            }
        }

        // Covers both a null and an empty result. The fallback has offering "", welcome "no" and
        // exists false.
        if (info == null)
            info = new DeviceInfo(name);

        return info;
    }

    // ---------------------------------------------------------------
    //
    //     Below this point are the utility methods used to pull out
    //     the device attributes from an AssignedAttribute
    //
    // ---------------------------------------------------------------

    /**
     * @param attrs
     *        <code>AssignedAttribute</code> to get information from.
     * @return String value of whether the welcome screen was displayed to the
     *         device, value is "yes" or "no".
     *
     */
    private String getWelcomeDisplayed(AssignedAttribute attrs)
    {
        // "d_wd" is the stored key for the welcome flag; its expected values are "yes" and "no".
        return attrs.getAttribute("d_wd");
    }


    /**
     * @param attrs
     *        <code>AssignedAttribute</code> to get information from.
     * @return String name of the offering the device is in.
     *
     */
    private String getOffering(AssignedAttribute attrs)
    {
        // Same key as AttributeDetails.getName(ATTR_OFFERING).
        return attrs.getAttribute("d_on");
    }

    /**
     * This method returns a list of the names of all devices in a given
     * offering.
     *
     * @param offeringName
     *        the name of the offering.
     * @return a list of names of devices.
     * @throws CustomAttributesException
     *
     */
    public List getDevicesWithOffering(String offeringName)
                                        throws CustomAttributesException
    {
        // The helper's list is returned unsorted, unlike the offering name lists in
        // OfferingManager.
        return helper.getDevicesWithOffering(offeringName);
    }

    /**
     * This method is used to add a device to the data store.  It is
     * essentially equivalent to calling
     * <code>save</code>.
     *
     * @see DeviceInfo
     * @param info
     *        the <code>DeviceInfo</code> to persist.
     * @throws CustomAttributesException
     *
     */
    public void add(DeviceInfo info) throws CustomAttributesException
    {
        // Save it to the attributes.
        save(info);
    }

    /**
     * This method removes an entire device from the store.
     *
     * @param name
     *        name of the device
     * @throws CustomAttributesException
     *
     */
    public void remove(String name) throws CustomAttributesException
    {
        // remove from the attributes
        helper.remove(name);
    }

    /**
     * Create or overwrite the device information for a device in the data
     * store.  Will replace any previous information in the store.
     *
     * @see DeviceInfo
     * @param info
     *        the <code>DeviceInfo</code> to persist.
     * @throws CustomAttributesException
     *
     */
    public void save(DeviceInfo info) throws CustomAttributesException
    {
        // Save it to the attributes.
        helper.setDeviceInfo(info);
    }
}
