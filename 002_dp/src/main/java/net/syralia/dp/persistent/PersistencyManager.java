/*
 * Wraps a PersistencyManagerInt, obtained from the factory for a new ConfigDB, and forwards
 * class-definition, instance, query, count and transaction calls to it. Public QueryCondition and
 * QueryOrder objects are turned into their internal form through getInternal before being passed
 * on, and a null stays null. Calls that can raise PersistencyManagerIntCommitException rethrow it
 * as a new PersistencyManagerCommitException built with no arguments. Core classes are chosen by
 * integer id: only MANAGEDDEVICE is known, and any other id raises IllegalArgumentException.
 */
package net.syralia.dp.persistent;

import java.sql.SQLException;
import java.util.ArrayList;

import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.dp.db.ConfigDB;
import net.syralia.util.db.CoreClassInt;
import net.syralia.util.db.PersistencyManagerFactory;
import net.syralia.util.db.PersistencyManagerInt;
import net.syralia.util.db.PersistencyManagerIntCommitException;
import net.syralia.util.db.PersistentClassInt;
import net.syralia.util.db.PersistentElementInt;

public class PersistencyManager
{

  /**
   * Set once in the constructor. Every method goes through this delegate, so transaction state
   * lives there, not here.
   */
  private PersistencyManagerInt pm;

  // Element type for a 'simple' field (i.e., not an object)
  private static final int SIMPLE = 1;

  /* Indicates the field is a DPE that refers to the primary index or ID
   * of the persistent class.
   **/
  private static final int IDENTIFIER = 3;

  // Constants used to make addCorePersistentClass method more readable.
  public static final int MANAGEDDEVICE = 1;
  
  /**
   * Creates a new PersistencyManager object.
   */
  public PersistencyManager()
  {
    ConfigDB db = new ConfigDB();
    // Each PersistencyManager passes its own new ConfigDB to the factory.
    pm = PersistencyManagerFactory.getInstance().getPM(db);
  }


  public boolean addPersistentClass(PersistentClassDescriptor descriptor)
    throws SQLException
  {
    boolean result = false;
    try
    {
      // The descriptor is converted to its internal form first, so a null descriptor fails here
      // before reaching the delegate.
      result = pm.addPersistentClass(descriptor.getInternal());
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
    return result;
  }


  public void updatePersistentClass(PersistentClassDescriptor descriptor)
    throws SQLException
  {
    try
    {
      pm.updatePersistentClass(descriptor.getInternal());
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
  }


  public boolean addCorePersistentClass(int coreId)
    throws SQLException
  {
    boolean result = false;
    CoreClassInt cci = null;
    ArrayList dpeList = null;
    switch(coreId)
    {
      case(MANAGEDDEVICE):
      {
        // Nine elements describe ManagedDevice. ID is the IDENTIFIER (3), the other eight fields
        // are SIMPLE (1), and every element carries a null value.
        dpeList = new ArrayList();
        //format is (name, dpeType, value)
        dpeList.add(new PersistentElementInt("ID", IDENTIFIER, null));
        dpeList.add(new PersistentElementInt("deviceTypeName", SIMPLE, null));
        dpeList.add(new PersistentElementInt("application", SIMPLE, null));
        dpeList.add(new PersistentElementInt("status", SIMPLE, null));
        dpeList.add(new PersistentElementInt("lastUsed", SIMPLE, null));
        dpeList.add(new PersistentElementInt("deviceArchitecture", SIMPLE, null));
        dpeList.add(new PersistentElementInt("LKA", SIMPLE, null));
        dpeList.add(new PersistentElementInt("aicErrors", SIMPLE, null));
        dpeList.add(new PersistentElementInt("hostName", SIMPLE, null));
        // The definition ties ManagedDevice.class, the element list and the name "ManagedDevice"
        // together in one core class.
        cci = new CoreClassInt(ManagedDevice.class, dpeList, "ManagedDevice");
        try
        {
          result = pm.addCorePersistentClass(cci);
        }
        catch (PersistencyManagerIntCommitException e)
        {
          throw new PersistencyManagerCommitException();
        }
        break;
      }
      // Any id other than MANAGEDDEVICE is rejected. For example, coreId 2 throws
      // IllegalArgumentException with "No core class known for coreId 2".
      default:
      {
        // this should never happen... an invalid value was passed in
        throw new IllegalArgumentException("No core class known for coreId " + coreId);
      }
    }
    return result;
  }


  public boolean isDefined(Class c)
  {
    return pm.isDefined(c);
  }


  public boolean isDefinedCore(int coreId)
  {
    boolean result = false;
    switch(coreId)
    {
      case(MANAGEDDEVICE):
      {
        // This gives the same result as isDefined(ManagedDevice.class), chosen here by core id.
        result = pm.isDefined(ManagedDevice.class);
        break;
      }
      default:
      {
        // this should never happen... an invalid value was passed in
        throw new IllegalArgumentException("No core class known for coreId " + coreId);
      }
    }
    return result;
  }


  public int getVersion(Class c)
  {
    return pm.getVersion(c);
  }


  public PersistentClassDescriptor getPersClassDef(Class c)
  {
    PersistentClassDescriptor pcd = null;
    // The delegate's definition is wrapped first in PersistentClassInt and then in a public
    // descriptor, with no null check.
    PersistentClassInt pci = new PersistentClassInt(pm.getPersClassDef(c));
    pcd = new PersistentClassDescriptor(pci);
    return pcd;
  }


  public void removePersistentClass(Class c)
    throws SQLException
  {
    try
    {
      pm.removePersistentClass(c);
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
  }


  public void addInstance(Object instance)
    throws SQLException
  {
    try
    {
      pm.addInstance(instance);
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
  }


  public void extendInstance(Object instance)
    throws SQLException
  {
    try
    {
      pm.extendInstance(instance);
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
  }


  public void reduceInstance(Object instance)
    throws SQLException
  {
    try
    {
      pm.reduceInstance(instance);
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
  }


  public void updateInstance(Object instance)
    throws SQLException
  {
    try
    {
      pm.updateInstance(instance);
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
  }


  public void deleteInstance(Object instance)
    throws SQLException
  {
    try
    {
      pm.deleteInstance(instance);
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
  }


  public Object getInstance(Class c, Object key)
    throws SQLException
  {
    Object result = null;
    try
    {
      // This overload always asks for the instance by key with fillAll set to false.
      result = pm.getInstance(c, false, key);
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
    return result;
  }


  public Object getInstance(Class c, boolean fillAll, Object key)
    throws SQLException
  {
    Object result = null;
    try
    {
      result = pm.getInstance(c, fillAll, key);
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
    return result;
  }


  public Object getInstance(Class c, boolean forBase, QueryCondition qCond)
    throws SQLException
  {
    Object result = null;
    try
    {
      // The third argument here means forBase, not fillAll, and the condition is converted only
      // when it is non-null.
      result = pm.getInstance(c, forBase, qCond != null ? qCond.getInternal() : null);
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
    return result;
  }


  public Object getInstance(Class c, QueryCondition qCond)
    throws SQLException
  {
    Object result = null;
    try
    {
      // This delegates to the forBase overload with forBase set to false.
      result = getInstance(c, false, qCond);
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
    return result;
  }


  public ArrayList getInstances(Class c, int limit)
    throws SQLException
  {
    // All four short getInstances overloads end in the five-argument form. This one passes forBase
    // false, no condition and no order.
    return getInstances(c, false, null, null, limit);
  }


  public ArrayList getInstances(Class c, QueryOrder qOrder, int limit)
    throws SQLException
  {
    return getInstances(c, false, null, qOrder, limit);
  }


  public ArrayList getInstances(Class c, boolean forBase, QueryCondition qCond, int limit)
    throws SQLException
  {
    return getInstances(c, forBase, qCond, null, limit);
  }


  public ArrayList getInstances(Class c, QueryCondition qCond)
    throws SQLException
  {
    // This overload passes a limit of 0 and no order. How the delegate treats 0 is decided there.
    return getInstances(c, false, qCond, null, 0);
  }


  public ArrayList getInstances(Class c, boolean forBase, QueryCondition qCond, QueryOrder qOrder, int limit)
    throws SQLException
  {
    ArrayList result = null;
    try
    {
      // The condition and the order are each converted only when non-null, and the limit is passed
      // through unchanged.
      result = pm.getInstances(c, forBase, qCond != null ? qCond.getInternal() : null, qOrder != null ? qOrder.getInternal() : null, limit);
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
    return result;
  }


  public int getCount(Class c, boolean forBase, QueryCondition qCond)
    throws SQLException
  {
    int result = 0;
    try
    {
      // The condition is converted the same way as in getInstances, and the delegate's count is
      // returned as is.
      result = pm.getCount(c, forBase, qCond != null ? qCond.getInternal() : null);
    }
    catch (PersistencyManagerIntCommitException e)
    {
      throw new PersistencyManagerCommitException();
    }
    return result;
  }


  public boolean inTransaction()
  {
    return pm.inTransaction();
  }


  public boolean startTransaction()
  {
    // The transaction calls forward directly and return the delegate's boolean without wrapping
    // any exception.
    return pm.startTransaction();
  }


  public boolean commitTransaction()
  {
    return pm.commitTransaction();
  }


  public boolean rollbackTransaction()
  {
    return pm.rollbackTransaction();
  }
}
