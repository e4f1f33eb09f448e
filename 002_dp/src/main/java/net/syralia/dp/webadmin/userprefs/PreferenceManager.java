package net.syralia.dp.webadmin.userprefs;

import java.util.List;

import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.CustomSingle;
import net.syralia.util.log.Log;

/**
 * Singleton class to manage persistent storage of user preferences.  The
 * Preferences themselves are a number of different supported classes which
 * all implement the Preference interface.
 *
 */
public class PreferenceManager
{
  private static final String TABLE_ENTITY_NAME = "Webadmin";
  private static final String TABLE_ENTITY_TYPE = "user_prefs";
  private static final String VALUE_FIELD_NAME = "value";
  private static final String VERSION_FIELD_NAME = "version";
  private static final String ID_FIELD_SEPARATOR = "_";

  private CustomSingle prefsTable;
  private static PreferenceManager instance;
    
  private PreferenceManager() {
    initializeTable();
  }
  /**
   * Lazy creation is not synchronized, so concurrent first calls may build more than one instance
   * and install the table more than once.
   */
  public static PreferenceManager getInstance() {
    if (instance == null) {
      instance = new PreferenceManager();
    }
    return instance;
  }

  /**
   * A failed install is only logged; later reads and writes then raise CustomAttributesException,
   * which callers turn into defaults or log entries.
   */
  private void initializeTable() {
    prefsTable = new CustomSingle(TABLE_ENTITY_TYPE, TABLE_ENTITY_NAME, 
                                  "webadmin");
    prefsTable.addAttributeName(VALUE_FIELD_NAME);
    prefsTable.addAttributeName(VERSION_FIELD_NAME);
    try {
      prefsTable.install();
    } catch (CustomAttributesException cae) {
      error("User preference table installation failed",cae);
    }
  }

  /**
   * Retrieve a String value for the desired preference.  Returns null if
   * nothing is stored or if the stored version does not match the given
   * version.
   *
   * @throws CustomAttributesException
   *          if there was an error in database access
   */ 
  private String getPreferenceString(String userName, String preferenceName,
                                     int version) throws CustomAttributesException {
    // Lowercasing makes lookups ignore case in the user name, so "Bob" and "bob" share the same
    // preferences.
    String ID = userName.toLowerCase() + ID_FIELD_SEPARATOR + preferenceName;
    String value = null;

    List attributes = prefsTable.getAttributes(ID);
    if (attributes.size() == 0) {
      return null;
    }
    // Only the first row is read; further rows with the same ID are ignored.
    AssignedAttribute attribute = (AssignedAttribute)attributes.iterator().next();
    if (!attribute.hasAttributes()) {
      return null;
    } else if (checkVersion(attribute.getAttribute(VERSION_FIELD_NAME),version)) {
      value = attribute.getAttribute(VALUE_FIELD_NAME);
    }
    return value;
  }

  private void setPreferenceString(String userName, String preferenceName,
                                   String value, String version)
    throws CustomAttributesException
  {
    // Builds the same ID as getPreferenceString so a stored row is found again.
    AssignedAttribute attribute = 
        new AssignedAttribute(userName.toLowerCase() + ID_FIELD_SEPARATOR + 
                              preferenceName);
    attribute.addAttribute(VALUE_FIELD_NAME,value);
    attribute.addAttribute(VERSION_FIELD_NAME,version);
    prefsTable.setAttributes(attribute);
  }

  private void deletePreference(String userName, String preferenceName)
    throws CustomAttributesException
  {
    String ID = userName.toLowerCase() + ID_FIELD_SEPARATOR + preferenceName;
    prefsTable.removeAttributes(ID);
  }

  /**
   * Returns a Preference object of the desired class.  The stored value is
   * used only if its version matches the preference's version; otherwise the
   * preference is reset to its default.
   */
  public Preference getPreference(String userName, String preferenceName) {
    Preference preference = null;
    try {
      preference = PreferenceFactory.getInstance().createPreference(preferenceName);
      if (preference == null) {
        error("Unknown preference " + preferenceName, null);
        return null;
      }
      // Only logged; a negative version then never matches in checkVersion, so the default is
      // used.
      if (preference.getVersion() < 0) {
        error("Invalid preference version for preference " + nameOf(preference),null);
      }
      String storedValue = getPreferenceString(userName, preferenceName,
                                               preference.getVersion());
      if (storedValue == null) {
        preference.resetToDefault();
      } else {
        ((StringValue)preference).setStringValue(storedValue);
      }
    } catch (IllegalArgumentException iae) {
      preference.resetToDefault();
    } catch (ClassCastException cce) {
      error("Preference " + nameOf(preference) + " cannot be converted from " +
            "string for retrieval",null);
      preference.resetToDefault();
    } catch (CustomAttributesException cae) {
      preference.resetToDefault();
    }
    return preference;
  }


  /**
   * Stores the desired preference.  If the preference is set to its default
   * value, it will be assumed that it should not be set, and any existing
   * attributes will be removed.
   */
  public void setPreference(String userName, Preference preference)
  {
    try {
      // Default values are never stored: the row is deleted, so a later change of a default in
      // code reaches these users.
      if (preference.isDefault()) {
        deletePreference(userName, nameOf(preference));
      } else {
        setPreferenceString(userName, nameOf(preference),
                            ((StringValue)preference).getStringValue(),
                            String.valueOf(preference.getVersion()));
      }
    } catch (ClassCastException cce) {
      error("Preference " + nameOf(preference) + 
            " cannot be converted to string for storage",null);
    } catch (CustomAttributesException cae) {
      error("Unable to save user preference",cae);
    }
  }

  /**
   * Null, "-1", a negative expected version or non-numeric text all count as a mismatch; for
   * example "1" against 1 matches and "2" against 1 does not.
   */
  private boolean checkVersion(String version, int matchingVersion)
  {
    if ((version == null) || (version.equals("-1")) || (matchingVersion < 0)) {
      return false;
    } else {
      try {
        return Integer.parseInt(version) == matchingVersion;
      } catch (NumberFormatException nfe) {
        return false;
      }
    }
  }


  /**
   * The null-exception form just logs the message; level 8 here against 4 in the factory.
   */
  private void error(String s, Exception e)
  {
    if (e != null) {
      s = s + " (" + e.getMessage() + ")";
    }
    Log.log(this,s,8,16384);
  }
  
  private String nameOf(Preference p)
  {
    return classname(p);
  }
  /**
   * Strips the package, so net.syralia.dp.webadmin.userprefs.ListLengthPreference becomes
   * ListLengthPreference, the name createPreference expects.
   */
  private String classname(Object o)
  {
    String fullName = o.getClass().getName();
    return fullName.substring(fullName.lastIndexOf('.') + 1);
  }

}
