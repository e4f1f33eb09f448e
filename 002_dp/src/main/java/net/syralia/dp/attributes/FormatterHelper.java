package net.syralia.dp.attributes;

import java.util.Iterator;

import net.syralia.dp.srvcomp.attributes.AttributeHelper;
import net.syralia.util.lang.XMLencode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides access to helper method from the resource manager server component so
 * that these methods can be used in custom attribute maps without exporting the
 * entire resource manager server footprint
 */
public class FormatterHelper
{
	public static final String APP_NAME = "CustomAttributes";
	public static final String ENTITY		= "entity";
	public static final String GROUP 	= "group";
	public static final String ID		= "id";

	public static final String XML_HEADER	= "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	public static final String REQUEST 	= "request";
	public static final String XML_REQUEST 		= "<request>";
	public static final String XML_END_REQUEST	= "</request>";

	public static final String XML_GROUP 		= "<group>";
	public static final String XML_END_GROUP	= "</group>";

	public static final String XML_ENTITY 		= "<entity>";
	public static final String XML_END_ENTITY	= "</entity>";

	public void translateAA(StringBuffer xml, AssignedAttribute aa)
	{
	    	for (Iterator attIter = aa.getAttributes().iterator(); attIter.hasNext();)
		{
			Attribute att = (Attribute) attIter.next();
			// Each attribute becomes a sibling element named after the attribute, appended in
			// iteration order.
			append(xml, att.getName(), XMLencode.encode(att.getValue()));
		}
	}

	public Attribute getAttribute(Element parent, String name)
	{
		String value = AttributeHelper.getText(parent, name);

		if (value != null)
		{
			return new Attribute(name, value);
		}
		else
		{
			return null;
		}
	}

	/**
	 * The name only labels the result; the text comes from the node itself, not from a child with
	 * that name.
	 */
	public Attribute getAttribute(Node parent, String name)
	{
		String value = AttributeHelper.getElementText( parent );

		if (value != null)
		{
			return new Attribute(name, value);
		}
		else
		{
			return null;
		}
	}

	public Document format(Document doc, String app)
	{
		return AttributeHelper.formatResults(doc, app);
	}

	public String getText(Document doc, String name)
	{
		return AttributeHelper.getText(doc, name);
	}

	public String getText(Element e, String name)
	{
		return AttributeHelper.getText(e, name);
	}

    	public String getText( NodeList list, String name )
    	{
		return AttributeHelper.findText(list, name);
    	}

    	/**
    	 * Name and value are appended as given, with no escaping, so markup characters in the
    	 * value go straight into the XML; a null value gives an empty element, as an empty one.
    	 */
    	public void append(StringBuffer xml, String name, String value)
	{
		xml.append("<" + name + ">" ).append( value == null ? "" : value ).append("</" + name + ">" );
    	}

    	public String dump(Document doc)
    	{
		return AttributeHelper.dump(doc);
    	}
}
