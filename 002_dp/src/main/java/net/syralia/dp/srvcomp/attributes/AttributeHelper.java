/*
 * Static DOM helpers for attribute XML: the first text under a tag, id values, matched elements'
 * parents copied into a new document, an entity/id request, and Formatter output. The text
 * searches follow only the first node at each level instead of scanning siblings.
 */
package net.syralia.dp.srvcomp.attributes;

import java.util.ArrayList;
import java.util.Iterator;

import net.syralia.util.log.Log;
import net.syralia.util.xml.Formatter;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class AttributeHelper {

  private Document document;

  public AttributeHelper(Document document) {
    this.document = document;
  }

  public String get(String element) {
    return getText(this.document, element);
  }

  public static String getText(Document document, String element) {
    return getText(document.getElementsByTagName(element));
  }

  /**
   * Every node in this list already has the tag name, so findText stops at the first one and
   * returns its direct text.
   */
  public static String getText(Element ele, String element) {
    return findText(ele.getElementsByTagName(element), element);
  }

  /**
   * A text node is returned at once; any other node makes the method return its children's result,
   * so item 0 decides. For <a><b/>x</a> the path goes a, then b with no children, giving null.
   */
  public static String getText(NodeList list) {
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

  public static String findText(NodeList list, String element) {
    for (int i = 0; i < list.getLength(); i++) {
      Node child = list.item(i);
      if (element.equals(child.getNodeName())){
        return getElementText(child);
      } else {
        NodeList children = child.getChildNodes();
        if (children != null) {
          return findText(children, element);
        }
      }
    }
    return null;
  }

  /**
   * Scans direct children only; the first Text child wins, and text inside nested elements is
   * ignored.
   */
  public static String getElementText(Node elem) {
    Node child = elem.getFirstChild();
    while (child != null) {
      if (child instanceof Text) {
        return child.getNodeValue();
      }
      child = child.getNextSibling();
    }
    return null;
  }

  /**
   * Each match's parent is deep-copied under a root named tag plus s, so tag item gives root
   * items; two matches with one parent copy it twice.
   */
  public static Document formatResults(Document document, String elementName){
    NodeList nodes = document.getElementsByTagName(elementName);
    Document doc = new DocumentImpl();
    Element root = doc.createElement(elementName + "s");
    doc.appendChild(root);
    for (int i = 0; i < nodes.getLength(); i++) {
      root.appendChild(doc.importNode(nodes.item(i).getParentNode(), true));
    }
    return doc;
  }

  /**
   * Direct text of every id element, in document order; an id without text contributes null.
   */
  public static Iterator getIDs(Document document) {
    ArrayList ids = new ArrayList();
    NodeList nodes = document.getElementsByTagName("id");
    Document doc = new DocumentImpl();
    Element root = doc.createElement ("ids");
    doc.appendChild(root);
    for (int i = 0; i < nodes.getLength(); i++) {
      ids.add(AttributeHelper.getElementText(nodes.item(i)));
    }
    return ids.iterator();
  }

  public static Document createRequest(String entity, String id) {
    Document doc = new DocumentImpl();
    Element root = doc.createElement("request");
    doc.appendChild(root);

    Element e = doc.createElement("entity");
    e.appendChild(doc.createTextNode(entity));
    root.appendChild(e);

    e = doc.createElement("id");
    e.appendChild(doc.createTextNode(id));
    root.appendChild(e);

    return doc;
  }

  public static String format(Document doc)
      throws Formatter.FormatterException {
    Formatter formatter = new Formatter();
    return formatter.format(doc);
  }

  /**
   * Never throws: a formatting failure is logged and an empty string is returned.
   */
  public static String dump(Document document) {
    String xml = "";
    try {
      xml = format(document);
    }
    catch (Exception ex) {
      Log.log(null, "AttributeHelper-Exception: " + ex, 4, 512);
    }
    return xml;
  }

}
