/*
 * Defines multi attributes for an entity on request. execute validates the request document, calls
 * defineAttributes, and reparses the text it built into the returned result, which carries an id,
 * an empty error and an empty status. defineAttributes builds a CustomMulti from the document,
 * applies any properties and globals the helper finds, and installs it. Failures become an error
 * element instead of being thrown.
 */
package net.syralia.dp.attributes.handlers;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.CustomMulti;
import net.syralia.dp.srvcomp.attributes.ValueChecker;

import org.w3c.dom.Document;

/**
 * Defines multi attributes
 */
public class DefineMultiAttributes extends AbstractHandler {
	public static final String NAME = "define_multi_attributes";

	/**
	 * Constructor
	 */
	public DefineMultiAttributes() {
		super(NAME);
		validator.add(new ValueChecker(hc.ENTITY));
	}	

	/**
	 * Execute method
	 */
	public Result execute(ParameterSource p_params) 
		throws BadParameterException {
		Document doc = p_params.getDocument();
		// The id reported back is the entity element's text, while the other handlers read the id
		// element instead.
		String id = getText(doc, hc.ENTITY);
		StringBuffer buffer = new StringBuffer();
		try {
			validate(doc);
			// The work runs before anything is appended, so on an exception the buffer is still
			// empty and appendExceptionInfo writes the whole result.
			defineAttributes(id, doc);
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
	 * Sets up an empty multi attribute
	 * @param entity the entity
	 * @param doc the document
	 */
	public void defineAttributes(String entity, Document doc) 
		throws CustomAttributesException {
		CustomMulti multi = new CustomMulti(helper.getNameList(doc), 
			helper.getEntity(doc));

		AssignedAttribute properties = helper.getProps(entity, doc);
		if (properties != null) {
			multi.addAttributeProperties(properties);
		}

		AssignedAttribute globals = helper.getGlobals(entity, doc);
		if (globals != null) {
			multi.setGlobalProperties(globals);
		}

		multi.install(); //write an empty instance of the cdef/properties required
	}
}
