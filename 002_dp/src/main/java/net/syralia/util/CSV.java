package net.syralia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads comma-separated text into lines of cells. A cell may be put in double quotes (a quote
 * inside is doubled) to hold commas, quotes or line breaks. An empty cell is null. Blank lines
 * are skipped.
 */
public class CSV {

	private ArrayList lines = new ArrayList();

	/**
	 * Reads all lines of the stream, replacing those read before. The stream is not closed.
	 */
	public void parse(InputStream in) throws IOException {
		lines = new ArrayList();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		ArrayList line = new ArrayList();
		StringBuffer cell = new StringBuffer();
		boolean quoted = false;
		boolean pending = false;
		int c;
		while ((c = reader.read()) != -1) {
			pending = true;
			if (quoted) {
				if (c == '"') {
					// Peeks one character. A doubled quote is a literal quote; anything else ends
					// the quoted part and is read again.
					reader.mark(1);
					int next = reader.read();
					if (next == '"') {
						cell.append('"');
					} else {
						quoted = false;
						if (next != -1)
							reader.reset();
					}
				} else {
					cell.append((char) c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				addCell(line, cell);
			} else if (c == '\n' || c == '\r') {
				// CR LF counts as one line break, so such files give no extra blank lines.
				if (c == '\r') {
					reader.mark(1);
					if (reader.read() != '\n')
						reader.reset();
				}
				endLine(line, cell);
				line = new ArrayList();
				pending = false;
			} else {
				cell.append((char) c);
			}
		}
		// Closes a last line that has no line break at its end.
		if (pending)
			endLine(line, cell);
	}

	private static void addCell(List line, StringBuffer cell) {
		line.add(cell.length() == 0 ? null : cell.toString());
		cell.setLength(0);
	}

	private void endLine(List line, StringBuffer cell) {
		addCell(line, cell);
		// Drops only lines made of one empty cell; "," gives two null cells and is kept.
		if (line.size() > 1 || line.get(0) != null)
			lines.add(line);
	}

	/**
	 * Returns the cells of line <code>i</code> (0-based).
	 */
	public List getLine(int i) {
		return (List) lines.get(i);
	}

	public int getNumberOfLines() {
		return lines.size();
	}
}
