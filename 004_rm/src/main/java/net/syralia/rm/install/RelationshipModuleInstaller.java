/*
 * Sets up the relationship module's stored attributes only when its account entity is not yet
 * defined. Setup initializes persistence and registers core-table replication for four managed
 * classes. It then runs the relationship manager's own installer hook. Any failure is printed and
 * rethrown as an unchecked exception, so callers see installation errors.
 */
package net.syralia.rm.install;

import net.syralia.dp.api.srvint.AttributeException;
import net.syralia.dp.api.srvint.AttributeManager;
import net.syralia.dp.apicomp.ISMEntity;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.rm.application.Constants;
import net.syralia.rm.attributes.PersistenceManager;
import net.syralia.rm.facade.RelationshipManager;

public class RelationshipModuleInstaller implements Installer
{
  private Constants constants;
  
  public RelationshipModuleInstaller()
  {
    constants=new PrivateConstants();
  }
  
  public void install()
  {
    // A defined account entity counts as a previous install, and when it exists the whole setup
    // block is skipped.
    if (!installed()) {
      AttributeManager am=getAM();    
      ISMEntity accountEntity;
      try {
        // Persistence is initialized first, so if it throws, no replication is registered.
        PersistenceManager.initialize();
        
        accountEntity=getAccountEntity();

        // Only the managed-device replication is tied to the account entity, linking its id column
        // to the device's ID attribute. The three calls after it pass null for entity, table and
        // column, and key on name instead.
        am.setCoreTableReplication(accountEntity, "ac_serv",
                                   "id",
                                   "net.syralia.dp.apisrvint.ManagedDevice",
                                   "ID",
                                   Constants.replicatedMDAttributes);

        am.setCoreTableReplication(null, null, null,
                                   "net.syralia.dp.apisrvint.DeviceType",
                                   "name",                                      
                                   Constants.replicatedDTAttributes);

        am.setCoreTableReplication(null, null, null,
                                   "net.syralia.dp.apisrvint.Application",
                                   "name",
                                   Constants.replicatedAPAttributes);

        am.setCoreTableReplication(null, null, null,
                                   "net.syralia.dp.apisrvint.DeviceArchitecture",
                                   "name",
                                   Constants.replicatedDAAttributes);

         // The hook runs last, only after all four replication calls return normally.
         installerHookAction();
      }
      catch (Exception e){
        e.printStackTrace();
        // Wrapping lets install keep the interface signature with no throws clause.
        // Startup.install does not catch it, so the error leaves pluginsLoaded.
        throw new RuntimeException("Exception installing custom " +
                                   "Relationship Manager attributes. " +
                                   e.toString() + " " + e.getMessage());
      }
    }
  }
  
  private boolean installed()
  {
    try {
      return getAM().definedEntity(getAccountEntity());
    }
    catch (AttributeException e) {
      // An AttributeException from the lookup is read as not installed, so install attempts the
      // full setup.
      return false;
    }
  }
  
  private void installerHookAction()throws Exception
  {
    new RelationshipManager().getInstallerHook().install();
  }
  
  /**
   * @return - the account entity
   */
  private ISMEntity getAccountEntity()
  {
    return new ISMEntity("rm_accounts",
                         "RelMgr",
                         "RelationshipManager");
  }

  private AttributeManager getAM()
  {
    return ServerInfo.getInstance().getAttributeManager();
  }
  
  class PrivateConstants implements Constants
  {
  }
}
