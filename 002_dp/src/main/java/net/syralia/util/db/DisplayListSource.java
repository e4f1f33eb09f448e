package net.syralia.util.db;

import java.util.ArrayList;

/**
 * Source of the items a DisplayListManager pages through.
 */
public interface DisplayListSource
{
	/** Returns at most max items matching the query object, following its last item. */
	public ArrayList getList(SQLObj sqlObj, int max);

	/** Returns the number of items matching the query object. */
	public int getCount(SQLObj sqlObj);
}
