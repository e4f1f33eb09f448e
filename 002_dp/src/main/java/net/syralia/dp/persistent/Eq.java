package net.syralia.dp.persistent;

import java.util.Date;

//--- Class Eq --------------------------------------------------------------

/**<B>Objects involved:</B><br> SimplePredicate, Date<p>
   Corresponds to an Equal condition. It creates a Simple predicate with the operator Equal. The values to compare could be a String, a
   Date, long or double.
*/    
public class Eq extends SimplePredicate
{
   //--- Public methods --------------------------------------------------------   

   /** Implicitly calls the SimplePredicate constructor. The field contains a String and creates a Simple predicate with the operator Equal.<P>
    *  <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Eq(String fieldName, String value)
   {
      // field == value
      super(fieldName, 0, value);
   }

   /** Implicitly calls the SimplePredicate constructor. The field contains a Date and creates a Simple predicate with the operator Equal.<P>
    *  <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Eq(String fieldName, Date value)
   {
      // field == value
      super(fieldName, 0, value);
   }
   
   /** Implicitly calls the SimplePredicate constructor. The field contains a long and creates a Simple predicate with the operator Equal.<P>
    *  <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   // We'll use Longs to represent integers
   public Eq(String fieldName, long value)
   {
      // field == value
      super(fieldName, 0, new Long(value));
   }

   /** Implicitly calls the SimplePredicate constructor. The field contains a double and creates a Simple predicate with the operator Equal.<P>
    *  <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Eq(String fieldName, double value)
   {
      // field == value
      super(fieldName, 0, new Double(value));
   }

   /*********************************************************************/

}
