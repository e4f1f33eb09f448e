package net.syralia.util.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a list: next() and previous() move a page forward or back and return its items.
 * After reset() (or a new item list) the next call to next() returns the first page.
 */
public class PageIterator {

	private static final int DEFAULT_PAGE_SIZE = 10;

	protected List itemList;
	private int pageSize;
	/** Index of the first item of the current page; -1 before the first page. */
	private int current = -1;

	public PageIterator() {
		this(new ArrayList(), DEFAULT_PAGE_SIZE);
	}

	/**
	 * The list is used as given (not copied); subclasses sort it in place.
	 */
	public PageIterator(List itemList, int pageSize) {
		// Assigned directly: an overriding setItemList would run before the subclass is set up.
		this.itemList = itemList;
		this.pageSize = pageSize;
	}

	public void setItemList(List itemList) {
		this.itemList = itemList;
		reset();
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Goes back before the first page.
	 */
	public void reset() {
		current = -1;
	}

	/**
	 * Moves to the next page and returns its items. At the last page it stays there.
	 */
	public List next() {
		int start = 0;
		if (current >= 0) {
			start = current + step();
			// Past the end it stays on the current page: with 25 items and pages of 10, the starts
			// are 0, 10, 20, then 20 again.
			if (start >= itemList.size())
				start = current;
		}
		current = start;
		return page();
	}

	/**
	 * Moves to the previous page and returns its items. At the first page it stays there.
	 */
	public List previous() {
		int start = 0;
		if (current >= 0)
			start = Math.max(0, current - step());
		current = start;
		return page();
	}

	public boolean hasNext() {
		// Before the first page this tells whether a second page exists.
		return Math.max(current, 0) + step() < itemList.size();
	}

	public boolean hasPrevious() {
		return current > 0;
	}

	/**
	 * Returns the 1-based number of the first item of the current page, or 0 if there is none.
	 */
	public int getFrom() {
		int start = Math.max(current, 0);
		// An empty list gives 0. With 25 items and pages of 10, the last page shows 21 to 25.
		return start < itemList.size() ? start + 1 : 0;
	}

	/**
	 * Returns the 1-based number of the last item of the current page, or 0 if there is none.
	 */
	public int getTo() {
		return Math.min(Math.max(current, 0) + step(), itemList.size());
	}

	public int getTotal() {
		return itemList.size();
	}

	/** The page size, or the whole list when the page size is not positive. */
	private int step() {
		// At least 1, so paging still moves for an empty list.
		return pageSize > 0 ? pageSize : Math.max(itemList.size(), 1);
	}

	private List page() {
		int end = Math.min(current + step(), itemList.size());
		// Math.min keeps the sublist valid if the list shrank below current; the copy stays fixed
		// if the list changes later.
		return new ArrayList(itemList.subList(Math.min(current, end), end));
	}
}
