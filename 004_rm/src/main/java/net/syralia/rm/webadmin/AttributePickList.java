/*
 * Builds the list of attribute groups that an admin page offers for choosing display columns. The
 * constructor fetches the attribute registry and fills the list at once: first a fixed "System
 * Attributes" group, then one group per registry owner, each holding the items made from that
 * owner's attribute tables. Each item's displayed flag comes from asking the supplied display list
 * whether it contains the item's field id, so a null display list makes construction throw
 * NullPointerException. Items order by field id and groups by owner name.
 */
package net.syralia.rm.webadmin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import net.syralia.dp.apisrvint.ProductHelper;
import net.syralia.dp.attributes.Attribute;
import net.syralia.dp.attributes.AttributeRegistry;
import net.syralia.dp.attributes.AttributeTable;
import net.syralia.dp.webadmin.AttributeLabelConstants;

/**
 * Elements are AttributePickListSubset groups, and the system group is always at index 0 because
 * it is added before the owner loop runs.
 */
public class AttributePickList extends ArrayList implements AttributeLabelConstants {

	/**
	 * Read only by buildList; when it is null the list ends up holding just the system group.
	 */
	private AttributeRegistry attributeRegistry;
    /**
     * Used only through contains on field ids, to set each item's displayed flag.
     */
    private AttributeDisplayList displayList;

	public AttributePickList (AttributeDisplayList displayList) {
		super ();
        this.displayList = displayList;
		// Must be assigned before buildList, which reads it to find the owner groups.
		attributeRegistry = AttributeRegistry.getInstance ();
		buildList ();
	}

	private void buildList () {
	
		// Called first so the system group takes index 0 and the owner groups follow it.
		createSystemAttributePickListSubset ();
	
		// With no registry the owner loop is skipped entirely and the list has exactly one group.
		if (attributeRegistry != null) {
			Iterator owners = attributeRegistry.getAttributeOwners ().iterator ();
		
			while (owners.hasNext ()) {
				String owner = (String)owners.next ();
				// The group starts with a null attribute set; an owner with no tables is still
				// added with null attributes, so readers of getAttributes must allow null.
				AttributePickListSubset childList = new AttributePickListSubset (owner);
				Set attributeSet = attributeRegistry.get (owner);
			
				Iterator attributes = attributeSet.iterator ();
				while (attributes.hasNext ()) {
				
					// Each table yields its own sorted set of items whose field ids are prefixed
					// with that table's name.
					Set pickListSet = createPickListSet ((AttributeTable)attributes.next (), owner);
					// The first table's set becomes the group's set; later tables are merged into
					// that same set with addAll, because getAttributes returns the stored set
					// itself.
					if (childList.getAttributes () == null) {
						childList.setAttributes (pickListSet);
					} else {
						childList.getAttributes ().addAll (pickListSet);
					}
				}
			
				// Owner groups are appended in the order the registry's owner set iterates.
				add (childList);
			}
		}
	
	
	}

	/**
	 * create the System Attributes set
	 */
	private void createSystemAttributePickListSubset () {
	
		// The TreeSet orders items by field id, e.g. "core:connStatus" sorts before
		// "core:deviceType", and "relmgr:offering" after every "core:" item.
		Set systemAttributes = new TreeSet ();

        // the device ID item is prepared but not put into the set
        AttributePickListItem item;
        item = new AttributePickListItem("deviceId", "core:deviceId");
        item.setDisplayed(displayList.contains("core:deviceId"));
        item.setDisplayName("Device ID");
        item.setDescription("The Device Identifier");
        item.setOwnerName("System Attributes");
        item.setTableId("system");

        // The offering item is added only when ProductHelper.isM2M() returns true; otherwise the
        // system group holds seven items.
        if (ProductHelper.isM2M())
        {
            item = new AttributePickListItem("offering", "relmgr:offering");
            item.setDisplayed(displayList.contains("relmgr:offering"));
            item.setDisplayName("Offering");
            item.setDescription("The Device's current offering");
            item.setOwnerName("System Attributes");
            item.setTableId("system");
            systemAttributes.add(item);
        }
        item = new AttributePickListItem ("deviceType", "core:deviceType");
        item.setDisplayed(displayList.contains("core:deviceType"));
        item.setDisplayName("Device Type");
        item.setDescription("The Device's type");
        item.setOwnerName("System Attributes");
        item.setTableId("system");
        systemAttributes.add(item);

        item = new AttributePickListItem("restricted", "core:restricted");
        item.setDisplayed(displayList.contains("core:restricted"));
        item.setDisplayName("Status");
        item.setDescription("Restriction Status");
        item.setOwnerName("System Attributes");
        item.setTableId("system");
        systemAttributes.add(item);

        item = new AttributePickListItem("lastUsed", "core:lastUsed");
        item.setDisplayed(displayList.contains("core:lastUsed"));
        item.setDisplayName("Last Used");
        item.setDescription("Last time the device connected");
        item.setOwnerName("System Attributes");
        item.setTableId("system");
        systemAttributes.add(item);

        item = new AttributePickListItem("hostName", "core:hostName");
        item.setDisplayed(displayList.contains("core:hostName"));
        item.setDisplayName("Host Name");
        item.setDescription("Host name of the device");
        item.setOwnerName("System Attributes");
        item.setTableId("system");
        systemAttributes.add(item);

        item = new AttributePickListItem("ipAddr", "core:ipAddr");
        item.setDisplayed(displayList.contains("core:ipAddr"));
        item.setDisplayName("IP Address");
        item.setDescription("IP Address of the device");
        item.setOwnerName("System Attributes");
        item.setTableId("system");
        systemAttributes.add(item);

        item = new AttributePickListItem("fwVersion", "core:fwVersion");
        item.setDisplayed(displayList.contains("core:fwVersion"));
        item.setDisplayName("Firmware Version");
        item.setDescription("Firmware version of the device");
        item.setOwnerName("System Attributes");
        item.setTableId("system");
        systemAttributes.add(item);

        item = new AttributePickListItem("connStatus", "core:connStatus");
        item.setDisplayed(displayList.contains("core:connStatus"));
        item.setDisplayName("Connection Status");
        item.setDescription("Connection status of the device");
        item.setOwnerName("System Attributes");
        item.setTableId("system");
        systemAttributes.add(item);

        // Wraps the finished set in the group named "System Attributes" and appends it to this
        // list.
        add(new AttributePickListSubset("System Attributes", systemAttributes));
	}


	/**
	 * Creates and returns a treeset of attributePickListItems, one item for each field in an attribute table.
	 */
	private Set createPickListSet (AttributeTable attributeTable, String ownerName) {
            // Because items compare by field id, two attributes giving the same field id keep only
            // the first one added.
            Set returnSet = new TreeSet ();
            // The table id is the table's name and becomes the prefix of every field id in this
            // set.
            String tableId = createTableId (attributeTable);
            Iterator attributes = attributeTable.getAttributeNames ().getAttributes ().iterator ();
        
            while (attributes.hasNext ()) {
                returnSet.add (createPickListItem ((Attribute)attributes.next (), tableId, ownerName));
            }
            return returnSet;            
	}	

	/**
	 * create an attribute item for the pick list
	 */
	private AttributePickListItem createPickListItem (Attribute attr, String tableId, String ownerName) {
		// The raw name is kept as the fallback display name when the attribute has no
		// "displayName" property.
		String attrName = attr.getName ();
		// For table "net" and attribute "speed" this gives the field id "net:speed".
		String fieldId = createAttributeId (tableId, attr);
		AttributePickListItem item = new AttributePickListItem (fieldId);
        String displayName = attr.getProperty ("displayName");
        if (displayName == null) {
            displayName = attrName;
        }
		item.setDisplayName (displayName);
		String desc = attr.getProperty ("description");
		// A missing description becomes an empty string rather than null.
		if (desc == null) {
			desc = "";
        }
		item.setDescription(desc);
		item.setDisplayed (false);
		item.setOwnerName (ownerName);
		item.setTableId (tableId);
        // The displayed flag finally set here depends only on whether the display list holds the
        // field id.
        item.setDisplayed (displayList.contains(fieldId));
		return item;
	}
	
	/**
	 * Joins the first argument and the attribute name with a colon; createPickListItem passes the
	 * table id as that first argument.
	 */
	public static String createAttributeId (String ownerName, Attribute attr) {
		return new StringBuffer ().append (ownerName).append (':').append (attr.getName ()).toString ();
	}
	
	/**
	 * Returns the table's name unchanged, so field ids built here read "tableName:attributeName".
	 */
	public static String createTableId (AttributeTable table) {
		return table.getName ();
	}

	/**
	 * An inner class, so each item needs an enclosing AttributePickList instance to be created.
	 */
	public class AttributePickListItem implements Comparable {

		private String name;
		private String fieldId;
		private String description = "";
		private boolean displayed;
        private String displayName;
        private String ownerName;
        private String tableId;

		/**
		 * With this constructor the name and field id are the same string.
		 */
		public AttributePickListItem (String fieldId) {
			this.fieldId = fieldId;
			name = fieldId;
		}
		
		/**
		 * Used for the system items, where a short name such as "deviceType" differs from the
		 * field id "core:deviceType".
		 */
		public AttributePickListItem (String name, String fieldId) {
			this.fieldId = fieldId;
			this.name = name;
		}

		/**
		 *	Getters / Setters 
		 */
		public String getName () {
			return name;
		}
	
		public void setName (String name) {
			this.name = name;
		}
	
		public String getDescription () {
			return description;
		}
	
		public boolean getDisplayed () {
			return displayed;
		}
	
		public String getDisplayName () {
			return displayName;
		}
	
		public String getFieldId () {
			return fieldId;
		}

		public String getOwnerName() {
			return ownerName;
		}

		public String getTableId() {
            return tableId;
		}

		public void setDescription (String description) {
			this.description = description;
		}
	
		public void setDisplayed (boolean displayed) {
			this.displayed = displayed;
		}
	
		public void setDisplayName (String displayName) {
			this.displayName = displayName;
		}
	
		public void setFieldId (String fieldId) {
			this.fieldId = fieldId;
		}
        
        public void setOwnerName (String ownerName) {
            this.ownerName = ownerName;
        }
        
        public void setTableId (String tableId) {
            this.tableId = tableId;
        }
        
        /**
         *  Compares this AttributePickListItem with another AttributePickListItem. 
         *  fieldId determines the value compared
         */
        public int compareTo (Object obj) {
            if (obj == null) {
                throw new NullPointerException ();
            }
            if (!(obj instanceof AttributePickListItem)) {
                throw new java.lang.ClassCastException ("Object cannot be compared to AttributePickListItem");
            }
            // Ordering is plain string order of field ids, so two items with equal field ids count
            // as one element in a TreeSet.
            return fieldId.compareTo (((AttributePickListItem)obj).getFieldId ());
        }        
	}
		
	/**
	 * Groups one owner's items; the attribute set stays null when built with the one-argument
	 * constructor and never set.
	 */
	public class AttributePickListSubset implements Comparable {
	
		private String ownerName;
		private String description;
		private Set attributes;
	
		public AttributePickListSubset (String ownerName) {
			this.ownerName = ownerName;
		}

		/**
		 * Stores the given set as it is; later changes to that set show through getAttributes.
		 */
		public AttributePickListSubset (String ownerName, Set attributes) {
			this (ownerName);
			this.attributes = attributes;
		}

		/**
		 *	Getters / Setters 
		 */
		public String getOwnerName () {
			return ownerName;
		}
	
		public void setOwnerName (String ownerName) {
			this.ownerName = ownerName;
		}
	
		public String getDescription () {
			return description;
		}
	
		public void setDescription (String description) {
			this.description = description;
		}

		public Set getAttributes () {
			return attributes;
		}
	
		/**
		 * This method sets the attributes.
		 */
		public void setAttributes (Set attributes) {
			this.attributes = attributes;
		}
		
		/**
		 *  Compares this AttributePickListSubset with another AttributePickListSubset. The OwnerName is the 
		 *  property used for comparison.
		 */
		public int compareTo (Object obj) {
			if (obj == null) {
				throw new NullPointerException ();
			}
			if (!(obj instanceof AttributePickListSubset)) {
				throw new java.lang.ClassCastException ("Object cannot be compared to AttributePickListSubset");
			}
			// Ordering is plain string order of owner names; a group with a null owner name throws
			// NullPointerException here.
			return ownerName.compareTo (((AttributePickListSubset)obj).getOwnerName ());
		}
	}
}
