package net.syralia.dp.apisrvint;

import java.util.Date;

import net.syralia.dp.api.srvint.AccessLevel;
import net.syralia.dp.api.srvint.Identity;
import net.syralia.dp.db.ConfigDB;
import net.syralia.util.PropertiesManager;
import net.syralia.util.db.DB;
import net.syralia.util.log.Log;

public class AuthenticationManager {
	
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static AuthenticationManager instance = new AuthenticationManager();
	
    private AuthenticationManager() {
    }

    /** Get the only instance of the AuthenticationManager class.
     *
     * @return the instance of the AuthenticationManager class.
     */
    public static AuthenticationManager getInstance() {
        return instance;
    }
    
    /** Add a new user with the specified identity (user id and password)
     *  and Access Level.
     *
     * @param identity the new user's account information.
     * @param accessLevel the new user's access rights.
     * @throws RuntimeException if there is a problem adding the user.
     */
    public void addId( Identity identity, AccessLevel accessLevel ) {
        // Each call opens its own ConfigDB; nothing is shared between calls here.
        ConfigDB configDB = new ConfigDB();
        
        // The existence check and the add are separate database calls, so two concurrent adds of
        // the same id can both pass this test.
        if ( getAdmin( identity.getId() ) == null ) {
            // The administrator is built from the plain password in the identity; any hashing is
            // left to Administrator.
            Administrator administrator = new Administrator( identity.getId(), identity.getPassword(), accessLevel.getType() );
            if ( configDB.administrator.add( administrator, true ) ) {
                Log.log( this, "User id '" + identity.getId() + "' has been added.", 2, 160 );        
            } else {
                String errorMessage = "Error adding userid '" + identity.getId() + "' to the database.";
                Log.log( this, errorMessage, 4, 160 );        
                throw new RuntimeException( errorMessage );
            }
        } else {
        	String errorMessage = "Userid '" + identity.getId() + "' already exists in the database.";
            Log.log( this, errorMessage, 4, 160 );        
            throw new RuntimeException( errorMessage );
        }        
    }
    
    /** Remove the user with the specified userid.
     *
     * @param userId the id of the user to remove.
     */
    public void removeId( String userId ) {
    	ConfigDB configDB = new ConfigDB();
    	
    	// getAdmin returns null for an unknown or null id, and that null is passed to delete as
    	// is.
    	Administrator administrator = getAdmin( userId );
        // A failed delete is only logged, never thrown, so callers cannot tell from this method
        // whether the user was removed.
        if ( configDB.administrator.delete( administrator ) ) {
            Log.log( this, "User id '" + userId + "' has been removed.", 2, 160 );        
        } else {
            Log.log( this, "Error removing userid '" + userId + "' to the database.", 4, 160 );        
        }
    }
    
    /** Set a new password for this administrator.
     *
     * @param identity the administrator's account information.
     * @param newPassword the new password.
     * @throws IllegalArgumentException if the identity argument is null.
     * @throws RuntimeException if old password is wrong.
     */
    public void setPassword( Identity identity, String newPassword ) {
        if ( identity == null ) {
            String errorMessage = "Null identity argument passed.";
            Log.log( this, errorMessage, 4, 160 );        
            throw new IllegalArgumentException( errorMessage );
        } else {            
        	// The hash must be set from the supplied old password before matches is called, since
        	// matches compares against the stored encoded password.
        	identity.setHash( Administrator.encodePassword( identity.getPassword() ) );       		
        	
        	ConfigDB configDB = new ConfigDB();
            Administrator administrator = getAdmin( identity.getId() );
            if ( administrator != null ) {
                AdminIdentity adminIdentity = new AdminIdentity( administrator.getUserID(), administrator.getEncodedPassword() );
                
                if ( identity.matches(adminIdentity) ) {
                    // The new password is handed over in plain form; the identity still carries
                    // the old hash after this call.
                    administrator.setPassword( newPassword );
                    if ( configDB.administrator.update( administrator ) ) {
                        Log.log( this, "New password was set for userid '" + identity.getId() + "'.", 2, 160 );        
                    } else {
                        String errorMessage = "Failed to update new password for userid '" + identity.getId() + "'.";
                        Log.log( this, errorMessage, 4, 160 );        
                        throw new RuntimeException( errorMessage );
                    }
                } else {
                    String errorMessage = "Old password mismatched for userid '" + identity.getId() + "'.";
                    Log.log( this, errorMessage, 4, 160 );        
                    throw new RuntimeException( errorMessage );
                }
            } else {
                String errorMessage = "Userid '" + identity.getId() + "' doesn't exist.";
                Log.log( this, errorMessage, 4, 160 );        
                throw new RuntimeException( errorMessage );
            }
        }
    }
    
    /** Set the access level for this user.
     * 
     * @param identity the administrator's account information.
     * @param accessLevel the user's new accessLevel.
     * @throws IllegalArgumentException if the identity argument is null.
     * @throws RuntimeException if old password is wrong.
     */
    public void setAccessLevel( Identity  identity, AccessLevel accessLevel ) {
        if ( identity == null ) {
            String errorMessage = "Null identity argument passed.";
            Log.log( this, errorMessage, 4, 160 );        
            throw new IllegalArgumentException( errorMessage );
        } else {        
        	ConfigDB configDB = new ConfigDB();
            Administrator administrator = getAdmin( identity.getId() );
            if ( administrator != null ) {
                AdminIdentity adminIdentity = new AdminIdentity( administrator.getUserID(), administrator.getEncodedPassword() );
                // No hash is computed here, so the identity must already carry a hash that matches
                // the stored encoded password, or this always reports a mismatch.
                if ( identity.matches(adminIdentity) ) {
                    // Only the level changes; the stored password is left untouched.
                    administrator.setLevel( accessLevel.getType() );
                    if ( configDB.administrator.update( administrator ) ) {
                        Log.log( this, "New access-level was set for userid '" + identity.getId() + "'.", 2, 160 );        
                    } else {
                        String errorMessage = "Failed to update new access-level for userid '" + identity.getId() + "'.";
                        Log.log( this, errorMessage, 4, 160 );        
                        throw new RuntimeException( errorMessage );
                    }
                } else {
                    String errorMessage = "Old password mismatched for userid '" + identity.getId() + "'.";
                    Log.log( this, errorMessage, 4, 160 );        
                    throw new RuntimeException( errorMessage );
                }
            } else {
                String errorMessage = "Userid '" + identity.getId() + "' doesn't exists.";
                Log.log( this, errorMessage, 4, 160 );        
                throw new RuntimeException( errorMessage );
            }
        }
    }

    /** Authenticates the given password and user against the admin database.
    *
    * @param identity Identity object.
    * @return true if the password and user matches and false otherwise.
    * @throws IllegalStateException if no database is available.
    * @throws IllegalArgumentException if no identity is specified.
    */
    public boolean authenticate( Identity identity ) {
       boolean result = false;
       
       if ( identity != null ) {
           // The database check comes after the null check, so a null identity raises
           // IllegalArgumentException even with no database.
           if ( !DB.hasDatabase() ) {
               throw new IllegalStateException( "Can not perform login without the database!" );
           }           
           
           // A hash already set by the caller is kept, so a stale hash from an earlier call is
           // compared instead of the current password.
           if (identity.getHash() == null) {
        	   identity.setHash(Administrator.encodePassword(identity.getPassword()));
           }
           
           // Check to see if the password is valid.
           Administrator admin = getAdmin( identity.getId() );
           if(admin != null) {
        	   AdminIdentity adminIdentity = new AdminIdentity(admin.getUserID(), admin.getEncodedPassword());
               // An unknown user and a wrong password both give false, so callers cannot tell them
               // apart.
               if(identity.matches(adminIdentity))
                   result = true;
           }
       } else {
            String message = "Null identity argument passed.";
            Log.log( this, message, 4, 160 );        
            throw new IllegalArgumentException( message );
        }

       return result;
    }
    
    /** Authenticates the given password and user against the admin database.
     *
     * @param identity Identity object to authenticate.
     * @param address IP of the caller.
     * @param session String identifying the user's current session.
     * @return true if the password and user matches and false otherwise.
     * @throws RuntimeException if another user is already logged in.
     */
    public boolean login( Identity identity, String address, String session ) {
        // Without force, a second user is rejected while anyone else holds a session.
        return login( identity, address, session, false );
    }

    /** 
     * Authenticates the given password and user against the admin database.
     * Blocks conflicting access by more than one user.
     *
     * @param identity Identity object to authenticate.
     * @param address IP of the caller.
     * @param session String identifying the user's current session.
     * @param force boolean indicating if login should be forced.
     * @return true if the password and user matches and false otherwise.
     * @throws MultipleLoginException if another user is already logged in.
     * @throws IllegalStateException if no database is available.
     * @throws IllegalArgumentException if no identity is specified.
     */
    public boolean login( Identity identity, String address, String session, boolean force ) {
        boolean result = false;

        if ( identity != null )  {
            if ( !DB.hasDatabase() )  {
                throw new IllegalStateException( "Can not perform login without the database!" );
            }
        // Same rule as authenticate: a precomputed hash is used as is.
        if (identity.getHash() == null)  {
            identity.setHash(Administrator.encodePassword(identity.getPassword()));
        }

        ConfigDB configDB = new ConfigDB();
        // Check to see if the password is valid.
        Administrator admin = getAdmin( identity.getId() );
        if ( admin != null ) {
            AdminIdentity adminIdentity = new AdminIdentity( admin.getUserID(), admin.getEncodedPassword() );
                if ( identity.matches(adminIdentity) )  {
                    SessionManager sessionManager = SessionManager.getInstance();
                    // Login goes through when nobody is logged on or when forced; otherwise only
                    // the same user, address and session may continue.
                    if (  sessionManager.getLoggedOnUsersCount() == 0 || force ) {
                        // Check if property webadmin.multiple.login.enabled
                        // is enabled, if its enabled then it allows multiple 
                    	// log in, otherwise force login will clear session table
                        // and tries to log in , provided if the property 
                    	// webadmin.multiple.login.enabled is disabled.        	
                        String property = PropertiesManager.getInstance().getPropertyFromDB( "webadmin.multiple.login.enabled" );
                        // A missing property reads as disabled, because
                        // "true".equalsIgnoreCase(null) is false.
                        boolean webLoginEnabled = "true".equalsIgnoreCase( property );
                        if ( force && !webLoginEnabled ) {
                            // Forced login with multiple login disabled drops every existing
                            // session first, logging out whoever holds the console.
                            sessionManager.removeAllUsers();
                        }
                        sessionManager.addUser( identity.getId(), address, session );
                        // update admin login time.
                        admin.setLastLogin( new Date() );
                        // The result of the last-login update is ignored; a failed write does not
                        // stop the login.
                        configDB.administrator.update( admin );
                        result = true;
                    } else if ( sessionManager.isLoggedOnUser( identity.getId(), address, session ) ) {
                        result = true;
                    } else {
                        // Thrown only after the password has matched, so a wrong password still
                        // returns false rather than this exception.
                        throw new MultipleLoginException( "Another user is already logged in." );
                    }
                }
            }
        } else {
            String message = "Null identity argument passed.";
            Log.log( this, message, 4, 160 );        
            throw new IllegalArgumentException( message );
        }

       // False means the user is unknown or the password did not match.
       return result;
    }

    /** Logs out the user.
     *
     * @param identity Identity object to log out.
     * @param address IP of the caller.
     * @param session String identifying the user's session.
     * @throws IllegalStateException if no database is available.
     * @throws IllegalArgumentException if no identity is specified.
     */
    public void logout( Identity identity, String address, String session ) {
    	if ( identity != null ) {
            if ( !DB.hasDatabase() ) {
                throw new IllegalStateException( "Can not perform logout without the data base!" );
            }   
            // Logout does not check the password; any caller knowing the id, address and session
            // can end that session.
            SessionManager.getInstance().removeUser( identity.getId(), address, session );
        } else {
            String message = "Null identity argument passed.";
            Log.log( this, message, 4, 160 );        
            throw new IllegalArgumentException( message );
        }
    }
    
    /** Get the user's access level.
     * @param userId The userid whose access level is needed.
     * @return The user's access level.
     */
    public AccessLevel getAccessLevel(final String userId) {
    	AccessLevel accessLevel = null;
        Administrator administrator = getAdmin(userId);
        if(administrator != null) {
        	// Returns null for an unknown or null user id rather than throwing.
        	accessLevel = new AdminAccessLevel(administrator.getLevel());
        }
        return accessLevel;
    }    
    
    /** Get the user's identity information.
     * @param userId The userid whose identity is needed.
     * @return The user's identity structure.
     */
    public Identity getIdentity(final String userId) {
    	Identity identity = null;
        Administrator administrator = getAdmin(userId);
        if(administrator != null) {
        	// The identity carries the stored encoded password, not the plain one.
        	identity = new AdminIdentity(administrator.getUserID(), administrator.getEncodedPassword());
        }
        return identity;
    }
 
    /** Get the administrator.
     * @param userId The userid whose administrator structure is needed.
     * @return The user's administrator structure.
     */
    Administrator getAdmin(final String userId) {        
        ConfigDB configDB = new ConfigDB();
        Administrator administrator = null;
        // A null id skips the database and yields null, which every caller treats as an unknown
        // user.
        if ( userId != null ) {
        	administrator = (Administrator) configDB.administrator.get( userId );
        }
        return administrator;
    }

}
