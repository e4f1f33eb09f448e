package net.syralia.dp.persistent;

import java.util.ArrayList;
import java.util.Iterator;

import net.syralia.dp.db.ConfigDB;
import net.syralia.util.db.DisplayListManagerPM;

/**
*   The DisplayListManager Class offers a way to retrieve queries and fetching items page by page. A DisplayListManager object is related
*   either to the persistent base class (default value for the boolean parameter is true) or to its subclasses (boolean parameter
*   set to false). The other parameters determine the class to retrieve and specify the query condition and
*   query order.<p>
*  
*   <center>
*   <blockquote><b><u>Initialization</u></b></blockquote>
*   </center>
*
*   To create a DisplayListManager object related to the persistent base class query condition, order and related to subclasses, an
*   instance of that class is passed to the constructor.
*
*   <blockquote><pre>
*   ...
*
*   // Create a condition object
*   QueryCondition c = new Lt("cost", 1000);
*   ...     
*   
*   // Create a Query order object
*   QueryOrder qo = new QueryOrder("uniqueId");
*   ...
*
*   // Create a DisplayListManager related to persistent base class query
*   DisplayListManager cplc = new DisplayListManager(persClass, true, c, qo);
*
*   // Create another DisplayListManager related to subclasses query
*   DisplayListManager splc = new DisplayListManager(persClass, false, c, qo);
*   ...
*   </pre></blockquote>
*/

public class DisplayListManager implements Iterator
{   
	/** DisplayListManagerPM attribute, which performs the operations */
	private DisplayListManagerPM dlm;
      

   //--- Public methods --------------------------------------------------------   

     /** Constructor of the DisplayListManager class.<B>Usage:</B><br>
      * persistent class to retrieve<br>
      * It is related to the query condition and order for the persistent base class.
      * @param persClass persistent class to retrieve
      * @param qCond query condition
      * @param qOrder query order
      */
   public DisplayListManager(Class persClass, QueryCondition qCond, QueryOrder qOrder)
   {
     // A two-argument call always targets the persistent base class (forBase true).
     this(persClass, true, qCond, qOrder);
   }

     /** Constructor of the DisplayListManager class.<B>Usage:</B><br>
      * persistent class to retrieve<br>
      * It is related to the query condition for the persistent base class.
      * @param persClass persistent class to retrieve
      * @param qCond query condition
      */
   public DisplayListManager(Class persClass, QueryCondition qCond)
   {
      // A null order is passed on as null.
      this(persClass, true, qCond, null);
   }

     /** Constructor of the DisplayListManager class.<B>Usage:</B><br>
      * persistent class to retrieve<br>
      * It is related to the query order for the persistent base class.
      * @param persClass persistent class to retrieve
      * @param qOrder query order
      */
   public DisplayListManager(Class persClass, QueryOrder qOrder)
   {
      this(persClass, true, null, qOrder);
   }

     /** Constructor of the DisplayListManager class.<B>Usage:</B><br>
      * persistent class to retrieve<br>
      * It is related to the persistent base class.
      * @param persClass persistent class to retrieve
      */
   public DisplayListManager(Class persClass)
   {
      // With no condition and no order, every item of the class is paged.
      this(persClass, true, null, null);
   }
   
   /*********************************************************************/

     /** Constructor of the DisplayListManager class.<B>Usage:</B><br>
      * persistent class to retrieve<br>, forBase Its other parameter is a boolean indicating if it is related to the query condition and order for the persistent base class or any of its subclasses.
      * @param persClass persistent class to retrieve
      * @param forBase boolean indicating if it is related to the persistent base class or subclass
      * @param qCond query condition
      * @param qOrder query order
      */
   public DisplayListManager(Class persClass, boolean forBase, QueryCondition qCond, QueryOrder qOrder)
   {
      // Each manager creates its own ConfigDB for the underlying DisplayListManagerPM.
      ConfigDB configDB = new ConfigDB();
      
      // The condition and order are converted once, here. Changing the QueryCondition objects
      // afterwards does not affect this manager. Null arguments are passed through as null.
      dlm = new DisplayListManagerPM(configDB, persClass, forBase, qCond != null ? qCond.getInternal() : null, qOrder != null ? qOrder.getInternal() : null);
   }

   /*********************************************************************/

		/** Gets the items of the current page 
		*/

     public void getItems()
   {
     // Loads the current page. Paging settings such as page size, sort direction and forward
     // should be set before this call.
     dlm.getItems(); 
   }   
    
   /*********************************************************************/
   
		/**  Indicates the KeySet to sort in ascending (true) or descending (false) order.
		* @param sortAscending boolean value
		*/
	
	  public void setSortAscending(boolean sortAscending)
   {
     dlm.setSortAscending(sortAscending);   
   }   
    
   /*********************************************************************/

		/** Sets the result page's showing order to reversed or not.
		* @param reversed boolean value
		*/
		
	  public void showReversed(boolean reversed)
   {
     dlm.showReversed(reversed);   
   }
   
   /*********************************************************************/

   	/** Indicates if in the next page, will be displaied its following page or the
	 * privious , this dependent on the order of its KeySet.
	 * @param forward boolean value
	 */		
		
		public void setForward(boolean forward)
   {
     dlm.setForward(forward);   
   }

   /*********************************************************************/
   
		/** Indicates if the total number of items is calculated.
		* @param calculate boolean value
		*/

		public void calcTotal(boolean calculate)
   {
     dlm.calcTotal(calculate);   
   }   

   /*********************************************************************/
   
		/** Gets the total number of items
		* @return the number of items
		*/

		public int getTotal()
   {
     return dlm.getTotal();
   }   

   /*********************************************************************/
   
		/** Sets the page size.
		* @param pageSize the page size
		*/	

	  public void setPageSize(int pageSize)
   {
     dlm.setPageSize(pageSize);   
   }   

   /********************************************************************/
   
		/** Returns the page size.
		* @return the page size
		*/         

	  public int getPageSize()
   {
     return dlm.getPageSize();
   }

   /********************************************************************/

		/** Returns the number of the first item of the current page.
		* @return the number of the first item
		*/         

	  public int getFrom()
   {
     return dlm.getFrom();   
   }   

   /*********************************************************************/
   
		/** Gets the number of the last item of the current page.
		* @return the number of the last item in the current page
		*/

	  public int getTo()
   {
     return dlm.getTo();
   }   

   /*********************************************************************/
   
		/** Indicates if a "Next" link is needed.<B>Usage:</B>nextLink()
		* @return boolean value indicating if "Next" link is needed
		*/

		public boolean nextLink()
   {
     return dlm.nextLink();
   }   

   /*********************************************************************/
   
		/** Indicates if a "Previous" link is needed.<B>Usage:</B>prevLink()
		* @return boolean value indicating if "Previous" link is needed
		*/

		public boolean prevLink()
	{
		return dlm.prevLink();
	}

   /*********************************************************************/
     
     /**
      * Returns an Array with the objects of the current iteration.
      * @return An ArrayList.
      */  
      
   public ArrayList getItemsArray()
   {
     // Returns the list produced by the underlying DisplayListManagerPM.
     return dlm.getItemsArray();
   }   

   /*********************************************************************/
     /**
      * Gets the number of the items of the current iteration
      */  
   public int itemsInPage()
   {
     return dlm.itemsInPage();
   }

				
   /*********************************************************************/
   
		/** Allows to know if there are more items.<B>Usage:</B>hasNext()
		* @return boolean true if the next method has more elements
		*/

  // implementing iterator interface
	public boolean hasNext()
   {
     // The Iterator methods walk the items of the current iteration through the underlying
     // manager. remove is delegated as well, so its behaviour is whatever DisplayListManagerPM
     // does.
     return dlm.hasNext();
   }   

   /**********************************************************************/
   
		/* Allows to know the object in the current iteration.
		*
		* @return Object in the current iteration
		*/

		public Object next()
   {
     return dlm.next();
   }   


   /**********************************************************************/
    public void remove()
   {
     dlm.remove();
   }   
   
}
