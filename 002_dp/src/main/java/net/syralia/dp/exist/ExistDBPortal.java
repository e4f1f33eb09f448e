/*
 * Connects the server to an embedded eXist XML database and mirrors its administrators, groups and
 * devices into eXist users and collections. init must run first: it stores the shared BrokerPool
 * and the eXist admin user in static fields that every other method reads. synchWithExist then
 * creates missing users, the internal collection, one collection per group with a subcollection
 * per member device, and the all-devices tree. Collection owners are derived from the first path
 * segment: a generated per-group user, a shared all-devices user, or the admin user. Methods that
 * change collections borrow a broker, run one transaction, commit or abort, and release the broker
 * in finally.
 */
package net.syralia.dp.exist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apiint.APIDeviceIdentifier;
import net.syralia.dp.apisrvint.Administrator;
import net.syralia.dp.apisrvint.Group;
import net.syralia.dp.apisrvint.GroupManager;
import net.syralia.dp.db.ConfigDB;
import net.syralia.protocol.common.Identifier;

import org.apache.log4j.Logger;
import org.exist.EXistException;
import org.exist.http.BadRequestException;
import org.exist.security.Permission;
import org.exist.security.PermissionDeniedException;
import org.exist.security.User;
import org.exist.storage.BrokerPool;
import org.exist.storage.DBBroker;
import org.exist.storage.lock.Lock;
import org.exist.storage.txn.TransactionManager;
import org.exist.storage.txn.Txn;
import org.exist.util.LockException;
import org.exist.validation.XmlLibraryChecker;
import org.exist.xmldb.XmldbURI;
import org.xmldb.api.base.XMLDBException;

/**
 * Every member is static, so all callers share the one pool and admin user set by init.
 */
public class ExistDBPortal
{
    // This class isolates the XML database access.
    private static final String ALL_DEVICES_COLLECTION = "All_Devices";
    /**
     * Name prefix of the generated collection-owner users; changePassword uses it to pick out
     * which users get the admin's password hashes.
     */
    private static final String XMLDB_USER_PREFIX = "_CWMUser_";
    /**
     * Name prefix of the groups for generated owners; createUserGroups with an admin space of "/"
     * collects every group carrying this prefix.
     */
    private static final String XMLDB_GROUP_PREFIX = "_CWMGroup_";
    /**
     * A fresh random UUID each time the class is loaded. It is used when the admin has no password
     * and for new administrator users, so users created in different runs get different initial
     * passwords.
     */
    private static final String ADMIN_PASSWORD_DEF = UUID.randomUUID().toString();
    private static final String ROOT_PATH = "/db";
    /**
     * Internal collection under the root, created in synchWithExist on behalf of the "admin" user.
     */
    private static final String CWM_INTERNAL_COLLECTION = ROOT_PATH + "/.cwm";
    /**
     * Octal 0770 is read, write and execute for owner and group and nothing for others. createPath
     * uses it only when the parent's mode cannot be read.
     */
    private static final int DEFAULT_PERMISSIONS = 0770; // group + owner

    /**
     * Octal 0440 is read-only for owner and group.
     */
    private static final int READONLY_PERMISSIONS = 0440; // group + owner
    private static final int READWRITE_PERMISSIONS = 0770; // group + owner
    
    /**
     * Shared logger. Most failures in the sync and delete methods are only logged here, not
     * thrown.
     */
    protected static final Logger LOG = Logger.getLogger(ExistDBPortal.class);
    /**
     * Null until init runs. Every broker and security manager lookup goes through it.
     */
    private static BrokerPool pool = null;
    
    class ExistTransactionWrap
    {
        
    }
    /**
     * The eXist "admin" account, fetched once in init. Most methods request brokers as this user,
     * it is the fallback collection owner, and its password hashes are copied to the generated
     * owner users.
     */
    private static User adminUser;
    
    /**
     * Fails with ServletException when the database is not configured or no instance is available.
     * Otherwise it records the pool and admin user, then logs the XML parser and transformer
     * checks at info level if they pass and at warn level if they fail.
     */
    public static void init() throws ServletException
    {
        try
        {
            // Checked before getInstance so that an unstarted database gets its own message.
            if(BrokerPool.isConfigured() == false)
            {
                throw new ServletException("Database is not started");
            }                        
            pool = BrokerPool.getInstance();
            adminUser = getAdminUser();
        }
        catch(EXistException e)
        {                                
            throw new ServletException("No database instance available");
        }
                        
        // Collects the report text written by XmlLibraryChecker.
        StringBuffer buf = new StringBuffer();
                
        if(XmlLibraryChecker.hasValidParser(buf))
            LOG.info(buf);
        else
            LOG.warn(buf);
        
        // Cleared so the transformer report is not appended to the parser report.
        buf.delete(0, buf.length());
            
        if(XmlLibraryChecker.hasValidTransformer(buf))
            LOG.info(buf);
        else
            LOG.warn(buf);
    }
    
    
    // Synchronizes users, groups and collections with the xmldb.
    public static void synchWithExist()
    {
        // change admin password in exist
        // TODO: make generic
        if(adminUser.getPassword() == null)
            changePassword(adminUser.getName(), ADMIN_PASSWORD_DEF);
                    
        // sync admin local file and xmldb admin.
        List users = new ConfigDB().administrator.getList();
        // One eXist user per configured administrator. addCwmUser skips names that already exist,
        // so repeated syncs keep existing passwords.
        for(int i = 0; i < users.size(); i++)
        {
            Administrator user = (Administrator)users.get(i);
                    
            // This add will not overwrite an existing password.
            
            addCwmUser(user.getUserID(), ADMIN_PASSWORD_DEF, user.getAdminSpace());            
        }
        
        // create internal collection if not existing
        try
        {
            // The owner comes from getCollectionOwner. The segment ".cwm" is not the all-devices
            // name, so it is looked up as a group "/.cwm/"-style name and falls back to the admin
            // user unless such a group exists.
            ExistDBPortal.createCollection("admin", CWM_INTERNAL_COLLECTION);
        }
        catch(Exception e)
        {
            LOG.error("Error creating collection: " + CWM_INTERNAL_COLLECTION, e);
        }
        
        // create all group collections
        GroupManager groupMgr = (GroupManager)ServerInfo.getInstance().getExtension("GroupManager");
        try
        {
            // createGroupPaths logs its own database errors, so one bad group does not stop the
            // rest. Exceptions raised before its transaction starts, such as from
            // createGroupOwner, end this loop and are logged below.
            List groups = groupMgr.getGroups();
            Iterator iter = groups.iterator();
            while(iter.hasNext())
            {
                Object obj = iter.next();
                createGroupPaths((Group)obj);
            }
        }
        catch(Exception e)
        {
            LOG.error("Error syncing groups ", e);
        }
        
        // create all devices collection
        createAllDevicesPaths();
    }
    
    /**
     * Creates /db/All_Devices/<id> for one device in its own transaction, owned by the shared
     * all-devices user. Every failure aborts the transaction and is logged. Nothing is thrown to
     * the caller.
     */
    public static void addDevice(Identifier id)
    {
        TransactionManager transact = null;
        Txn transaction = null;
        DBBroker broker = null;
        try
        {            
            // The broker acts as adminUser for all collection changes made here.
            broker = pool.get(adminUser);
            transact = broker.getBrokerPool().getTransactionManager();
            transaction = transact.beginTransaction();
            
            // Created and registered the first time it is needed.
            User adUser = createAllDevicesOwner();                        
            
            // For example, an id of "d7" gives the path "/db/All_Devices/d7".
            createPath(broker, transaction, XmldbURI.create(createDeviceFilePath(ALL_DEVICES_COLLECTION, id.toString())), adUser);
                                   
            transact.commit(transaction);
        }
        catch(org.exist.security.PermissionDeniedException e)
        {
            // transaction stays null if the failure came before beginTransaction. In that case
            // there is nothing to abort. Whenever transaction is set, transact is set too.
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing all devices -- Permission denied.");
        }
        catch(EXistException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing all devices. " + e);            
        }
        catch(XMLDBException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing all devices. " + e);            
        }
        catch(BadRequestException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing all devices. " + e);            
        }
        catch(IOException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing all devices. " + e);            
        }
        catch(Throwable t)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + t);
        }
        finally
        {
            // Released on every path, including failures, so the pool does not run out of brokers.
            if(broker != null)
                pool.release(broker);
        }
    }
    /**
     * Creates the all-devices root and one subcollection per known device, all in a single
     * transaction. A failure on any device therefore rolls back the whole batch, including the
     * root.
     */
    public static void createAllDevicesPaths()
    {
        
        TransactionManager transact = null;
        Txn transaction = null;
        DBBroker broker = null;
        try
        {            
            broker = pool.get(adminUser);
            transact = broker.getBrokerPool().getTransactionManager();
            transaction = transact.beginTransaction();
            
            User adUser = createAllDevicesOwner();                        
            
            // A null device id gives the root path "/db/All_Devices/".
            createPath(broker, transaction, XmldbURI.create(createDeviceFilePath(ALL_DEVICES_COLLECTION, null)), adUser);
                       
            // Every device the device manager reports is added, and each entry is cast to
            // APIDeviceIdentifier.
            Iterator devices = ServerInfo.getInstance().getDeviceManager().getDevices();            
            while(devices.hasNext())
            {
                createPath(broker, transaction, XmldbURI.create(createDeviceFilePath(ALL_DEVICES_COLLECTION, ((APIDeviceIdentifier)devices.next()).getID())), adUser);
            }
                        
            // Commits only after every device path succeeded.
            transact.commit(transaction);
        }
        catch(org.exist.security.PermissionDeniedException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing all devices -- Permission denied.");
        }
        catch(EXistException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing all devices. " + e);            
        }
        catch(XMLDBException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing all devices. " + e);            
        }
        catch(BadRequestException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing all devices. " + e);            
        }
        catch(IOException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing all devices. " + e);            
        }
        catch(Throwable t)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + t);
        }
        finally
        {
            if(broker != null)
                pool.release(broker);
        }
    }
    /**
     * Creates the group's collection and one subcollection per member in a single transaction, all
     * owned by the group's generated user. The owner is resolved before the try block, so failures
     * in resolving it reach the caller instead of being logged here.
     */
    public static void createGroupPaths(Group group)
    {        
        // Each member is used as a device id and cast to String below.
        Collection c = group.getMembers();
        
        // For a group named "Sales/East/" this is the user "_CWMUser_Sales". It is the admin user
        // when the group name has no first segment.
        User gUser = createGroupOwner(group);                                
        
        TransactionManager transact = null;
        Txn transaction = null;
        DBBroker broker = null;
        try
        {            
            broker = pool.get(adminUser);
            transact = broker.getBrokerPool().getTransactionManager();
            transaction = transact.beginTransaction();
            
            // create group path
            createPath(broker, transaction, XmldbURI.create(getAdjustedDevicePath(group, null)), gUser);
                                    
            // For group "Sales/East/" and member "d1", the member path is "/db/Sales/East/d1".
            Iterator iter = c.iterator();
            // create paths for each device within the group.
            if(iter.hasNext())
            {
                while(iter.hasNext())
                    createPath(broker, transaction, XmldbURI.create(getAdjustedDevicePath(group, (String)iter.next())), gUser);                                                    
            }
            // The group collection and all member collections are committed together.
            transact.commit(transaction);
        }
        catch(org.exist.security.PermissionDeniedException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups -- Permission denied.");
        }
        catch(EXistException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + e);            
        }
        catch(XMLDBException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing all groups. " + e);            
        }
        catch(BadRequestException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + e);            
        }
        catch(IOException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + e);            
        }
        catch(Throwable t)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + t);
        }
        finally
        {
            if(broker != null)
                pool.release(broker);
        }
    }
                
    // get the exist user assigned to the collection is an ancestor of uri;
    // cannot be root db collection
    public static User getCollectionOwner(XmldbURI uri) throws XMLDBException
    {                
        User owner =  null;
        
        // For "/db/Sales/x" the segments are "db", "Sales" and "x". Only the segment after the
        // root decides the owner, so "/db" on its own falls back to the admin user.
        XmldbURI segs[] = uri.getPathSegments();
        
        if(segs.length > 1)
        {
            // All devices?
            if(ALL_DEVICES_COLLECTION.equals(segs[1].toString()))
            {
                // Every collection under All_Devices gets the same shared owner.
                owner = createAllDevicesOwner();
            }
            else
            {
                // Group names are looked up with a trailing slash, so the segment "Sales" is
                // looked up as the group "Sales/".
                String testName = segs[1].toString() + "/";
                                                    
                GroupManager groupMgr = (GroupManager)ServerInfo.getInstance().getExtension("GroupManager");                
                
                try
                {
                    // Group lookup failures are logged and leave owner null, so the admin fallback
                    // below applies.
                    Group group = groupMgr.getGroup(testName);
                    if(group != null)
                        owner = createGroupOwner(group);
                }
                catch(Exception e)
                {
                    LOG.error("Getting group collection owner for " + uri + ": " + e.getMessage());
                }
            }
        }
        // default to the admin user when no owner can be derived from the path
        if(owner == null)
            owner = adminUser;
        
        return owner;
    }    
    
    // Creates the collection path; the collection owner is derived from the path.
    public static void createCollection(String userName, String collectionPath) throws PermissionDeniedException, EXistException, IOException
    {       
        // Both arguments are checked before any database access.
        if(userName == null)
            throw new PermissionDeniedException("User name is null.");
        if(collectionPath == null)
            throw new EXistException("Invalid collection path (null).");
                
        // The requesting user must already exist in eXist.
        User adUser = getUser(userName);
        
        if(adUser == null)
            throw new PermissionDeniedException("Unknown user: " + userName);
        
        TransactionManager transact = null;
        Txn transaction = null;
        DBBroker broker = null;
        boolean transactOk = false;
        try
        {                  
                  XmldbURI collUri = XmldbURI.create(collectionPath);
                  // The owner depends only on the path, not on who asks. This is resolved before a
                  // broker is taken.
                  User xmldbUser = getCollectionOwner(collUri);
                  
                  // Unlike the sync methods, this broker runs as the requesting user instead of
                  // adminUser.
                  broker = pool.get(adUser);
                  transact = broker.getBrokerPool().getTransactionManager();
                  transaction = transact.beginTransaction();
                  createPath(broker, transaction, collUri, xmldbUser);
                  
                  transact.commit(transaction);
                  // Set only after commit succeeds, so finally aborts every transaction that did
                  // not reach commit. PermissionDeniedException, EXistException and IOException
                  // pass through unchanged after that abort.
                  transactOk = true;
        }        
         
        catch(XMLDBException e)
        {            
            // Database-specific failures are logged and rethrown as EXistException with the
            // collection path.
            LOG.error("XMLDB error creating collection. " + e);            
            throw new EXistException("XMLDB error creating collection: " + collectionPath, e);
        }
        catch(BadRequestException e)
        {            
            LOG.error("Bad request creating collection. " + e);            
            throw new EXistException("Bad request error creating collection: " + collectionPath, e);
        }
        catch(LockException e)
        {            
            LOG.error("Lock error creating collection. " + e);            
            throw new EXistException("Lock error creating collection: " + collectionPath, e);
        }        
        finally
        {
            if(transaction != null && transactOk == false)
                transact.abort(transaction);
            if(broker != null)
                pool.release(broker);
        }
        
    }
    
    /**
     * Sets mode 0440 or 0770 on a collection and, with recurse, on every descendant, all in one
     * transaction. Each visited collection requires the requester to be the admin, its owner, or a
     * member of its owner group. One refusal throws PermissionDeniedException, which aborts the
     * transaction and leaves no change.
     */
    public static void setCollectionReadOnly(String requestingUser, String collectionUriPath, boolean isReadOnly, boolean recurse) throws PermissionDeniedException, EXistException, IOException
    {
        if(requestingUser == null)
            throw new PermissionDeniedException("User name is null.");
        if(collectionUriPath == null)
            throw new EXistException("Invalid collection path (null).");
                        
        // The root is refused whether given as "/db" or "/db/", and in any letter case.
        if(collectionUriPath.equalsIgnoreCase(ROOT_PATH) || collectionUriPath.equalsIgnoreCase(ROOT_PATH + "/"))
            throw new EXistException("Root collection permissions can't be changed.");
        
        
        // The requester only drives the ownership checks below. The broker itself runs as admin.
        User requestUser = getUser(requestingUser);
                
        if(requestUser == null)
            throw new PermissionDeniedException("Unknown user: " + requestingUser);
        
                              
        boolean transactOk = false;
        TransactionManager transact = null;
        Txn transaction = null;
        DBBroker broker = null;
        
        try
        {               
            // Access to all collections has admin permissions.           
            broker = pool.get(adminUser);      
            // Running as admin lets the broker open any collection. Authorization is checked by
            // hand in the loop instead.
            org.exist.collections.Collection topCollection = broker.getCollection(XmldbURI.create(collectionUriPath));
            
            // A missing collection fails before any transaction starts.
            if(topCollection == null)
                throw new IOException("Collection not found: " + collectionUriPath);
                        
            transact = broker.getBrokerPool().getTransactionManager();
            transaction = transact.beginTransaction();                    
            
            
            // use breadth-first traversal
            ArrayList queue = new ArrayList();
            // Remove-from-front plus add-to-back makes the list a FIFO queue, so parents are
            // processed before their children.
            queue.add(topCollection);
            while(queue.size() > 0)
            {
                // permissions maintained in each collection in the hierarchy,
                // not in the document.
                org.exist.collections.Collection coll = (org.exist.collections.Collection)queue.remove(0);                
                
                // The same Permission object is changed and then written back by setPermissions.
                Permission perms = coll.getPermissions();
                
                // Three ways to be allowed: being the cached admin user, owning this collection by
                // name, or belonging to its owner group.
                if(requestUser.equals(adminUser) || requestUser.getName().equals(perms.getOwner()) || Arrays.asList(requestUser.getGroups()).contains(perms.getOwnerGroup()))
                {
                    // The whole mode is replaced, so any "others" bits on the collection are
                    // cleared either way.
                    int permBits = (isReadOnly ? READONLY_PERMISSIONS : READWRITE_PERMISSIONS);
                    perms.setPermissions(permBits);
                    // Written under a write lock inside the shared transaction.
                    setPermissions(broker, transaction, coll, perms);
                    
                    if(recurse)
                    {
                        // Child names are relative. A parent "/db/Sales" and a child "East" give
                        // "/db/Sales/East".
                        Iterator iter = coll.collectionIterator();                        
                        while(iter.hasNext())
                            queue.add(broker.getCollection(coll.getURI().append((XmldbURI)iter.next())));                       
                            
                    }
                }
                else
                    throw new PermissionDeniedException("Not owner or member of owner group.");                
            }                    
            // Committed only after every queued collection passed the check.
            transact.commit(transaction);
            transactOk = true;
        }
        catch(LockException e)
        {            
            // Only LockException is wrapped here. Permission and IO failures propagate as they
            // are.
            LOG.error("Error setting read-only. " + e);            
            throw new EXistException("Lock error setting collection read-only: " + collectionUriPath, e);
        }
        finally
        {
            if(transaction != null && transactOk == false)
                transact.abort(transaction);
            if(broker != null)
                pool.release(broker);
        }
    }
    
    /**
     * The group's name serves directly as its collection path below the root.
     */
    private static String getAdjustedDevicePath(Group group, String deviceId)
    {
        return createDeviceFilePath(group.getName(), deviceId);
    }
    
    /**
     * Builds "/db", a slash if the name lacks a leading one, the name, a slash if it lacks a
     * trailing one, and then the optional device id. For example, ("All_Devices", "d7") gives
     * "/db/All_Devices/d7", and ("/Sales/", null) gives "/db/Sales/".
     */
    private static String createDeviceFilePath(String collectionNamePath, String deviceId)
    {
        StringBuilder buf = new StringBuilder(ROOT_PATH);
        
        // Avoids a double slash when group names already start with "/".
        if(collectionNamePath.startsWith("/") == false)
            buf.append("/");
        
        buf.append(collectionNamePath);
        
        // The trailing slash is always present, so a null device id yields a collection path
        // ending in "/".
        if(collectionNamePath.endsWith("/") == false)
            buf.append("/");
        
        if(deviceId != null)
            buf.append(deviceId);
        
        return buf.toString();
    }
    
    
    /**
     * Makes sure a collection exists with the given owner. It joins the caller's transaction and
     * broker, and neither commits nor releases them.
     */
    public static void createPath(DBBroker broker, Txn transaction, XmldbURI path, User owner) 
        throws BadRequestException, PermissionDeniedException, IOException, LockException, XMLDBException
    {
        // NOTE:  uri path is the collection path, NOT the file path inside the collection.
        
                
        org.exist.collections.Collection col = broker.getCollection(path);
        
        // Branch for a collection that does not exist yet.
        if(col == null)
        {
          // if it's not an existing collection, create and give file permissions
          LOG.debug("creating collection " + path);
          // Saved right after creation so that setPermissions can reopen it by URI under a write
          // lock.
          col = broker.getOrCreateCollection(transaction, path);
          broker.saveCollection(transaction, col);
          
          Permission perm = col.getPermissions();
          
          // Fallback used when the parent cannot be read.
          int p = DEFAULT_PERMISSIONS;
          
          // If possible, make the new collection permissions the same as the parent
          // or we may have a permissions denied problem on access.
          try
          {
              // Any failure here, including a missing parent, is swallowed and leaves p at the
              // default 0770.
              org.exist.collections.Collection parentCol = broker.getCollection(col.getParentURI());              
              // The child takes the parent's mode bits, so a new device under a read-only 0440
              // group collection is also 0440.
              p = parentCol.getPermissions().getPermissions();
                            
          }
          catch(Throwable t)
          {              
          }
          
          // Mode, owner and group are set together and written in a single setPermissions call.
          perm.setPermissions(p);          
          perm.setOwner(owner);
          // The group is the owner's primary group, such as "_CWMGroup_Sales" for
          // "_CWMUser_Sales".
          perm.setGroup(owner.getPrimaryGroup());
          
          setPermissions(broker, transaction, col, perm);                    
        }
        else
        {    
            // Existing collection: the mode bits are left alone and only ownership may change.
            Permission perm = col.getPermissions();
            
            // This will apply when a device is moved from one group to the
            // other.                        
            if(!owner.getName().equals(perm.getOwner()) && !perm.getOwnerGroup().equals(owner.getPrimaryGroup()))// case: need to detect previous owner
            {
                // Reached only when both the owner name and the owner group differ from the wanted
                // owner. A collection matching either one is left as it is.
                perm.setOwner(owner);
                perm.setGroup(owner.getPrimaryGroup());
                setPermissions(broker, transaction, col, perm);
            }            
        }
       
    }
    
    /**
     * Removes the group's collection through deletePath in its own transaction. Failures are only
     * logged.
     */
    public static void deleteGroup(Group group)
    {
        
        TransactionManager transact = null;
        Txn transaction = null;
        DBBroker broker = null;
        try
        {            
            broker = pool.get(adminUser);
            transact = broker.getBrokerPool().getTransactionManager();
            transaction = transact.beginTransaction();
            
            // delete group path
            deletePath(broker, transaction, XmldbURI.create(getAdjustedDevicePath(group, null)));
                       
            transact.commit(transaction);
        }
        catch(org.exist.security.PermissionDeniedException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups -- Permission denied.");
        }
        catch(EXistException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + e);            
        }        
        catch(BadRequestException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + e);            
        }
        catch(IOException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + e);            
        }
        catch(Throwable t)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + t);
        }
        finally
        {
            if(broker != null)
                pool.release(broker);
        }
    }    
    
    /**
     * Removes only /db/All_Devices/<deviceId>. Collections for the same device under group paths
     * are handled by deleteItems.
     */
    public static void deleteDevice(String deviceId)
    {
        TransactionManager transact = null;
        Txn transaction = null;
        DBBroker broker = null;
        try
        {            
            broker = pool.get(adminUser);
            transact = broker.getBrokerPool().getTransactionManager();
            transaction = transact.beginTransaction();
            
            // delete device path
            deletePath(broker, transaction, XmldbURI.create(createDeviceFilePath(ALL_DEVICES_COLLECTION, deviceId)));
            transact.commit(transaction);
        }
        catch(org.exist.security.PermissionDeniedException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups -- Permission denied.");
        }
        catch(EXistException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + e);            
        }        
        catch(BadRequestException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + e);            
        }
        catch(IOException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + e);            
        }
        catch(Throwable t)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + t);
        }
        finally
        {
            if(broker != null)
                pool.release(broker);
        }
    }
    
    /**
     * Deletes one device collection under the group for each item, using the item's toString as
     * the device id. All deletions share one transaction, so a failure keeps every item.
     */
    public static void deleteItems(Group group, List items)
    {
        TransactionManager transact = null;
        Txn transaction = null;
        DBBroker broker = null;
        try
        {            
            broker = pool.get(adminUser);
            transact = broker.getBrokerPool().getTransactionManager();
            transaction = transact.beginTransaction();
            
            Iterator iter = items.iterator();
            while(iter.hasNext())
            {
                // delete device path
                deletePath(broker, transaction, XmldbURI.create(getAdjustedDevicePath(group, iter.next().toString())));
            }
            transact.commit(transaction);
        }
        catch(org.exist.security.PermissionDeniedException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups -- Permission denied.");
        }
        catch(EXistException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + e);            
        }        
        catch(BadRequestException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + e);            
        }
        catch(IOException e)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + e);            
        }
        catch(Throwable t)
        {
            if(transaction != null)
                transact.abort(transaction);
            LOG.error("Error syncing groups. " + t);
        }
        finally
        {
            if(broker != null)
                pool.release(broker);
        }
    }
    
    /**
     * A path that does not exist is skipped without error, so repeated deletes are harmless.
     */
    public static void deletePath(DBBroker broker, Txn transaction, XmldbURI path) 
        throws BadRequestException, PermissionDeniedException, IOException
    {
        
        org.exist.collections.Collection col = broker.getCollection(path);
        
        if(col != null)
        {
          LOG.debug("deleting collection " + path);
          broker.removeCollection(transaction, col);          
        }
    }
    
    
    
    
    /**
     * An unknown user name is ignored without error.
     */
    public static void changePassword(String user, String password)
    {
        User existUser = getUser(user);
        
        if(existUser != null)
        {
            // Stores the new password for the named user through updateUser, which keeps the
            // stored UID.
            existUser.setPassword(password);
            updateUser(existUser);
            // if admin, also update the passwords of all our internal users.
            if(adminUser.equals(existUser))
            {
                // existUser and adminUser only need to compare equal, not be the same object.
                // Setting the password on the cached adminUser makes the hashes copied below the
                // new ones.
                adminUser.setPassword(password);//need clear text first.
                // Generated owner users share the admin's password. They are found by name prefix
                // among all users.
                User list[] = pool.getSecurityManager().getUsers();
                for(int i = 0; i < list.length; i++)
                {
                    User um = list[i];
                    if(um.getName().startsWith(XMLDB_USER_PREFIX))
                    {
                        // This is a bit sneaky but allows relative consistency:
                        // change the hashed passwords instead of specifying the password.
                        um.setEncodedPassword(adminUser.getPassword());
                        um.setPasswordDigest(adminUser.getDigestPassword());
                        // Each generated user is saved with the copied hashes, so none of them
                        // keeps the old admin password.
                        updateUser(um);
                    }                    
                }
            }
        }
    }
    
    /**
     * Only creates users. An existing user keeps its password and groups, and changing those is
     * left to updateCwmUser.
     */
    public static void addCwmUser(String user, String password, String adminSpace)
    {
        // Create an xmldb user if one does not exist for the admin.
        if(ExistDBPortal.getUser(user) == null)
        {
            // determine the user's groups
            String groups[] = createUserGroups(adminSpace);
            
            // The groups come from the admin space. For example, "Sales/East/" gives the single
            // group "_CWMGroup_Sales".
            User newUser = new User(user, password);
            newUser.setGroups(groups);
            
            addUser(newUser);
        }
    }
    
    /**
     * Groups are always recomputed from the admin space. A null password keeps the current one.
     */
    public static void updateCwmUser(String user, String password, String adminSpace)
    {
        // Update the xmldb user if one exists for the admin.
        User targetAdmin = ExistDBPortal.getUser(user);
        if(targetAdmin != null)
        {
            String groups[] = createUserGroups(adminSpace);
            
            if(password != null)
                targetAdmin.setPassword(password);
            targetAdmin.setGroups(groups);
            
            // Saved under the stored UID through updateUser.
            updateUser(targetAdmin);
        }
    }
    /**
     * Called from init right after pool is set, which is why pool must be assigned first.
     */
    private static User getAdminUser()
    {        
        return pool.getSecurityManager().getUser("admin");        
    }
    /**
     * For group "Sales/East/" the primary name is "Sales", giving user "_CWMUser_Sales" in group
     * "_CWMGroup_Sales". The user is created on first use with the admin's password hashes. A
     * group name with no first segment, such as "/", returns the admin user instead.
     */
    private static User createGroupOwner(Group group)
    {        
        User xmldbUser = null;
        String primaryGroup = getPrimaryGroupName(group.getName());
        // An empty primary name means there is no segment to name a generated user after.
        if(primaryGroup.length() > 0)
        {
            String xmldbName = XMLDB_USER_PREFIX + primaryGroup;
            // need to retrieve the correct collection owner:  if not exist
            // user for the group, create one.
            xmldbUser = getUser(xmldbName);
            if(xmldbUser == null)
            {
                String userGroups[] = {XMLDB_GROUP_PREFIX + primaryGroup};
                xmldbUser = new User(xmldbName);
                
                // This is a bit sneaky but allows relative consistency:
                // change the hashed passwords instead of specifying the password.
                xmldbUser.setEncodedPassword(adminUser.getPassword());
                xmldbUser.setPasswordDigest(adminUser.getDigestPassword());
                
                xmldbUser.setGroups(userGroups);
                
                // addUser leaves an existing name alone, so a user added concurrently under the
                // same name is not overwritten.
                addUser(xmldbUser);
            }
        }
        else
            xmldbUser = adminUser;

        
        return xmldbUser;        
    }
    
    /**
     * Same scheme as createGroupOwner but with the fixed name "All_Devices". It gives the user
     * "_CWMUser_All_Devices" in group "_CWMGroup_All_Devices".
     */
    private static User createAllDevicesOwner()
    {
        User xmldbUser = null;
        String all = "All_Devices";
        String xmldbName = XMLDB_USER_PREFIX + all;
        // need to retrieve the correct collection owner:  if not exist
        // user for the group, create one.
        xmldbUser = getUser(xmldbName);
        if(xmldbUser == null)
        {
            String userGroups[] = {XMLDB_GROUP_PREFIX + all};
            xmldbUser = new User(xmldbName);
            
            // This is a bit sneaky but allows relative consistency:
            // change the hashed passwords instead of specifying the password.
            xmldbUser.setEncodedPassword(adminUser.getPassword());
            xmldbUser.setPasswordDigest(adminUser.getDigestPassword());
            
            xmldbUser.setGroups(userGroups);
            
            addUser(xmldbUser);
        }
        return xmldbUser;
    }
    
    /**
     * Returns the first path segment, skipping one leading slash. "/Sales/East" gives "Sales",
     * "Sales" gives "Sales", and "/" or "" gives "".
     */
    private static String getPrimaryGroupName(String groupPath)
    {
        String primaryGroup = "";                            

        // deal with group being "/"
        int startIndex = groupPath.startsWith("/") ? 1 : 0;
        // indexOf returns -1 when there is no further slash.
        int endIndex = groupPath.indexOf("/", startIndex);
        // Then the segment runs to the end. For "Sales", endIndex becomes 5 and the result is
        // "Sales".
        if(endIndex < startIndex)
            endIndex = groupPath.length();
        try
        {
            primaryGroup = groupPath.substring(startIndex, endIndex);
        }
        catch(IndexOutOfBoundsException e)
        {            
        }
        
        return primaryGroup;
    }

    
    /**
     * Reopens the collection under a write lock, creates the permission's group in the security
     * manager if it is missing, and saves the permission within the caller's transaction. A group
     * such as "_CWMGroup_Sales" therefore comes into existence the first time one of its
     * collections is written.
     */
    private static void setPermissions(DBBroker broker, Txn transaction, org.exist.collections.Collection col, Permission perm)  
        throws IOException, PermissionDeniedException, LockException
    {
        org.exist.security.SecurityManager smgr = pool.getSecurityManager();
        org.exist.collections.Collection exCol = null;
                        
        try
        {
            // get an exclusive hold on the collection so no one jumps in.            
            exCol = broker.openCollection(col.getURI(), Lock.WRITE_LOCK);
            // The collection can vanish between lookup and locking. In that case this method
            // reports it as an IO failure.
            if(exCol == null)
                throw new IOException("Collection " + col.getURI() + " not found");
                    
            if(!smgr.hasGroup(perm.getOwnerGroup()))            
                smgr.addGroup(perm.getOwnerGroup());
                        
            // update the permission objects in the locked collection and save
            exCol.setPermissions(perm);
            
            // The save joins the caller's transaction, so it is kept or rolled back with that
            // transaction.
            broker.saveCollection(transaction, exCol);
        }
        finally
        {
            // The write lock is released even when saving fails, so later openings are not
            // blocked.
            if(exCol != null)
               exCol.release(Lock.WRITE_LOCK);
        }
    }
    
    /**
     * Never replaces an existing user with the same name. Replacing one goes through updateUser.
     */
    private static void addUser(User user)
    {
        org.exist.security.SecurityManager smgr = pool.getSecurityManager();
        if(!smgr.hasUser(user.getName()))
          smgr.setUser(user);      
    }
    
    /**
     * Saves a user over the stored one with the same name, first copying the stored UID so the
     * saved record keeps its existing id.
     */
    private static void updateUser(User user)
    {
        org.exist.security.SecurityManager smgr = pool.getSecurityManager();
        
        User oldUser = smgr.getUser(user.getName());
        if(oldUser != null)
            user.setUID(oldUser.getUID());
        
        smgr.setUser(user);
    }
    
    /**
     * Callers treat a null result as an unknown user.
     */
    private static User getUser(String userName)
    {        
        return pool.getSecurityManager().getUser(userName);
    }
    
    /**
     * Three cases decide the groups. A null or empty space gives {"guest"}. "/" gives every
     * existing group with the generated prefix, which may be an empty array. Any other space gives
     * only the group for its first segment.
     */
    private static String[] createUserGroups(String adminSpace)
    {
        String[] ugr = null;
        if(adminSpace == null || adminSpace.length() == 0)
        {
            // Use guest's groups.
            ugr = new String[1];
            ugr[0] = "guest";
        }
        else if(adminSpace.equals("/"))
        {
            // place in all groups we own
            String groups[] = ExistDBPortal.pool.getSecurityManager().getGroups();
            // A snapshot of the groups at call time. Groups created later are not added to this
            // user.
            ArrayList grFin = new ArrayList();
            for(int i = 0; i < groups.length; i++)
            {
                String s = groups[i];
                if(s.startsWith(ExistDBPortal.XMLDB_GROUP_PREFIX))  
                    grFin.add(s);
            }            
            ugr =  (String[])grFin.toArray(new String[grFin.size()]);
            
        }
        else
        {
            // just use our primary group.
            String primaryGroupName = getPrimaryGroupName(adminSpace);
            
            // For "Sales/East/" the only group is "_CWMGroup_Sales".
            ugr = new String[1];
            ugr[0] = XMLDB_GROUP_PREFIX + primaryGroupName;                                    
        }
                
        return ugr;
    }
}
