/*
 * Declares the operations on the attributes of an Entity: defining them, setting replication
 * targets, removing multi-value entries or whole groups, converting them to and from XML, and
 * checking whether the entity is defined. Each XML operation comes in a String form and a DOM
 * Document form with matching parameters. Every method reports failure through the checked
 * AttributeException.
 */
package net.syralia.dp.api.srvint;

import org.w3c.dom.Document;

public interface AttributeManager
{
	// attribute definitions
	
	public void defineAttributes(Entity entity, String[] names, String[][] attrs, String[] modes ) throws AttributeException;
	
	/**
	 * Overload of the three-array form that also takes mvattrs and modesmv arrays.
	 */
	public void defineAttributes(Entity entity, String[] names, String[][] attrs, String[] modes, String[] mvattrs, String[] modesmv) throws AttributeException;
	
	public void setReplicationTargets(Entity entity, String serviceID, String targets) throws AttributeException;
	
	public void setCoreTableReplication(Entity entity, String targetID, String targets, String condition, String groupname, String[] addColKeys) throws AttributeException;
	
	/**
	 * Overload with multi-value parameters (mvatr, mvKey, mviKeys) and an int groups count in
	 * place of a group name.
	 */
	public void setCoreTableReplication(Entity entity, String targetID, String targets, String condition, String mvatr, String mvKey, String[] mviKeys, String[] addColKeys, int groups) throws AttributeException;
	
	public void removeMultiValueAttribute(Entity entity, String tagtype, String idOne, String idTwo) throws AttributeException;
	
	/**
	 * Takes only idTwo, unlike removeMultiValueAttribute, which also takes idOne.
	 */
	public void removeMultiValueAttributeAll(Entity entity, String tagtype, String idTwo) throws AttributeException;
	
	public void removeAttributes(Entity entity, String groupname) throws AttributeException;
	
	// import/export
	
	public String getAttributesAsXMLString(Entity entity, String tagName) throws AttributeException;
	
	/**
	 * Document counterpart of the String export declared just above it.
	 */
	public Document getAttributesAsXMLDocument(Entity entity, String tagName) throws AttributeException;
	
	/**
	 * Export scoped by group name and mvk rather than by a tag name.
	 */
	public String getAttributesAsXMLString(Entity entity, String groupname, String mvk) throws AttributeException;
	
	public Document getAttributesAsXMLDocument(Entity entity, String groupname, String mvk) throws AttributeException;
	
	public void setAttributesAsXMLString(Entity entity, String xml) throws AttributeException;
	
	/**
	 * Document counterpart of setAttributesAsXMLString.
	 */
	public void setAttributesAsXMLDocument(Entity entity, Document entityDesc) throws AttributeException;
	
	public void updateAttributesGroupAsXMLString(Entity entity, String xml, String groupName, String mvi, String mviname) throws AttributeException;
	
	/**
	 * Document counterpart of the String group update; the Document moves to the last parameter.
	 */
	public void updateAttributesGroupAsXMLDocument(Entity entity, String groupName, String mvi, String mviname, Document entityDesc) throws AttributeException;
	
	// single entry add
	
	public void replaceAttributesAsXMLString(Entity entity, String groupName, String mvi, String xml ) throws AttributeException;
	
	/**
	 * Document counterpart of replaceAttributesAsXMLString, with the same group name and mvi.
	 */
	public void replaceAttributesAsXMLDocument(Entity entity, String groupName, String mvi, Document doc ) throws AttributeException;
	
	// existance checks
	
	public boolean definedEntity(Entity entity) throws AttributeException;
}
