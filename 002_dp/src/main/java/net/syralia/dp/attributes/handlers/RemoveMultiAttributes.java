/*
 * Removes multi attributes of an item on request. execute reads the id element, validates, and
 * calls removeAttributes. removeAttributes builds a CustomMulti from the document and removes
 * either every attribute of the id or only the named pairs the helper extracts. On success the
 * result holds just empty error and status, and failures carry the id in an error result.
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
 * Removes multi attributes
 */
public class RemoveMultiAttributes extends AbstractHandler {
	public static final String NAME = "rem_multi_attributes";

	/**
	 * Constructor
	 */
	public RemoveMultiAttributes() {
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
	 * Removes the attributes of an item; all of them when the document
	 * names none, otherwise only the named name/value pairs
	 * @param id the id of the item
	 * @param doc the document
	 */
	public void removeAttributes(String id, Document doc) 
		throws CustomAttributesException {
		CustomMulti multi = new CustomMulti(helper.getNames(doc), 
			helper.getEntity(doc));

		List asl = helper.getAttrs(id, doc);
		// A request with no attribute entries removes all of the id's attributes. The two size
		// tests exclude each other, so only one branch runs.
		if (asl.size() == 0) {
			multi.removeAttributes(id);
		}
		if (asl.size() > 0) {
			Iterator assigned = asl.iterator();
			while (assigned.hasNext()) {
				AssignedAttribute a = (AssignedAttribute)assigned.next();
				if (a.hasAttributes()) {
					// Only the first attribute of each entry is used, and entries without
					// attributes or with a null value are skipped.
					Attribute attr = (Attribute)a.getAttributes().get(0);
					if (attr.getValue() != null) {
						multi.removeAttributes(id, attr.getName(), attr.getValue());
					}
				}
			}
		}
	}
}
