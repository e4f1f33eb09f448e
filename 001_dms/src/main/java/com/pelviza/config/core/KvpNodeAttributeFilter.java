package com.pelviza.config.core;

/**
 * Chooses the nodes of a command's parameters that are written to the device by a hidden
 * attribute: with include true only the nodes whose attribute has the value are written, with
 * include false those nodes are left out. The filter applies to the top level nodes (the groups)
 * and, if recursive, to the nodes below them as well.
 */
public class KvpNodeAttributeFilter {

	private String attribute;
	private String value;
	private boolean include;
	private boolean recursive;

	public KvpNodeAttributeFilter(String attribute, String value, boolean include, boolean recursive) {
		this.attribute = attribute;
		this.value = value;
		this.include = include;
		this.recursive = recursive;
	}

	/**
	 * True if the node at that level (top: a child of the parameters) is to be written.
	 */
	public boolean accept(KvpNode node, boolean top) {
		// Below the top level a filter that is not recursive passes every node, so a chosen group
		// is written whole.
		if (!top && !recursive)
			return true;
		// A node without the attribute gives null, which never equals the value: it is left out
		// with include true and written with include false.
		return value.equals(node.getHiddenAttribute(attribute)) == include;
	}
}
