/*
 * Sends debug strings and DOM document dumps to the log through swappable shower objects. enable
 * and disable replace these with versions that either log or do nothing, so callers call show
 * without checking a flag. Documents go through the helper's dump and then the string shower, so
 * disabling strings also silences documents.
 */
package net.syralia.dp.attributes;

import net.syralia.util.log.Log;

import org.w3c.dom.Document;

public class AttributesDebugger {
	private StringShower stringShower;
	private DocumentShower docShower;
	private FormatterHelper helper;
	public static boolean on = false;
	public AttributesDebugger() {
		this(null);
	}
	public AttributesDebugger(FormatterHelper helper) {
		// The constructors always enable both showers; create instead follows the static on flag.
		this.helper = helper;
		enable();
	}
	
	public void enable() {
		enableStrings(); enableDocuments();
	}
	public void disable() {
		disableStrings(); disableDocuments();
	}
	public void enableStrings() {
		stringShower = new EnabledStringShower();
	}
	public void disableStrings() {
		stringShower = new DisabledStringShower();
	}
	public void enableDocuments() {
		docShower = new EnabledDocumentShower();
	}
	public void disableDocuments() {
		docShower = new DisabledDocumentShower();
	}
	
	public void show(String s) {
		stringShower.show(s);
	}
	public void show(Document d) {
		docShower.show(d);
	}
	
	public static AttributesDebugger create(FormatterHelper helper) {
		AttributesDebugger ads = new AttributesDebugger(helper);
		if (on) ads.enable();
		else ads.disable();
		return ads;
	}
	
	class EnabledDocumentShower implements DocumentShower {
		public void show(Document d) {
			// Uses whichever string shower is current at the time of the call.
			stringShower.show(helper.dump(d));
		}
	}
	class DisabledDocumentShower implements DocumentShower {
		public void show(Document d) {}
	}
	interface DocumentShower{
		public void show(Document d); }
	class EnabledStringShower implements StringShower {
		public void show(String s) {
			Log.log(this,s);
		}
	}
	class DisabledStringShower implements StringShower {
		public void show(String s) {
		}
	}
	interface StringShower { public void show(String s); }
}
