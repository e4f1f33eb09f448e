package com.pelviza.config.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An RCI command: its name, its parameters (a KvpNode whose children are the groups) and, after
 * it ran, its result (a KvpNode of the same form) and errors.
 * <p>
 * RCI form (plain XML in UTF-8, one request and one reply; the device stand-in stubs/device
 * answers it):
 * <pre>
 * request: &lt;rci_request version="1.1"&gt;&lt;NAME&gt;PARAMETERS&lt;/NAME&gt;&lt;/rci_request&gt;
 *   NAME       query_setting, set_setting, query_state, set_state, reboot, set_factory_default
 *              (backup, restore)
 *   PARAMETERS groups and fields as elements: &lt;system&gt;&lt;contact&gt;Me&lt;/contact&gt;&lt;/system&gt;;
 *              an empty group (&lt;system/&gt;) asks for the whole group, no group for all of them
 * reply:   &lt;rci_reply version="1.1"&gt;&lt;NAME&gt;RESULT&lt;/NAME&gt;&lt;/rci_reply&gt;
 *   RESULT     groups and fields as in the request (a set answers each group with an empty
 *              element); an error is &lt;error id="N"&gt;&lt;desc&gt;text&lt;/desc&gt;&lt;/error&gt; in the element
 *              it belongs to: a field, a group, the command or the reply
 * </pre>
 * The device's errors stay with the nodes of the result they belong to (those of the command and
 * the reply with the result itself); the server's own errors are the command's. Hidden attributes
 * are not written; an XML filter leaves nodes out of the request.
 */
public abstract class RciCommand {

	private String name;
	private KvpNode parameters;
	/**
	 * Starts empty so getErrors and hasErrors work before the command has run.
	 */
	private KvpNode resultData = new KvpNode();
	private ArrayList errors = new ArrayList();
	private KvpNodeAttributeFilter xmlFilter;
	private boolean getLatest;

	protected RciCommand(String name, KvpNode parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}

	public KvpNode getParameters() {
		return parameters;
	}

	public KvpNode getResultData() {
		return resultData;
	}

	public void setResultData(KvpNode resultData) {
		this.resultData = resultData;
	}

	/**
	 * Drops the result and the errors of an earlier run.
	 */
	public void clearResult() {
		resultData = new KvpNode();
		errors.clear();
	}

	public void setXmlFilter(KvpNodeAttributeFilter filter) {
		xmlFilter = filter;
	}

	/**
	 * With the get-latest option a query is answered by the device, not from a cache.
	 */
	public void setGetLatestOption(boolean getLatest) {
		this.getLatest = getLatest;
	}

	public boolean hasGetLatestOption() {
		return getLatest;
	}

	public void addError(RciCommandError error) {
		errors.add(error);
	}

	/**
	 * Adds an error of the server's processing of the command.
	 */
	public void addProcessingError(String message) {
		// Element "" and id 0 mark an error of the command itself, with no device error id.
		errors.add(new RciCommandError("", 0, RciCommandError.SERVER, message));
	}

	/**
	 * Returns the command's errors and those in its result.
	 */
	public Collection getErrors() {
		// The command's own errors come first, then those of the result in tree order. Each call
		// returns a new list.
		return resultData.getErrors(new ArrayList(errors));
	}

	public boolean hasErrors() {
		return !errors.isEmpty() || resultData.hasErrors();
	}

	public void writeToStream(DataOutputStream out) throws Exception {
		// The whole request is built in memory, so nothing reaches the stream unless building it
		// succeeds.
		StringBuffer xml = new StringBuffer("<rci_request version=\"1.1\"><").append(name).append('>');
		writeChildren(xml, parameters, true);
		xml.append("</").append(name).append("></rci_request>");
		out.write(xml.toString().getBytes("UTF-8"));
	}

	private void writeChildren(StringBuffer xml, KvpNode node, boolean top) {
		ArrayList children = new ArrayList();
		node.getChildren(children);
		for (int i = 0; i < children.size(); i++) {
			KvpNode child = (KvpNode)children.get(i);
			// Only the command's direct children, the groups, are checked with top true.
			if (xmlFilter != null && !xmlFilter.accept(child, top))
				continue;
			xml.append('<').append(child.getName()).append('>');
			// A node with children is written as a group and its own value is dropped. A childless
			// node is written with its value, so an empty group gives <system></system>, which
			// asks for the whole group.
			if (child.getChildCount() > 0)
				writeChildren(xml, child, false);
			else
				xml.append(child.getStringValue().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
			xml.append("</").append(child.getName()).append('>');
		}
	}

	/**
	 * Reads the whole reply and makes it the result.
	 */
	public void readResult(InputStream in) throws Exception {
		// Reads until the stream ends, so this blocks until the connection ends the reply stream.
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int length;
		while ((length = in.read(buf)) != -1)
			reply.write(buf, 0, length);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A reply with a DOCTYPE is rejected, so no DTD or external entity is read. A parser
		// without this feature throws here.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(reply.toByteArray())).getDocumentElement();
		KvpNode result = new KvpNode();
		// Only element children count; text and comments between them are skipped. An error
		// directly under the reply goes on the result root with element "".
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element)n;
			// Elements of other names are ignored. Several elements of the command's name all add
			// to the one result.
			if (e.getTagName().equals("error"))
				result.addError(error(e, ""));
			else if (e.getTagName().equals(name))
				read(e, result);
		}
		// The old result is replaced only once the whole reply has parsed; a parse failure leaves
		// the earlier result in place.
		resultData = result;
	}

	private void read(Element element, KvpNode node) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element)n;
			if (e.getTagName().equals("error")) {
				// The error goes on the node of the element that holds it. In the command element
				// that is the result root, whose name is "".
				node.addError(error(e, node.getName()));
			} else if (hasElements(e)) {
				KvpNode child = new KvpNode(e.getTagName());
				read(e, child);
				node.addChild(child);
			} else {
				node.addChild(new KvpNode(e.getTagName(), e.getTextContent()));
			}
		}
	}

	private static boolean hasElements(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				return true;
		}
		return false;
	}

	private static RciCommandError error(Element e, String element) {
		// A missing id attribute reads as "" and fails to parse, as does a non-numeric one; both
		// give id 0.
		int id = 0;
		try {
			id = Integer.parseInt(e.getAttribute("id"));
		} catch (NumberFormatException x) {
			// no id given
		}
		// Without a desc element the whole text of the error is its description. With several, the
		// last desc wins.
		String desc = e.getTextContent();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element)n).getTagName().equals("desc"))
				desc = n.getTextContent();
		}
		return new RciCommandError(element, id, RciCommandError.DEVICE, desc.trim());
	}
}
