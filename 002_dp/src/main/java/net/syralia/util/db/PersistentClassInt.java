package net.syralia.util.db;

import java.util.ArrayList;

/**
 * Internal form of a persistent class definition. type is 1 for a class stored in its own table,
 * 2 for a core class mapped onto an existing table (see CoreClassInt).
 */
public class PersistentClassInt
{
	private Class persistent;
	private Class parent;
	private ArrayList elements;
	private int version;

	int type;
	/** Fields filled from the PersistentClasses table. */
	String className;
	int classId;
	int parentId;
	String tableName;

	/**
	 * A null element list becomes an empty one, so getElements never returns null. className comes
	 * from the class name only when persistent is given.
	 */
	public PersistentClassInt(Class persistent, Class parent, ArrayList elements, int version, int type)
	{
		this.persistent = persistent;
		this.parent = parent;
		this.elements = elements != null ? elements : new ArrayList();
		this.version = version;
		this.type = type;
		if (persistent != null)
			className = persistent.getName();
	}

	/** Copies a definition; the element list is copied, the elements are shared. */
	public PersistentClassInt(PersistentClassInt pci)
	{
		// The fields are copied after this() so that the stored className overrides the one taken
		// from persistent.
		this(pci.persistent, pci.parent, new ArrayList(pci.elements), pci.version, pci.type);
		className = pci.className;
		classId = pci.classId;
		parentId = pci.parentId;
		tableName = pci.tableName;
	}

	public Class getPersistent()
	{
		return persistent;
	}

	public Class getParent()
	{
		return parent;
	}

	public ArrayList getElements()
	{
		return elements;
	}

	public int getVersion()
	{
		return version;
	}
}
