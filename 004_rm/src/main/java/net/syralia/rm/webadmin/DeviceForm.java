/*
 * Backs the Struts device pages, carrying one device's identifier, the lists that feed selection
 * elements, query arguments, paging and sort state for the device list, the rendered table, error
 * messages, a function menu and a connection sub-form. The identifier can be set whole or as four
 * segments; each segment setter upper-cases its input and rebuilds deviceId from all four segments
 * and the current separator, so the separator must be set before the segments for it to take
 * effect. reset() clears only the count, offering list, skip flag, type name and the three
 * messages; every other field keeps its value across populations of the same instance.
 */
package net.syralia.rm.webadmin;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.syralia.dp.webadmin.component.UIComponent;
import net.syralia.util.db.ListSQLObj;
import net.syralia.util.web.Table;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public final class DeviceForm extends ActionForm {

	// Action mapping path
	private String action = null;

	// Device Identifier fields
	private String deviceId = null;
	/**
	 * The first two segments start as eight zeros and the last two as null; string concatenation
	 * prints a null segment as "null", so setting only segment 1 to "ab" yields
	 * "AB-00000000-null-null".
	 */
	private String deviceIdSegment1 = "00000000";
	private String deviceIdSegment2 = "00000000";
	private String deviceIdSegment3 = null;
	private String deviceIdSegment4 = null;
	/**
	 * Read only when a segment setter runs; changing it later leaves an already built deviceId as
	 * it was.
	 */
	private String deviceIdSeparator = "-";
	/**
	 * Cleared by reset(), so an unchecked checkbox that sends no parameter ends up false.
	 */
	private boolean skipExistingDevices = false;

	// Device list fields
	private List deviceList = null;

	// Device count
	private String deviceCount = null;

	// Device Types fields
	private String deviceTypeName = null;
	private List deviceTypeList = null;

	// Restriction Types fields
	private String restricted = "unrestricted";

	// Offering fields
	private String offeringName = null;
	private List offeringList = null;

	// Select list fields
	private List selectionList = null;

	// Device query arguments
	private String lastKnownAddress = null;
	private String hostName = null;
	private String fwVersion = null;

	// List fields
	private int first = 0;
	private int last = 0;
	private int total = 0;
	private boolean startOfList = false;
	private boolean endOfList = false;
	/**
	 * The list starts sorted by "deviceId" ascending, the same internal column name that
	 * DeviceListTable gives its Device ID header.
	 */
	private String sortKey = "deviceId";
	private boolean sortAscending = true;
	private ListSQLObj filter;

	// Format for display
	private int deviceFormat;

	// Complete list of Device Attributes
	private List deviceAttributePickList = null;

	// Table displaying the list
	private Table deviceTable = null;

	// Auxiliary Form object placeholder
	private Object auxiliaryForm = null;

	// Connection error message
	private String connectMsg = null;

	// Missing dialing profile message
	private String noDialProfileMsg = null;

	// Configuration update error message
	private String updateConfigMsg = null;

	// Menu for function choices
	private UIComponent functionMenu = null;

        // Indicate a possible operation
	private String operation;

	/**
	 * Plain string with no default; nothing in this class interprets it.
	 */
	private String pageDirection;


        /**
         * Nested form for connection details; not created here, so it is null until set.
         */
        private DeviceConnectionForm connectionInfoForm;
        

	// ***************
	//  Action Mapping
	// ***************
	public String getAction() {
		return this.action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	// *****************
	//  Device Identifier
	// *****************
	public String getDeviceId() {
		return this.deviceId;
	}

	public void setDeviceId(String value) {
		// Upper-cases the whole identifier; a null value throws NullPointerException. Unlike the
		// segment setters it leaves the segment fields unchanged, so they can disagree with
		// deviceId.
		this.deviceId = value.toUpperCase();
	}

	public String getDeviceIdSegment1() {
		return this.deviceIdSegment1;
	}

	public void setDeviceIdSegment1(String value) {
		this.deviceIdSegment1 = value.toUpperCase();
		// Rebuilds the identifier from all four segments after each update, so after setting
		// segments 1 to 4 in any order deviceId reflects every one of them; segment values are
		// upper-cased, the separator is not.
		this.deviceId =
			this.deviceIdSegment1 + this.deviceIdSeparator +
			this.deviceIdSegment2 + this.deviceIdSeparator +
			this.deviceIdSegment3 + this.deviceIdSeparator +
			this.deviceIdSegment4;
	}

	public String getDeviceIdSegment2() {
		return this.deviceIdSegment2;
	}

	public void setDeviceIdSegment2(String value) {
		this.deviceIdSegment2 = value.toUpperCase();
		this.deviceId =
			this.deviceIdSegment1 + this.deviceIdSeparator +
			this.deviceIdSegment2 + this.deviceIdSeparator +
			this.deviceIdSegment3 + this.deviceIdSeparator +
			this.deviceIdSegment4;
	}

	public String getDeviceIdSegment3() {
		return this.deviceIdSegment3;
	}

	public void setDeviceIdSegment3(String value) {
		this.deviceIdSegment3 = value.toUpperCase();
		this.deviceId =
			this.deviceIdSegment1 + this.deviceIdSeparator +
			this.deviceIdSegment2 + this.deviceIdSeparator +
			this.deviceIdSegment3 + this.deviceIdSeparator +
			this.deviceIdSegment4;
	}

	public String getDeviceIdSegment4() {
		return this.deviceIdSegment4;
	}

	public void setDeviceIdSegment4(String value) {
		this.deviceIdSegment4 = value.toUpperCase();
		this.deviceId =
			this.deviceIdSegment1 + this.deviceIdSeparator +
			this.deviceIdSegment2 + this.deviceIdSeparator +
			this.deviceIdSegment3 + this.deviceIdSeparator +
			this.deviceIdSegment4;
	}

	public String getDeviceIdSeparator() {
		return this.deviceIdSeparator;
	}

	public void setDeviceIdSeparator(String value) {
		// Stored only; deviceId is not rebuilt until the next segment setter call.
		this.deviceIdSeparator = value;
	}

	/**
	 * Boolean getter named with get rather than is; JavaBeans introspection accepts the get form
	 * for reading the property.
	 */
	public boolean getSkipExistingDevices() {
		return this.skipExistingDevices;
	}

	public void setSkipExistingDevices(boolean value) {
		this.skipExistingDevices = value;
	}


	// *****************
	//  Device List
	// *****************
	public List getDeviceList() {
		return this.deviceList;
	}

	/**
	 * Stores the caller's reference without copying, so later changes to that list show through
	 * here.
	 */
	public void setDeviceList(List deviceList) {
		this.deviceList = deviceList;
	}

	// ***************
	//  Device Count
	// ***************
	public String getDeviceCount() {
		return this.deviceCount;
	}

	public void setDeviceCount(String deviceCount) {
		this.deviceCount = deviceCount;
	}

	// *******************
	//  Device Type Name
	// *******************
	public String getDeviceTypeName() {
		return this.deviceTypeName;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	// ******************
	//  Device Types List
	// ******************
	public List getDeviceTypeList() {
		return this.deviceTypeList;
	}

	public void setDeviceTypeList(List list) {
		this.deviceTypeList = list;
	}

	// ****************
	//  Restricted Type
	// ****************
	public String getRestricted() {
		return this.restricted;
	}

	public void setRestricted(String restricted) {
		this.restricted = restricted;
	}

	// ****************
	//  Offering Name
	// ****************
	public String getOfferingName() {
		return this.offeringName;
	}

	public void setOfferingName(String offeringName) {
		this.offeringName = offeringName;
	}

	// ******************
	//  Offering Types List
	// ******************
	public List getOfferingList() {
		return this.offeringList;
	}

	public void setOfferingList(List list) {
		this.offeringList = list;
	}

	// ****************************
	//  Select Element Option Lists
	// ****************************
	public List getSelectionList() {
		return this.selectionList;
	}

	public void setSelectionList(List list) {
		this.selectionList = list;
	}

	// ********************
	//  Last Known Address
	// ********************
	public String getLastKnownAddress() {
		return this.lastKnownAddress;
	}

	public void setLastKnownAddress(String lastKnownAddress) {
		this.lastKnownAddress = lastKnownAddress;
	}

	// **************
	//  Host Name
	// **************
	public String getHostName() {
		return this.hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	// ************************
	//  Firmware Version String
	// ************************
	public String getFwVersion() {
		return this.fwVersion;
	}

	public void setFwVersion(String fwVersion) {
		this.fwVersion = fwVersion;
	}

	// ****************************************
	//  List accessors
	// ****************************************
	public int getFirst() {
		return first;
	}

	public void setFirst(int value) {
		this.first = value;
	}

	public int getLast() {
		return last;
	}

	public void setLast(int value) {
		this.last = value;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int value) {
		this.total = value;
	}

	public boolean isStartOfList() {
		return startOfList;
	}

	public void setStartOfList(boolean value) {
		this.startOfList = value;
	}

	public boolean isEndOfList() {
		return endOfList;
	}

	public void setEndOfList(boolean value) {
		this.endOfList = value;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String value) {
		this.sortKey = value;
	}

	public boolean isSortAscending() {
		return this.sortAscending;
	}

	public void setSortAscending(boolean value) {
		this.sortAscending = value;
	}

	public ListSQLObj getFilter() {
		return this.filter;
	}

	/**
	 * Filter object kept alongside the paging fields and not cleared by reset().
	 */
	public void setFilter(ListSQLObj filter) {
		this.filter = filter;
	}

	public void setDeviceFormat(int deviceFormat) {
		this.deviceFormat = deviceFormat;
	}

	public int getDeviceFormat() {
		return this.deviceFormat;
	}

	public Table getDeviceTable() {
		return this.deviceTable;
	}

	public void setDeviceTable(Table deviceTable) {
		this.deviceTable = deviceTable;
	}

	public List getDeviceAttributePickList() {
		return this.deviceAttributePickList;
	}

	public void setDeviceAttributePickList(List list) {
		this.deviceAttributePickList = list;
	}

	public void setAuxiliaryForm(Object auxiliaryForm) {
		this.auxiliaryForm = auxiliaryForm;
	}

	public Object getAuxiliaryForm() {
		return this.auxiliaryForm;
	}

	public String getConnectMsg() {
		return this.connectMsg;
	}

	public void setConnectMsg(String connectMsg) {
		this.connectMsg = connectMsg;
	}

	public String getNoDialProfileMsg() {
		return this.noDialProfileMsg;
	}

	public void setNoDialProfileMsg(String noDialProfileMsg) {
		this.noDialProfileMsg = noDialProfileMsg;
	}

	public String getUpdateConfigMsg() {
		return this.updateConfigMsg;
	}

	public void setUpdateConfigMsg(String updateConfigMsg) {
		this.updateConfigMsg = updateConfigMsg;
	}

	public void setFunctionMenu(UIComponent menu) {
		this.functionMenu = menu;
	}

	public UIComponent getFunctionMenu() {
		return this.functionMenu;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getOperation() {
		return this.operation;
	}

	/**
	 * Runs before each population; only these seven fields are cleared, leaving the identifier,
	 * lists other than offerings, query arguments, paging, sort, table, menu and sub-forms as they
	 * were.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.deviceCount = null;
		this.offeringList = null;
		// Needed because an unchecked checkbox submits nothing and would otherwise keep a true
		// value from before.
		this.skipExistingDevices = false;
		this.deviceTypeName = null;
		this.connectMsg = null;
		this.noDialProfileMsg = null;
		this.updateConfigMsg = null;
	}

	public void setPageDirection(String pageDirection) {
		this.pageDirection = pageDirection;
	}

	public String getPageDirection() {
		return this.pageDirection;
	}

        public DeviceConnectionForm getConnectionInfoForm() {
            return this.connectionInfoForm;
        }

        public void setConnectionInfoForm(DeviceConnectionForm connectionInfoForm) {
            this.connectionInfoForm = connectionInfoForm;
        }

}
