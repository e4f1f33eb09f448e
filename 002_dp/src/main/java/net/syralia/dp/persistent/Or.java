package net.syralia.dp.persistent;

import net.syralia.util.db.IQueryCondition;
import net.syralia.util.db.OrConditionInt;

//--- Class Or--------------------------------------------------------------

/**<B>Objects involved:</B><br> QueryCondition, Or<p>
Corresponds to an Or operator.<p>
Represents a query condition construct to OR two query conditions. Such a condition is true
if at least one of the query conditions being ORed is true. If both sub conditions are false,
this query condition is false.
@see net.syralia.dp.persistent.PersistencyManager
@see net.syralia.dp.persistent.QueryCondition
@see net.syralia.util.db.IQueryCondition
*/
public class Or extends QueryCondition
{
   // Attributes
   private QueryCondition first, second;

   /*********************************************************************/
   
   //--- Public methods --------------------------------------------------------   

   /** Constructor.<P>
    *  <B>Objects involved:</B><br>
    *  first, second = Query condition objects<P>
    *  Creates a query condition with the OR function. Such a condition is true if at least one
    *  of the query conditions being ORed is true. If both sub conditions are false, this query
    *  condition is false.
    *  @param first left query condition
    *  @param second right query condition
   */
   public Or(QueryCondition first, QueryCondition second)
   {
     // Both operands are stored without checks. A null operand fails during getInternal.
     // Operands are held by reference and are never copied, so sharing one sub-condition
     // between trees is visible in both.
     super();
     this.first = first;
     this.second = second;
   }
   
   /*********************************************************************/
   
   //--- Protected methods --------------------------------------------------------   

   /**
   * This method converts this class into IQueryCondition. It's called internally
   * during initialization.
   * @return An IQueryCondition representation of this object.
   * @see net.syralia.dp.persistent.QueryCondition#getInternal
   */
   protected IQueryCondition getInternal()
   {
     // Both sides are converted recursively. The first operand is converted before the second.
     // Both operands are converted on every call, so a null operand only fails here, with a
     // NullPointerException.
     return new OrConditionInt(first.getInternal(), second.getInternal());   
   }
}
