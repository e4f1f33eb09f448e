/*
 * Struts form bean holding the state of the device-type editing page. It carries the action and
 * sub-action, the selected type (both as a name and as a resolved DeviceTypeInfo), the full type
 * list, paging counters and sort settings. EditDeviceTypeAction fills the list and resolves the
 * selected type by matching names. reset clears the selection and the list but keeps the action,
 * paging and sort values.
 */
package net.syralia.dp.webadmin;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public final class DeviceTypeForm extends ActionForm {

	private String action = null;
	private String subAction = null;
	private String selectedDeviceTypeName = null;
	/**
	 * Set by EditDeviceTypeAction only when a listed type's name equals selectedDeviceTypeName; it
	 * stays null when nothing matches.
	 */
	private DeviceTypeInfo selectedDeviceType = null;
	private List deviceTypeList = null;

	private int first = 0;
	private int last = 0;
	private int total = 0;
	private boolean startOfList = false;
	private boolean endOfList = false;

	/**
	 * Defaults to sorting by "deviceId" in ascending order until a request supplies other values.
	 */
	private String sortKey = "deviceId";
	private boolean sortAscending = true;



	/**
	 * getters and setters
	 */
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}

	public String getSubAction() {
		return subAction;
	}
	public void setSubAction(String subAction) {
		this.subAction = subAction;
	}

	public String getSelectedDeviceTypeName() {
		return selectedDeviceTypeName;
	}
	public void setSelectedDeviceTypeName(String selectedDeviceTypeName) {
		this.selectedDeviceTypeName = selectedDeviceTypeName;
	}

	public DeviceTypeInfo getSelectedDeviceType() {
		return selectedDeviceType;
	}
	public void setSelectedDeviceType(DeviceTypeInfo selectedDeviceType) {
		this.selectedDeviceType = selectedDeviceType;
	}

	public List getDeviceTypeList() {
		return deviceTypeList;
	}
	public void setDeviceTypeList(List deviceTypeList) {
		this.deviceTypeList = deviceTypeList;
	}

	public int getFirst() {
		return first;
	}
	public void setFirst(int first) {
		this.first = first;
	}

	public int getLast() {
		return last;
	}
	public void setLast(int last) {
		this.last = last;
	}

	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isStartOfList() {
		return startOfList;
	}
	public void setStartOfList(boolean startOfList) {
		this.startOfList = startOfList;
	}

	public boolean isEndOfList() {
		return endOfList;
	}
	public void setEndOfList(boolean endOfList) {
		this.endOfList = endOfList;
	}

	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public boolean isSortAscending() {
		return sortAscending;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}

	/**
	 * Struts calls reset before populating the form from each request. The selection therefore
	 * survives only if the request sends selectedDeviceTypeName again.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {

	  	selectedDeviceTypeName  = null;
        selectedDeviceType= null;
	  	deviceTypeList = null;

	}

}
