package net.syralia.dp.apisrvint;

import java.sql.SQLException;

import net.syralia.dp.api.srvint.AttributeException;
import net.syralia.dp.api.srvint.AttributeManager;
import net.syralia.dp.api.srvint.Entity;
import net.syralia.dp.db.CustomEntityDB;
import net.syralia.util.db.DB;

import org.w3c.dom.Document;

/**
 * <b>Class CustomAttributeManager</b><br>
 * <br>
 * Implement the AttributeManager interface for custom attributes.
 */
public class CustomAttributeManager implements AttributeManager {

    /**
     * Defaults to true, but both constructors overwrite it, so the value that holds is the one
     * passed in or the result of DB.hasDatabase(). Nothing in this class changes it after
     * construction.
     */
    private boolean customAttributesEnabled = true;

    //----------------------------------------------
    // Constructors.
    //----------------------------------------------
    public CustomAttributeManager() {
        // Custom attributes are enabled only when a database is present. Without one, every
        // operation below fails fast with an AttributeException and never touches CustomEntityDB.
        this(DB.hasDatabase());
    }

    public CustomAttributeManager(boolean enable) {
        customAttributesEnabled = enable;
    }

    //----------------------------------------------
    // Implement the AttributeManager interface.
    //----------------------------------------------
    /**
     * <b>Class AttributeManager defineAttributes</b>
     * <br>
     * This method implements defining the custom attributes for an entity, 
     * and records these definitions in the database.
     * @param entity - The entity to add attributes to.
     * @param attributeNames - The custom attribute names.
     * @param attributeValues - The custom attribute values.
     * @param options - The custom attribute options.
     */
    public synchronized void defineAttributes(Entity entity, String[] attributeNames, 
        String[][] attributeValues, String[] options) throws AttributeException {
        // Each public operation begins with this same guard. It throws before any database object
        // is created, so a disabled manager never builds a CustomEntityDB.
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        // A fresh CustomEntityDB is created on every call and none is kept between calls. Any
        // state it holds lasts only for this one operation.
        try{
            CustomEntityDB customEntityDB = new CustomEntityDB();
            customEntityDB.defineCustomAttributes(entity.getType(),
                entity.getName(), attributeNames, attributeValues, options);
        }catch(SQLException e) {
            // SQLException is caught before the general Exception so that its vendor error code
            // and SQL state go into the message. Swapping the two catch blocks would not compile,
            // because the SQLException handler would be unreachable.
            throw new AttributeException(e,
                "SQLException: " 
                + e.getMessage() 
                + " SQL error code = " 
                + e.getErrorCode()
                + " SQL State = "
                + e.getSQLState());
        }catch(Exception e) {
            // Every other failure is wrapped with the cause attached, including a
            // NullPointerException from a null entity. Callers therefore only ever see
            // AttributeException from this method.
            throw new AttributeException(e,
                "Exception: " 
                + e.toString());
        }
    }

    /**
     * <b>Class AttributeManager defineAttributes</b>
     * <br>
     * This method implements defining the custom attributes for an entity, 
     * and records these definitions in the database.
     * @param entity - The entity to add attributes to.
     * @param attributeNames - The custom attribute names.
     * @param attributeValues - The custom attribute values.
     * @param options - The custom attribute options.
     * @param dataTypes - The custom attribute data types.
     * @param defaults - The custom attribute default values.
     */
    public synchronized void defineAttributes(Entity entity, String[] attributeNames, 
        String[][] attributeValues, String[] options, String[] dataTypes, String[] defaults) throws AttributeException {
        // This overload adds dataTypes and defaults. It keeps the same enablement check and the
        // same exception wrapping as the four-array version.
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        try{
            CustomEntityDB customEntityDB = new CustomEntityDB();
            customEntityDB.defineCustomAttributes(entity.getType(),
                entity.getName(), attributeNames, attributeValues, options, dataTypes, defaults);
        }catch(SQLException e) {
            throw new AttributeException(e,
                "SQLException: " 
                + e.getMessage() 
                + " SQL error code = " 
                + e.getErrorCode()
                + " SQL State = "
                + e.getSQLState());
        }catch(Exception e) {
            throw new AttributeException(e,
                "Exception: " 
                + e.toString());
        }
    }

    /**
     * <b>Method setReplicationTargets</b><br>
     * This method implements defining replication targets
     * for an entity.
     */
    public synchronized void setReplicationTargets(Entity entity, String addHost, 
                                                   String removeHost) throws AttributeException {
        // The host to add and the host to remove are passed in one call, and CustomEntityDB
        // applies both together.
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        try{
            CustomEntityDB customEntityDB = new CustomEntityDB();
            customEntityDB.setReplicationTargets(entity.getType(), 
                    entity.getName(), addHost, removeHost);
        }catch(SQLException e) {
            throw new AttributeException(e,
                "SQLException: " 
                + e.getMessage() 
                + " SQL error code = " 
                + e.getErrorCode()
                + " SQL State = "
                + e.getSQLState());
        }catch(Exception e) {
            throw new AttributeException(e,
                "Exception: " 
                + e.toString());
        }
    }

    /**
     * <b>Method setCoreTableReplication</b><br>
     * This method implements defining core table replication.
     * The entity may be null.
     */
    public synchronized void setCoreTableReplication(Entity entity,
        String table, String column, String mode,  String host,
        String[] typeList) throws AttributeException {
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        try {
            CustomEntityDB customEntityDB = new CustomEntityDB();
            // A null entity is allowed here and is passed on as a null type and a null name rather
            // than dereferenced. This differs from most other methods, which call entity.getType()
            // directly and fail on null.
            customEntityDB.setCoreTableReplication((entity==null)?null:entity.getType(),
                (entity==null)?null:entity.getName(), 
                table, column, mode, host, typeList);
        } catch(SQLException e) {
            throw new AttributeException(e, "SQLException: " + e.getMessage() +
                " SQL error code = " + e.getErrorCode()+ " SQL State = "+ e.getSQLState());
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }
    } 

    /**
     * <b>Method setCoreTableReplication</b><br>
     * This method implements defining core table replication.
     * The entity may be null.
     */
    public synchronized void setCoreTableReplication(Entity entity,String table, String column, 
        String mode, String host, String filterColumn, String[] filterList, 
        String[] idList, int size) throws AttributeException {
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        try {
            CustomEntityDB customEntityDB = new CustomEntityDB();
            // Like the other overload, a null entity becomes a null type and a null name. size is
            // passed through unchanged, with no check on its range.
            customEntityDB.setCoreTableReplication((entity==null)?null:entity.getType(),
                (entity==null)?null:entity.getName(), 
                table, column, mode, host, filterColumn, filterList, idList,size);
        } catch(SQLException e) {
            throw new AttributeException(e, "SQLException: " + e.getMessage() +
                " SQL error code = " + e.getErrorCode()+ " SQL State = "+ e.getSQLState());
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }
    } 

    /**
     * <b>Method removeMultiValueAttribute</b><br>
     * This method implements removing a multi-valued attribute
     * from the entity database GROUP.
     * @param entity - The entity to remove the attribute from.
     * @param group - The attribute group name.
     * @param subGroup - The attribute sub-group name.
     * @param item - The item to remove.
     */
    public synchronized void removeMultiValueAttribute(Entity entity,  
        String group, String subGroup, String item) throws AttributeException {
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        try {
            CustomEntityDB customEntityDB = new CustomEntityDB();
            // entity is dereferenced before the database call, so a null entity comes back as an
            // AttributeException that wraps a NullPointerException.
            customEntityDB.removeMultiValueAttribute(entity.getType(),
                entity.getName(), group, subGroup, item);
        } catch(SQLException e) {
            throw new AttributeException(e, "SQLException: " + e.getMessage() +
                " SQL error code = " + e.getErrorCode()+ " SQL State = "+ e.getSQLState());
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }
    }

    /**
     * <b>Method removeMultiValueAttributeAll</b><br>
     * This method implements removing all values of a multi-valued attribute
     * from the entity database GROUP.
     * @param entity - The entity to remove the attributes from.
     * @param group - The attribute group name.
     * @param subGroup - The attribute sub-group name.
     */
    public synchronized void removeMultiValueAttributeAll(Entity entity,  
        String group, String subGroup) throws AttributeException {
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        try {
            CustomEntityDB customEntityDB = new CustomEntityDB();
            // This removes every value under group and subGroup. replaceAttributesAsXML* reuse the
            // same call as the first step of their transaction.
            customEntityDB.removeMultiValueAttributeAll(entity.getType(),
                entity.getName(), group, subGroup);
        } catch(SQLException e) {
            throw new AttributeException(e, "SQLException: " + e.getMessage() +
                " SQL error code = " + e.getErrorCode()+ " SQL State = "+ e.getSQLState());
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }
    }

    /**
     * <b>Class AttributeManager removeAttributes</b>
     * <br>
     * This method implements removing the custom attributes of an entity
     * from the database.
     * @param entity - The entity to remove attributes from.
     * @param attributeGroup - The attribute group.
     */
    public synchronized void removeAttributes(Entity entity, String attributeGroup) throws AttributeException {
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        try {
            CustomEntityDB customEntityDB = new CustomEntityDB();
            customEntityDB.removeEntityCustomAttributes(entity.getType(),
                entity.getName(), attributeGroup);
        } catch(SQLException e) {
            throw new AttributeException(e, "SQLException: " + e.getMessage() +
                " SQL error code = " + e.getErrorCode()+ " SQL State = "+ e.getSQLState());
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }
    }

    /**
     * <b>Method getAttributesAsXMLString</b><br>
     * This method implements retrieving the entity attributes as a String.
     * @param attributeGroup Attribute group name(s) to retrieve.
     */
    public synchronized String getAttributesAsXMLString(Entity entity, String attributeGroup) throws AttributeException {
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        try {
            CustomEntityDB customEntityDB = new CustomEntityDB();
            // Checked exceptions from the lookup are wrapped in AttributeException, and whatever
            // getEntityXMLString returns is handed back unchanged.
            return customEntityDB.getEntityXMLString(entity.getType(), 
                    entity.getName(), attributeGroup);
        } catch(SQLException e) {
            throw new AttributeException(e, "SQLException: " + e.getMessage() +
                " SQL error code = " + e.getErrorCode()+ " SQL State = "+ e.getSQLState());
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }
    }

    /**
     * <b>Method getAttributesAsXMLDocument</b><br>
     * This method implements retrieving the entity attributes as a Document.
     * @param attributeGroup Attribute group name(s) to retrieve.
     */
    public synchronized Document getAttributesAsXMLDocument(Entity entity, String attributeGroup) throws AttributeException {
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        try {
            CustomEntityDB customEntityDB = new CustomEntityDB();
            return customEntityDB.getEntityXML(entity.getType(), 
                    entity.getName(), attributeGroup);
        } catch(SQLException e) {
            throw new AttributeException(e, "SQLException: " + e.getMessage() +
                " SQL error code = " + e.getErrorCode()+ " SQL State = "+ e.getSQLState());
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }
    }

    /**
     * <b>Method getAttributesAsXMLString (3 params version)</b><br>
     * This method implements retrieving the entity attributes as a String.
     * @param attributeGroup Attribute group name to retrieve.
     * @param subGroup Attribute sub-group name(s) to retrieve.
     */
    public synchronized String getAttributesAsXMLString(Entity entity, 
	String attributeGroup, String subGroup) throws AttributeException {
        
	// Check if the custom attributes are enabled.
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        // Make a request to the database.
        try {
            CustomEntityDB customEntityDB = new CustomEntityDB();
            return customEntityDB.getEntityXMLString(entity.getType(), entity.getName(),
					    attributeGroup, subGroup);
        } catch(SQLException e) {
            throw new AttributeException(e, "SQLException: " + e.getMessage() +
                " SQL error code = " + e.getErrorCode()+ " SQL State = "+ e.getSQLState());
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }
    }

    /**
     * <b>Method getAttributesAsXMLDocument (3 params version)</b><br>
     * This method implements retrieving the entity attributes as a Document.
     * @param attributeGroup Attribute group name to retrieve.
     * @param subGroup Attribute sub-group name(s) to retrieve.
     */
    public synchronized Document getAttributesAsXMLDocument(Entity entity, 
       String attributeGroup, String subGroup) throws AttributeException {

	// Check if the custom attributes are enabled.
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        // Make a request to the database.
        try {
            CustomEntityDB customEntityDB = new CustomEntityDB();
            return customEntityDB.getEntityXML(entity.getType(), entity.getName(),
						attributeGroup, subGroup);
        } catch(SQLException e) {
            throw new AttributeException(e, "SQLException: " + e.getMessage() +
                " SQL error code = " + e.getErrorCode()+ " SQL State = "+ e.getSQLState());
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }
    }

    /**
     * <b>Method setAttributesAsXMLString</b><br>
     * This method implements setting the entity attributes with a String.
     * @param xmlContent - A String containing the XML of the attributes.
     */
    public synchronized void setAttributesAsXMLString(Entity entity, 
        String xmlContent) throws AttributeException {
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        // Make a request to the database.
        try {
            CustomEntityDB customEntityDB = new CustomEntityDB();
            customEntityDB.setEntityXMLString(entity.getType(), entity.getName(), xmlContent);
        } catch(SQLException e) {
            throw new AttributeException(e, "SQLException: " + e.getMessage() +
                " SQL error code = " + e.getErrorCode()+ " SQL State = "+ e.getSQLState());
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }
    }

    /**
     * <b>Method setAttributesAsXMLDocument</b><br>
     * This method implements setting the entity attributes with a Document.
     * @param attribDoc - A Document containing the XML of the attributes.
     */
    public synchronized void setAttributesAsXMLDocument(Entity entity, 
        Document attribDoc) throws AttributeException {
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        // Make a request to the database.
        try {
            CustomEntityDB customEntityDB = new CustomEntityDB();
            customEntityDB.setEntityXML(entity.getType(), entity.getName(), attribDoc);
        } catch(SQLException e) {
            throw new AttributeException(e, "SQLException: " + e.getMessage() +
                " SQL error code = " + e.getErrorCode()+ " SQL State = "+ e.getSQLState());
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }
    }

    /**
     * <b>Method updateAttributesGroupAsXMLString</b><br>
     * This method implements updating a group
     * of attributes of the entity with a String.
     * @param xmlContent A String containing the XML of the attributes.
     */
    public synchronized void updateAttributesGroupAsXMLString(Entity entity, 
        String groupName, String entryTag, String entryValue, 
        String xmlContent) throws AttributeException {
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        // Make a request to the database.
        try {
            // entryTag and entryValue are passed with the group name to
            // CustomEntityDB.updateGroupXMLString, which applies the update.
            CustomEntityDB customEntityDB = new CustomEntityDB();
            customEntityDB.updateGroupXMLString(entity.getType(), entity.getName(), 
                        groupName, entryTag, entryValue, xmlContent);
        } catch(SQLException e) {
            throw new AttributeException(e, "SQLException: " + e.getMessage() +
                " SQL error code = " + e.getErrorCode()+ " SQL State = "+ e.getSQLState());
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }
    }

    /**
     * <b>Method updateAttributesGroupAsXMLDocument</b><br>
     * This method implements updating a group
     * of attributes of the entity with a Document.
     * @param attribDoc A Document containing the XML of the attributes.
     */
    public synchronized void updateAttributesGroupAsXMLDocument(Entity entity, 
        String groupName, String entryTag, String entryValue, 
        Document attribDoc) throws AttributeException {
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        // Make a request to the database.
        try {
            CustomEntityDB customEntityDB = new CustomEntityDB();
            customEntityDB.updateGroupXML(entity.getType(), entity.getName(), 
                        groupName, entryTag, entryValue, attribDoc);
        } catch(SQLException e) {
            throw new AttributeException(e, "SQLException: " + e.getMessage() +
                " SQL error code = " + e.getErrorCode()+ " SQL State = "+ e.getSQLState());
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }
    }

    /**
     * <b>Method replaceAttributesAsXMLString</b><br>
     * This method implements doing an atomic
     * removeMultiValueAttributeAll followed by a setAttributes.
     * @param attrListRemove - The attribute list to remove, along with all sub-attributes.
     */
    public synchronized void replaceAttributesAsXMLString(Entity entity, 
        String attrListRemove, String entryValue, String xmlContent) throws AttributeException {
        // The enablement check runs before the transaction starts, so a disabled manager never
        // opens one.
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

         // Start a transaction
        CustomEntityDB customEntityDB = new CustomEntityDB();
        try {
            // If the transaction cannot start, nothing has been changed yet, so the method throws
            // without a rollback.
            customEntityDB.startTransaction();
        } catch(Exception e) {
            throw new AttributeException( e, "Exception: " + e.toString());
        } //end of catch

        // do the remove
        try {
            customEntityDB.removeMultiValueAttributeAll(
                entity.getType(),
                entity.getName(),
                attrListRemove,
                entryValue);
        } catch(Exception ke) {
            // The AttributeException is built before the rollback, so if the rollback also fails,
            // the error that reaches the caller is still the original one.
            AttributeException e = new AttributeException(ke, "Exception: " + ke.toString());

            try {
                customEntityDB.rollbackTransaction();
            } catch(Exception e2) {
                // ignore an exception on the rollback.
            }
            
            throw(e);
        } //end of catch

        // do the replace
        try {
            // The set runs only after the remove has succeeded. If the set fails, the rollback
            // also undoes the remove, so the old values are not lost.
            customEntityDB.setEntityXMLString(entity.getType(), entity.getName(), xmlContent);
        } catch(Exception ke) {
            AttributeException e = new AttributeException(ke, "Exception: " + ke.toString());

            try {
                customEntityDB.rollbackTransaction();
            } catch(Exception e2) {
                // ignore an exception on the rollback.
            }
            
            throw(e);
        } //end of catch
        
        // commit it
        try {
            // A commit failure is wrapped without any attempt to roll back.
            customEntityDB.commitTransaction();
        } catch(Exception e) {
            throw new AttributeException( e, "Exception: " + e.toString());
        } //end of catch
    }

    /**
     * <b>Method replaceAttributesAsXMLDocument</b><br>
     * This method implements doing an atomic
     * removeMultiValueAttributeAll followed by a setAttributes.
     * @param attrListRemove - The attribute list to remove, along with all sub-attributes.
     */
    public synchronized void replaceAttributesAsXMLDocument(Entity entity, 
        String attrListRemove, String entryValue, Document attribDoc) throws AttributeException {
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }
        
        // Start a transaction
        CustomEntityDB customEntityDB = new CustomEntityDB();
        try {
            // This has the same transactional sequence as replaceAttributesAsXMLString: start,
            // remove all, set from the Document, then commit, with a rollback on any failure in
            // the middle two steps.
            customEntityDB.startTransaction();
        } catch(Exception e) {
            throw new AttributeException( e, "Exception: " + e.toString());
        } //end of catch

        // do the remove
         try {
            customEntityDB.removeMultiValueAttributeAll(
                entity.getType(),
                entity.getName(),
                attrListRemove,
                entryValue);
        } catch(Exception ke) {
            AttributeException e = new AttributeException(ke, "Exception: " + ke.toString());

            try {
                customEntityDB.rollbackTransaction();
            } catch(Exception e2) {
                // ignore an exception on the rollback.
            }
            
            throw(e);
        } //end of catch

        // do the replace
        try {
            // The remove is undone on failure here as well, so the entity is never left with its
            // values removed and not replaced.
            customEntityDB.setEntityXML(entity.getType(), entity.getName(), attribDoc);
        } catch(Exception ke) {
            AttributeException e = new AttributeException(ke, "Exception: " + ke.toString());

            try {
                customEntityDB.rollbackTransaction();
            } catch(Exception e2) {
                // ignore an exception on the rollback.
            }
            
            throw(e);
        } //end of catch
        
        // commit it
        try {
            customEntityDB.commitTransaction();
        } catch(Exception e) {
            throw new AttributeException( e, "Exception: " + e.toString());
        } //end of catch
    }

    /**
     * <b>Class AttributeManager definedEntity</b>
     * <br>
     * This method implements checking if an entity has been defined 
     * in the system or not.
     * @param entity - The entity to check.
     */
    public synchronized boolean definedEntity(Entity entity) throws AttributeException {
        // This check comes before entity is read, so a disabled manager throws even when entity is
        // null.
        if(!customAttributesEnabled()) {
            throw new AttributeException( "Custom attributes not enabled.");
        }

        CustomEntityDB customEntityDB = new CustomEntityDB();
        String entityType = entity.getType();
        String entityName = entity.getName();
        boolean rVal = false;
        try {
            // The fast path returns true without taking the lock. The lock is only sought when the
            // entity is not yet defined.
            if(customEntityDB.definedEntity(entityType, entityName) == true) {
                rVal =  true;
            } else {
                boolean cont = false;

                // Wait for the lock, then check again. An interrupt ends the wait.
                do {
                    try {
                        // getLock is polled every 100 ms with no upper limit, so this can block
                        // forever while the lock is held elsewhere. The method is synchronized, so
                        // that also blocks other calls on this manager.
                        while(!customEntityDB.getLock(entityType, entityName)) {
                            Thread.sleep(100);
                        }
                        cont = true;
                    } catch(InterruptedException i) {
                        // An interrupt ends the wait. The thread's interrupt status is restored
                        // and the exception is wrapped by the outer handler.
                        Thread.currentThread().interrupt();
                        throw i;
                    }
                } while( cont == false);
                // After the lock is held the entity is checked again, because another holder may
                // have defined it in the meantime. Releasing the lock is not done in this method.
                rVal = customEntityDB.definedEntity(entityType, entityName);
            }
        } catch(Exception e) {
            throw new AttributeException(e, "Exception: " + e.toString());
        }

        return(rVal);
    }

    //----------------------------------------------
    // Code provided for CustomAttributeManager.
    //----------------------------------------------
    /**
     * <b>Method customAttributesEnabled</b><br>
     * This method implements a test of whether the entity custom attributes are enabled.
     * @return true if enabled, false if not enabled.
     */
    public boolean customAttributesEnabled() {
        return customAttributesEnabled;
    }

}
