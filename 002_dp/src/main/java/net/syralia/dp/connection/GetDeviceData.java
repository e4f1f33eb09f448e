package net.syralia.dp.connection;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.Handler;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.dp.srvcomp.attributes.AttributeHelper;
import net.syralia.dp.srvcomp.attributes.Validator;
import net.syralia.dp.srvcomp.attributes.ValueChecker;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.security.EncrKey;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;

/**
 * Answers a get_device_data request with one <result> document holding the device's id, status,
 * defined flag, key, LKA and type. On any failure the same document carries only the id and an
 * error message.
 */
public class GetDeviceData implements Handler {
  // XML document element strings
  public static final String ID = "id";
  public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
  public static final String XML_REQUEST = "<request>";
  public static final String XML_END_REQUEST = "</request>";
  public static final String RESULT = "result";
  public static final String XML_RESULT = "<result>";
  public static final String XML_END_RESULT = "</result>";
  public static final String ERROR = "error";
  public static final String STATUS = "status";
  public static final String DEFINED = "defined";
  public static final String LKA = "lka";
  public static final String KEY = "key";
  public static final String TYPE = "devicetype";
  
  
  // Handler strings
  public static final String HANDLER_NAME = "get_device_data";
  public static final String HANDLER_APP = "_get_device_data";
  
  // Device status
  public static final String DEVICE_RESTRICTED = "restricted";
  public static final String DEVICE_UNRESTRICTED = "unrestricted";
  public static final String DEVICE_DEFINED = "defined";
  public static final String DEVICE_UNDEFINED = "undefined";
  
  // Input document Validator
  private Validator validator;
  
  // Response strings
  private EncrKey deviceKey;
  private String defined;
  private String status;
  private String lka;
  
  /**
   * Constructor - sets up a validator for the input XML.
   *
   */
  public GetDeviceData() {
    // The only check is that an id element is present; execute rejects the request before any
    // device lookup if it is missing.
    validator = new Validator();
    validator.add( new ValueChecker( ID ) );
  }
  
  /* (non-Javadoc)
   * @see net.syralia.appproto.Handler#execute(net.syralia.appproto.ParameterSource)
   */
  public Result execute(ParameterSource paramSrc) throws BadParameterException {
    Document doc = paramSrc.getDocument();
    // Validation runs before the try block, so a bad request reaches the caller as
    // BadParameterException rather than as an error element.
    validate( doc );
    String deviceID = getID( doc );
    StringBuffer result = new StringBuffer();
    try {
      // Get an instance of the DeviceManagerImpl so we can get the parameters
      // requested for a specific device ID
      DeviceManagerImpl dm = DeviceManagerImpl.getInstance();
      DeviceIdentifier deviceIDObj = dm.getDeviceIdentifier( deviceID );
      lka = dm.getLKA( deviceIDObj );
      defined = dm.isDefined( deviceIDObj ) ? DEVICE_DEFINED : DEVICE_UNDEFINED;
      status = dm.isRestricted( deviceIDObj ) ? DEVICE_RESTRICTED : DEVICE_UNRESTRICTED;
      
      result.append( XML_HEADER );
      result.append( XML_RESULT );
      
      // Append the info about the device into the result buffer
      append( result, ID, deviceID );
      // An empty error element marks success; the failure path fills this same element with the
      // exception message.
      append( result, ERROR, "" );
      deviceKey = DeviceAccessFactory.getInstance().createKEK( deviceID );
      // Hex encoding gives two characters per key byte, so a 16-byte key becomes 32 characters.
      String key = ByteUtil.toHexString( deviceKey.getEncoded() );
      append( result, STATUS, status );
      append( result, DEFINED, defined );
      append( result, KEY, key );
      append( result, LKA, lka );
      append( result, TYPE, dm.getType( deviceIDObj ) );
      result.append( XML_END_RESULT );
    } catch ( Exception e ) {
      // Report the failure in place of the device data
      result.setLength( 0 );
      // The buffer was emptied first, so the error document replaces any partly built result
      // instead of following it.
      appendExceptionInfo( deviceID, result, e );
    }
    // Both paths end here, so a result string that does not parse is reported as
    // BadParameterException with the offending text.
    return new RequestResult( parseResult( result.toString() ) );
  }
  
  /* (non-Javadoc)
   * @see net.syralia.appproto.Handler#validate(org.w3c.dom.Document)
   */
  public void validate(Document doc) throws BadParameterException {
    if ( !validator.isValid( doc ) ) {
      throw( new BadParameterException( 
          "Bad or missing parameter: " + validator.getBadCheckerInfo() ) );
    }
  }
  
  /**
   * Parse the result document
   * 
   * @param result The result string.
   * @return The argument string as a document.
   */
  private Document parseResult(String result) throws BadParameterException {
    Document resultDoc = null;
    try {
      Parser parser = new Parser();
      resultDoc = parser.parse( result );
    } catch ( Parser.ParserException e ) {
      throw new BadParameterException( e.getMessage() + "\nOffending text: " + result );
    }
    return resultDoc;
  }
  
  /**
   * Get the device id.
   * 
   * @param doc The input document.
   * @return The device id.
   */
  public String getID( Document doc ) {
    return getText( doc, ID );
  }
  
  /**
   * Get the handler name.
   * 
   * @return The handler name.
   */
  public String getName() {
    return HANDLER_NAME;
  }
  
  /**
   * Get the application name.
   */
  public String getAppName() {
    return HANDLER_APP;
  }
  
  /**
   * Get the text of the specified element.
   * 
   * @param root The input document to be searched.
   * @param name The name of the element.
   * @return The text of the element.
   */
  protected String getText( Document root, String name ) {
    return AttributeHelper.getText( root, name );
  }
  
  /**
   * Append an element and its value to the buffer.
   * 
   * @param sb The string buffer.
   * @param name The tag name.
   * @param value The element value.
   */
  private void append( StringBuffer sb, String name, String value ) {
    // Only the value is escaped; tag names go in as given, so callers pass the fixed element
    // constants.
    sb.append( "<"+name+">"+escape( value )+"</"+name+">" );
  }
  
  /**
   * Escapes XML markup characters in an element value.
   * 
   * @param value The element value, may be null.
   * @return The escaped text.
   */
  private static String escape( String value ) {
    // A null value becomes the text "null" rather than an empty element.
    String text = String.valueOf( value );
    // Ampersands must be replaced first; otherwise the &lt; and &gt; produced here would turn into
    // &amp;lt; and &amp;gt;. Quotes are not replaced because values are only ever placed in
    // element text.
    return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
  }
  
  /**
   * Appends Exception info to the result buffer 
   * 
   * @param deviceID What device ID the exception relates to
   * @param res Result to append info to
   * @param e The exception
   */
  private void appendExceptionInfo( String deviceID, StringBuffer res, Exception e ) {
    res.append( XML_HEADER );
    res.append( XML_RESULT );
    append( res, ID, deviceID );
    // The exception message may be null, which escape writes as "null".
    append( res, ERROR, e.getMessage() );
    res.append( XML_END_RESULT );
  }
}
