package net.syralia.dp.persistent;

import java.util.ArrayList;

import net.syralia.util.db.PersistentClassInt;
import net.syralia.util.db.PersistentElementInt;

/**
 * This class is used to define the class elements, which should be
 * persistent
 *
 * Example:
 *  arl.add(new PersistentElementDescriptor("ESN", PersistentElementDescriptor.SIMPLE + PersistentElementDescriptor.IDENTIFIER));
 *  arl.add(new PersistentElementDescriptor("NAME", PersistentElementDescriptor.SIMPLE));
 *  arl.add(new PersistentElementDescriptor("TEL", PersistentElementDescriptor.SIMPLE));
 *  arl.add(new PersistentElementDescriptor("ADR1", PersistentElementDescriptor.SIMPLE));
 *  arl.add(new PersistentElementDescriptor("ADR2", PersistentElementDescriptor.SIMPLE));
 *
 *  arl.add(new PersistentElementDescriptor("CHATGROUP", PersistentElementDescriptor.INDEXED));
 *
 *  new PersistentClassDescriptor(Registration.class, arl, 1);
 */
public class PersistentClassDescriptor 
{
  // persistant class
  private Class persistent = null;
  // parent class
  private Class parent = null;
  // array with PersistentElementDescriptor's
  private ArrayList elements = null;
  // version of the persistant class
  int version = 0;

  /**
   * constructor
   * @param persistent Class
   * @param version int version number, must be an integer > 0
   */
  public PersistentClassDescriptor(Class persistent, int version)
  {
    this(persistent, null, (ArrayList)null, version);
  }

  /**
   * constructor
   * @param persistent Class
   * @param parent Class
   * @param version int version number, must be an integer > 0
   */
  public PersistentClassDescriptor(Class persistent, Class parent, int version)
  {
    this(persistent, parent, (ArrayList)null, version);
  }

  /**
  * constructor
  * @param persistent Class
  * @param elements ArrayList with the element definition for the persistant class
  * @param version int version number, must be an integer > 0
  */
  public PersistentClassDescriptor(Class persistent, ArrayList elements, int version)
  {
    this(persistent, null, elements, version);
  }

  /**
  * constructor
  * @param persistent Class
  * @param parent Class
  * @param elements ArrayList with the element definition for the persistant class
  * @param version int version number, must be an integer > 0
  */
  public PersistentClassDescriptor(Class persistent, Class parent, ArrayList elements, int version) {
    if (persistent == null || version <= 0)
      throw new IllegalArgumentException("Arguments persistent cannot be null, version must be > 0");
    this.persistent = persistent;
    this.parent = parent;
    if (elements != null){
      // Only the first item is type-checked; later items are cast when the list is read and fail
      // there with a ClassCastException.
      if (elements.size() > 0 && !(elements.get(0) instanceof PersistentElementDescriptor))
        throw new IllegalArgumentException("Items in elements  must be of type PersistentElementDescriptor");
      // The given list is kept, not copied, so later changes by the caller show up in this
      // descriptor.
      this.elements = elements;
    }
    else this.elements = new ArrayList();
    this.version = version;
  }

  /**
  * @return ArrayList
  */
  public ArrayList getElements() {
    return elements;
  }
  /**
  * @param elements ArrayList
  */
  public void setElements(ArrayList elements) {
    // No checks here, unlike the constructor: null or foreign items are accepted and break the
    // element methods later.
    this.elements = elements;
  }
  /**
  * @return Class
  */
  public Class getParent() {
    return parent;
  }
  /**
  * @param parent Class
  */
  public void setParent(Class parent) {
    this.parent = parent;
  }
  /**
  * @return Class
  */
  public Class getPersistent() {
    return persistent;
  }
  /**
  * @param persistent Class
  */
  public void setPersistent(Class persistent) {
    this.persistent = persistent;
  }
  /**
  * @return int
  */
  public int getVersion() {
    return version;
  }
  /**
  * @param version int
  */
  public void setVersion(int version) {
    // The constructor's rule that version must be greater than 0 is not enforced here.
    this.version = version;
  }

  /**
   * adds a ClassElement to the elements list
   * @param name String name of the element
   * @param properties int, must be one ore more of:
   * PersistentElementDescriptor.SIMPLE, PersistentElementDescriptor.INDEXED, PersistentElementDescriptor.IDENTIFIER
   */
  public void addElement(String name, int properties) {
    // Uses null as the default value, the same as the two-argument PersistentElementDescriptor
    // constructor.
    elements.add(new PersistentElementDescriptor(name, properties, null));
  }

  /**
   * adds a ClassElement to the elements list
   * @param ed PersistentElementDescriptor
   */
  public void addElement(PersistentElementDescriptor ed) {
    elements.add(ed);
  }

  /**
   * remove an element
   * @param name String
   */
  public void dropElement(String name) {
    // Names are compared case-sensitively, and only the first match is removed even when names
    // repeat.
    for (int i=0; i<elements.size(); i++){
      if (name.equals(((PersistentElementDescriptor)elements.get(i)).getName())){
        elements.remove(i);
        return;
      }
    }
    // An unknown name is reported with an exception, whereas getElement returns null for it.
    throw new IllegalArgumentException("Element " + name + " not found in persistent class definition.");
  }

  /**
   * get an element
   * @param name String
   */
  public PersistentElementDescriptor getElement(String name)
  {
    // Returns the first element with this name; a null name throws NullPointerException.
    for (int i=0; i<elements.size(); i++){
      PersistentElementDescriptor el = (PersistentElementDescriptor)elements.get(i);
      if (name.equals(el.getName())){
        return el;
      }
    }
    return null;
  }

  /**
   * Rebuilds a descriptor from its internal form, wrapping each element without copying it.
   */
  protected PersistentClassDescriptor(PersistentClassInt pci) {
    try{
      persistent = pci.getPersistent();
      parent = pci.getParent();
      elements = new ArrayList();
      ArrayList al = pci.getElements();
      if (al != null){
        for (int i=0; i<al.size(); i++){
          PersistentElementInt pei = (PersistentElementInt)al.get(i);
          elements.add(new PersistentElementDescriptor(pei));
        }
      }
      version = pci.getVersion();
    }
    catch (Exception ex){
      // Any failure, including a wrong element type in the list, becomes an unchecked exception
      // that keeps only the message text.
      throw new RuntimeException("Unable to create PersistentClassDescriptor: " + ex.toString());
    }
  }

  protected PersistentClassInt getInternal() {
    ArrayList arl = new ArrayList();
    for (int i=0; i<elements.size(); i++){
      arl.add(((PersistentElementDescriptor)elements.get(i)).getInternal());
    }
    // The last argument is always 1 for descriptors built here.
    return new PersistentClassInt(persistent, parent, arl, version, 1);
  }
}
