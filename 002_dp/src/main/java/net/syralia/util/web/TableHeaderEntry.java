package net.syralia.util.web;

/**
 * A column of a Table: the name shown, an internal name (e.g. the sort key the column
 * stands for), and how it is shown and sorted.
 */
public class TableHeaderEntry {

	private String name;
	private String internalName;
	/**
	 * The flags are independent: nothing here clears sort when sortable is false, or on the other
	 * columns.
	 */
	private boolean sortable;
	private boolean sort;
	private boolean sortAscending;
	private String format;
	private String identifier;
	private String description;

	/**
	 * The internal name is the shown name, e.g. new TableHeaderEntry("Date") has "Date" as both.
	 */
	public TableHeaderEntry(String name) {
		this(name, name);
	}

	/**
	 * All three flags start false until set.
	 */
	public TableHeaderEntry(String name, String internalName) {
		this.name = name;
		this.internalName = internalName;
	}

	/** The name shown. */
	public String getName() {
		return name;
	}

	public String getInternalName() {
		return internalName;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	/** Whether the table is sorted on this column. */
	public boolean isSort() {
		return sort;
	}

	public void setSort(boolean sort) {
		this.sort = sort;
	}

	public boolean isSortAscending() {
		return sortAscending;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
