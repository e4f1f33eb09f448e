/*
 * Reads the multi attributes of an item and returns them as an XML result. execute takes the id
 * element text, validates the document, and gets the assigned attributes from getAttributes.
 * getAttributes builds a CustomMulti from the document's names and entity, applies any properties
 * and globals found, and asks it for the id's attributes. Each one is written out, then empty
 * error and status, and exceptions become an error result.
 */
package net.syralia.dp.attributes.handlers;

import java.util.Iterator;
import java.util.List;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.Attribute;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.CustomMulti;
import net.syralia.dp.srvcomp.attributes.ValueChecker;

import org.w3c.dom.Document;

/**
 * Gets multi attributes
 */
public class GetMultiAttributes extends AbstractHandler {
	public static final String NAME = "get_multi_attributes";

	/**
	 * Constructor
	 */
	public GetMultiAttributes() {
		super(NAME);
		validator.add(new ValueChecker(hc.ENTITY));
	}	

	/**
	 * Execute method
	 */
	public Result execute(ParameterSource p_params) 
		throws BadParameterException {
		Document doc = p_params.getDocument();
		String id = getID(doc);
		StringBuffer buffer = new StringBuffer();
		try {
			validate(doc);
			// Fetched before the header is appended, so a failure leaves the buffer empty for
			// appendExceptionInfo.
			Iterator assigned = getAttributes(id, doc).iterator();
			buffer.append(hc.X_HEADER);
			buffer.append(hc.X_RESULT);
			// The result is flat: each item's id element is followed by sibling elements named
			// after its attributes, so item a with color red and item b with size 2 give id,
			// color, id, size in that order.
			while (assigned.hasNext()) {
				AssignedAttribute assigned_attr = (AssignedAttribute)assigned.next();
				append(buffer, hc.ID, assigned_attr.getID());
				Iterator attributes = assigned_attr.getAttributes().iterator();
				while (attributes.hasNext()) {
					Attribute attribute = (Attribute)attributes.next();
					append(buffer, attribute.getName(), attribute.getValue());
				}
			}
			append(buffer, hc.ERROR, "");
			append(buffer, hc.STATUS, "");
			buffer.append(hc.X_END_RESULT);
		} catch (CustomAttributesException ce) {
			appendExceptionInfo(id, buffer, ce);
		} catch (BadParameterException be) {
			appendExceptionInfo(id, buffer, be);
		}
		return new RequestResult(parseResult(buffer.toString()));
	}

	/** 
	 * Get the list of custom multis
	 * @param entity the entity
	 * @param doc the document
	 */
	public List getAttributes(String entity, Document doc) 
		throws CustomAttributesException {
		CustomMulti multi = new CustomMulti(helper.getNames(doc), 
			helper.getEntity(doc));

		AssignedAttribute properties = helper.getProps(entity, doc);
		if (properties != null) {
			multi.addAttributeProperties(properties);
		}

		AssignedAttribute globals = helper.getGlobals(entity, doc);
		if (globals != null) {
			multi.setGlobalProperties(globals);
		}

		return multi.getAttributes(entity);
	}
}
