/*
 * Stores multi attributes for an item on request. execute validates that the id and entity checks
 * pass, calls setAttributes, and returns a result with the id and empty error and status, or an
 * error result carrying the id. setAttributes builds a CustomMulti from the document, applies any
 * properties and globals, then passes it each assigned attribute the helper extracts.
 */
package net.syralia.dp.attributes.handlers;

import java.util.Iterator;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.CustomMulti;
import net.syralia.dp.srvcomp.attributes.ValueChecker;

import org.w3c.dom.Document;

/**
 * Set multi attributes
 */
public class SetMultiAttributes extends AbstractHandler {
	public static final String NAME = "set_multi_attributes";

	/**
	 * Constructor
	 */
	public SetMultiAttributes() {
		super(NAME);
		// Both id and entity are checked here, while the other handlers check only entity.
		validator.add(new ValueChecker(hc.ID));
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
			setAttributes(id, doc);
			buffer.append(hc.X_HEADER);
			buffer.append(hc.X_RESULT);
			append(buffer, hc.ID, id);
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
	 * Adds custom attributes
	 * @param id the id of the item
	 * @param doc a doc containing the custom attributes
	 */
	public void setAttributes(String id, Document doc) 
		throws CustomAttributesException {
		CustomMulti multi = new CustomMulti(helper.getNames(doc), 
			helper.getEntity(doc));
		// Properties and globals are applied before the loop, so every setAttributes call runs on
		// a CustomMulti that already holds them.
		AssignedAttribute properties = helper.getProps(id, doc);
		if (properties != null) {
			multi.addAttributeProperties(properties);
		}
		AssignedAttribute globals = helper.getGlobals(id, doc);
		if (globals != null) {
			multi.setGlobalProperties(globals);
		}


		// An empty list writes nothing, yet execute still reports success.
		Iterator assigned_list = helper.getAttrs(id, doc).iterator();
		while (assigned_list.hasNext()) {
			AssignedAttribute assigned = (AssignedAttribute)assigned_list.next();
			multi.setAttributes(assigned);
		}
	}
}
