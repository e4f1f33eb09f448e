package net.syralia.dp.persistent;

import java.util.Date;

//--- Class Lt --------------------------------------------------------------

/**<B>Objects involved:</B><br> SimplePredicate, Date<p>
   Corresponds to a Less than condition. It creates a Simple predicate with the operator Less than. The values to compare could be a String, a
   Date, long or double.
*/    
public class Lt extends SimplePredicate
{
   //--- Public methods --------------------------------------------------------   

   /** Implicitly calls the SimplePredicate constructor. The field contains a String and creates a Simple predicate with the operator Less than.<P>
    *  <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Lt(String fieldName, String value)
   {
      // field < value
      super(fieldName, 4, value);
   }

   /** Implicitly calls the SimplePredicate constructor. The field contains a Date and creates a Simple predicate with the operator Less than.<P>
    *  <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Lt(String fieldName, Date value)
   {
      // field < value
      super(fieldName, 4, value);
   }

   /** Implicitly calls the SimplePredicate constructor. The field contains a long and creates a Simple predicate with the operator Less than.<P>
    *  <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   // We'll use Longs to represent integers
   public Lt(String fieldName, long value)
   {
      // field < value
      super(fieldName, 4, new Long(value));
   }

   /** Implicitly calls the SimplePredicate constructor. The field contains a double and creates a Simple predicate with the operator Less than.<P>
    *  <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Lt(String fieldName, double value)
   {
      // field < value
      super(fieldName, 4, new Double(value));
   }

   /*********************************************************************/

}
