/*
 * Checker comparing how many elements carry one tag against a fixed number, using DocumentHelper's
 * count; getInfo renders the rule as tag colon count, e.g. item: 2.
 */
package net.syralia.dp.srvcomp.attributes;

import net.syralia.dp.api.srvint.Checker;

import org.w3c.dom.Document;

public class CountChecker implements Checker {
	private String tag;
	private int count;
	
	public CountChecker(String tag, int count) {
		this.tag = tag;
		this.count = count;
	}
	
	public boolean isValid(Document doc) {
		// Passes when the tag occurs exactly count times.
		return DocumentHelper.getCount(doc, tag) == count;
	}

	public String getInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append(tag).append(": ").append(count);
		return sb.toString();
	}
}
