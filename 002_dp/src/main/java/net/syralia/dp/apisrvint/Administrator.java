package net.syralia.dp.apisrvint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import net.syralia.dp.db.AdministratorDB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.IdbRepl;
import net.syralia.util.db.SQLgen;
import net.syralia.util.log.Log;

/**
 * Administrator record whose password is held as an MD5 digest. Table name and column types come
 * from AdministratorDB.
 */
public class Administrator implements IdbObj, IdbRepl
{
    /* Key bytes (not used by the password encoding) */
    private static final byte[] key1 =
        {
         0x00
        };
    
    /* User Id */
    private String userID;
    
    /* clear text password; empty when built from an encoded password */
    private String password;
    
    /* encoded password */
    private byte[] encPassword;
    
    /* administrative level */
    private int level;
    
    /* last login */
    private Date lastLogin;
    
    /* Admin Space hierarchy */
    private String adminSpace;

    /**
     * Constructor without last login date
     */
    public Administrator(String userID, String password, int level)
    {
        // Last login is left null.
        this(userID,password,level,null);
    }
    
    /**
     * Constructor - encrypts password specified
     * 
     * @param userID String
     * @param password String
     * @param level int
     * @param loggedIn Date
     */
    public Administrator(String userID, 
            String password,
            int level,
            Date loggedIn)
    {
        // The clear text is kept alongside its digest. A null password throws from encodePassword.
        this.userID = userID;
        
        /*
         * Note: password is only needed during creation of administrator
         */
        this.password = password;
        
        /*
         * encoded form of the password
         */
        this.encPassword = encodePassword(password);
        
        /* admin level */
        this.level = level;
        
        /* last login date */
        this.lastLogin = loggedIn;
    }
    
    /**
     * Constructor
     * 
     * @param userID String
     * @param encryptedPassword byte[]
     * @param level int
     * @param loggedIn Date
     */
    public Administrator(String userID, 
            byte[] encryptedPassword,
            int level,
            Date loggedIn)
    {
        // Used when a stored digest is loaded. The array is kept as given, and getPassword returns
        // an empty string.
        this.userID = userID;
        
        /*
         * Note: password is not provided
         */
        this.password = "";
        
        /* only the encoded form of the password is stored */
        this.encPassword = encryptedPassword;

        /* admin level */
        this.level = level;
        
        /* last login date */
        this.lastLogin = loggedIn;
    }

    /**
     * Sets the password - encrypts as well
     * @param password the newpassword
     */
    public void setPassword(String password)
    {
        // Clear text and digest are always replaced together, so validate accepts only the new
        // password.
        this.password = password;
        this.encPassword = encodePassword(password);
    }
    
    /** 
     * Gets the password
     * @return the password
     */
    public String getPassword()
    {
        return password;
    }
    
    /**
     * Gets the encoded password
     * @return the encoded password
     */
    public byte[] getEncodedPassword()
    {
        return encPassword;
    }
    
    /**
     * Validates password
     * 
     * @param password clear text password
     * @return boolean 
     */
    public boolean validate(String password)
    {
        
        /* no password will always fail */
        if (encPassword == null)
        {
            // An administrator built with a null digest rejects every password.
            return false;
        }
        
        /* Encode the password */
        byte[] toValidate = encodePassword(password);
        
        /* Compare with internal password - need MD5 value */
        for (int i = 0; i < toValidate.length; ++i)
        {
            // Compares the digest bytes one by one; the first difference rejects the password.
            if (encPassword[i] != toValidate[i])
            {
                return false;
            }
        }
        return true;
    }
    
    
    /**
     * Encode the password as an MD5 digest
     * 
     * @param password String
     * @return byte[]
     */
    public static byte[] encodePassword(String password)
    {
        MessageDigest md = null;
                
        try
        {
            // getInstance returns a new digest object on each call, so concurrent callers share no
            // digest state.
            md = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException ne)
        {
            Log.log(null, "Error: Digest MD5 not supported - " + ne.toString(),
                    8, 8708);
            // MD5 is required of every Java platform, so this is reached only on a nonconforming
            // runtime.
            throw new RuntimeException(
                  "Error: Digest MD5 not supported - " + ne.toString());
        }
        
        /* digest the password */
        md.update(password.getBytes());
        
        // The input bytes come from the platform default charset, so a non-ASCII password
        // validates only when encoded under the same charset. The result is always 16 bytes.
        return md.digest();
    }

    /**
     * Sets the level
     * @param level the level
     */
    public void setLevel(int level)
    {
        this.level = level;
    }
    
    /** 
     * Get the level
     * @return the level
     */
    public int getLevel()
    {
        return level;
    }
    
    /**
     * Sets the lastLogin
     * @param lastLogin the lastLogin
     */
    public void setLastLogin(Date lastLogin)
    {
        this.lastLogin = lastLogin;
    }
    
    /**
     * Gets the lastLogin
     * @return lastLogin the lastLogin
     */
    public Date getLastLogin()
    {
        return lastLogin;
    }
    
    /**
     * Sets the userID
     * @param userID the userID
     */
    public void setUserID(String userID)
    {
        this.userID = userID;
    }
    
    /**
     * Return the userID
     * @return String the userID
     */
    public String getUserID()
    {
        return userID;
    }
    
    /**
     * Return the userID as a string
     * @return the userID as a string
     */
    public String getName()
    {
        return userID.toString();
    }
    
    /**
     * Get the table name
     * @return String the table name
     */
    public String getTableName()
    {
        // A new AdministratorDB is created on each call.
        return new AdministratorDB().getTableName();
    }
    
    /**
     * Returns the db type
     * @param field the field in the db
     * @return String the DB type
     */
    public String getDbType(String field)
    {        
        SQLgen sqlgen = new AdministratorDB();
        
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
        // Non-zero, so this record counts as having dependencies.
        return 1;
    }
    
    /**
     * Returns the admin space
     * @return the administrative space
     */
    public String getAdminSpace()
    {
        return adminSpace;
    }
    
    /**
     * Sets the admin space
     * @param adminSpace the administrattive space
     */
    public void setAdminSpace(String adminSpace)
    {
        this.adminSpace = adminSpace;
    }
}
