package net.syralia.dp.srvcomp.attributes;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentHelper {

	public static boolean exists(Document doc, String id) {
		// getElementsByTagName returns a list even when nothing matches, so the list length
		// decides whether the tag exists.
		return doc.getElementsByTagName(id).getLength() > 0;
	}
	
	public static boolean hasText(Document doc, String element) {
		return getText(doc, element) != null;
	}

	public static int getCount(Document doc, String element) {
		NodeList nodes = getNodes(doc, element);
		// 100 is used only when no node list comes back, which standard DOM does not do.
		return nodes != null ? getCount(nodes) : 100;
	}

	/**
	 * Return the text in the DOM that is contained between the
	 * element tag.
	 * 
	 * @param document - of XML to extract
	 * @param element - left most element to start from.
	 * @return String - inner XML text or null if element not found.
	 */ 
	public static String getText(Document document, String element) {
		return getText(document.getElementsByTagName(element));
	}
    
	/**
	 * Depth-first like AttributeHelper.getText: the first node that has children ends the search.
	 */
	private static String getText(NodeList list) {
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.TEXT_NODE) {
				return child.getNodeValue();
			} else {
				NodeList children = child.getChildNodes();
				if (children != null) {
					return getText(children);
				}
			}
		}
		return null;
	}
	
	private static NodeList getNodes(Document doc, String element) {
		return doc.getElementsByTagName(element);
	}
	
	private static int getCount(NodeList nodes) {
		int count = 0;
		for (int i = 0; i < nodes.getLength(); i++) {
			// The list comes from getElementsByTagName, so every item counts.
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				count++;
			}
		}
		return count;
	}

	
}
