package net.syralia.dp.srvcomp.attributes;

import net.syralia.dp.api.srvint.Checker;

import org.w3c.dom.Document;

public class TagChecker implements Checker {

	private String tag;

	public TagChecker (String tag) {
		this.tag = tag;
	}
	
	public boolean isValid(Document doc) {
		// True only when the document holds at least one element with this tag.
		return DocumentHelper.exists(doc, tag);
	}

	public String getInfo() {
		return tag;
	}
}
