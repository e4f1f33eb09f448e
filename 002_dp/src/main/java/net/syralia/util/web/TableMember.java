package net.syralia.util.web;

import java.util.ArrayList;

/**
 * An ordered part of a Table: its header (TableHeaderEntry items), its body, or one row of the
 * body (TableEntry items). A row may carry an identifier, e.g. the id of the object it shows.
 */
public class TableMember extends ArrayList {

	/**
	 * Null until setIdentifier is called. Elements are untyped, so callers cast them.
	 */
	private String identifier;

	public TableMember() {
		super();
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
