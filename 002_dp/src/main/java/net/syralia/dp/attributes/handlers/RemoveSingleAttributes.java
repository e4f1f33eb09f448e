/*
 * Removes all single attributes of an item on request. execute reads the id element, validates the
 * document, and calls removeAttributes, which builds a CustomSingle from the document's names and
 * entity and removes everything for that id. No properties or globals are applied. Success returns
 * empty error and status, and failure returns an error result carrying the id.
 */
package net.syralia.dp.attributes.handlers;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.CustomSingle;
import net.syralia.dp.srvcomp.attributes.ValueChecker;

import org.w3c.dom.Document;

/**
 * Removes single attributes
 */
public class RemoveSingleAttributes extends AbstractHandler {
	public static final String NAME = "rem_single_attributes";

	/**
	 * Constructor
	 */
	public RemoveSingleAttributes() {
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
			removeAttributes(id, doc);
			buffer.append(hc.X_HEADER);
			buffer.append(hc.X_RESULT);
			// Unlike the readers and definers, the success result has no id element.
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
	 * Removes the attributes of an item
	 * @param entity the id of the item
	 * @param doc the document
	 */
	public void removeAttributes(String entity, Document doc) 
		throws CustomAttributesException {
		CustomSingle single = new CustomSingle(helper.getNames(doc), 
			helper.getEntity(doc));
		single.removeAttributes(entity);
	}
}
