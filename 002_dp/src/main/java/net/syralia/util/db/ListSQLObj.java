package net.syralia.util.db;

/**
 * A query object that pages through a table: the rows after the last item, in the order of the
 * sort key.
 */
public interface ListSQLObj extends SQLObj
{
	/**
	 * The next page starts after this item, in the order of the sort key.
	 */
	public void setLastItem(IdbObj lastItem);

	public IdbObj getLastItem();

	public void setSortKey(int sortKey);

	public int getSortKey();

	public void setSortKeyDefault();

	public void setAscending(boolean ascending);

	public boolean isAscending();
}
