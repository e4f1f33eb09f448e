package net.syralia.dp.persistent;

import net.syralia.util.db.IQueryCondition;
import net.syralia.util.db.NotConditionInt;

//--- Class Not --------------------------------------------------------------

/**<B>Objects involved:</B><br> QueryCondition, Not<p>
Corresponds to a Not condition*/
public class Not extends QueryCondition
{
   // Attributes
   private QueryCondition negated;

   /*********************************************************************/
   
   //--- Public methods --------------------------------------------------------   

   /** Constructor.<P>
    *  <B>Objects involved:</B><br>
    *  negated = negated query condition<P>
   */
   public Not(QueryCondition negated)
   {
     // Kept as given. A null value only fails when getInternal is called.
     this.negated = negated;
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
     // The wrapped condition is converted recursively into the internal form.
     return new NotConditionInt(negated.getInternal());   
   }
  
}
