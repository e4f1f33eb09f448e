/*
 * Converts between DOM documents and the single attribute sets of a ComplexSingleAttribute.
 * process turns each <entity> element into one AssignedAttribute keyed by its <id> text. toXML
 * writes a <request> holding the entity type, the id and all attributes flat, with no group
 * wrapper.
 */
package net.syralia.dp.attributes;

import java.util.Iterator;

import net.syralia.dp.srvcomp.attributes.FormatStrategy;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComplexSingleFormatter implements FormatStrategy
{
	private ComplexSingleAttribute attr;
	private FormatterHelper helper;
	private AttributesDebugger debugger;

	public ComplexSingleFormatter(ComplexSingleAttribute csa)
	{
		attr = csa;
		helper = new FormatterHelper();
		debugger = AttributesDebugger.create(helper);
	}

	public void process(Document doc)
	{
		debugger.show(doc);
		NodeList nl = doc.getElementsByTagName("entity");
		for (int i=0; i<nl.getLength(); i++)
		{
			Element top = (Element)nl.item(i);
			String id = helper.getText(top, "id");
			AssignedAttribute assigned = new AssignedAttribute(id);
			NodeList children = top.getChildNodes();
			for (int j=0; j<children.getLength(); j++)
			{
				String name = children.item(j).getNodeName();
				// Each child supplies only a name, and the value is looked up on the entity
				// element itself. No name is filtered out here, id included.
				Attribute attr = helper.getAttribute(top, name);
				if (attr != null)
				{
					assigned.addAttribute(attr);
				}
			}
			// attr here is the field, because the local Attribute was scoped to the inner loop.
			if (assigned.hasAttributes()) {
				attr.addAttribute(assigned);
			}
		}
	}
	public Document format(Document doc, String name)
	{
		return helper.format(doc, name);
	}
	public Document toDocument()
		throws Parser.ParserException
	{
		return (new Parser()).parse(toXML());
	}
	public String toXML()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		buffer.append("<request>");
		helper.append(buffer, "entity", attr.getEntity().getType());
		helper.append(buffer, "id", attr.getID());
		Iterator it = attr.getAttributes().iterator();
		AssignedAttribute a;
		while (it.hasNext()) {
			a = (AssignedAttribute)it.next();
			helper.translateAA(buffer, a);
		}
		buffer.append("</request>");
		String xml = buffer.toString();
		debugger.show(xml);
		return xml;
	}
}
