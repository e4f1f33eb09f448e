package net.syralia.dp.apisrvint;

import java.util.Arrays;

import net.syralia.dp.api.srvint.Identity;

/**
 * Identity matched on user id plus password hash. The clear-text password is carried but never
 * compared.
 */
public class AdminIdentity 
    implements Identity
{
    private String userid = null;
    private String password = null;
    private byte[] hash = null;
    
    /**
     * Constructor and identity
     * @param userid the user name.
     * @param password the user password.
     */
    public AdminIdentity(String userid, String password)
    {
        // An identity built from a clear-text password has no hash, so matches returns false
        // whichever side it is on.
        this.userid = userid;
        this.password = password;
        
        /* clear text admin authentication not implemented */
        this.hash = null;
    }
    
    /**
     * Constructor based on user name and hash
     * @param userid user id
     * @param hash the hash
     */
    public AdminIdentity(String userid, byte[] hash)
    {
        this.userid = userid;
        // Empty rather than null, so this constructor leaves getPassword returning a non-null
        // value.
        this.password = "";
        // The array is kept by reference, so later changes to the caller's array change this
        // identity.
        this.hash = hash;
    }
    
    /**
     * Return the id
     * @return String the Id
     */
    public String getId()
    {
        return userid;
    }
    
    /**
     * Get the password
     * @return String the password
     */
    public String getPassword()
    {
        return password;
    }
    
    /**
     * Returns the hash
     * @return byte[] the hash
     */
    public byte[] getHash()
    {
        return hash;
    }
    
    /**
     * Sets the Id
     * @param id the Id
     */
    public void setId(String id)
    {
        userid = id;
    }
    
    /**
     * Set the password
     * @param password the password
     */
    public void setPassword(String password)
    {
        this.password = password;
    }
    
    /**
     * Set the hash
     * @param hash the hash
     */
    public void setHash(byte[] hash)
    {
        this.hash = hash;
    }
        
    /**
     * Match with another Identity
     * @param identity the identity to match
     * @return boolean true if matched
     */
    public boolean matches(Identity identity)
    {
        /* First match ID */
        
        if (!(getId().equals(identity.getId())))
        {
            // Ids are compared case-sensitively, and before any hash comparison.
            return false;
        }        

        /* Match the hash */
        
        byte[] hash = identity.getHash();
        
        if (hash == null || this.hash == null)
        {
            // A missing hash on either side never matches, even when both hashes are null.
            return false;
        }
                        
        // Byte-for-byte comparison; arrays of different length never match.
        return Arrays.equals(hash, this.hash);
    }
    
    /**
     * Returns the Identity Id as a string
     * @return the Identity id String
     */
    public String toString()
    {
        return userid;
    }
    
}
