package net.syralia.dp.persistent;

import net.syralia.util.db.PersistentElementInt;

/**
 * This class is used to define the class elements, which should be
 * persistent
 *
 * Example:
 *  protected String esn = null;
 *  //get and set methods for esn
 *  ...
 *  
 *  arl.add(new PersistentElementDescriptor("esn",
 *      PersistentElementDescriptor.SIMPLE+
 *      PersistentElementDescriptor.IDENTIFIER,
 *      "no esn defined"));
 *      Instead of "no esn defined", null could be used too.
 *
 *  protected String name = null;
 *  //get and set methods for name
 *  ...
 *  
 *  arl.add(new PersistentElementDescriptor("name", PersistentElementDescriptor.SIMPLE));
 *
 *  protected ChatGroupMembers chatGroup = null;
 *  //get and set methods for chatGroup
 *  ...
 *  
 *  arl.add(new PersistentElementDescriptor("chatGroup", PersistentElementDescriptor.INDEXED));
 *
 *
 */
public class PersistentElementDescriptor {
  /**
   * IDENTIFIER (3) equals SIMPLE + INDEXED (1 + 2), so these values add up and are not separate
   * bit flags.
   */
  public static final int SIMPLE = 1;
  public static final int INDEXED = 2;
  public static final int IDENTIFIER = 3;

  /**
   * Every getter and setter forwards to this internal object, which holds the real state.
   */
  private PersistentElementInt pei;

  public PersistentElementDescriptor(String name, int properties, Object defValue) {
    pei = new PersistentElementInt(name, properties, defValue);
  }

  public PersistentElementDescriptor(String name, int properties) {
    pei = new PersistentElementInt(name, properties, null);
  }

  public Object getDefValue() {
    return pei.getDefValue();
  }

  public void setDefValue(Object defValue) {
    pei.setDefValue(defValue);
  }

  public int getProperties() {
    return pei.getProperties();
  }

  public void setProperties(int properties) {
    pei.setProperties(properties);
  }

  public String getName() {
    return pei.getName();
  }

  public void setName(String name) {
    pei.setName(name);
  }

  public boolean isIdentifier() {
    return pei.isIdentifier();
  }

  /**
   * Wraps an existing internal element directly, so both views share one state.
   */
  protected PersistentElementDescriptor(PersistentElementInt pei) {
    this.pei = pei;
  }

  protected PersistentElementInt getInternal() {
    return pei;
  }
}
