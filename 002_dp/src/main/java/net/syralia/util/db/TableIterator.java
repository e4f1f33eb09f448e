package net.syralia.util.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over all the objects a query object selects from a table, reading them a block at a
 * time, each block after the last object of the one before.
 */
public class TableIterator implements Iterator
{
	/**
	 * Size of each block; a block shorter than this ends the iteration.
	 */
	private static final int BLOCK = 100;

	private Table2 table;
	private ListSQLObj sqlObj;
	private ArrayList block = new ArrayList();
	private int pos = 0;
	private boolean more = true;

	public TableIterator(Table2 table, ListSQLObj sqlObj)
	{
		this.table = table;
		this.sqlObj = sqlObj;
		// Clearing the last item makes the first getList read from the start of the selection.
		sqlObj.setLastItem(null);
	}

	public boolean hasNext()
	{
		if (pos < block.size())
			return true;
		if (!more)
			return false;
		// Every block after the first starts after the last object of the previous one.
		if (!block.isEmpty())
			sqlObj.setLastItem((IdbObj)block.get(block.size() - 1));
		block = table.getList(sqlObj, BLOCK);
		pos = 0;
		// A short block means the selection is exhausted. A full block may be followed by an empty
		// one.
		more = block.size() == BLOCK;
		return !block.isEmpty();
	}

	public Object next()
	{
		if (!hasNext())
			throw new NoSuchElementException();
		return block.get(pos++);
	}

	public void remove()
	{
		throw new UnsupportedOperationException();
	}
}
