package net.syralia.rm.attributes;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;

/**
 *
 * This class is used to create and use persistent storage to maintain information.
 * for all of the offerings in the Relationship Manager.
 *
 * The <code>OfferingManager</code> class contains methods which allows the
 * offerings attributes to be added, removed and modified.
 *
 * @see OfferingInfo
 *
 *
 * Usage example:
 *
 * <pre>
 * OfferingManager offeringMgr = new
 *        OfferingManager();
 *
 * <code>OfferingInfo</code> offInfo =
 *             offeringMgr.getOfferingInfo(offeringName);
 * offInfo.setFirstTimeMessage("Thanks for connecting!");
 * offInfo.restrict("AlternateOfferingName");
 *
 * offeringMgr.add(offInfo);
 * </pre>
 *
 * These attributes do not cache the information.  All attributes take the key
 * and retrieve the information every time a get is done.
 *
 * @see OfferingServices
 *
 */
public class OfferingManager
{
    private PersistentOffering helper;


    /**
     * Constructor for the OfferingManager.
     */
    public OfferingManager()
    {
        helper = new PersistentOffering();
    }

    /**
     * Retrieves a offering info object containing information associated with
     * the name (and value) that was sent in. If no information is available, a
     * new object is created and initialized.
     *
     * @see OfferingInfo
     * @param offeringName
     *        name of the offering
     * @return a <code>OfferingInfo</code> for the offering.
     * @throws CustomAttributesException
     *
     */
    public OfferingInfo getOfferingInfo(String offeringName) throws CustomAttributesException
    {
        OfferingInfo info = null;
        List offeringAttributes = null;
        AssignedAttribute attrs = null;

        // The helper returns null or a list; both null and empty fall through to the defaults
        // below.
        offeringAttributes =
                helper.getOfferingAttributes(offeringName);

        if (offeringAttributes != null)
        {
            Iterator iter = offeringAttributes.iterator();
            // Only the first stored entry for the offering is read.
            if (iter.hasNext())
            {
                attrs = (AssignedAttribute) iter.next();

                // Starts from the resource defaults. Each setter below overwrites one field with
                // the stored value, even when that value is absent.
                info = new OfferingInfo(offeringName);

                info.setFirstTimeMessage(getFirstTimeMsg(attrs));
                info.setUnregDeviceMessage(getUnregDevMsg(attrs));
                // The raw "o_ro" string is copied across, so isRestricted sees whatever was
                // stored.
                info.setRestrictedMessage(getRestInd(attrs));
                // The replacement is loaded even when the offering is not restricted.
                info.setReplacementOffering(getReplOffer(attrs));

                info.setExists(true);
            }
        }

        // Fallback: default messages, not restricted, no replacement, exists false.
        if (info == null)
            info = new OfferingInfo(offeringName);

        return info;
    }

    /**
     * This method is used to add the offering information to the persistence
     * store.  It is essentially equivalent to calling the
     * <code>save</code> method.
     *
     * @see OfferingInfo
     * @param info
     *        the <code>OfferingInfo</code> to persist.
     * @throws CustomAttributesException
     *
     */
    public void add(OfferingInfo info) throws CustomAttributesException
    {
        // Save it to the attributes.
        save(info);
    }

    /**
     * This method is used to remove all the offering information associated with
     * the a offering.
     *
     * @param offeringName
     *        name of the offering whose information will be removed.
     * @throws CustomAttributesException
     *
     */
    public void remove(String offeringName) throws CustomAttributesException
    {
        // Remove from the attributes.
        helper.removeOfferingInfo(offeringName);
    }

    /**
     * Create or overwrite the offering information for a offering in the
     * datastore.
     *
     * @see OfferingInfo
     * @param info
     *        the <code>OfferingInfo</code> to persist.
     * @throws CustomAttributesException
     *
     */
    public void save(OfferingInfo info) throws CustomAttributesException
    {
        // Save it to the attributes.
        helper.setOfferingInfo(info);
    }

    /**
     * @param attrs
     *        an <code>AssignedAttribute</code> to retrieve the value from.
     * @return
     *         The first time message.
     *
     */
    private String getFirstTimeMsg(AssignedAttribute attrs)
    {
        // The keys "o_ftm", "o_udm", "o_ro" and "o_ron" name the stored fields. Renaming one stops
        // existing stored values from being read.
        return attrs.getAttribute("o_ftm");
    }

    /**
     * @param attrs
     *        an <code>AssignedAttribute</code> to retrieve the value from.
     * @return
     *         The unregistered device message - the message that is displayed to
     *         the devices that are unregistered and try to contact the Relationship
     *         Manager.
     *
     */
    private String getUnregDevMsg(AssignedAttribute attrs)
    {
        return attrs.getAttribute("o_udm");
    }

    /**
     * Is the offering restricted?
     * @param attrs
     *        an <code>AssignedAttribute</code> to retrieve the value from.
     * @return
     *         the restriction indicator value - indicates whether the offering
     *         is restricted.
     *
     */
    private String getRestInd(AssignedAttribute attrs)
    {
        // Values other than the exact "yes" make the loaded offering read as not restricted.
        return attrs.getAttribute("o_ro");
    }

    /**
     * @param attrs
     *        an <code>AssignedAttribute</code> to retrieve the value from.
     * @return
     *         The replacement offering - the name of the offering that will be
     *         used in place of this one if this one has been restricted.
     *
     */
    private String getReplOffer(AssignedAttribute attrs)
    {
        return attrs.getAttribute("o_ron");
    }


    //------------------------------------------------------------------------
    //
    //   These methods are to use all of the OfferingInfo attributes.
    //
    //-------------------------------------------------------------------------

    /**
     * Removes all the offering information for the named offering from the
     * store.
     *
     * @param offeringName
     *        name of the offering
     * @throws CustomAttributesException
     *
     */
    public void removeOfferingInfo(String offeringName) throws CustomAttributesException
    {
        // all offering attributes
        helper.removeOfferingInfo(offeringName);
    }

    /**
     * @return the list of offering names that are considered "restricted".
     * @throws CustomAttributesException
     *
     */
    public List getRestrictedOfferingNames() throws CustomAttributesException
    {
        // The helper's list is sorted in place and returned. A null list from the helper throws
        // NullPointerException inside Collections.sort.
        return sorted(helper.getRestrictedOfferingNames());
    }

    /**
     * @return the list of offering names that are NOT considered "restricted".
     * @throws CustomAttributesException
     *
     */
    public List getUnrestrictedOfferingNames() throws CustomAttributesException
    {
        // Same in-place, case-sensitive ordering as the restricted list.
        return sorted(helper.getUnrestrictedOfferingNames());
    }

    /**
     * @return the list of offering names for all the offerings in the
     *         data store.
     * @throws CustomAttributesException
     *
     */
    public List getAllOfferingNames() throws CustomAttributesException
    {
        return sorted(helper.getAllOfferingNames());
    }

    /**
     * This sorts the given lists using the following StringComparator
     *
     * @param source
     *    The list that is to be sorted.
     *
     * @return
     *    Returns the sorted list.
     */
    private List sorted(List source)
    {
        // Sorts in place. Non-String elements throw ClassCastException and null elements throw
        // NullPointerException.
        Collections.sort(source, new StringComparator());
        return source;
    }

    /**
     * Not a static class, so every instance is tied to an enclosing OfferingManager.
     */
    public class StringComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            // Case-sensitive ordering: uppercase names sort before lowercase ones, for example
            // "Zeta" before "alpha".
            return ((String)o1).compareTo((String)o2);
        }
    }
}
