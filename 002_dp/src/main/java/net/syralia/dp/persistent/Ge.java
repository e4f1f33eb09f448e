package net.syralia.dp.persistent;

import java.util.Date;

//--- Class Ge --------------------------------------------------------------

/**<B>Objects involved:</B><br> SimplePredicate, Date<p>
   Corresponds to a Greater or Equal condition. It creates a Simple predicate with the operator Greater or Equal. The values to compare could be a String, a
   Date, long or double.
*/    
public class Ge extends SimplePredicate
{
   //--- Public methods --------------------------------------------------------   

   /** Implicitly calls the SimplePredicate constructor. The field contains a String and creates a Simple predicate with the operator Greater or Equal.
    *  <P> <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Ge(String fieldName, String value)
   {
      // field >= value
      super(fieldName, 3, value);
   }

   /** Implicitly calls the SimplePredicate constructor. The field contains a Date and creates a Simple predicate with the operator Greater or Equal.
    *  <P> <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Ge(String fieldName, Date value)
   {
      // field >= value
      super(fieldName, 3, value);
   }

   /** Implicitly calls the SimplePredicate constructor. The field contains a long and creates a Simple predicate with the operator Greater or Equal.
    *  <P> <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   // We'll use Longs to represent integers
   public Ge(String fieldName, long value)
   {
      // field >= value
      super(fieldName, 3, new Long(value));
   }
   
   /** Implicitly calls the SimplePredicate constructor. The field contains a double and creates a Simple predicate with the operator Greater or Equal.
    *  <P><B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Ge(String fieldName, double value)
   {
      // field >= value
      super(fieldName, 3, new Double(value));
   }

   /*********************************************************************/
}
