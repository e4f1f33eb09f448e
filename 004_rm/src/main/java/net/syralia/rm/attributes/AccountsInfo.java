package net.syralia.rm.attributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Object representation of device attributes.
 * All devices have an associated name and list of accounts.
 *
 * Implemented as a relationship between a "<code>AccountInfo</code>" and
 * "<code>DeviceInfo</code>".  The device is the "one" part of the relationship
 * and a list of accounts ("<code>AccountInfo</code>") is the "many" part.
 *
 * @see AccountInfo
 *
 */
public class AccountsInfo
{
    /**
     * Raw List of AccountInfo. The constructors and setAccountsList keep the caller's list by
     * reference rather than copying it, so changes on either side are seen by both.
     */
    private List     accounts;
    private String   device;

    /**
     * Construct an accounts info object for a device.  All information
     * is initialized to empty.  Attributes are only stored (persisted) when the
     * state changes (ex: a new account is added, an account is removed, etc).
     *
     * @see AccountInfo
     * @param name
     *        The ID of the device.
     */
    public AccountsInfo(String name)
    {
        // Starts with a fresh mutable ArrayList so that addAccountInfo works straight away.
        this(name, new ArrayList());
    }

    /**
     * Construct an accounts info object.
     *
     * @param theAccounts
     *        List of accounts a device or service (group of devices) is
     *        associated with.
     *
     */
    public AccountsInfo(List theAccounts)
    {
        // The device name is the empty string, not null. Service-wide results are built this way.
        this("", theAccounts);
    }

    /**
     * Construct an accounts info object that contains a name (device or
     * service) and a list of the accounts associated with it.
     *
     * @param theName
     *        String name of the device(s) this accounts information is for.
     * @param theAccounts
     *        List of accounts for the device(s).
     *
     */
    public AccountsInfo(String theName, List theAccounts)
    {
        device = theName;
        accounts = theAccounts;
    }

    /**
     * @return String representing the device name
     */
    public String getDevice()
    {
        return device;
    }

    /**
     * Add an account to the end of the list of accounts.
     *
     * @param acctInfo
     *        The account info object which represents the account that is to
     *        be added.
     *
     */
    public void addAccountInfo(AccountInfo acctInfo)
    {
        // The duplicate check goes through List.contains, which uses AccountInfo.equals, not the
        // name lookup used by contains(String).
        if (! contains(acctInfo))
            accounts.add(acctInfo);
    }

    /**
     * Remove a account from the list.
     *
     * @param accountName
     *        The name of the account that is to be removed.
     *
     */
    public void removeAccount(String accountName)
    {
        // Only the first account with a matching name is removed. Any later entries with the same
        // name stay.
        AccountInfo acctInfo = getAccountInfo(accountName);
        if (acctInfo != null)
            accounts.remove(acctInfo);
    }

    /**
     * @param newAccounts
     *        the new list of accounts for the device associated with the
     *        <code>AccountsInfo</code>.
     *
     */
    public void setAccountsList(List newAccounts)
    {
        // The new list is taken as-is. None of the duplicate filtering done by addAccountInfo is
        // applied to it.
        accounts = newAccounts;
    }

    /**
     *
     * The accounts info object for the device may already have a list
     * containing accounts.  If so, this method will add the accounts from this
     * passed-in list to the accounts for this device.  The passed-in list will
     * be unchanged.
     *
     * @param newAccounts
     *     This is the list of accounts that are to be added to the current
     *     list.
     *
     */
    public void addAccountsList(List newAccounts)
    {
        // Each entry passes through addAccountInfo, so accounts already present are skipped. A
        // null list throws NullPointerException.
        Iterator iter = newAccounts.iterator();

        while (iter.hasNext())
        {
            AccountInfo ai = (AccountInfo) iter.next();
            addAccountInfo(ai);
        }
    }

    /**
     * @return a <code>AccountInfo</code> containing the information for a account.
     * @param name
     *     Name of the account to retrieve.
     *
     */
    public AccountInfo getAccountInfo(String name)
    {
        AccountInfo info = null;

        Iterator iter = accounts.iterator();

        while(iter.hasNext())
        {
            AccountInfo currinfo = (AccountInfo) iter.next();
            // The name match is case-sensitive and the first match wins. An entry whose name is
            // null throws NullPointerException here. Returns null when nothing matches.
            if (currinfo.getName().equals(name))
            {
                info = currinfo;
                break;
            }
        }
        return info;
    }

    /**
     * @return The list of accounts associated with the device.
     */
    public List getAccounts()
    {
        // Returns the live internal list, not a copy.
        return accounts;
    }

    /**
     * @param accountName
     *     Name of the account to find in this <code>AccountsInfo</code>
     * @return <code>true</code> if the device associated
     *         with this <code>AccountsInfo</code> contains a reference to a account with
     *         the given name.
     *
     */
    public boolean contains(String accountName)
    {
        return (getAccountInfo(accountName) == null ? false : true);
    }

    /**
     * @param account
     *     The <code>AccountInfo</code> for the account that we are trying to
     *     find.
     * @return <code>true</code> if the device associated with this AccountsInfo
     *         object contains the given account.
     *
     */
    public boolean contains(AccountInfo account)
    {
        return accounts.contains(account);
    }

    public String toString()
    {
        return(new StringBuffer().append("Device: ")
                                 .append(device).append("\n")
                                 .append("  accounts:  ")
                                 .append(accounts).append("\n")
                                 .toString());
    }
}
