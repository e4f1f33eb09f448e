package net.syralia.rm.attributes;

/** This "attribute" class is used to provide the various details for a single
 *  attribute tag that may be referenced in multiple AttributeXYZ classes.
 *  By centralizing the definitions of codes and details in this class, you
 *  are able to simplify the XYZ class definitions and easily see all of the
 *  details in this central location.
 */
public class AttributeDetails {

    /**
     * This is the only tag code. The three lookups map it to name "d_on", entity type "rm_device"
     * and entity "RelMgr". A new code needs a case in all three methods.
     */
    public static final int  ATTR_OFFERING = 1;

/** Returns the name portion of the valid tag codes.
 */
public static String getName(int attrTag) {
  String nameStr = null;
  // Unknown codes throw IllegalArgumentException instead of returning null. The other two lookups
  // behave the same way.
  switch(attrTag) {
    case ATTR_OFFERING: {
        // "d_on" is the same key DeviceInfoManager reads the offering from, so keep the two in
        // step.
        nameStr = "d_on";
        break;
    }

    default:
      throw new IllegalArgumentException(
          "AttributeDetails: Unrecognized code " + attrTag);
  }
  return nameStr;
}

/** Returns the entity portion of the valid tag codes.
 */
public static String getEntityType( int attrTag) {
  String typeStr = null;
  switch(attrTag) {
    case ATTR_OFFERING: {
        typeStr = "rm_device";
        break;
    }
    
    default:
      throw new IllegalArgumentException(
          "AttributeDetails: Unrecognized code " + attrTag);
  }
  return typeStr;
}

/** Returns the entity ID portion of the valid tag codes.
 */
public static String getEntityName( int attrTag) {
  String entityId = null;
  switch(attrTag) {
    case ATTR_OFFERING: {
        entityId = "RelMgr";
        break;
    }

    default:
      throw new IllegalArgumentException(
          "AttributeDetails: Unrecognized code " + attrTag);
  }
  return entityId;
}

}
