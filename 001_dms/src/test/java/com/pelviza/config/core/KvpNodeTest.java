package com.pelviza.config.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class KvpNodeTest {

	/**
	 * Builds a named group that holds one field with its value.
	 */
	static KvpNode group(String name, String field, String value) {
		KvpNode group = new KvpNode(name);
		group.addChild(new KvpNode(field, value));
		return group;
	}

	@Test
	public void mergeSetsFieldsKeepsOthersAndAddsCopiesOfNewGroups() {
		KvpNode cache = new KvpNode();
		cache.addChild(group("system", "contact", "A"));
		cache.getChild("system").addChild(new KvpNode("location", "Lab"));
		KvpNode update = new KvpNode();
		update.addChild(group("system", "contact", "B"));
		update.addChild(group("mgmt", "path", "/x"));
		update.getChild("mgmt").setHiddenAttribute("soft_attr", "1");
		cache.merge(update);
		assertEquals("B", cache.getChild("system").getChild("contact").getStringValue());
		assertEquals("Lab", cache.getChild("system").getChild("location").getStringValue());
		assertEquals("1", cache.getChild("mgmt").getHiddenAttribute("soft_attr"));
		// Changing the update after the merge must not reach the cache, because merge added a copy
		// of the new mgmt group.
		update.getChild("mgmt").getChild("path").merge(new KvpNode("path", "/changed"));
		assertEquals("/x", cache.getChild("mgmt").getChild("path").getStringValue());
		// Merging into the existing mgmt group adds server beside path, giving 2 children.
		cache.mergeChild(group("mgmt", "server", "host"));
		assertEquals(2, cache.getChild("mgmt").getChildCount());
	}

	@Test
	public void copyIsDeepWithHiddenAttributesAndErrors() {
		KvpNode node = group("system", "contact", "A");
		node.setHiddenAttribute("soft_attr", "1");
		node.getChild("contact").addError(new RciCommandError("contact", 2, RciCommandError.DEVICE, "bad"));
		KvpNode copy = (KvpNode)node.copy();
		// Changing and pruning the copy must leave the original untouched; the copy is deep.
		copy.getChild("contact").merge(new KvpNode("contact", "B"));
		copy.removeChild("contact");
		assertEquals("A", node.getChild("contact").getStringValue());
		assertEquals("1", copy.getHiddenAttribute("soft_attr"));
		assertNull(copy.getHiddenAttribute("other"));
		assertTrue(((KvpNode)node.copy()).hasErrors());
	}

	@Test
	public void errorsCountBelowButLocalErrorsOnlyOnTheNode() {
		KvpNode result = new KvpNode();
		result.addChild(group("system", "contact", ""));
		result.addChild(group("nosuch", "x", ""));
		result.getChild("nosuch").addError(new RciCommandError("nosuch", 1, RciCommandError.DEVICE, "unknown group"));
		assertTrue(result.hasErrors());
		assertFalse(result.hasLocalErrors());
		assertFalse(result.getChild("system").hasErrors());
		assertTrue(result.getChild("nosuch").hasLocalErrors());
		// getErrors fills the given list from the whole tree, so here it holds only nosuch's one
		// error.
		assertEquals(1, result.getErrors(new ArrayList()).size());
		// clear drops the children, and their errors go with them.
		result.clear();
		assertEquals(0, result.getChildCount());
		assertFalse(result.hasErrors());
	}
}
