package net.syralia.dp.apisrvint;

import java.util.Iterator;

import net.syralia.dp.db.ApplicationDB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.IdbRepl;
import net.syralia.util.db.SQLgen;

/**
 * Leaf record: it never has children, and every child accessor returns null or false.
 */
public class Application implements IdbObj, IdbRepl
{    
    /* Application name */
    private String name;
    
    /**
     * Constructor
     */
    public Application(String name)
    {
        this.name = name;
    }
    
    /**
     * Leaves name null, so setName must be called before getName, which otherwise throws.
     */
    public Application()
    {
        
    }

    /**
     * Sets the application name
     * @param name the name
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Return the name of Application's Dpi 
     * @return String the name
     */
    public String getName()
    {
        return name.toString();
    }

    /**
     * No children - iterator of names retuned
     * @return null
     */
    public Iterator getChildNames()
    {
        // Returns null rather than an empty iterator. hasChildNames and hasChildIterator are
        // false, so callers checking them first never reach this.
        return null;
    }
    
    /**
     * No children in Application DPI
     * @return null
     */
    public Iterator getChildren()
    {
        return null;
    }
    
    /**
     * No children returned from Application DPI
     * @return null
     */
    public IdbObj getChild(String name)
    {
        return null;        
    }

    /**
     * No children added
     * @throws UnsupportedOperationException this is never supported
     */
    public void addChild(IdbObj object)
    {
        // Adding a child is always refused, in line with canHaveChildren returning false.
        throw new UnsupportedOperationException(
                "addChild() is not supported by Application objects");
    } 
    
    /**
     * No children supported
     * @return false
     */
    public boolean canHaveChildren()
    {
        return false;
    }
    
    /**
     * No childrn
     * @return false
     */
    public boolean hasChildNames()
    {
        return false;
    }
    
    /**
     * No children
     * @return false
     */
    public boolean hasChildIterator()
    {
        return false;
    }
    
    /**
     * Get the table name
     * @return String the table name
     */
    public String getTableName()
    {
        return new ApplicationDB().getTableName();
    }
    
    /**
     * Returns the db type
     * @param field the field in the db
     * @return String the DB type
     */
    public String getDbType(String field)
    {        
        SQLgen sqlgen = new ApplicationDB();
        
        String type = sqlgen.getDbType(field);
        
        if (type == null)
        {
            // An unknown field fails immediately instead of passing a null type on.
            throw new IllegalArgumentException(
                "Unable to find DB type for element "+
                field+" in table "+sqlgen.getTableName());
        }
        return type;
    }
    
    /**
     * Get the dep level for this object (0=no dependencies)
     * @return int
     */
    public int getDepLevel()
    {
        // Same non-zero dependency level as Administrator.
        return 1;
    }
}
