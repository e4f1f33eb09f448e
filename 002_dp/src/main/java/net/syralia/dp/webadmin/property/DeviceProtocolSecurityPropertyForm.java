package net.syralia.dp.webadmin.property;

import javax.servlet.http.HttpServletRequest;

import net.syralia.util.PropertiesManager;

import org.apache.struts.action.ActionMapping;

/**
  Device protocol security property form that holds device protocol security information.

*/
public final class DeviceProtocolSecurityPropertyForm extends AbstractPropertyForm {


    /**
       Ignore ID verification for the device

    */
    public static final byte SECURITY_IDV_SIMPLE = 0;

    /**
       Use crypto verification to check device ID
    */
    public static final byte SECURITY_IDV_CRYPTO = 1;

    /**
       The max. legal number of security IDV modes defined above
    */
    public static final int SECURITY_FORM_MAXLEGAL = 1;

    /**
       No encryption for data messages sent out from the Device Protocol Server
    */
    public static final byte SECURITY_ENCR_NONE = 0;

    /**
       Use AES (Advanced Encryption Standard) and MD5 to encrypt data
    */
    public static final byte SECURITY_ENCR_AESMD5 = 1;

    /**
       Use MD5 to encrypt data
    */
    public static final byte SECURITY_ENCR_MD5 = 2;

    /**
       The max. legal number of encryption security modes defined above
    */
    public static final int SECURITY_ENCR_MAXLEGAL = 2;

    /**
       The maximum allowable encrytion key size, read from the license properties (0 if not set).
     */

    public static final int MAX_KEY_SIZE = 
	PropertiesManager.getInstance().getNumericProperty("license.maxkeysize", 0);

    /**
       Encryption type for login messages exchanged between the device and the Device Protocol Server.
    */
    private byte idVerificationType;

    /**
       Encryption type for messages for discovery and facility coding exchanged between the device and the Device Protocol Server.
    */
    private byte discoveryAndFacilityCodingScheme;

    /**
       Encryption type for set up calls and other messages exchanged between the device and the Device Protocol Server
       after facility code validation.
    */
    private byte messagePassingCodingScheme;

    /**
       Reset the form fields
    */
    public void reset(
	ActionMapping actionMapping,
	HttpServletRequest httpServletRequest)
    {
	// The superclass reset runs first so that its own fields are cleared before this form's fields
	// are set to their defaults.
	super.reset(actionMapping, httpServletRequest);

	// Clearing back to 0 makes a field that the request does not set read as SECURITY_IDV_SIMPLE
	// or SECURITY_ENCR_NONE, not a value left over from an earlier request.
	idVerificationType = 0;
    	discoveryAndFacilityCodingScheme = 0;
    	messagePassingCodingScheme = 0;
    }

    /**
       Set the ID verification type for the device

       @param idVerificationType A byte containing the ID verification type

       @see #getIdVerificationType

     */
    public void setIdVerificationType(final byte idVerificationType)
    {
	this.idVerificationType = idVerificationType;
    }

    /**
       Get the ID verification type for the device

       @return A byte containing the ID verification type

       @see #setIdVerificationType

     */
    public byte getIdVerificationType()
    {
	// The value is returned as stored; nothing here checks it against SECURITY_FORM_MAXLEGAL.
	return idVerificationType;
    }

    /**
       Set the encryption type for the discovery and facility code exchange.

       @param discoveryAndFacilityCodingScheme A byte containing the encryption type

       @see #SECURITY_ENCR_NONE
       @see #SECURITY_ENCR_AESMD5
       @see #SECURITY_ENCR_MD5
       @see #getDiscoveryAndFacilityCodingScheme

     */
    public void setDiscoveryAndFacilityCodingScheme(final byte discoveryAndFacilityCodingScheme)
    {
	// No range check is made here; a value above SECURITY_ENCR_MAXLEGAL is stored as given.
	this.discoveryAndFacilityCodingScheme = discoveryAndFacilityCodingScheme;
    }

    /**
       Get the encryption type for the discovery and facility code exchange.

       @return A byte containing the encryption type

       @see #SECURITY_ENCR_NONE
       @see #SECURITY_ENCR_AESMD5
       @see #SECURITY_ENCR_MD5
       @see #setDiscoveryAndFacilityCodingScheme

     */
    public byte getDiscoveryAndFacilityCodingScheme()
    {
	return discoveryAndFacilityCodingScheme;
    }

    /**
       Set the encryption type for message exchange after facility code validation.

       @param messagePassingCodingScheme A byte containing the encryption type

       @see #SECURITY_ENCR_NONE
       @see #SECURITY_ENCR_AESMD5
       @see #SECURITY_ENCR_MD5
       @see #getMessagePassingCodingScheme

     */
    public void setMessagePassingCodingScheme(final byte messagePassingCodingScheme)
    {
	this.messagePassingCodingScheme = messagePassingCodingScheme;
    }

    /**
       Get the encryption type for message exchange after facility code validation.

       @return A byte containing the encryption type

       @see #SECURITY_ENCR_NONE
       @see #SECURITY_ENCR_AESMD5
       @see #SECURITY_ENCR_MD5
       @see #setMessagePassingCodingScheme

     */
    public byte getMessagePassingCodingScheme()
    {
	return messagePassingCodingScheme;
    }

    /**
       Get the maximum allowable encrytion key size.
       The license property determines the size; 16 is used when it is not set.
     */
    public String getMaxAllowableKeySize() {
	// A missing or non-positive license value falls back to 16, e.g. 0 gives "16" and 32 gives
	// "32"; the empty string turns the int into the String the page expects.
	return "" + (MAX_KEY_SIZE > 0 ? MAX_KEY_SIZE : 16);
    }
}
