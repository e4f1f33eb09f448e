package net.syralia.dp.srvcomp.attributes;

import net.syralia.dp.api.srvint.Checker;

import org.w3c.dom.Document;

public class TagChecker implements Checker {

	private String tag;

	public TagChecker (String tag) {
		this.tag = tag;
	}
	
	public boolean isValid(Document doc) {
		// Per DocumentHelper.exists, this is true for any document.
		return DocumentHelper.exists(doc, tag);
	}

	public String getInfo() {
		return tag;
	}
}
