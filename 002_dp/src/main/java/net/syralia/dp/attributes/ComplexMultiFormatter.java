package net.syralia.dp.attributes;

import java.util.Iterator;

import net.syralia.dp.srvcomp.attributes.FormatStrategy;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComplexMultiFormatter implements FormatStrategy
{
	private ComplexMultiAttribute attr;
	private FormatterHelper helper;
	private AttributesDebugger debugger;

	public ComplexMultiFormatter(ComplexMultiAttribute attr)
	{
		this.attr = attr;
		helper = new FormatterHelper();
		debugger = AttributesDebugger.create(helper);
	}

	public void process(Document doc)
	{
		debugger.show(doc);
		NodeList entity = doc.getElementsByTagName("entity");
		NodeList groups = doc.getElementsByTagName("group");
		// Groups take priority: when any <group> element exists, bare <entity> elements are not
		// read as groups at all.
		if (groups.getLength()>0) 
			processNodes(groups);
		else
			processNodes(entity);
	}

	private void processNodes(NodeList groups)
	{
		for (int i=0; i<groups.getLength(); i++)
		{
			Element group = (Element)groups.item(i);
			// The entity id is taken from the group's parent, or from the entity itself when it is
			// read as a group, so every group under one entity gets that entity's id.
			Node entityNode = group.getNodeName().equals("entity") ? group : group.getParentNode();
			String entityID = helper.getText(entityNode.getChildNodes(), "id");
			AssignedAttribute assigned = new AssignedAttribute(entityID);
			NodeList dhcpConfigGroup = group.getChildNodes();
			for (int j=0; j<dhcpConfigGroup.getLength(); j++)
			{
				Node child = dhcpConfigGroup.item(j);
				String name = child.getNodeName();
				Attribute attr = helper.getAttribute(child, name);
				if (attr != null)
				{
					// The id child is the group key, so it is not stored as an attribute value.
					if (!name.equals("id"))
						assigned.addAttribute(attr);
				}
			}
			// The local Attribute named attr went out of scope with the inner loop, so attr here
			// is the ComplexMultiAttribute field. Groups that end up with no attributes are
			// dropped.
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
		buffer.append("<entity>");
		helper.append(buffer, "id", attr.getID());
		Iterator it = attr.getAttributes().iterator();
		AssignedAttribute a;
		while (it.hasNext()) {
			buffer.append("<group>");
			a = (AssignedAttribute)it.next();
			helper.translateAA(buffer, a);
			buffer.append("</group>");
		}
		buffer.append("</entity>");
		String xml = buffer.toString();
		debugger.show(xml);
		return xml;
	}
}
