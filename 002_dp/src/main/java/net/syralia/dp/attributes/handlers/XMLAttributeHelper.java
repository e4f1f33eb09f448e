package net.syralia.dp.attributes.handlers;

import java.util.ArrayList;
import java.util.List;

import net.syralia.dp.api.srvint.Entity;
import net.syralia.dp.apicomp.ISMEntity;
import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.FormatterHelper;
import net.syralia.dp.srvcomp.attributes.AttributeHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the custom attribute handler requests. A request names the entity and its ism, the id,
 * and optionally the declared attribute names, the attribute properties, the global properties
 * and the attribute groups:
 * <pre>
 * &lt;set_single_attributes app="CustomAttributes"&gt;
 *   &lt;entity&gt;user_prefs&lt;/entity&gt;&lt;ism&gt;Webadmin&lt;/ism&gt;&lt;id&gt;bob&lt;/id&gt;
 *   &lt;names&gt;&lt;value/&gt;&lt;version/&gt;&lt;/names&gt;
 *   &lt;props&gt;&lt;value&gt;obscure&lt;/value&gt;&lt;/props&gt;
 *   &lt;globals&gt;&lt;security_key&gt;k&lt;/security_key&gt;&lt;/globals&gt;
 *   &lt;group&gt;&lt;value&gt;25&lt;/value&gt;&lt;version&gt;1&lt;/version&gt;&lt;/group&gt;
 * &lt;/set_single_attributes&gt;
 * </pre>
 * Each child element of names, props, globals or a group gives one name/value pair.
 * The text helpers come from FormatterHelper (srvcomp AttributeHelper).
 */
public class XMLAttributeHelper extends FormatterHelper
{
	public static final String ISM = "ism";
	public static final String NAMES = "names";
	public static final String PROPS = "props";
	public static final String GLOBALS = "globals";

	/**
	 * @return the first direct text of the node, or null
	 */
	public String getText(Node node)
	{
		return AttributeHelper.getElementText(node);
	}

	public Entity getEntity(Document doc)
	{
		// The third ISMEntity argument is always empty here.
		return new ISMEntity(getText(doc, ENTITY), getText(doc, ISM), "");
	}

	/**
	 * @return the declared attribute names, or null when the request has no names element
	 */
	public AssignedAttribute getNames(Document doc)
	{
		// Keyed by the entity text, not by a request id as the other pair lists are.
		return getPairs(getText(doc, ENTITY), doc, NAMES);
	}

	/**
	 * @return the declared attribute names, empty when the request has none
	 */
	public AssignedAttribute getNameList(Document doc)
	{
		AssignedAttribute names = getNames(doc);
		// A fresh empty list, so callers can iterate without a null check.
		return names != null ? names : new AssignedAttribute(getText(doc, ENTITY));
	}

	/**
	 * @return attribute name/property pairs, or null when the request has no props element
	 */
	public AssignedAttribute getProps(String id, Document doc)
	{
		return getPairs(id, doc, PROPS);
	}

	/**
	 * @return global property name/value pairs, or null when the request has no globals element
	 */
	public AssignedAttribute getGlobals(String id, Document doc)
	{
		return getPairs(id, doc, GLOBALS);
	}

	/**
	 * @return one AssignedAttribute with the given id per group element, in document order
	 */
	public List getAttrs(String id, Document doc)
	{
		List attrs = new ArrayList();
		// Matches group elements at any depth of the document, not only children of the root.
		NodeList groups = doc.getElementsByTagName(GROUP);
		for (int i = 0; i < groups.getLength(); i++)
			attrs.add(toAssigned(id, groups.item(i)));
		return attrs;
	}

	private AssignedAttribute getPairs(String id, Document doc, String element)
	{
		NodeList nl = doc.getElementsByTagName(element);
		// Only the first element with this name is read; any later ones are ignored.
		if (nl.getLength() == 0)
			return null;
		return toAssigned(id, nl.item(0));
	}

	private AssignedAttribute toAssigned(String id, Node parent)
	{
		AssignedAttribute aa = new AssignedAttribute(id);
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			// Text nodes, such as whitespace between elements, and comments are skipped.
			if (n instanceof Element)
				aa.addAttribute(n.getNodeName(), getText(n));
		}
		return aa;
	}
}
