package net.syralia.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps a class onto a table: the table name, its columns (elements) with their SQL types, the
 * key columns, and optionally the sequence that numbers the first column on insert. Subclasses
 * convert between rows and objects; Table2 generates the SQL.
 */
public abstract class ObjectDB implements SQLgen
{
	protected String seqName;
	protected String tableName;
	protected String[] elements;
	protected String[] types;
	protected String[] keys;

	public ObjectDB(String table, String[] elems, String[] types, String[] keys)
	{
		this(null, table, elems, types, keys);
	}

	/**
	 * @param seq the sequence giving the value of the first element on insert
	 */
	public ObjectDB(String seq, String table, String[] elems, String[] types, String[] keys)
	{
		this.seqName = seq;
		this.tableName = table;
		this.elements = elems;
		this.types = types;
		// A null key list becomes an empty array, so code using keys needs no null check.
		this.keys = (keys == null) ? new String[0] : keys;
	}

	/**
	 * @return a followed by b; a null array counts as empty
	 */
	public static String[] cat(String[] a, String[] b)
	{
		if (a == null)
			a = new String[0];
		if (b == null)
			b = new String[0];
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * The number of columns read by the superclasses of a mapping; a subclass adding columns
	 * returns super.getNbElements() plus its own count of the columns before them.
	 */
	protected int getNbElements()
	{
		// The base mapping reads no columns of its own.
		return 0;
	}

	/** Builds an object from the current row; the columns come in the order of the elements. */
	public abstract IdbObj buildObject(ResultSet rs) throws SQLException;

	/** The values of the elements, in their order. */
	public abstract Object[] getElementObjects(IdbObj o);

	/** The values of the keys, in their order. */
	public abstract Object[] getKeyObjects(IdbObj o);

	public String getTableName()
	{
		return tableName;
	}

	public String[] getElementNames()
	{
		return elements;
	}

	public String[] getElementTypes()
	{
		return types;
	}

	public String getDbType(String elementName)
	{
		int i = indexOf(elementName);
		// An unknown or null element name gives null here, not an exception.
		return (i < 0) ? null : types[i];
	}

	/**
	 * The index of an element, matched without case, with or without its table prefix.
	 */
	int indexOf(String name)
	{
		if (name == null)
			return -1;
		for (int i = 0; i < elements.length; i++) {
			// Names match without case, either whole or by the part after the last dot. For
			// example, "t.Name" matches "name" and also "x.NAME". The first matching element wins.
			if (elements[i].equalsIgnoreCase(name) || column(elements[i]).equalsIgnoreCase(column(name)))
				return i;
		}
		return -1;
	}

	/** An element without its table prefix. */
	static String column(String element)
	{
		int dot = element.lastIndexOf('.');
		// A name without a dot is returned whole; "a.b.c" gives "c".
		return (dot < 0) ? element : element.substring(dot + 1);
	}
}
