package net.syralia.dp.db;

import java.text.SimpleDateFormat;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.Handler;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.srvcomp.attributes.AttributeHelper;
import net.syralia.dp.srvcomp.attributes.Validator;
import net.syralia.dp.srvcomp.attributes.ValueChecker;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;

/**
 * Base for handlers that take an XML request from a remote server, validate it and reply with an
 * XML result.
 */
public abstract class HandleDataFromRemote implements Handler {

  protected static final String ID = "id";
  protected static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
  protected static final String XML_REQUEST = "<request>";
  protected static final String XML_END_REQUEST = "</request>";
  
  protected static final String RESULT = "result";
  protected static final String XML_RESULT = "<result>";
  protected static final String XML_END_RESULT = "</result>";
  protected static final String ERROR = "error";
  protected static final String STATUS = "status";
  
  private String handlerName = null;
  private String appName = null;

  protected Validator validator = null;
  /**
   * Subclasses declare their own finalStatus field, which hides this one.
   */
  protected String finalStatus = ERROR;
  /**
   * The pattern has three 'y' letters, which SimpleDateFormat parses the same as a full year. The
   * instance is not thread-safe and is shared by all handlers.
   */
  protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss");
  
  /**
   * Constructor.
   *
   * @param appName Application name of the handler.
   * @param handlerName Handler tag name.
   */
  public HandleDataFromRemote(String appName, String handlerName) {
    this.appName = appName;
    this.handlerName = handlerName;
    this.validator = new Validator();
    // Every request must carry an id element, or validate() rejects it.
    validator.add(new ValueChecker(ID));
  }

  /**
   * Handle the Request sent to this application.
   *
   * @param source Source of the request document.
   * @return Result object, null if no result required.
   * @exception BadParameterException thrown if the xml was invalid.
   */
  public abstract Result execute(ParameterSource source) throws BadParameterException;
  
  /**
   * Validate the document that was sent to this application
   *
   * @param document Document containing the data.
   * @exception BadParameterException thrown if bad document.
   */
  public void validate(Document document) throws BadParameterException {
    if (!validator.isValid(document)) {
      throw new BadParameterException("Bad or missing parameter: " + validator.getBadCheckerInfo());
    }
  }
  
  /**
   * Parse a string into an XML document.
   *
   * @param xml The XML to be parsed.
   * @return Document, The parsed XML document.
   * @exception BadParameterException if parsing failed.
   */
  public Document parseResult(String xml) throws BadParameterException {
    Document result = null;

    try {
      Parser parser = new Parser();
      result = parser.parse(xml);
    } catch (Parser.ParserException se) {
      // The offending XML is put into the exception message, so it can reach the caller's error
      // reply.
      throw new BadParameterException(se.getMessage() + "\nOffending text: " + xml);
    }

    return result;
  }

  /**
   * Get the device (caller) id of the incoming message.
   *
   * @param document Document containing the data.
   * @return String containing the id.
   */
  public String getID(Document document) {
    return getText(document, ID);
  }

  /**
   * Get the name of the handler.
   *
   * @return The name of the handler.
   */
  public String getName() {
    return handlerName;
  }

  /**
   * Get the application name of the handler.
   *
   * @return String The application name.
   */
  public String getAppName() {
    return appName;
  }
  
  /**
   * Get the text for a given attribute (full path).
   *
   * @param document Document containing the data.
   * @param attrName Pathname to the attribute, such as "background.gmt"
   * @param def Value returned if the attribute is not found.
   * @return String containing the text, or <code>def</code> if not found.
   */
  public String getText(Document document, String attrName, String def) {
    String value = AttributeHelper.getText(document, attrName);
    // An attribute that is present but empty returns "" and not def; only an absent one (null)
    // falls back to def.
    return value != null ? value : def;
  }

  /**
   * Get the text for a given attribute, returning blank if missing
   *
   * @param document Document containing the data.
   * @param attrName Pathname to the attribute, such as "background.gmt"
   * @return String containing the text, or an empty string if not found.
   */
  public String getText(Document document, String attrName) {
    return getText(document, attrName, "");
  }
  
  /**
   * Append a XML tag + data to a string buffer.
   *
   * @param sb StringBuffer to contain XML.
   * @param tag The Tag name
   * @param data The data
   */
  public void append(StringBuffer sb, String tag, String data) {
    // Tag names are not escaped, so callers must pass plain element names. A null data value is
    // appended as the text "null".
    sb.append("<" + tag + ">" + escapeXml(data) + "</" + tag + ">");
  }

  /**
   * Escapes the five predefined XML entities so any device-supplied text stays well-formed inside
   * an element.
   */
  private static String escapeXml(String data) {
    if (data == null)
      return null;
    StringBuffer out = new StringBuffer(data.length());
    for (int i = 0; i < data.length(); i++) {
      char c = data.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&apos;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Writes a complete result document that holds the exception message, so the buffer should be
   * empty beforehand or the output is not well-formed.
   */
  public void appendExceptionInfo(String id, StringBuffer sb, Exception ex) {
    sb.append(XML_HEADER);
    sb.append(XML_RESULT);
    append(sb, ID, id);
    append(sb, ERROR, ex.getMessage());
    sb.append(XML_END_RESULT);
  }
  
  /**
   * Missing or malformed numbers become 0, so 0 cannot be told apart from bad input. The same rule
   * applies to the float and long variants.
   */
  public int getIntValue(String valueStr) {
    int value = 0;
		try {
      value = Integer.parseInt(valueStr);
		} catch (NumberFormatException nfe) {
		}
    return value;
  }
  
  public float getFloatValue(String valueStr) {
    float value = 0;
		try {
      value = Float.parseFloat(valueStr);
		} catch (NumberFormatException nfe) {
		}
    return value;
  }

  public long getLongValue(String valueStr) {
    long value = 0;
		try {
      value = Long.parseLong(valueStr);
		} catch (NumberFormatException nfe) {
		}
    return value;
  }

}
