/*
 * Reads the single attributes of an item and returns them as an XML result, following the same
 * path as the multi reader but through CustomSingle. The id element text selects the item. After
 * validation, each assigned attribute contributes its id and one element per attribute, and empty
 * error and status close the result. A CustomAttributesException or failed validation yields an
 * error result instead.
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
import net.syralia.dp.attributes.CustomSingle;
import net.syralia.dp.srvcomp.attributes.ValueChecker;

import org.w3c.dom.Document;

/**
 * Gets single attributes
 */
public class GetSingleAttributes extends AbstractHandler {
	public static final String NAME = "get_single_attributes";

	/**
	 * Constructor
	 */
	public GetSingleAttributes() {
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
		// A missing id is replaced by an empty string, so both the lookup and the error path see
		// empty text. Otherwise append would write the word null, since escapeXml returns null and
		// concatenation renders it so.
		if (id == null) {
			id = "";
		}
		StringBuffer buffer = new StringBuffer();
		try {
			validate(doc);
			Iterator assigned = getAttributes(id, doc).iterator();
			buffer.append(hc.X_HEADER);
			buffer.append(hc.X_RESULT);
			while (assigned.hasNext()) {
				AssignedAttribute assigned_attr = (AssignedAttribute)assigned.next();
				append(buffer, hc.ID, assigned_attr.getID());
				Iterator attributes = assigned_attr.getAttributes().iterator();
				while (attributes.hasNext()) {
					Attribute attribute = (Attribute)attributes.next();
					// Attribute names become element names unescaped, so parseResult succeeds only
					// when each is a valid XML name.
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
	 * Get the list of custom singles
	 * @param entity the entity
	 * @param doc the document
	 */
	public List getAttributes(String entity, Document doc) 
		throws CustomAttributesException {
		CustomSingle single = new CustomSingle(helper.getNames(doc), 
			helper.getEntity(doc));

		AssignedAttribute properties = helper.getProps(entity, doc);
		if (properties != null) {
			single.addAttributeProperties(properties);
		}

		AssignedAttribute globals = helper.getGlobals(entity, doc);
		if (globals != null) {
			single.setGlobalProperties(globals);
		}

		return single.getAttributes(entity);
	}
}
