package net.syralia.util.db;

import java.util.ArrayList;

/**
 * A core class: a persistent class whose instances live in an existing table of the
 * configuration database, e.g. CoreClassInt(ManagedDevice.class, elems, "ManagedDevice").
 */
public class CoreClassInt extends PersistentClassInt
{
	public CoreClassInt(Class persistent, ArrayList elements, String table)
	{
		super(persistent, null, elements, 1, 2);
		// This is assigned after the super call, so the given table overrides any value set there.
		tableName = table;
	}
}
