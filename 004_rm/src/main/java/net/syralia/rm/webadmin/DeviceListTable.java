/*
 * Builds a table of managed devices, one row per ManagedDeviceOffering, showing only the columns
 * chosen in an AttributeDisplayList. The constructor builds the header first and then each row;
 * header and row builders apply the same display checks to the same nine built-in columns in the
 * same order, then walk the AttributeRegistry's owners and tables in iteration order, filtering
 * and sorting custom attributes by name, so each cell lands under its header. Any change to one
 * side's column order or conditions must be mirrored on the other. A failed validation is rethrown
 * as a RuntimeException.
 */
package net.syralia.rm.webadmin;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.syralia.dp.apisrvint.DeviceFirmware;
import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.Attribute;
import net.syralia.dp.attributes.AttributeRegistry;
import net.syralia.dp.attributes.AttributeTable;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.webadmin.AttributeLabelConstants;
import net.syralia.fw.application.VersionHelper;
import net.syralia.rm.db.ManagedDeviceOffering;
import net.syralia.util.web.Table;
import net.syralia.util.web.TableEntry;
import net.syralia.util.web.TableHeaderEntry;
import net.syralia.util.web.TableMember;

/* A table-formatted listing of Device Records.
 * 
 */
public class DeviceListTable extends Table implements AttributeLabelConstants {
	private AttributeDisplayList attributeDisplayList;
	private boolean sortAscending;
	private String sortKey;

	/**
	 * Shared registry instance fetched once in the constructor; when it is null both header and
	 * rows skip custom attribute columns.
	 */
	private AttributeRegistry attributeRegistry;

	/*
	 * Constructor
	 * 
	 * @param list A List of ManagedDeviceOffering objects
	 *  
	 */
	public DeviceListTable(List list, AttributeDisplayList attributeDisplayList,
			String sortKey, boolean sortAscending) throws CustomAttributesException {

		super("Device List");

		this.attributeDisplayList = attributeDisplayList;
		
		attributeRegistry = AttributeRegistry.getInstance();

		this.attributeDisplayList = attributeDisplayList;
		this.sortKey = sortKey;
		this.sortAscending = sortAscending;

		// sortKey must be assigned before this call: appendSystemHeader calls equals on it for
		// every selected built-in column, so a null key throws NullPointerException.
		this.createDisplayHeader();
		TableMember body = this.getBody();

		// Every element must be a ManagedDeviceOffering or the cast throws ClassCastException; an
		// empty list yields a table with a header and no rows.
		Iterator ite = list.iterator();

		while (ite.hasNext()) {
			ManagedDeviceOffering mDO = (ManagedDeviceOffering) ite.next();

			TableMember row = this.createDisplayRecord(mDO);
			body.add(row);
		}

		// Validate this table
		try {
			this.validate();
		} catch (Exception ex) {
			// The stack trace is printed and only the message survives in the RuntimeException, so
			// callers lose the cause and its checked type.
			ex.printStackTrace();
			throw new RuntimeException(ex.getMessage());
		}
	}

	/* The header defines the structure (columns) of the table.
	 * 
	 */
	public TableMember createDisplayHeader() throws CustomAttributesException {
		// Built-in columns come first in this fixed order; firmware version and connection status
		// are the only ones not sortable.
		TableMember header = this.getHeader();
		appendSystemHeader(header, "core:deviceId", "Device ID", "deviceId", sortKey, sortAscending, true);
		appendSystemHeader(header, "relmgr:offering", "Offering", "offering", sortKey, sortAscending, true);
		appendSystemHeader(header, "core:deviceType", "Type", "deviceType", sortKey, sortAscending, true);
		appendSystemHeader(header, "core:restricted", "Status", "restricted", sortKey, sortAscending, true);
		appendSystemHeader(header, "core:lastUsed", "Last Use", "lastUsed", sortKey, sortAscending, true);
		appendSystemHeader(header, "core:hostName", "Host Name", "hostName", sortKey, sortAscending, true);
		appendSystemHeader(header, "core:ipAddr", "IP Address", "ipAddr", sortKey, sortAscending, true);
		appendSystemHeader(header, "core:fwVersion", "Firmware Version", "fwVersion", sortKey, sortAscending, false);
		appendSystemHeader(header, "core:connStatus", "Connection Status", "connStatus", sortKey, sortAscending, false);

		// Iterate across Table-specific attributes
		if (attributeRegistry != null) {
			// Iterate over the registered ownerIds
			Iterator itOwnerId = attributeRegistry.getAttributeOwners().iterator();
			while(itOwnerId.hasNext()) {
				// Iterate over the records of the ownerId
				Iterator itTables = ((Set) attributeRegistry.get((String) itOwnerId.next())).iterator();
				while(itTables.hasNext()) {
					// Get the table and append if selected for display
					AttributeTable table = (AttributeTable) itTables.next();

					appendDisplayHeader(header, table);
				}
			}
		}

		return header;
	}

	private void appendSystemHeader(TableMember header, String parentId, String displayName, String internalName,
			String currentSort, boolean sortAscending, boolean sortable) {
		// A built-in column appears only if its id, such as "core:deviceId", is in the display
		// list.
		if (attributeDisplayList.contains(parentId)) {
			TableHeaderEntry headerEntry = new TableHeaderEntry(displayName, internalName);
			headerEntry.setSortable(sortable);
			// Marks the column as sorted when the key matches its internal name: with sortKey
			// "lastUsed" only the Last Use header is flagged, while the direction is copied to
			// every entry.
			headerEntry.setSort(currentSort.equals(internalName));
			
			headerEntry.setSortAscending(sortAscending);
			header.add(headerEntry);
		}
	}
	
	public void appendDisplayHeader(TableMember row, AttributeTable table) throws CustomAttributesException {
		// Custom columns are gated twice: the table's id must be selected, then each attribute's
		// id built from that table id.
		String ownerTableId = AttributePickList.createTableId(table);

		// Only include attributes of selected tables in the header
		if (attributeDisplayList.containsTableId(ownerTableId)) {			
			// Iterate over attributes of the table
			List tableAttributes = table.getAttributeNames().getAttributes();
			
			// Sorting by name here matches the sort in appendDisplayRecord, so cells and headers
			// line up.
			sortAttributesByName(tableAttributes);
			
			Iterator itTableAttributes = tableAttributes.iterator();
			while (itTableAttributes.hasNext()) {
				Attribute attribute = (Attribute) itTableAttributes.next();
				String ownerAttributeId = AttributePickList.createAttributeId(ownerTableId, attribute);

				// Only include column if the attribute has been selected for display
				if(attributeDisplayList.contains(ownerAttributeId))	{
					row.add(createHeaderEntry(attribute));
				}
			}
		}
		
	}

	private TableHeaderEntry createHeaderEntry(Attribute attribute) {
		String displayName = attribute.getProperty("displayName");
		// Falls back to the attribute's name when no displayName property exists; the name also
		// becomes the identifier, and custom columns are never sortable.
		if (displayName == null)	displayName = attribute.getName();
		
		TableHeaderEntry headerEntry = new TableHeaderEntry(displayName);
		headerEntry.setSortable(false);
		headerEntry.setSort(false);
		headerEntry.setFormat("normal");
		headerEntry.setIdentifier(attribute.getName());
		headerEntry.setDescription(attribute.getProperty("description"));

		return headerEntry;
	}

	private TableMember createDisplayRecord(ManagedDeviceOffering mDO) throws CustomAttributesException {
		// Identifier, device type and restricted flag are set on every row whatever columns are
		// shown, so they stay available even when their columns are hidden.
		Record row = new Record(this);
		row.setIdentifier(mDO.getDeviceID().toString());
		row.setDeviceType(mDO.getDeviceType());
		row.setRestricted((mDO.getRestricted() ? "true" : "false"));
		
		if (attributeDisplayList.contains("core:deviceId"))
			row.add(new TableEntry(mDO.getDeviceID()));

		if (attributeDisplayList.contains("relmgr:offering"))
			row.add(new TableEntry(mDO.getOffering()));

		if (attributeDisplayList.contains("core:deviceType"))
			row.add(new TableEntry(mDO.getDeviceType()));

		if (attributeDisplayList.contains("core:restricted"))
			row.add(new TableEntry((mDO.getRestricted() ? "Restricted" : "Unrestricted")));

		if (attributeDisplayList.contains("core:lastUsed")) {
			// The last-use cell carries two values: plain text, and a link that calls
			// openWindowConn with the device id; a null date gives "n/a" for both.
			String hrefHead = "<a href=" + "\"" + "javascript:openWindowConn(" + 
			"'" + mDO.getDeviceID() + "'" + ")" + "\">";

			TableEntry entry = new TableEntry(mDO.getLastUsed() == null ? "n/a" : mDO.getLastUsed().toString());
			entry.setValueSpecial( mDO.getLastUsed() == null ? "n/a" : hrefHead + mDO.getLastUsed().toString() + "</a>");
			
			row.add(entry);
		}

		if (attributeDisplayList.contains("core:hostName"))
			row.add(new TableEntry(mDO.getHostName()));

		if (attributeDisplayList.contains("core:ipAddr"))
			row.add(new TableEntry(mDO.getLKA()));

		if (attributeDisplayList.contains("core:fwVersion")) {
			String sFirmwareVersion = "n/a";
			// Looks up the device's firmware entry keyed "0" through the device manager; no entry
			// leaves the column as "n/a".
			DeviceFirmware df = (DeviceFirmware) DeviceManagerImpl.getInstance().getManagedDevice(
					mDO.getDeviceID()).getDeviceFirmware().get("0");
			if (df != null)
				sFirmwareVersion = VersionHelper.formatVersion(df.getVersion());
			row.add(new TableEntry(sFirmwareVersion));
		}

		if (attributeDisplayList.contains("core:connStatus")) {
			String connStatus = mDO.isConnected() ? "Connected" : "Disconnected";
			row.add(new TableEntry(connStatus));
		}

		// Iterate across Table-specific attributes
		if (attributeRegistry != null) {
			// Iterate over the registered ownerIds
			Iterator itOwnerId = attributeRegistry.getAttributeOwners().iterator();
			while(itOwnerId.hasNext()) {
				// Iterate over the records of the ownerId
				Iterator itTables = ((Set) attributeRegistry.get((String) itOwnerId.next())).iterator();
				while(itTables.hasNext()) {
					// Get the table and append if selected for display
					AttributeTable table = (AttributeTable) itTables.next();

					// The device id string is the owner id used to fetch this device's assigned
					// attribute records in each table.
					appendDisplayRecord(row, mDO.getDeviceID().toString(), table);
				}
			}
		}

		return row;
	}

	private void appendDisplayRecord(TableMember row, String ownerId, AttributeTable table)
	throws CustomAttributesException {

		String ownerTableId = AttributePickList.createTableId(table);

		// Only include attributes of selected tables in the record
		if (attributeDisplayList.containsTableId(ownerTableId)) {
			List tableAttributes = null;
			
			// One record: its attributes are used after dropping the first element, so [a, b, c]
			// becomes [b, c]. No record: the table's attribute definitions are used. More than
			// one: a CustomAttributesException aborts the whole table.
			List assignedAttributeRecords = table.getAttributes(ownerId);
			
			if (assignedAttributeRecords.size() == 1) {
				// Take the attributes of the single assigned record
				AssignedAttribute assignedAttribute = (AssignedAttribute) assignedAttributeRecords.iterator().next();
				tableAttributes = assignedAttribute.getAttributes();

				// Skip the first item in the list
				if (tableAttributes.size() > 0) {
					// subList returns a view; the sort below clears and refills it, which per the
					// List contract rewrites that range of the list returned by getAttributes.
					tableAttributes = tableAttributes.subList(1, tableAttributes.size());
				}
			}
			else if (assignedAttributeRecords.size() == 0) {
				tableAttributes = table.getAttributeNames().getAttributes();
			}
			else {
				throw new CustomAttributesException("Invalid number of records returned on a query: " + assignedAttributeRecords.size());				
			}
			
			// Applies the same name order as appendDisplayHeader, keeping the cells in header
			// order.
			sortAttributesByName(tableAttributes);

			// Iterate over the attributes of each table
			Iterator it = tableAttributes.iterator();
			while (it.hasNext()) {
				Attribute attribute = (Attribute) it.next();
				String ownerAttributeId = AttributePickList.createAttributeId(ownerTableId, attribute);

				// Only add a column if the attribute has been selected for display
				if(attributeDisplayList.contains(ownerAttributeId))	{
					attribute.getValue();
					row.add(new TableEntry(attribute.getValue()));
				}
			}

		}

	}

	/**
	 * A row in the Device table
	 */
	public static class Record extends TableMember {
		/**
		 * Row metadata kept beside the cells; restricted holds the strings "true" or "false".
		 */
		private String deviceType;
		private String restricted;
		private final DeviceListTable deviceListTable;

		public Record(DeviceListTable deviceListTable) {
			super();
			
			this.deviceListTable = deviceListTable;
		}

		public void setDeviceType(String deviceType) {
			this.deviceType = deviceType;
		}

		public String getDeviceType() {
			return deviceType;
		}

		public void setRestricted(String restricted) {
			this.restricted = restricted;
		}

		public String getRestricted() {
			return restricted;
		}

	}

	/**
	 * Sorts in place by passing the list through a TreeSet: attributes sharing a name collapse to
	 * the first one added, so two named "x" leave one, and the list must support clear and addAll.
	 */
	private void sortAttributesByName(List tableAttributes) {
		Set set = new TreeSet(new AttributeNameComparator());
		set.addAll(tableAttributes);
		tableAttributes.clear();
		tableAttributes.addAll(set);
	}

	/**
	 * Inner class, so each instance is tied to a DeviceListTable; sortAttributesByName creates a
	 * new one per call.
	 */
	public class AttributeNameComparator implements Comparator {
		/**
		 * Compares its two <code>Attribute</code> arguments for order. Returns
		 * a negative integer, zero, or a positive integer as the first argument
		 * is lexicographically less than, equal to, or greater than the second.
		 */
		public int compare(Object o1, Object o2) {
			if (o1 == null || o2 == null) throw new NullPointerException("Attempt to compare null object");
			if (!(o1 instanceof Attribute) || !(o2 instanceof Attribute)) throw new RuntimeException("Attempt to compare non-Attribute object");

			Attribute attribute1 = (Attribute) o1;
			Attribute attribute2 = (Attribute) o2;

			// Plain String ordering is case-sensitive, so "Zeta" sorts before "alpha" because
			// uppercase letters have lower code points.
			return attribute1.getName().compareTo(attribute2.getName());
		}

	}

}
