package net.syralia.rm.attributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;

/**
 * This class is used to manipulate accounts information for a device or all the
 * devices in a service (offering).  Each class instantiation of this class
 * contains data associated with a single device or service.  All data is set to
 * blank by default.
 *
 * @see AccountsInfo
 */
public class AccountsManager
{
    private PersistentAccounts helper;

    /**
     * Constructor for the AccountsManager.
     */
    public AccountsManager()
    {
        helper = new PersistentAccounts();
    }

    /**
     * This method retrieves an accounts info object for a device.
     *
     * @param name
     *        name of the device the accounts info object will be for.
     * @return an <code>AccountsInfo</code> object containing information for
     *         the device.  This object will contain only a device name (the
     *         one sent into this method) if no accounts have been added.
     * @throws CustomAttributesException
     *
     */
    public AccountsInfo getAccountsInfo(String name) throws CustomAttributesException
    {
        List accountsAttributes = null;
        // Starts empty, so a device with no stored accounts still gets an AccountsInfo carrying
        // just its name.
        List accounts = new ArrayList();

        accountsAttributes = helper.getAccountsAttributes(name);
        // A null result from the helper means nothing is stored. An empty list gives the same
        // outcome.
        if (accountsAttributes != null)
            accounts = createAccountsList(accountsAttributes);

        return new AccountsInfo(name, accounts);
    }

    /**
     * This method is used to retrieve account information for all the devices
     * associated with a service (offering).
     *
     * @param serviceName
     *     Name of the service (offering).
     *
     * @return
     *     An <code>AccountsInfo</code> object containing the accounts from all
     *     the devices in the service (offering).  Unlike other calls, the
     *     device name in the object will be blank.
     *
     * @throws CustomAttributesException
     */
    public AccountsInfo getAccountsInfoByService(String serviceName) throws CustomAttributesException
    {
        List accountsAttributes = null;
        List accounts = new ArrayList();

        // Looks up by the "ac_serv" attribute with the service name as its value, which collects
        // accounts across every device in that service.
        accountsAttributes = helper.getAccountsAttributes("ac_serv",
                                                             serviceName);
        if (accountsAttributes != null)
        {
            accounts = createAccountsList(accountsAttributes);
        }

        // The one-argument constructor leaves the device name blank, because the accounts span
        // several devices.
        return new AccountsInfo(accounts);
    }

    /**
     * This method returns an AccountsInfo object for a service (offering).
     * The list of accounts in the returned object is always empty.
     *
     * @param offeringName
     *        Name of the service (offering).
     *
     * @return a <code>AccountsInfo</code> object with an empty list of
     *         accounts and a blank device name.
     *
     */
    public AccountsInfo getAccountsInfoByOffering(String offeringName) throws CustomAttributesException
    {
        // The store is not read. Each call returns a new empty list, so callers may add to it
        // freely.
        ArrayList accounts = new ArrayList();

        return new AccountsInfo(accounts);
    }


    /**
     * Utility method to create a list of accounts from a list of assigned
     * attributes.
     *
     * @param assignAttrsList
     *        the list of <code>AssignedAttribute</code> objects.
     * @return a list of <code>AccountInfo</code> objects.
     *
     */
    private List createAccountsList(List assignAttrsList)
    {
        List accounts = new ArrayList();
        AccountInfo ai;
        AssignedAttribute attrs;

        //
        //   For each assigned attribute returned from the
        //   get, create an account info object for it and
        //   add it to the list.
        //
        Iterator iter = assignAttrsList.iterator();
        // One AccountInfo is created per AssignedAttribute, in the helper's order. Duplicates are
        // not filtered here, unlike in AccountsInfo.addAccountInfo.
        while (iter.hasNext())
        {
            attrs = (AssignedAttribute) iter.next();
            ai = createAccountInfo(attrs);
            accounts.add(ai);
        }

        return accounts;
    }

    /**
     * Utility method to create an <code>AccountInfo</code> object from a
     * provided <code>AssignedAttribute</code>.
     *
     * @see AccountInfo
     * @param attrs
     *        the <code>AssignedAttribute</code> to get the account attribute
     *        from.
     * @return the created <code>AccountInfo</code> object.
     *
     */
    private AccountInfo createAccountInfo(AssignedAttribute attrs)
    {
        //
        // Create an <code>AccountInfo</code>.  Return it.
        //
        AccountInfo ai =
                new AccountInfo(getDeviceID(attrs),
                                   getAccountName(attrs));
        // The device ID and account name go to the constructor. The remaining fields are set
        // afterwards, and each takes whatever getAttribute returns, absent values included.
        ai.setServiceName(getServiceName(attrs));
        ai.setInfo(getAccountInfo(attrs));
        ai.setUserName(getUserName(attrs));
        ai.setUserPassword(getUserPassword(attrs));
        return ai;
    }

    //===========================================================
    //
    //  Below this point are the utility methods used to pull out
    //    the device attributes from an AssignedAttribute
    //    It is required that each <code>AccountInfo</code> object be
    //    persisted as an <code>AssignedAttribute</code> as part of a multi-attribute
    //    so the information can be set, updated and removed individually.
    //
    //    ex.  "ac_did" is the device ID for the account
    //         "ac_name" is the account name.
    //
    //===========================================================

    private String getDeviceID(AssignedAttribute attrs)
    {
        // These keys name the stored account fields. Renaming one here stops existing stored data
        // for that field from being read back.
        return attrs.getAttribute("ac_did");
    }

    private String getAccountName(AssignedAttribute attrs)
    {
        return attrs.getAttribute("ac_name");
    }

    private String getAccountInfo(AssignedAttribute attrs)
    {
        return attrs.getAttribute("ac_info");
    }

    private String getServiceName(AssignedAttribute attrs)
    {
        return attrs.getAttribute("ac_serv");
    }

    private String getUserName(AssignedAttribute attrs)
    {
        return attrs.getAttribute("ac_un");
    }

    private String getUserPassword(AssignedAttribute attrs)
    {
        return attrs.getAttribute("ac_upwd");
    }

    private List getAccountAttrs(AssignedAttribute attrs)
    {
        // Returns every value stored under "ac_name", unlike getAccountName, which takes a single
        // value.
        return attrs.getAttributeValues("ac_name");
    }

    /**
     * Create or overwrite the accounts info for a device in the data store.
     *
     * @param info
     *        <code>AccountsInfo</code> to persist.
     * @throws CustomAttributesException
     *
     */
    public void save(AccountsInfo info) throws CustomAttributesException
    {
        // Save it to the attributes.
        helper.setAccountsInfo(info);
    }

    /**
     * Remove the accounts information for a device in the data store.
     *
     * @param name
     *        name of the device.
     * @throws CustomAttributesException
     *
     */
    public void remove(String name) throws CustomAttributesException
    {
        // remove it from the attributes.
        helper.removeAccountsInfo(name);
    }

    /**
     * Used to replace the accounts associated with a certain device in the data
     * store.  All previous attributes set for the device that have the name
     * used by accounts are removed.  Then the new attributes in the accounts
     * information are persisted.  This is to prevent stale account information
     * from being left behind.
     *
     * @param info
     *        an <code>AccountsInfo</code> object containing the accounts associated with the
     *        device.
     * @throws CustomAttributesException
     *
     */
    public void replace(AccountsInfo info) throws CustomAttributesException
    {
        // Replace it in the attributes.
        helper.replaceAccountsInfo(info);
    }
}
