package net.syralia.dp.persistent;

import java.util.Date;

//--- Class Gt --------------------------------------------------------------

/**<B>Objects involved:</B><br> SimplePredicate, Date<p>
   Corresponds to a Greater than condition. It creates a Simple predicate with the operator Greater than. The values to compare could be a String, a
   Date, long or double.
*/    
public class Gt extends SimplePredicate
{
   //--- Public methods --------------------------------------------------------   

   /** Implicitly calls the SimplePredicate constructor. The field contains a String and creates a Simple predicate with the operator Greater than.
    *  <P> <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Gt(String fieldName, String value)
   {
      // field > value
      super(fieldName, 2, value);
   }


   /** Implicitly calls the SimplePredicate constructor. The field contains a Date and creates a Simple predicate with the operator Greater than.
    *  <P><B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Gt(String fieldName, Date value)
   {
      // field > value
      super(fieldName, 2, value);
   }

   /** Implicitly calls the SimplePredicate constructor. The field contains a long and creates a Simple predicate with the operator Greater than.
    *  <P><B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   // We'll use Longs to represent integers
   public Gt(String fieldName, long value)
   {
      // field > value
      super(fieldName, 2, new Long(value));
   }

   /** Implicitly calls the SimplePredicate constructor. The field contains a double and creates a Simple predicate with the operator Greater than.
    *  <P> <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Gt(String fieldName, double value)
   {
      // field > value
      super(fieldName, 2, new Double(value));
   }

   /*********************************************************************/
}
