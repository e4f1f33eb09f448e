package net.syralia.util.web;

/**
 * A cell of a Table: its text, and optionally a special (e.g. HTML) form to show instead.
 * A cell added straight to the body names its column.
 */
public class TableEntry {

	private TableHeaderEntry header;
	private String value;
	private String valueSpecial;

	/**
	 * A cell without a column; getHeader returns null for it.
	 */
	public TableEntry(String value) {
		this(null, value);
	}

	public TableEntry(TableHeaderEntry header, String value) {
		this.header = header;
		this.value = value;
	}

	/** The column of the cell, or null. */
	public TableHeaderEntry getHeader() {
		return header;
	}

	/** The plain text of the cell. */
	public String getValueString() {
		return value;
	}

	/** The form to show, or null to show the plain text. */
	public String getValueSpecial() {
		return valueSpecial;
	}

	/**
	 * Null brings back the plain text as the form shown.
	 */
	public void setValueSpecial(String valueSpecial) {
		this.valueSpecial = valueSpecial;
	}
}
