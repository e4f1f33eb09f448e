package net.syralia.dp.persistent;

import net.syralia.util.db.AndConditionInt;
import net.syralia.util.db.IQueryCondition;

//--- Class And --------------------------------------------------------------

/** Corresponds to an And condition.
*/    
public class And extends QueryCondition
{
   // Attributes
   private QueryCondition first, second;

   /*********************************************************************/
   
   //--- Public methods --------------------------------------------------------   

   /** Constructor.<P><B>Usage:</B><br>
    *  first, second = Query condition objects
   */
   public And(QueryCondition first, QueryCondition second)
   {
     // Both operands are kept as given. A null operand only fails later, when getInternal is
     // called.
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
     // Converts both operands recursively, so nested conditions become one internal tree. The
     // first operand is converted before the second.
     return new AndConditionInt(first.getInternal(), second.getInternal());   
   }
}
