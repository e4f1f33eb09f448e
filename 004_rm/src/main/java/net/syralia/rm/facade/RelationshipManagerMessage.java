package net.syralia.rm.facade;

import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.rm.attributes.MessagesInfo;
import net.syralia.rm.attributes.MessagesManager;

/**
 * This class is responsible for the use cases associated with the 
 * Messages in the RM.
 */
public class RelationshipManagerMessage {

    /**
     * Every read and write goes through the single messages record named by NAME.
     */
    private MessagesManager mm = null;

    /**
     * The key of the one shared messages record.
     */
    private static final String NAME = "mm";

    protected RelationshipManagerMessage() {
        mm = new MessagesManager();
    }

    /**
     * This method will set the Connected Message.
     *
     * @param message is the new connected message.
     */
    public void setConnectedMessage(String message) throws PersistenceException {
        // Each setter reads the whole record, changes one field and saves it all. Two setters
        // running at once can overwrite each other's change.
        try {
            MessagesInfo info = getMessagesInfo();
            info.setConnectedMessage(message);
            mm.save(info);
        }
        catch (CustomAttributesException ex)
        {
            throw new PersistenceException(ex);
        }
    }

    private MessagesInfo getMessagesInfo() throws PersistenceException
    {
        try
        {
            return mm.getMessagesInfo(NAME);
        } catch (CustomAttributesException ex)
        {
            throw new PersistenceException(ex);
        }
    }

    /**
     * This method will return the connected message.
     *
     * @return is the connected message.
     */
    public String getConnectedMessage() throws PersistenceException
    {
        return getMessagesInfo().getConnectedMessage();
    }

    /**
     * This method will set the Updating Config Message.
     *
     * @param message is the new message.
     */
    public void setUpdatingConfigMessage(String message) throws PersistenceException {
        try {
            MessagesInfo info = getMessagesInfo();
            info.setUpdatingConfig(message);
            mm.save(info);
        }
        catch (CustomAttributesException ex)
        {
            throw new PersistenceException(ex);
        }
    }

    /**
     * This method will return the Updating Config Message.
     *
     * @return the updating config message.
     */
    public String getUpdatingConfigMessage() throws PersistenceException
    {
        return getMessagesInfo().getUpdatingConfig();
    }

    /**
     * This method will set the No Dialing Profiles Error Message.
     *
     * @param message is the new message.
     */
    public void setNoDialingProfilesErrorMessage(String message) throws PersistenceException {
        try {
            MessagesInfo info = getMessagesInfo();
            info.setNoDialingProfilesError(message);
            mm.save(info);
        }
        catch (CustomAttributesException ex)
        {
            throw new PersistenceException(ex);
        }
    }

    /**
     * This method will return the No Dialing Profiles Error Message.
     *
     * @return the no dialing profiles error message.
     */
    public String getNoDialingProfilesErrorMessage() throws PersistenceException
    {
        return getMessagesInfo().getNoDialingProfilesError();
    }

    /**
     * This method will set the Restricted Message.
     *
     * @param message is the new message.
     */
    public void setRestrictedMessage(String message) throws PersistenceException {
        try {
            MessagesInfo info = getMessagesInfo();
            info.setRestrictedMessage(message);
            mm.save(info);
        }
        catch (CustomAttributesException ex)
        {
            throw new PersistenceException(ex);
        }
    }

    /**
     * This method will return the Restricted Message.
     *
     * @return the restricted message.
     */
    public String getRestrictedMessage() throws PersistenceException
    {
        return getMessagesInfo().getRestrictedMessage();
    }

   

}
