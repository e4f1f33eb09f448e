/*
 * Adds an offering filter and three extra sort keys to the managed-device display-list query.
 * getSortClause builds a paging predicate from lastItem, the last row already shown, and a
 * matching ORDER BY. ManagedDevice.ID is the tie-breaker, so rows with equal keys still page in a
 * fixed order. Keys this class does not know go to the parent.
 */
package net.syralia.rm.db;

import net.syralia.dp.db.ManagedDeviceSQLObj;
import net.syralia.util.db.DB;
import net.syralia.util.db.SQLObjUtils;

/**
 * The ManagedDeviceOfferingSQLObj class implements the attribute criteria
 * that are applicable to the display list.
 */
public class ManagedDeviceOfferingSQLObj extends ManagedDeviceSQLObj {

	/**
	 * Null means no offering filter is applied.
	 */
	protected String offeringValue = null;

	// INTERFACE FUNCTIONS /////////////////////////////////////////////////////

	/**
	 * Returns the managed device tag to match
	 * @return Managed device tag
	 */
	public String getOffering() { return offeringValue; }

	/**
	 * Sets the managed device tag to match
	 * @param value Managed device tag
	 */
	public void setOffering(String value) { offeringValue = value; }
	
	// OVERRIDE FUNCTIONS //////////////////////////////////////////////////////
	
	// Allow for sorting on this new item.
	public static final int SORT_OFFERING   = 7;
	public static final int SORT_REGISTERED = 8;
	public static final int SORT_RESTRICTED = 9;
	
	/**
	 * Highest key defined here, so a subclass can number its own keys above it.
	 */
	public static final int LAST_SORT_KEY   = SORT_RESTRICTED;

	// Doubles single quotes so a value can be placed inside an SQL string literal.
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	protected void getSortClause() {
	    switch (sortKey) {
		case SORT_OFFERING  :
		    String offering = DB.elemQuote(ManagedDeviceOfferingDB.OFFERING_NAME);

			// Without a previous row this is the first page, and only the ordering is set.
			if (lastItem != null) {
				String lastOffering = ((ManagedDeviceOffering) lastItem).getOffering();

				if (lastOffering != null) {
					if (order) {
						where = SQLObjUtils.addPredicate(where,
						    "(" + offering + " > '" +
							escape(lastOffering) + "'" +
							" OR (" + offering + " = '" +
							escape(lastOffering) + "'" +
							" AND ManagedDevice.ID > '" +
							escape(lastItem.getName()) + "'))");
					} else {
					    where = SQLObjUtils.addPredicate(where,
							"(" + offering + " < '" +
							escape(lastOffering) + "'" +
							" OR (" + offering + " = '" +
							escape(lastOffering) + "'" +
							" AND ManagedDevice.ID < '" +
							escape(lastItem.getName()) + "'))");
					}
				} else {
					// A null last offering is treated as sorting before any non-null one.
					// Ascending continues with every non-null offering plus null ones with a
					// greater ID, and descending keeps only null ones with a smaller ID.
					if (order) {
					    where = SQLObjUtils.addPredicate(where,
						"(" + offering + " IS NOT NULL" +
							" OR (" + offering + " IS NULL AND ManagedDevice.ID > '" +
							escape(lastItem.getName()) + "'))");
					} else {
					    where = SQLObjUtils.addPredicate(where,
						"(" + offering + " IS NULL" +
							" AND ManagedDevice.ID < '" +
							escape(lastItem.getName()) + "')");
					}
				}
			}
			orderS = order
				? " ORDER BY " + offering + " ASC, ManagedDevice.ID ASC"
				: " ORDER BY " + offering + " DESC, ManagedDevice.ID DESC";

			break;
		case SORT_REGISTERED:
			if (lastItem != null) {
				// Registered rows have status bit 1 set, that is, status 1 or 3.
				int lastReg = (((ManagedDeviceOffering) lastItem).getRegistered() 
				    ? 1 : 0);
				if (order)
				{
					// Ascending lists registered rows first. After an unregistered row, only
					// unregistered rows with a greater ID remain; after a registered row, all
					// unregistered rows plus registered rows with a greater ID remain.
					if (lastReg == 0) {
					    where = SQLObjUtils.addPredicate(where,
							"((status = 0" + 
							" OR status = 2)" +
							" AND ManagedDevice.ID > '" +
							escape(lastItem.getName()) + "')");
					} else {
					    where = SQLObjUtils.addPredicate(where,
							"((status = 0" + 
							" OR status = 2)" +
							" OR ((status = 1" + 
							" OR status = 3)" +
							" AND ManagedDevice.ID > '" +
							escape(lastItem.getName()) + "'))");
					}
				} else {
					// Descending lists unregistered rows first, so this mirrors the ascending case
					// with smaller IDs.
					if (lastReg == 0) {
					    where = SQLObjUtils.addPredicate(where,
							"((status = 1" + 
							" OR status = 3)" +
							" OR ((status = 0" + 
							" OR status = 2)" +
							" AND ManagedDevice.ID < '" +
							escape(lastItem.getName()) + "'))");
					} else {
					    where = SQLObjUtils.addPredicate(where,
							"((status = 1" + 
							" OR status = 3)" +
							" AND ManagedDevice.ID < '" +
							escape(lastItem.getName()) + "')");
					}
				}
			}
			// The CASE turns the flag into 1 or 0 so both directions sort on it in the same order
			// the paging predicates above assume.
			orderS = order
				? " ORDER BY CASE WHEN status = 1 OR status = 3 THEN 1 ELSE 0 END DESC, ManagedDevice.ID ASC"
				: " ORDER BY CASE WHEN status = 1 OR status = 3 THEN 1 ELSE 0 END ASC, ManagedDevice.ID DESC";

			break;

		case SORT_RESTRICTED:
			if (lastItem != null) {
				// Same scheme as registration, but using status bit 2, that is, status 2 or 3.
				int lastRestricted = (((ManagedDeviceOffering) lastItem).getRestricted() 
				    ? 2 : 0);
				if (order)
				{
					if (lastRestricted == 0) {
					    where = SQLObjUtils.addPredicate(where,
							"((status = 0" + 
							" OR status = 1)" +
							" AND ManagedDevice.ID > '" +
							escape(lastItem.getName()) + "')");
					} else {
					    where = SQLObjUtils.addPredicate(where,
							"((status = 0" + 
							" OR status = 1)" +
							" OR ((status = 2" + 
							" OR status = 3)" +
							" AND ManagedDevice.ID > '" +
							escape(lastItem.getName()) + "'))");
					}
				} else {
					if (lastRestricted == 0) {
					    where = SQLObjUtils.addPredicate(where,
							"((status = 2" + 
							" OR status = 3)" +
							" OR ((status = 0" + 
							" OR status = 1)" +
							" AND ManagedDevice.ID < '" +
							escape(lastItem.getName()) + "'))");
					} else {
					    where = SQLObjUtils.addPredicate(where,
							"((status = 2" + 
							" OR status = 3)" +
							" AND ManagedDevice.ID < '" +
							escape(lastItem.getName()) + "')");
					}
				}
			}
			orderS = order
				? " ORDER BY CASE WHEN status = 2 OR status = 3 THEN 1 ELSE 0 END DESC, ManagedDevice.ID ASC"
				: " ORDER BY CASE WHEN status = 2 OR status = 3 THEN 1 ELSE 0 END ASC, ManagedDevice.ID DESC";

			break;
			
		// Any other key, including the parent's own sort keys, is handled by ManagedDeviceSQLObj.
		default             :
			super.getSortClause();
			break;
	    }
	}

	/**
	 * Starts from the parent's conditions and adds an exact match on the offering column when a
	 * filter value is set, with single quotes doubled by escape.
	 */
	protected String genWhereClause() {
		String clause = super.genWhereClause();
		
		// Add offering to select on.
		if (offeringValue != null) {
		    clause = SQLObjUtils.addPredicate(clause,
		        DB.elemQuote(ManagedDeviceOfferingDB.OFFERING_NAME) + " = '" + escape(offeringValue) + "'");
		}

		return clause;
	}

}
