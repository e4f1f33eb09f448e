package net.syralia.dp.attributes.handlers;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.Handler;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.api.srvint.Checker;
import net.syralia.dp.srvcomp.attributes.Validator;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


/**
 * Abstract Handler implementation
 */
public abstract class AbstractHandler implements Handler {
	/**
	 * The name returned by getName; fixed at construction and never changed here.
	 */
	protected String handlerName = null;
	/**
	 * Each subclass adds its checkers in its own constructor, so validation rules build up per
	 * handler instance.
	 */
	protected Validator validator = null;	
	protected HandlerConstants hc = null;
	protected XMLAttributeHelper helper = null;

	/**
	 * Constructor
	 */
	public AbstractHandler(String handler_name) {
		handlerName = handler_name; //set the handler name
		hc = new HandlerConstants(); //create the xml constants
		helper = new XMLAttributeHelper(); //create an xml helper
		validator = new Validator();
	}

	public void addChecker(Checker checker) {
		validator.add(checker);
	}
	
	/**
	 * Execute method
	 */
	public abstract Result execute(ParameterSource p_params) 
		throws BadParameterException;
	
	/**
	 * Retrieves a name
	 */
	public String getName() {
	    return handlerName;
	}

	/**
	 * Validates a document
	 * @param doc the xml document
	 */
	public void validate(Document doc) throws BadParameterException {
		// Any failing checker rejects the whole document; the message carries the checker info so
		// the reply names the bad field.
		if (!validator.isValid(doc)) {
			throw new BadParameterException("Bad or missing parameter: " +validator.getBadCheckerInfo());
		}
	}

	/**
	 * Retrieves an Id
	 * @param doc the xml document
	 */
	public String getID(Document doc) {
		return getText(doc, hc.ID);
	}	

	/** 
	 * Returns the text under a node
	 * @param node the node
	 * @return texual data under that node
	 */
	protected String getText(Node node) {
		return helper.getText(node);
	}

	/** 
	 * Returns the text under a list
	 * @param list the node list
	 * @param name the name of the node
	 * @return the texual data under that node
	 */
	protected String getText(NodeList list, String name) {
		return helper.getText(list, name);
	}

	/** 
	 * Returns the text under a document
	 * @param doc the xml document
	 * @param name the name by which to filter
	 * @return the texual data
	 */
	protected String getText(Document doc, String name) {
		return helper.getText(doc, name);
	}

	/** 
	 * Returns the text under an element
	 * @param elem the element
	 * @param name the name by which to search
	 * @return the text
	 */
	protected String getText(Element elem, String name) {
		return helper.getText(elem, name);
	}

	/** 
	 * Filters a document on a given node name
	 * @param doc the xml document
	 * @param name the node name
	 * @return the filtered document
	 */
	protected Document format(Document doc, String name) {
		return helper.format(doc, name);
	}

	/** 
	 * Parses a result string into a document
	 * @param xml_result the result string
	 * @return the parsed document
	 */
	protected Document parseResult(String xml_result) 
		throws BadParameterException {
		try {
			// A parse failure here means the handler built malformed XML itself, so the offending
			// text is included in the message.
			return new Parser().parse(xml_result);
		} catch (Parser.ParserException pe) {
			throw new BadParameterException(
				pe.getMessage() + "\n" + "Offending text: "+xml_result);
		}
	}

	/** 
	 * Appends an xml node to a buffer
	 * @param buffer the buffer to append to
	 * @param elem_name the element name
	 * @param elem_value the element value
	 */
	protected void append(StringBuffer buffer, String elem_name, 
		String elem_value) {
		// Only the value is escaped; the element name goes in as given, so a name holding markup
		// characters yields text that parseResult rejects.
		buffer.append("<"+elem_name+">"+
			escapeXml(elem_value)+"</"+elem_name+">");
	}

	/**
	 * Escapes markup characters in element text
	 * @param value the text, may be null
	 * @return the escaped text, or null if the text was null
	 */
	private static String escapeXml(String value) {
		// A null value is passed back as null, which StringBuffer.append writes as the text
		// "null".
		if (value == null) {
			return null;
		}
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Ampersand, less-than and greater-than are escaped; quotes need no escaping in
			// element text. For example "a<b&c" becomes "a&lt;b&amp;c".
			if (c == '&') {
				escaped.append("&amp;");
			} else if (c == '<') {
				escaped.append("&lt;");
			} else if (c == '>') {
				escaped.append("&gt;");
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/** 
	 * Appends exception information to a buffer
	 * @param id the id of the item
	 * @param buffer the buffer to append to
	 * @param ce the exception
	 */
	protected void appendExceptionInfo(String id, StringBuffer buffer, 
		Exception ce) {
		buffer.append(hc.X_HEADER);
		buffer.append(hc.X_RESULT);
		append(buffer, hc.ID, id);
		// The exception's toString goes through append, so markup in the message is escaped and
		// the reply still parses.
		append(buffer, hc.ERROR, ce.toString());
		buffer.append(hc.X_END_RESULT);
	}	

	/**
	 * Retrieves the application name
	 * @return the app name
	 */
	public String getAppName() {
		return hc.APP_NAME;
	}

	/**
	 * Dumps a document to string
	 * @param doc the document
	 * @return the string
	 */
	public String dump(Document doc) {
		return helper.dump(doc);
	}
}
