package net.syralia.dp.persistent;

import net.syralia.util.db.IQueryCondition;
import net.syralia.util.db.OrConditionInt;

//--- Class Or--------------------------------------------------------------

/**<B>Objects involved:</B><br> QueryCondition, Or<p>
Corresponds to an Or operator*/
public class Or extends QueryCondition
{
   // Attributes
   private QueryCondition first, second;

   /*********************************************************************/
   
   //--- Public methods --------------------------------------------------------   

   /** Constructor.<P>
    *  <B>Objects involved:</B><br>
    *  first, second = Query condition objects<P>
   */
   public Or(QueryCondition first, QueryCondition second)
   {
     // Both operands are stored without checks. A null operand fails during getInternal.
     this.first = first;
     this.second = second;
   }
   
   /*********************************************************************/
   
   //--- Protected methods --------------------------------------------------------   

   /**
   * This method converts this class into IQueryCondition. It's called internally
   * during initialization.
   * @return An IQueryCondition representation of this object.
   */
   protected IQueryCondition getInternal()
   {
     // Both sides are converted recursively. The first operand is converted before the second.
     return new OrConditionInt(first.getInternal(), second.getInternal());   
   }
}
