package net.syralia.rm.attributes;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;

/**
 *
 * This class is used to create and use persistent storage to maintain
 * information on all of the messages sent to or for the Relationship Manager.
 *
 * The <code>MessagesManager</code> class contains methods which allows the
 * messages attributes to be added, removed and modified.
 *
 * @see MessagesInfo
 *
 *
 * Usage example:
 *
 * <pre>
 * MessagesManager messagesMgr = new
 *        MessagesManager();
 *
 * <code>MessagesInfo</code> msgInfo =
 *             messagesMgr.getMessagesInfo(deviceID);
 * msgInfo.setConnectedMessage("Thanks for connecting!");
 * msgInfo.setUpdatingConfig("Please Stand By...");
 *
 * messagesMgr.add(msgInfo);
 * </pre>
 *
 * These attributes do not cache the information.  All attributes take the key
 * and retrieve the information every time a get is done.
 *
 */
public class MessagesManager
{
    private PersistentMessages helper;

    /**
     * The constructor
     */
    public MessagesManager()
    {
        helper = new PersistentMessages();
    }

    /**
     * Retrieves a message info object containing information associated with
     * the name (and value) that was sent in.  If no information is available, a
     * new object is created and initialized.
     *
     * @param name
     *        the device name.
     * @return a <code>MessagesInfo</code> object.
     * @throws CustomAttributesException
     *
     */
    public MessagesInfo getMessagesInfo(String name) throws CustomAttributesException
    {
        MessagesInfo info = null;
        List messagesAttributes = null;
        AssignedAttribute attrs = null;

        // The helper returns null or a list; both null and empty fall through to the defaults
        // below.
        messagesAttributes =
                helper.getMessagesAttributes(name);

        if (messagesAttributes != null)
        {
            Iterator iter = messagesAttributes.iterator();
            // Only the first stored entry for the device is read.
            if (iter.hasNext())
            {
                attrs = (AssignedAttribute) iter.next();

                // The new object starts with the resource defaults, and each setter below then
                // overwrites one message. A message missing from storage therefore replaces its
                // default with whatever getAttribute returns.
                info = new MessagesInfo(name);

                info.setConnectedMessage(getConnMsg(attrs));
                info.setUpdatingConfig(getConfMsg(attrs));
                info.setNoDialingProfilesError(getNoDPMsg(attrs));
                info.setRestrictedMessage(getRestMsg(attrs));
                // Existence is marked only on this path.
                info.setExists(true);
            }
        }

        // Fallback: all four default messages, with exists false.
        if (info == null)
            info = new MessagesInfo(name);

        return info;
    }

    /**
     * This method is used to add the information for a device to the persistence
     * store.  It is essentially equivalent to calling
     * <code>save</code>.
     *
     * @see MessagesInfo
     * @param info
     *        the <code>MessagesInfo</code> to persist.
     * @throws CustomAttributesException
     *
     */
    public void add(MessagesInfo info) throws CustomAttributesException
    {
        // Save it to the attributes.
        save(info);
    }

    /**
     * This method is used to remove messages associated with a device from the
     * store.
     *
     * @param name
     *        named the device whose messages will be removed.
     * @throws CustomAttributesException
     *
     */
    public void remove(String name) throws CustomAttributesException
    {
        // Remove from the attributes
        helper.remove(name);
    }

    /**
     * Create or overwrite the messages information for a device in the
     * datastore.
     *
     * @see MessagesInfo
     * @param info
     *        the <code>MessagesInfo</code> to persist.
     * @throws CustomAttributesException
     *
     */
    public void save(MessagesInfo info) throws CustomAttributesException
    {
        // Save it to the attributes.
        helper.setMessagesInfo(info);
    }

    /**
     * @param attrs
     *        an <code>AssignedAttribute</code> to retrieve the value from.
     * @return
     *         the name of the connection message.
     *
     */
    private String getConnMsg(AssignedAttribute attrs)
    {
        // The keys "m_conn", "m_updp", "m_ndpe" and "m_rdm" name the stored messages. Renaming one
        // stops existing stored values from being read.
        return attrs.getAttribute("m_conn");
    }

    /**
     * @param attrs
     *        an <code>AssignedAttribute</code> to retrieve the value from.
     * @return
     *         the name of the updating configuration message.
     *
     */
    private String getConfMsg(AssignedAttribute attrs)
    {
        return attrs.getAttribute("m_updp");
    }

    /**
     * @param attrs
     *        an <code>AssignedAttribute</code> to retrieve the value from.
     * @return
     *         the name of the no dialing profile error message.
     *
     */
    private String getNoDPMsg(AssignedAttribute attrs)
    {
        return attrs.getAttribute("m_ndpe");
    }

    /**
     * @param attrs
     *        an <code>AssignedAttribute</code> to retrieve the value from.
     * @return
     *         the name of the restriction message.
     */
    private String getRestMsg(AssignedAttribute attrs)
    {
        return attrs.getAttribute("m_rdm");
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
        // Sorts the given list in place and returns that same list. A non-String element throws
        // ClassCastException and a null element throws NullPointerException.
        Collections.sort(source, new StringComparator());
        return source;
    }

    /**
     * Not a static class, so every instance is tied to an enclosing MessagesManager.
     */
    public class StringComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            // Plain String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
            return ((String)o1).compareTo((String)o2);
        }
    }
}
