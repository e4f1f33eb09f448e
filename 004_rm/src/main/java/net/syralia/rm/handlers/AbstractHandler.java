package net.syralia.rm.handlers;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.Handler;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.api.srvint.Checker;
import net.syralia.dp.srvcomp.attributes.AttributeHelper;
import net.syralia.dp.srvcomp.attributes.Validator;
import net.syralia.dp.srvcomp.attributes.ValueChecker;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract implementation of the Handler interface. <p>
 */
public abstract class AbstractHandler implements Handler {

  protected String handlerName;
  protected Validator validator;
  protected HandlerConstants hc;


  public AbstractHandler(String name) {

    this.handlerName = name;
    this.hc = new HandlerConstants();

    this.validator = new Validator();

    // Default validation rules
    validator.add(new ValueChecker(hc.ID));
  }


  /**
   * Appends the specified Checker to a set of validator checkers. At this level,
   * ValueChecker and TagChecker types should be added only.
   *
   * @param check The Checker instance to append.
   */
  public void addChecker(Checker check) {
    validator.add(check);
  }

  public abstract Result execute(ParameterSource ps) throws BadParameterException;

  /**
   * Returns the name of the handler.<p>
   */
  public String getName() {
    return this.handlerName;
  }

  /**
   * Validates the document against the registered checkers.
   *
   * @param doc Document
   */
  public void validate(Document doc) throws BadParameterException {

    /* do validation per checkers registered in the constructor.*/
    if (!validator.isValid(doc)) {
      String msg = "Bad or missing parameter: ";
      throw new BadParameterException(msg + validator.getBadCheckerInfo());
    }
    return;
  }


  /**
   * Returns the device id from the given document.<p>
   *
   * @param doc Document
   */
  public String getID(Document doc) {
    // <id>
    return getText(doc, hc.ID);
  }

  /**
   * Utility method to interpret a flag based on whether the given tag's text is "yes".
   *
   * @param e Element
   * @param tag String
   * @return boolean
   */
  protected boolean getFlag(Element e, String tag) {

    return hc.YES.equalsIgnoreCase(getText(e, tag));
  }

  /**
   * @param e Node
   * @return String
   */
  protected String getText(Node e) {
    return AttributeHelper.getElementText(e);
  }

  protected String getText(NodeList nl, String tag) {
    return AttributeHelper.findText(nl, tag);
  }

  protected String getText(Document doc, String tag) {
    return AttributeHelper.getText(doc, tag);
  }

  /**
   * @param e Element
   * @param tag String
   * @return String
   */
  protected String getText(Element e, String tag) {
    return AttributeHelper.getText(e, tag);
  }

  protected Document format(Document doc, String id) {

    return AttributeHelper.formatResults(doc, id);
  }


  protected Document parseResult(String result) throws BadParameterException {

    try {
      Parser p = new Parser();
      Document doc = p.parse(result);
      return doc;
    }
    catch (Parser.ParserException pex) {
      String msg = pex.getMessage();
      throw new BadParameterException(msg + "\nOffending text: " + result);
    }
  }

  protected void append(StringBuffer buff, String tag, String value) {

    String rv = "<" + tag + ">" + escapeText(value) + "</" + tag + ">";
    buff.append(rv);
  }

  private static String escapeText(String value) {
    if (value == null) {
      return null;
    }
    StringBuffer out = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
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


  protected void appendExceptionInfo(String id, StringBuffer buff,
                                     Exception ex) {

    String error = ex.getMessage();

    appendExceptionInfo(id, buff, error);
  }


  protected void appendExceptionInfo(String id, StringBuffer buff,
                                     String error) {

    buff.append(hc.X_HEADER);
    buff.append(hc.X_RESULT);

    append(buff, hc.ID, id);
    append(buff, hc.ERROR, error);

    buff.append(hc.X_END_RESULT);
  }

  protected DeviceIdentifier getDID(String devID) {

    // just delegate
    DeviceIdentifier did = new DeviceIdentifier(devID);
    return did;
  }

  public String getAppName() {
    return "RelationshipManager";
  }

  public String dump(Document doc) {

    return AttributeHelper.dump(doc);
  }

}
