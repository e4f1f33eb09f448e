/*
 * Checker that accepts a document when at least count elements carry the tag; with count 0 every
 * document passes; getInfo renders tag: count.
 */
package net.syralia.dp.srvcomp.attributes;

import net.syralia.dp.api.srvint.Checker;

import org.w3c.dom.Document;

public class MinChecker implements Checker {
	private String tag;
	private int count;
	
	public MinChecker(String tag, int count) {
		this.tag = tag;
		this.count = count;
	}
	
	public boolean isValid(Document doc) {
		return DocumentHelper.getCount(doc, tag) >= count;
	}

	public String getInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append(tag).append(": ").append(count);
		return sb.toString();
	}
}
