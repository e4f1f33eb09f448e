package com.pelviza.config.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A node of a key/value tree, as RCI settings and state are: a named node holds either child
 * nodes (a group) or a string value (a field). A node may carry hidden attributes, which are
 * kept with it but never sent to a device, and errors (RciCommandError) reported for it.
 */
public class KvpNode implements Serializable {

	/**
	 * A fixed id lets trees stored serialized through SoftDevicePersistencyManager be read back
	 * while the fields stay compatible.
	 */
	static final long serialVersionUID = 1L;

	private String name;
	/**
	 * A group keeps "" here, so getStringValue never gives null for a node made without a value.
	 */
	private String value = "";
	/**
	 * Children keep their insertion order, which is the order they are written as XML; names may
	 * repeat, but lookups by name find only the first.
	 */
	private ArrayList children = new ArrayList();
	private HashMap hiddenAttributes = new HashMap();
	private ArrayList errors = new ArrayList();

	public KvpNode() {
		this("");
	}

	public KvpNode(String name) {
		this.name = name;
	}

	public KvpNode(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the value of a field; "" for a node without one.
	 */
	public String getStringValue() {
		return value;
	}

	public int getChildCount() {
		return children.size();
	}

	/**
	 * Returns the first child of that name, or null.
	 */
	public KvpNode getChild(String name) {
		for (int i = 0; i < children.size(); i++) {
			KvpNode child = (KvpNode)children.get(i);
			if (child.name.equals(name))
				return child;
		}
		return null;
	}

	/**
	 * Adds the children, in their order, to the collection and returns it.
	 */
	public Collection getChildren(Collection c) {
		c.addAll(children);
		return c;
	}

	public void addChild(KvpNode child) {
		children.add(child);
	}

	public void removeChild(String name) {
		KvpNode child = getChild(name);
		if (child != null)
			children.remove(child);
	}

	/**
	 * Removes the children and the errors.
	 */
	public void clear() {
		// The value and the hidden attributes stay, so a cleared node keeps its name, value and
		// attributes.
		children.clear();
		errors.clear();
	}

	/**
	 * Returns a deep copy: value, hidden attributes, errors and copies of the children.
	 */
	public Object copy() {
		KvpNode copy = new KvpNode(name, value);
		copy.hiddenAttributes.putAll(hiddenAttributes);
		// The error objects are shared between the two trees, not copied.
		copy.errors.addAll(errors);
		for (int i = 0; i < children.size(); i++)
			copy.children.add(((KvpNode)children.get(i)).copy());
		return copy;
	}

	/**
	 * Merges another node of the same place into this one: a field takes the other's value,
	 * hidden attributes are added, and each child of the other is merged with mergeChild.
	 */
	public void merge(KvpNode other) {
		// Only a leaf of the other node passes its value on: a group never overwrites this node's
		// value. The other's errors are not taken over.
		if (other.children.isEmpty())
			value = other.value;
		hiddenAttributes.putAll(other.hiddenAttributes);
		for (int i = 0; i < other.children.size(); i++)
			mergeChild((KvpNode)other.children.get(i));
	}

	/**
	 * Merges the node into this node's child of the same name, or adds a copy of it when there is
	 * no such child.
	 */
	public void mergeChild(KvpNode node) {
		// A copy is added so the merged tree shares no nodes with the other one, and later changes
		// to either stay apart.
		KvpNode child = getChild(node.name);
		if (child == null)
			children.add(node.copy());
		else
			child.merge(node);
	}

	public void setHiddenAttribute(String name, String value) {
		hiddenAttributes.put(name, value);
	}

	/**
	 * Returns the hidden attribute, or null.
	 */
	public String getHiddenAttribute(String name) {
		return (String)hiddenAttributes.get(name);
	}

	public void addError(RciCommandError error) {
		errors.add(error);
	}

	/**
	 * Adds the errors of this node and of the nodes below it to the collection and returns it.
	 */
	public Collection getErrors(Collection c) {
		c.addAll(errors);
		for (Iterator i = children.iterator(); i.hasNext();)
			((KvpNode)i.next()).getErrors(c);
		return c;
	}

	/**
	 * True if this node or a node below it has errors.
	 */
	public boolean hasErrors() {
		if (!errors.isEmpty())
			return true;
		for (int i = 0; i < children.size(); i++) {
			if (((KvpNode)children.get(i)).hasErrors())
				return true;
		}
		return false;
	}

	/**
	 * True if this node itself has errors.
	 */
	public boolean hasLocalErrors() {
		return !errors.isEmpty();
	}
}
