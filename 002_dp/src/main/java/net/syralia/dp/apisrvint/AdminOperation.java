package net.syralia.dp.apisrvint;

import net.syralia.dp.api.srvint.Operation;

public class AdminOperation implements Operation
{
    /* Operation type */
    private int type;
    
    /**
     * Constructor
     * 
     * @param type int
     */
    public AdminOperation(int type)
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
    
    /**
     * Get the permission value
     * 
     * @return int
     */
    public int getPermission()
    {
        // One bit per type, for example type 3 gives 0x08. Only types 0 to 31 give distinct bits,
        // because an int shift uses only the low five bits of the count.
        return (0x00000001 << getType());          
    }
}
