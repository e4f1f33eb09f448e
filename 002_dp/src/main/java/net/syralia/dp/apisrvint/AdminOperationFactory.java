/*
 * Numbers the admin operations 0 to 7 and wraps a number in an AdminOperation. Each type maps to
 * permission bit 1 << type, so all eight fit in the low byte.
 */
package net.syralia.dp.apisrvint;

import net.syralia.dp.api.srvint.Operation;

public class AdminOperationFactory
{
    public static final int CONFIGURE_ADMIN = 7;
    public static final int CONFIGURE_ALL_SERVERS = 6;
    public static final int CONFIGURE_SERVER = 5;
    public static final int PROVISION_DEVICES = 4;
    public static final int PROVISION_APPLICATIONS = 3;
    public static final int PROVISION_OPERATORS = 2;
    public static final int MONITOR_LOGS = 1;
    public static final int MONITOR_STATS = 0;
    
    /**
     * Create an Operation
     * 
     * @param type Operation type 
     * @return Operation
     */
    public static Operation create(int type)
    {
        // The type is not range-checked, and each call makes a new object.
        return new AdminOperation(type);
    }
}
