/*
 * Maps an admin level number from 0 to 4 to a permission bit mask and a display name. An operation
 * is authorized when its permission bit appears in that mask. Every mask is built at class load
 * from AdminOperationFactory permissions, where operation type n becomes bit 1 << n. The level
 * indexes both arrays directly, so any value outside 0 to 4 makes getName() and getAccessLevel()
 * throw ArrayIndexOutOfBoundsException.
 */
package net.syralia.dp.apisrvint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.srvint.AccessLevel;
import net.syralia.dp.api.srvint.Operation;

/** AdminAccessLevel to reflect admin hierarchy:
 * 0 equals no access
 * 1 equals super admin access
 * 2 equals admin access
 * 3 equals operations access
 * 4 equals customer care access
 **/

public class AdminAccessLevel 
    implements AccessLevel
{
    public static final int NO_ACCESS         = 0;
    public static final int SUPER_ADMIN_ACCESS= 1;
    public static final int ADMIN_ACCESS      = 2;
    public static final int OPERATIONS_ACCESS = 3;
    public static final int CUSTOMER_CARE_ACCESS = 4;
    
    /**
     * Types 7 down to 0 give single bits 0x80 down to 0x01. For example, CONFIGURE_ADMIN gives 1
     * << 7 = 128.
     */
    private static final int CONFIGURE_ADMIN =
        AdminOperationFactory.create(AdminOperationFactory.CONFIGURE_ADMIN).
        getPermission();
    private static final int CONFIGURE_ALL_SERVERS =
        AdminOperationFactory.create(
                AdminOperationFactory.CONFIGURE_ALL_SERVERS).getPermission();                    
    private static final int CONFIGURE_SERVER =
        AdminOperationFactory.create(AdminOperationFactory.CONFIGURE_SERVER).
        getPermission();
    private static final int PROVISION_DEVICES =
        AdminOperationFactory.create(AdminOperationFactory.PROVISION_DEVICES).
        getPermission();                    
    private static final int PROVISION_APPLICATIONS =
        AdminOperationFactory.
            create(AdminOperationFactory.PROVISION_APPLICATIONS).
            getPermission();                    
    private static final int PROVISION_OPERATORS =
        AdminOperationFactory.
            create(AdminOperationFactory.PROVISION_OPERATORS).getPermission();
    private static final int MONITOR_LOGS =
        AdminOperationFactory.create(AdminOperationFactory.MONITOR_LOGS).
        getPermission();                    
    private static final int MONITOR_STATS =
        AdminOperationFactory.create(AdminOperationFactory.MONITOR_STATS).
        getPermission();
    
    /**
     * Indexed by level number, so the order must match the level constants and ACCESS_LEVEL_NAMES.
     * SuperAdmin holds all eight bits (0xFF), Admin drops the top two (0x3F), Operations has 0x1B,
     * and CustomerCare has only PROVISION_DEVICES (0x10).
     */
    private static final int[] ACCESS_LEVEL_VALUES =                
    {
        NO_ACCESS,
        CONFIGURE_ADMIN | CONFIGURE_ALL_SERVERS | 
        CONFIGURE_SERVER | PROVISION_DEVICES | PROVISION_APPLICATIONS | 
        PROVISION_OPERATORS | MONITOR_LOGS |
        MONITOR_STATS,
        CONFIGURE_SERVER | PROVISION_DEVICES | 
        PROVISION_APPLICATIONS | PROVISION_OPERATORS | MONITOR_LOGS |
        MONITOR_STATS,
        PROVISION_DEVICES | PROVISION_APPLICATIONS | 
        MONITOR_LOGS | MONITOR_STATS,
        PROVISION_DEVICES,
    };

    private static final String[] ACCESS_LEVEL_NAMES =                
    {
        "None","SuperAdmin","Admin","Operations","CustomerCare"
    };
    
    /**
     * Defaults to NO_ACCESS, whose mask of 0 authorizes nothing.
     */
    private int type = 0;
    
    public AdminAccessLevel()
    {
        
    }
    
    public AdminAccessLevel(int type)
    {
        this.type = type;
    }
    
    /**
     * Get the type
     * 
     * @return int
     */
    public int getType()
    {
        return type;
    }
    
    public String getName()
    {
        return ACCESS_LEVEL_NAMES[type];
    }
    
    public static Iterator getValidNames()
    {
        List accessLevelNames = new ArrayList();
        // A new list is built on each call, so removing items through the returned iterator leaves
        // the names array untouched.
        for (int i=0;i<ACCESS_LEVEL_NAMES.length;i++)
        {
            accessLevelNames.add(ACCESS_LEVEL_NAMES[i]);            
        }    
        return accessLevelNames.iterator();
    }
    
    /**
     * Get the access level
     * 
     * @return int
     */
    public int getAccessLevel()
    {
        return ACCESS_LEVEL_VALUES[type];
    }        
    
    /**
     * isAuthorized?
     * 
     * @param operation Operation
     * @return boolean
     */
    public boolean isAuthorized(Operation operation)
    {
        // Any shared bit is enough. Operations (0x1B) with MONITOR_LOGS (0x02) gives 0x02, so it
        // is allowed; with CONFIGURE_SERVER (0x20) it gives 0, so it is refused.
        return ((getAccessLevel() & operation.getPermission()) != 0);
    }

}
