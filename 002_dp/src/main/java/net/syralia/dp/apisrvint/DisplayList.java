package net.syralia.dp.apisrvint;

import java.util.ArrayList;

import net.syralia.util.db.DisplayListManager;

/**
 * This is an abstract class that has the skeleton code for Displays (or Lists)
 * delegated from a business layer that are based off of the DisplayListManager
 * class in util component.
 * 
 * 
 * Functionality provided are: 
 * setPageSize(int pageSize)
 * 
 * setSortOrder(boolean ordering)
 * 
 * setSortKey(String sortKey)
 * 
 * 
 */

public abstract class DisplayList {
  // Sort based on parameters
  public static final boolean ORDER_ASCENDING = true;
  public static final boolean ORDER_DESCENDING = false;
  
  /**
   * Shared with subclasses; every paging, sorting and cursor call below forwards to this one
   * manager, so no state is kept here.
   */
  protected DisplayListManager dlm;

  /**
   * Creates a display list that delegates to the given DisplayListManager.
   * 
   * @param dlm
   *          - The manager that performs the paging
   */
  public DisplayList(DisplayListManager dlm) {
    this.dlm = dlm;
  }
  
  /**
   * Set the page size of the results to be returned by the DisplayListManager.
   * 
   * @param p
   *          Page Size
   */
  public void setPageSize(int p) {
    // The size is passed through unchecked; any limits on zero or negative values belong to the
    // manager.
    dlm.setPageSize(p);
  }

  /**
   * Resets the underlying DisplayListManager
   */
  public void reset() {
    dlm.reset();
  }

  /**
   * Sets the key the list is sorted by
   * 
   * @param sortKey
   */
  public abstract void setSortKey(String sortKey);

  /**
   * Sets the sort order of the list. There are precreated constants that get mapped
   * to the DisplayListManager which treats this in an Ascending or Descending order
   * 
   * @param ordering
   *          - Ascending or Descending
   */
  public void setSortOrder(boolean ordering) {
    // Pass ORDER_ASCENDING (true) or ORDER_DESCENDING (false); the boolean reaches the manager
    // unchanged.
    dlm.setSortAscending(ordering);
  }

  /**
   * Sets the paging direction to forward
   */
  public void showForward() {
    dlm.setForward(true);
  }

  /**
   * Sets the paging direction to backward
   */
  public void showBackward() {
    dlm.setForward(false);
  }

  /**
   * Returns if the paging direction is forward or not
   * 
   * @return true if paging forward
   */
  public boolean isForward() {
    return dlm.isForward();
  }

  /**
   * Gets the items to be displayed in the table as specified by the server
   * side paging object
   * 
   * @return items
   */
  public ArrayList getItems() {
    // getItems() is called first for its effect on the manager, and its return value is dropped;
    // getItemsArray() then returns the list it filled. Swapping or dropping this call changes what
    // comes back.
    dlm.getItems();
    return dlm.getItemsArray();
  }

  /**
   * Returns whether or not there are more elements in the Iterator
   * 
   * @return a boolean value indicating if there are more objects or not
   */
  public boolean hasNext() {
    // hasNext and next walk the manager's cursor, so they share its position with getFrom and
    // getTo.
    return dlm.hasNext();
  }

  /**
   * Returns the next object in the iteration
   * 
   * @return the next object in the iteration
   */
  public Object next() {
    return dlm.next();
  }

  /**
   * Gets the page size of the current displayList
   * 
   * @return the page size of the current DisplayListManager
   */
  public int getPageSize() {
    return dlm.getPageSize();
  }

  /**
   * Gets the index where this Display is currently looking at
   * 
   * @return the index of the SearchResult cursor
   */
  public int getFrom() {
    return dlm.getFrom();
  }

  /**
   * Gets the index where you want to retrieve up to
   * 
   * @return the index of the SearchResult
   */
  public int getTo() {
    return dlm.getTo();
  }

  /**
   * Check to see if there's anything on next page to the viewed page
   * 
   * @return true if there's anything on the next page, false otherwise
   */
  public boolean nextLink() {
    // nextLink and prevLink tell whether a next or previous page exists, for drawing paging links.
    return dlm.nextLink();
  }

  /**
   * Check to see if we're at the beginning of the results
   * 
   * @return true if there's anything on the previous page, false otherwise
   */
  public boolean prevLink() {
    return dlm.prevLink();
  }

  /**
   * Get the total records returned
   * @return the total number of records
   */
  public int getTotal() {
    return dlm.getTotal();
  }
}
