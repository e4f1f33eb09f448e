package net.syralia.dp.attributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is responsible for maintaining a central repository of non-display
 * AttributeTables, which are AttributeTables that represent Java objects, classes,
 * and any other attribute table that is not directly linked to a specific Entity 
 * instance.  This class is a Singleton
 * 
 *
 */
public class AttributeRegistry
{
	private static AttributeRegistry instance;
	private static HashMap ownerEntries;
	private AttributeRegistry() {
		// The constructor reinitialises the static map, so only the one instance from create
		// should ever be built.
		ownerEntries = new HashMap();
	}
	private static void create() {
		instance = new AttributeRegistry();
	}
	public static AttributeRegistry getInstance() {
		// The lazy creation is not synchronized; two threads calling first at once can each create
		// an instance, and the second replaces the map.
		if (instance == null) create();
		return instance;
	}
	
	public void add(String ownerName,AttributeTable t) {
		Set tablesForOwner = (Set)ownerEntries.get(ownerName);
		// create the set if it doesn't exist yet
		if (tablesForOwner == null) {
			tablesForOwner = new HashSet();
			// add a reference to the object used in the Registry
			// any objects that use it will have a reference also
			// so they all need to release this reference to allow
			// gc'ing of this object
			ownerEntries.put(ownerName,tablesForOwner);
		}
		// Tables are kept in a HashSet, so a table equal to one already held is not added twice.
		tablesForOwner.add(t);
	}
	
	public Set get(String ownerName) {
		Set res = (Set)ownerEntries.get(ownerName);
		return res;
	}
	
	public AttributeTable get(String ownerName,String tableName) {
		return find(ownerName,tableName,false);
	}
	
	/*
	 * This removes the AttributeTable from the Set of AttributeTables
	 * for the owner specified
	 * If there are object references to that AttributeTable held by
	 * objects that are not within the Registry
	 * and it can still be found in some other means, say from the object itself
	 * it will still be accessible, that is if someone holds a reference to it
	 * they can still access it
	 * However if there onlu reference to that AttributeTable is via the Registry
	 * then the object reference will be garbage collected
	 */
	public AttributeTable remove(String ownerName,String tableName) {
		return find(ownerName,tableName,true);
	}
	
	private AttributeTable find(String ownerName,String tableName,boolean remove) {
		AttributeTable at = null;
		Set tablesForOwner = get(ownerName);
		if (tablesForOwner == null) {
			return null;
		} else {
			for (Iterator it=tablesForOwner.iterator();it.hasNext();) {
				AttributeTable atrb = (AttributeTable)it.next();
				if (atrb.getName().equals(tableName)) {
					// Only the first table whose name matches is removed; the owner's set stays in
					// the map even when it becomes empty.
					if (remove) it.remove();
					return atrb;
				}
			}
		}
		
		return null;
	}
	public Set getAttributeOwners() {
		// Returns the live key set of the map, not a copy.
		return ownerEntries.keySet();
	}
}
