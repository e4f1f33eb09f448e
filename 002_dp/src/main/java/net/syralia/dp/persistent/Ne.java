package net.syralia.dp.persistent;

import java.util.Date;

//--- Class Ne --------------------------------------------------------------

/**<B>Objects involved:</B><br> SimplePredicate, Date<p>
   Corresponds to a Not Equal condition. It creates a Simple predicate with the operator Not Equal. The values to compare could be a String, a
   Date, long or double.
*/    
public class Ne extends SimplePredicate
{
    //--- Public methods --------------------------------------------------------   

   /** Implicitly calls the SimplePredicate constructor. The field contains a String and creates a Simple predicate with the operator Not Equal.<P>
    *  <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Ne(String fieldName, String value)
   {
      // field != value
      super(fieldName, 1, value);
   }

   /** Implicitly calls the SimplePredicate constructor. The field contains a Date and creates a Simple predicate with the operator Not Equal.<P>
    *  <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Ne(String fieldName, Date value)
   {
      // field != value
      super(fieldName, 1, value);
   }

   /** Implicitly calls the SimplePredicate constructor. The field contains a long and creates a Simple predicate with the operator Not Equal.<P>
    *  <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Ne(String fieldName, long value)
   {
      // field != value
      super(fieldName, 1, new Long(value));
   }
   
   /** Implicitly calls the SimplePredicate constructor. The field contains a double and creates a Simple predicate with the operator Not Equal.<P>
    *  <B>Objects involved:</B><br> <P>
    *  the name of the attribute<P>
    *  the value to compare<P>
   */
   public Ne(String fieldName, double value)
   {
      // field != value
      super(fieldName, 1, new Double(value));
   }

   /*********************************************************************/

}
