/*
 * Stores account records for devices in a multi-record attribute store, one record per account,
 * each with six attributes: account name, info, service name, user name, password and device
 * identifier. The constructor registers the attributes and marks all of them for replication. It
 * flags the service name as the replication target and the password as obscured, and sets global
 * replication properties that point at the service store. Write methods turn each AccountInfo into
 * an AssignedAttribute and hand it to the inherited set, update or replace call, while reads and
 * removal go by device ID.
 */
package net.syralia.rm.attributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.CustomMulti;

public class PersistentAccounts extends CustomMulti {
    public static final  String ENT_TYPE = "rm_accounts";
    public static final  String ENT_NAME = "RelMgr";
    
    public static final  String ACCOUNT_NAME = "ac_name";
    public static final  String ACCOUNT_INFO = "ac_info";
    public static final  String SERVICE_NAME = "ac_serv";
    public static final  String USER_NAME = "ac_un";
    public static final  String USER_PWD = "ac_upwd";
    public static final  String DEVICE_ID = "ac_did";
    
    public PersistentAccounts() {
        super(ENT_TYPE, ENT_NAME, PersistenceManager.APP_NAME);
        addAttributeName(ACCOUNT_NAME);
        addAttributeName(ACCOUNT_INFO);
        addAttributeName(SERVICE_NAME);
        addAttributeName(USER_NAME);
        addAttributeName(USER_PWD);
        addAttributeName(DEVICE_ID);
        addAttributeProperty(ACCOUNT_NAME, "replicate");      
        addAttributeProperty(ACCOUNT_INFO, "replicate");
        addAttributeProperty(SERVICE_NAME, "replicate");
        addAttributeProperty(USER_NAME, "replicate");
        addAttributeProperty(USER_PWD, "replicate");   
        addAttributeProperty(DEVICE_ID, "replicate");
        addAttributeProperty(SERVICE_NAME, "repl_target");
        addAttributeProperty(USER_PWD, "obscure");
	// The three global properties tie this store to PersistentService: repl_entity joins that
	// store's ENT_NAME and ENT_TYPE ("RelMgr" and "rm_service"), repl_value is its REPLTARGET
	// attribute, and repl_key is "id".
	setGlobalProperty("repl_entity",replEntity());
	setGlobalProperty("repl_value", replValue());
	setGlobalProperty("repl_key", replKey());
     }

    private String replEntity(){
	return "RelMgr.rm_service";
    }

    private String  replValue(){
	return PersistentService.REPLTARGET;
    }

    private String  replKey(){
        return "id";
    }

    /*===========================================================*
     *    Methods
     *============================================================*/

    public void setAccountsInfo(AccountsInfo iAccountInfo)
	throws CustomAttributesException {
	 String device = iAccountInfo.getDevice();
	 List accounts = iAccountInfo.getAccounts();
	 Iterator iter = accounts.iterator();
	 while (iter.hasNext()){
	     AccountInfo info = (AccountInfo)iter.next();
	     // Each account goes to the store in its own setAttributes call, so when a later call
	     // throws, the earlier accounts have already been passed on.
	     AssignedAttribute attr = translate(info);
	     setAttributes(attr);
	 }
    }

    private String getDID(AccountInfo info){
	// Throws NullPointerException if the account has no device identifier, which also stops
	// translate and updateAccountsInfo.
	String dID = info.getDeviceIdentifier().toString();
	return dID;
    }

    public void updateAccountsInfo(AccountsInfo iAccountInfo)
	throws CustomAttributesException {
	 String device = iAccountInfo.getDevice();
	 // Unlike setAccountsInfo, this builds one record keyed by the AccountsInfo device and adds
	 // every account's six values to it in list order. The record is then sent in a single
	 // updateAttributes call matched on "id".
	 AssignedAttribute attr = new AssignedAttribute(device);
	 List accounts = iAccountInfo.getAccounts();
	 Iterator iter = accounts.iterator();
	 while (iter.hasNext()){
	     AccountInfo info = (AccountInfo)iter.next();
	     attr.addAttribute(ACCOUNT_NAME, info.getName());
	     attr.addAttribute(ACCOUNT_INFO, info.getInfo());
	     attr.addAttribute(SERVICE_NAME, info.getServiceName());
	     attr.addAttribute(USER_NAME, info.getUserName());
	     attr.addAttribute(USER_PWD, info.getUserPassword());
	     String dID = getDID(info);
	     attr.addAttribute(DEVICE_ID, dID);
	 }
	    updateAttributes("id", device, attr);
    }


    public void replaceAccountsInfo(AccountsInfo iAccountsInfo)
	throws CustomAttributesException {
	List accountInfoList = new ArrayList();
	String device = iAccountsInfo.getDevice();
	List accounts = iAccountsInfo.getAccounts();
	Iterator iter = accounts.iterator();
	while (iter.hasNext()){
	    AccountInfo info = (AccountInfo)iter.next();
	    AssignedAttribute attr = translate(info);
	    accountInfoList.add(attr);
	}
	// All translated records go to replaceAttributes in one call, scoped to the device and keyed
	// by account name.
	replaceAttributes(device, ACCOUNT_NAME, accountInfoList);
		
    }
   public void removeAccountsInfo(String iDeviceID)
	throws CustomAttributesException {
	removeAttributes(iDeviceID);
    }

    public List getAccountsAttributes(String iDeviceID) 
	throws  CustomAttributesException {
	return getAttributes(iDeviceID);
    }

    public List getAccountsAttributes(String acctName, String devID) 
	throws  CustomAttributesException {
	// Looks up by account name and device ID together through getAllAttributes.
	return getAllAttributes(acctName, devID);
    }

    private AssignedAttribute translate(AccountInfo info){
	    // The record ID comes from getDeviceID, while the stored DEVICE_ID value comes from
	    // getDeviceIdentifier through getDID; these are separate getters.
	    AssignedAttribute attrObj = new AssignedAttribute(info.getDeviceID());

	    attrObj.addAttribute(ACCOUNT_NAME, info.getName());
	    attrObj.addAttribute(ACCOUNT_INFO, info.getInfo());
	    attrObj.addAttribute(SERVICE_NAME, info.getServiceName());
	    attrObj.addAttribute(USER_NAME, info.getUserName());
	    attrObj.addAttribute(USER_PWD, info.getUserPassword());

	    String dID = getDID(info);

	    attrObj.addAttribute(DEVICE_ID, dID);

	return attrObj;
    }

}
