package net.syralia.util.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import net.syralia.util.log.Log;

/**
 * Pages through the instances of a persistent class that match a condition, in the given order
 * (ties and a missing order go by identifier). getItems loads the first page, then the next or
 * previous page as chosen by setForward, or the same page again if setForward was not called.
 */
public class DisplayListManagerPM implements Iterator
{
	private PersistencyManagerInt pm;
	private Class persClass;
	private boolean forBase;
	private IQueryCondition cond;
	private QueryOrderInt order;

	private int pageSize = 20;
	private boolean ascending = true;
	private boolean reversed = false;
	private boolean calcTotal = true;
	/** 1 next page, -1 previous page, 0 same page */
	private int direction = 0;
	/** index of the first item of the current page */
	private int from = 0;
	private int total = 0;
	private boolean more = false;
	private ArrayList items = new ArrayList();
	private Iterator iter = items.iterator();

	public DisplayListManagerPM(DB db, Class persClass, boolean forBase, IQueryCondition cond, QueryOrderInt order)
	{
		this.pm = PersistencyManagerFactory.getInstance().getPM(db);
		this.persClass = persClass;
		this.forBase = forBase;
		this.cond = cond;
		this.order = order;
	}

	/**
	 * Loads the current page.
	 */
	public void getItems()
	{
		// A next page is loaded only while more is true; a previous page never starts before the
		// first item.
		if (direction > 0 && more)
			from += pageSize;
		else if (direction < 0)
			from = Math.max(0, from - pageSize);
		// Resetting the direction makes a later getItems without setForward reload the same page.
		direction = 0;
		try {
			// One row more than the page size is fetched to learn whether a next page exists; the
			// query sorts in reverse when ascending is false.
			ArrayList l = pm.select(persClass, !forBase, cond, order, !ascending, from, pageSize + 1);
			more = l.size() > pageSize;
			// With pageSize 20 and 21 rows returned, more is true and the 21st row is dropped, so
			// it stays out of the page.
			if (more)
				l.remove(pageSize);
			// The reversal comes after the extra row is dropped, so the page keeps the same items
			// and only their order changes.
			if (reversed)
				Collections.reverse(l);
			items = l;
			if (calcTotal)
				total = pm.getCount(persClass, forBase, cond);
		}
		catch (SQLException e) {
			Log.log(this, "Unable to get the items of " + persClass.getName() + ": " + e.toString(), 4, 512);
			// On failure the page is empty and no next page is offered; total keeps its previous
			// value.
			items = new ArrayList();
			more = false;
		}
		iter = items.iterator();
	}

	public void setSortAscending(boolean sortAscending)
	{
		ascending = sortAscending;
	}

	public void showReversed(boolean reversed)
	{
		this.reversed = reversed;
	}

	public void setForward(boolean forward)
	{
		direction = forward ? 1 : -1;
	}

	public void calcTotal(boolean calculate)
	{
		calcTotal = calculate;
	}

	public int getTotal()
	{
		return total;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	/**
	 * @return the number (from 1) of the first item of the page, 0 if the page is empty
	 */
	public int getFrom()
	{
		return items.size() == 0 ? 0 : from + 1;
	}

	public int getTo()
	{
		return from + items.size();
	}

	public boolean nextLink()
	{
		return more;
	}

	public boolean prevLink()
	{
		return from > 0;
	}

	public ArrayList getItemsArray()
	{
		return items;
	}

	public int itemsInPage()
	{
		return items.size();
	}

	public boolean hasNext()
	{
		return iter.hasNext();
	}

	public Object next()
	{
		return iter.next();
	}

	/**
	 * Removes the item last returned by next from the page.
	 */
	public void remove()
	{
		iter.remove();
	}
}
