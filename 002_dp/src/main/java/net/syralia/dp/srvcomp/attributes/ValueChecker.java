/*
 * Checker that passes when DocumentHelper finds text under the tag; an absent tag yields null and
 * fails.
 */
package net.syralia.dp.srvcomp.attributes;

import net.syralia.dp.api.srvint.Checker;

import org.w3c.dom.Document;

public class ValueChecker implements Checker {

	private String tag;

	public ValueChecker(String tag) {
		this.tag = tag;
	}

	public boolean isValid(Document doc) {
		return DocumentHelper.hasText(doc, tag);
	}

	public String getInfo() {
		return tag;
	}

}
