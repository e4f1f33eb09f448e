package net.syralia.dp.srvcomp.attributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.srvint.Checker;

import org.w3c.dom.Document;

/**
 * Validate an XML document against a list of checkers.
 * The first checker that fails is kept and can be queried
 * with getBadCheckerInfo().
 */

public class Validator {
	
	private List checkers;
	private Checker badChecker;
	
	public Validator() {
		checkers = new ArrayList();
	}
	
	/**
	 * Stops at the first failing checker, so only that one is recorded; an empty list always
	 * passes.
	 */
	public boolean isValid(Document doc) {
		this.badChecker = null;
		boolean valid = true;
		Iterator it = checkers.iterator();
		while (it.hasNext()) {
			Checker checker = (Checker)it.next();
			if (! checker.isValid(doc)) {
				valid = false;
				badChecker = checker;
				break ;
			}
		}
		return valid;
	}
	
	public void add(Checker checker) {
		checkers.add(checker);
	}
	
	public String getBadCheckerInfo() {
		// Throws NullPointerException unless the last isValid call failed.
		return badChecker.getInfo();
	}
}
