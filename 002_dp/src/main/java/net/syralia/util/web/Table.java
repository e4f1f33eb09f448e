package net.syralia.util.web;

/**
 * A table for display: a title, a header of columns (TableHeaderEntry) and a body. The body
 * holds rows (TableMember of TableEntry, one per column), or cells (TableEntry) that fill the
 * rows column by column.
 */
public class Table {

	private String title;
	private TableMember header = new TableMember();
	private TableMember body = new TableMember();

	public Table(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public TableMember getHeader() {
		return header;
	}

	public TableMember getBody() {
		return body;
	}

	/**
	 * Checks that every row has one cell per column, or that cells added straight to the body
	 * fill whole rows.
	 *
	 * @throws Exception naming the first row that does not fit the header
	 */
	public void validate() throws Exception {
		int columns = header.size();
		int cells = 0;
		for (int i = 0; i < body.size(); i++) {
			// The row index i also counts cells added straight to the body.
			Object item = body.get(i);
			if (item instanceof TableMember) {
				if (((TableMember) item).size() != columns)
					throw new Exception("Table " + title + ": row " + i + " has " + ((TableMember) item).size()
							+ " cells for " + columns + " columns");
			} else {
				cells++;
			}
		}
		// Loose cells are counted over the whole body: with 3 columns, 6 cells pass and 7 fail.
		// With no columns any loose cell fails, while rows of 0 cells pass.
		if (columns > 0 ? cells % columns != 0 : cells > 0)
			throw new Exception("Table " + title + ": " + cells + " cells do not fill rows of " + columns + " columns");
	}
}
