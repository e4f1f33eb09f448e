/*
 * Form bean for the offerings page. It holds four groups of fields: the offering being edited
 * (name, restriction, replacement and service selections), the list being shown, and its paging
 * and sort state. reset() returns only the edit fields to their defaults. The list, paging, sort,
 * action and status-message fields keep their values, so they persist between requests for as long
 * as the bean lives. RestrictionReportServlet reads this bean from the session under
 * "offeringForm" and uses only its offering name.
 */
package net.syralia.rm.webadmin;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean for the offerings list page.
 */
public final class OfferingForm extends ActionForm {
	
	private String action = null;
	private String subAction = null;
	private String offeringName = null;
	private boolean restricted = false;
	/**
	 * "dont_care" is the starting value, and reset() restores it, so the option is never null
	 * unless a caller sets it to null.
	 */
	private String restrictionOption = "dont_care";
	private String replacementOffering = null;
	private List allowedServices = null;
	/**
	 * Starts as an empty array rather than null, and reset() puts back a fresh empty array, so a
	 * request that selects nothing leaves no stale selections.
	 */
	private String allowedServicesSelected[] = new String[] {};
	private List offeringList = null;
	private List availableServices = null;
	private List availableServicesSelected = null;
	private String firstTimeMsg = null;
	private String unregisteredMsg = null;
	/**
	 * first, last and total describe the page being shown (its first item, its last item, and the
	 * size of the whole list); all three stay 0 until set.
	 */
	private int first = 0;
	private int last = 0;
	private int total = 0;
	/**
	 * Both flags start false, so neither end of the list counts as reached until a caller sets
	 * them.
	 */
	private boolean startOfList = false;
	private boolean endOfList = false;
	/**
	 * The default sort is ascending by "name"; reset() leaves both sort fields alone, so the
	 * chosen order survives later submissions.
	 */
	private String sortKey = "name";
	private boolean sortAscending = true;
	/**
	 * Neither field has a default, so each stays null until a request or caller sets it.
	 */
	private String pageDirection;
	private String sortNeeded;
	
	public String getAction(){return action;}
	public void setAction(String action){this.action = action;}
	public String getSubAction(){return subAction;}
	public void setSubAction(String subAction){this.subAction = subAction;}
	public String getOfferingName(){return offeringName;}
	public void setOfferingName(String offeringName){this.offeringName = offeringName;}
	public boolean isRestricted(){return restricted;}
	public void setRestricted(boolean restricted){this.restricted = restricted;}
	public String getRestrictionOption(){return restrictionOption;}
	public void setRestrictionOption(String restrictionOption){this.restrictionOption = restrictionOption;}
	public String getReplacementOffering(){return replacementOffering;}
	public void setReplacementOffering(String replacementOffering){this.replacementOffering = replacementOffering;}
	public List getAllowedServices(){return allowedServices;}
	public void setAllowedServices(List allowedServices){this.allowedServices = allowedServices;}
	public String[] getAllowedServicesSelected(){return allowedServicesSelected;}
	public void setAllowedServicesSelected(String[] allowedServicesSelected){this.allowedServicesSelected = allowedServicesSelected;}
	public List getOfferingList(){return offeringList;}
	public void setOfferingList(List offeringList){this.offeringList = offeringList;}
	public List getAvailableServices(){return availableServices;}
	public void setAvailableServices(List availableServices){this.availableServices = availableServices;}
	public List getAvailableServicesSelected(){return availableServicesSelected;}
	public void setAvailableServicesSelected(List availableServicesSelected){this.availableServicesSelected = availableServicesSelected;}
	public String getFirstTimeMsg(){return firstTimeMsg;}
	public void setFirstTimeMsg(String firstTimeMsg){this.firstTimeMsg = firstTimeMsg;}
	public String getUnregisteredMsg(){return unregisteredMsg;}
	public void setUnregisteredMsg(String unregisteredMsg){this.unregisteredMsg = unregisteredMsg;}
	public int getFirst(){return first;}
	public void setFirst(int first){this.first = first;}
	public int getLast(){return last;}
	public void setLast(int last){this.last = last;}
	public int getTotal(){return total;}
	public void setTotal(int total){this.total = total;}
	public boolean isStartOfList(){return startOfList;}
	public void setStartOfList(boolean startOfList){this.startOfList = startOfList;}
	public boolean isEndOfList(){return endOfList;}
	public void setEndOfList(boolean endOfList){this.endOfList = endOfList;}
	public String getSortKey(){return sortKey;}
	public void setSortKey(String sortKey){this.sortKey = sortKey;}
	public boolean isSortAscending(){return sortAscending;}
	public void setSortAscending(boolean sortAscending){this.sortAscending = sortAscending;}
	
	/**
	 * Reset bean properties to their default state, as needed.
	 * 
	 * @param mapping The mapping used to select this instance
	 * @param request The servlet request we are processing
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Struts calls reset before it copies request values into the bean. Clearing these fields
		// first means a value missing from the request reads as its default, not as a leftover
		// from an earlier request.
		this.offeringName = null;
		this.restricted = false;
		this.restrictionOption = "dont_care";
		this.replacementOffering = null;
		this.firstTimeMsg = null;
		this.unregisteredMsg = null;
		this.allowedServicesSelected = new String[]{};
	}
	
	/**
	 * @param pageDirection the pageDirection to set
	 */
	public void setPageDirection(String pageDirection) {
		this.pageDirection = pageDirection;
	}
	
	/**
	 * @return the pageDirection
	 */
	public String getPageDirection() {
		return pageDirection;
	}
	
	/**
	 * @param sortNeeded the sortNeeded to set
	 */
	public void setSortNeeded(String sortNeeded) {
		this.sortNeeded = sortNeeded;
	}
	
	/**
	 * @return the sortNeeded
	 */
	public String getSortNeeded() {
		return sortNeeded;
	}
}
