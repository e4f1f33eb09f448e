package net.syralia.dp.webadmin.extension;

/**
 * Form bean that holds an array of text field values. It is never null by default; it starts as an
 * empty array.
 */
public class EMCForm {
  private Object[] textFields = new Object[0];

  /**
   *  Access method for Object[] textFields.
   * @return the value of textFields
   */
  public Object[] getTextFields()
  {
    return this.textFields;
  }

  /**
   *  Setter method for Object[] textFields
   */
  public void setTextFields( Object[] newTextFields )
  {
    // The array is stored as given, not copied, and null is accepted.
    this.textFields = newTextFields;
  }
}
