package net.syralia.dp.attributes.handlers;

import java.util.Iterator;
import java.util.List;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.CustomSingle;
import net.syralia.dp.srvcomp.attributes.ValueChecker;

import org.w3c.dom.Document;

public class SetSingleAttributes extends AbstractHandler
{

	public static final String NAME = "set_single_attributes";
	
	/**
	 * Both ID and ENTITY are required, so id is non-null whenever setAttributes runs.
	 */
	public SetSingleAttributes()
	{
		super(NAME);
		this.validator.add(new ValueChecker(this.hc.ID));
		this.validator.add(new ValueChecker(this.hc.ENTITY));
	}

	@Override
	public Result execute(ParameterSource params) throws BadParameterException
	{
		Document doc = params.getDocument();
		String id = getID(doc);
		
		StringBuffer sb = new StringBuffer();
		try
		{
			// Check the parameters
			this.validate(doc);
			this.setAttributes(id, doc);
			sb.append(this.hc.X_HEADER);
			sb.append(this.hc.X_RESULT);
			this.append(sb, this.hc.ID, id);
			this.append(sb, this.hc.ERROR, "");
			this.append(sb, this.hc.STATUS, "");
			sb.append(this.hc.X_END_RESULT);
		}
		catch(CustomAttributesException e)
		{
			this.appendExceptionInfo(id, sb, e);
		}
		catch(BadParameterException bpe)
		{
			this.appendExceptionInfo(id, sb, bpe);
		}
		Document resdoc = parseResult(sb.toString());
		return new RequestResult(resdoc);
	}

	/**
	 * Set a group of attributes described in a document.
	 * @param id the entity to set the attributes on
	 * @param doc the document with the attributes
	 * @throws CustomAttributesException thrown if there's an error
	 */
	public void setAttributes(final String id, final Document doc) throws
	CustomAttributesException
	{
		// Properties and globals go in before the values are set.
		CustomSingle cs = new CustomSingle(this.helper.getNames(doc),
				this.helper.getEntity(doc));
		AssignedAttribute attrprops = this.helper.getProps(id, doc);
		if(attrprops != null)
		{
			cs.addAttributeProperties(attrprops);
		}
		AssignedAttribute globals = this.helper.getGlobals(id, doc);
		if(globals != null)
		{
			cs.setGlobalProperties(globals);
		}
		List attrs = this.helper.getAttrs(id, doc);
		// There is no rollback: the entries are set in order, and a failure keeps those already
		// written.
		for (Iterator iter = attrs.iterator(); iter.hasNext();)
		{
			AssignedAttribute element = (AssignedAttribute) iter.next();
			cs.setAttributes(element);
		}
	}	
}
