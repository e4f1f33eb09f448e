package net.syralia.util.db;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Pages through the items a DisplayListSource selects with a ListSQLObj, by key set: the next
 * page is the items after the last one shown, the previous page the items before the first one
 * shown, in the sort order of the query object. getItems loads the first page, then the next or
 * previous one as chosen by setForward, or the same page again if setForward was not called.
 * The page is iterated with hasNext/next.
 */
public class DisplayListManager implements Iterator
{
	protected DisplayListSource source = null;
	protected SQLObj sqlObj = null;
	/** the current page, in display order */
	protected ArrayList items = new ArrayList();
	/** the first and last item of the current page */
	protected IdbObj first = null;
	protected IdbObj last = null;
	/** position (from 0) of the first item of the page */
	protected int firstOrd = 0;
	/** items per page; 0 or less for all of them */
	protected int pageSize = 20;
	protected int total = 0;
	protected boolean forward = true;
	protected boolean sortAscending = true;
	protected boolean reversed = false;
	protected boolean calcTotal = true;

	/** setForward was called since the page was loaded */
	private boolean moving = false;
	/** the item the current page follows in its direction, null for an end of the list */
	private IdbObj anchor = null;
	private boolean nextLink = false;
	private boolean prevLink = false;
	private int pos = 0;

	public DisplayListManager()
	{
	}

	public DisplayListManager(DisplayListSource source, SQLObj sqlObj)
	{
		this.source = source;
		this.sqlObj = sqlObj;
	}

	/**
	 * Loads the page: the first one, the next/previous one after setForward, else the same again.
	 */
	public void getItems()
	{
		ListSQLObj o = (ListSQLObj)sqlObj;
		// A backward page is fetched in the reverse of display order, starting before the first
		// item shown. processItems turns it round.
		o.setAscending(forward ? isAscending() : !isAscending());
		o.setLastItem(getLastItem());
		getItems(source, sqlObj);
	}

	/**
	 * Loads the page from src with obj, whose order and last item the caller has set (see
	 * getLastItem). Without a last item, going forward starts at position firstOrd.
	 */
	public void getItems(DisplayListSource src, SQLObj obj)
	{
		ListSQLObj o = (ListSQLObj)obj;
		IdbObj from = o.getLastItem();
		boolean move = moving;
		// Only going forward without an anchor uses the offset, applied by dropping rows in
		// memory. For example, firstOrd 40 and pageSize 20 fetch 61 rows and drop 40.
		int skip = (from == null && forward) ? firstOrd : 0;
		// Advanced by the size of the page being left, before items is replaced.
		if (move && forward && from != null)
			firstOrd += items.size();

		// One item beyond the page is fetched to tell whether more follow. 0 means no limit.
		items = src.getList(obj, pageSize > 0 ? skip + pageSize + 1 : 0);
		if (skip > 0)
			items = new ArrayList(items.subList(Math.min(skip, items.size()), items.size()));
		anchor = from;
		moving = false;
		if (calcTotal) {
			// The count covers the whole query without the key-set bound. The bound is restored
			// afterwards.
			o.setLastItem(null);
			total = src.getCount(obj);
			o.setLastItem(from);
		}

		// For example, with pageSize 20 and only 5 items before the first one shown, the first 20
		// items are loaded instead of a short page.
		if (!forward && from != null && pageSize > 0 && items.size() < pageSize) {
			// fewer items than a page before the first one shown: show the first page
			forward = true;
			firstOrd = 0;
			// The order is flipped back, because this reload goes forward from the start.
			o.setAscending(!o.isAscending());
			o.setLastItem(null);
			items = src.getList(obj, pageSize + 1);
			anchor = null;
		}
		else if (!forward && from == null)
			firstOrd = Math.max(0, total - Math.min(items.size(), pageSize));
		else if (!forward && move)
			firstOrd = Math.max(0, firstOrd - Math.min(items.size(), pageSize));
		processItems();
	}

	/**
	 * Makes the loaded items a page: cuts the extra item that tells whether more follow, puts a
	 * backward page in display order, and sets the first and last items and the links.
	 */
	protected void processItems()
	{
		// Whether more items exist is known only from the extra item. A pageSize of 0 or less
		// keeps everything on one page.
		boolean more = pageSize > 0 && items.size() > pageSize;
		if (more)
			items = new ArrayList(items.subList(0, pageSize));
		if (!forward)
			Collections.reverse(items);
		first = items.isEmpty() ? null : (IdbObj)items.get(0);
		last = items.isEmpty() ? null : (IdbObj)items.get(items.size() - 1);
		if (forward) {
			nextLink = more;
			prevLink = firstOrd > 0;
		}
		else {
			prevLink = more;
			// A backward page loaded after an anchor has items after it.
			nextLink = anchor != null;
		}
		pos = 0;
	}

	/**
	 * The item the page to load follows: after setForward the last (forward) or first (backward)
	 * item of the current page, else the one the current page was loaded after.
	 */
	public IdbObj getLastItem()
	{
		if (moving)
			return forward ? last : first;
		// Without setForward, the page reloads from the same anchor, so a refresh shows the same
		// items.
		return anchor;
	}

	/**
	 * Back to the first page.
	 */
	public void reset()
	{
		items = new ArrayList();
		first = null;
		last = null;
		anchor = null;
		firstOrd = 0;
		forward = true;
		moving = false;
		nextLink = false;
		prevLink = false;
		pos = 0;
		if (sqlObj instanceof ListSQLObj)
			((ListSQLObj)sqlObj).setLastItem(null);
	}

	/**
	 * The next getItems loads the next page (true) or the previous one (false).
	 */
	public void setForward(boolean forward)
	{
		this.forward = forward;
		moving = true;
	}

	public boolean isForward()
	{
		return forward;
	}

	public void setSortAscending(boolean sortAscending)
	{
		this.sortAscending = sortAscending;
	}

	/**
	 * Shows the list in the reverse of its sort order.
	 */
	public void showReversed(boolean reversed)
	{
		this.reversed = reversed;
	}

	private boolean isAscending()
	{
		// reversed flips the sort: ascending together with reversed gives descending.
		return sortAscending != reversed;
	}

	public void setSortKey(int sortKey)
	{
		((ListSQLObj)sqlObj).setSortKey(sortKey);
	}

	/**
	 * @return the query object
	 */
	public SQLObj getFilter()
	{
		return sqlObj;
	}

	/**
	 * Whether getItems counts all the items.
	 */
	public void calcTotal(boolean calculate)
	{
		calcTotal = calculate;
	}

	public void setTotal(int total)
	{
		this.total = total;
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
	 * @return the position (from 1) of the first item of the page, 0 for an empty page
	 */
	public int getFrom()
	{
		return items.isEmpty() ? 0 : firstOrd + 1;
	}

	/**
	 * @return the position of the last item of the page
	 */
	public int getTo()
	{
		return firstOrd + items.size();
	}

	public boolean nextLink()
	{
		return nextLink;
	}

	public boolean prevLink()
	{
		return prevLink;
	}

	public ArrayList getItemsArray()
	{
		return items;
	}

	public int itemsInPage()
	{
		return items.size();
	}

	/**
	 * @return the errors of the source (per server, for sources merging several servers), or null
	 */
	public HashMap getErrors()
	{
		try {
			// Found by reflection. A source without a public getErrors(), or a failing call, gives
			// null.
			Method m = source.getClass().getMethod("getErrors", new Class[0]);
			return (HashMap)m.invoke(source, new Object[0]);
		}
		catch (Exception e) {
			return null;
		}
	}

	public boolean hasNext()
	{
		return pos < items.size();
	}

	public Object next()
	{
		if (pos >= items.size())
			throw new NoSuchElementException();
		return items.get(pos++);
	}

	/**
	 * Removes the item last returned by next from the page.
	 */
	public void remove()
	{
		// This must follow a call to next, which leaves pos just past the item it returned.
		items.remove(--pos);
	}
}
