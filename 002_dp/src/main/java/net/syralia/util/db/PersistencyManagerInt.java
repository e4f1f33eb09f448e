package net.syralia.util.db;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores Java beans described by PersistentClassInt definitions. Each class has its own table
 * (PC<classid>_<name>) holding the identifier and the class's own elements; a subclass row joins
 * its parent rows on the identifier. Core classes map onto an existing table. Element values are
 * read and written through the bean's get/set methods. The definitions are kept in the table
 * PersistentClasses: one row per class (rtype 1) and one per element (rtype 2, elemOrd 100 + index).
 * The operations are synchronized, as one manager may be shared by several threads; an operation
 * runs in its own transaction unless the caller has started one.
 */
public class PersistencyManagerInt
{
	/**
	 * JTYPES and SQLTYPES are parallel: the same index gives the JDBC type of a Java type. Only
	 * these types are accepted as element types.
	 */
	private static final Class[] JTYPES = {String.class, int.class, Integer.class, long.class, Long.class,
		double.class, Double.class, Date.class};
	private static final int[] SQLTYPES = {Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.BIGINT, Types.BIGINT,
		Types.DOUBLE, Types.DOUBLE, Types.TIMESTAMP};

	private DB db;
	private PersistencyManagerFactory factory;
	/**
	 * True while a transaction started through this manager is open; operations then neither
	 * commit nor roll back on their own.
	 */
	private boolean inTx = false;
	/** Names of all classes whose definitions changed in the current transaction. */
	private ArrayList changedClasses = new ArrayList();

	PersistencyManagerInt(DB db, PersistencyManagerFactory factory)
	{
		this.db = db;
		this.factory = factory;
	}

	//--- class definitions -----------------------------------------------------

	/**
	 * Defines a class and creates its table.
	 * @return false if the class is already defined
	 */
	public synchronized boolean addPersistentClass(PersistentClassInt pci) throws SQLException
	{
		// This check uses the definitions held by the factory, which change only when they are
		// reloaded after a commit.
		if (isDefined(pci.getPersistent()))
			return false;
		PersistentClassInt parent = null;
		if (pci.getParent() != null) {
			parent = factory.get(pci.getParent().getName());
			if (parent == null)
				throw new SQLException("Parent class " + pci.getParent().getName() + " is not persistent");
		}
		boolean own = begin();
		boolean done = false;
		try {
			// The new class id is the largest stored classid plus one.
			PersistentClassInt rec = record(pci, newClassId(), parent != null ? parent.classId : 0);
			String name = pci.getPersistent().getName();
			// The table name is "PC", the classid, "_" and the simple class name, with '$'
			// replaced. For example, classid 7 and a.b.Outer$Inner give PC7_Outer_Inner. The name
			// is cut to 30 characters; the classid prefix survives the cut.
			name = "PC" + rec.classId + "_" + name.substring(name.lastIndexOf('.') + 1).replace('$', '_');
			rec.tableName = name.length() > 30 ? name.substring(0, 30) : name;
			// This is the identifier of the root class; every table of a hierarchy carries it as
			// its primary key.
			PersistentElementInt key = key(rec);
			ArrayList cols = tableColumns(rec, key);
			StringBuffer sql = new StringBuffer("CREATE TABLE ").append(rec.tableName).append(" (");
			for (int i = 0; i < cols.size(); i++) {
				PersistentElementInt el = (PersistentElementInt)cols.get(i);
				sql.append(el.getName()).append(' ').append(ddlType(el));
				sql.append(el == key ? " NOT NULL, " : ", ");
			}
			sql.append("PRIMARY KEY (").append(key.getName()).append("))");
			db.executeUpdate(sql.toString());
			for (int i = 0; i < cols.size(); i++) {
				PersistentElementInt el = (PersistentElementInt)cols.get(i);
				// An element whose properties have the bit of value 2 set gets an index; the key
				// needs none, as it is the primary key.
				if (el != key && (el.getProperties() & 2) != 0)
					createIndex(rec, el);
			}
			// Writing the definition also queues the class name for the broadcast after commit.
			insertDefinition(rec);
			done = true;
		}
		finally {
			// Only a transaction started here is rolled back; inside a caller's transaction the
			// exception propagates and the caller decides.
			if (!done)
				rollback(own);
		}
		// The commit is reached only on success; a failed commit throws
		// PersistencyManagerIntCommitException.
		commit(own);
		return true;
	}

	/**
	 * Defines a core class, whose instances are rows of an existing table.
	 * @return false if the class is already defined
	 */
	public synchronized boolean addCorePersistentClass(CoreClassInt cci) throws SQLException
	{
		if (isDefined(cci.getPersistent()))
			return false;
		boolean own = begin();
		boolean done = false;
		try {
			PersistentClassInt rec = record(cci, newClassId(), 0);
			// A core class gets no table of its own and never has a parent.
			rec.tableName = cci.tableName;
			insertDefinition(rec);
			done = true;
		}
		finally {
			if (!done)
				rollback(own);
		}
		commit(own);
		return true;
	}

	/**
	 * Brings a defined class to a new definition (version): columns of elements that are gone or
	 * changed type are dropped, new ones are added and the existing rows get the element's default
	 * value.
	 */
	public synchronized void updatePersistentClass(PersistentClassInt pci) throws SQLException
	{
		// Throws if the class is not defined.
		PersistentClassInt old = definition(pci.getPersistent());
		boolean own = begin();
		boolean done = false;
		try {
			PersistentClassInt rec = record(pci, old.classId, old.parentId);
			rec.tableName = old.tableName;
			// The table name and the class type stay as they were stored.
			rec.type = old.type;
			String keyName = key(old).getName();
			ArrayList oldEls = old.getElements();
			for (int i = 0; i < oldEls.size(); i++) {
				PersistentElementInt el = (PersistentElementInt)oldEls.get(i);
				// Elements are matched by name and type, so a column whose type changed is dropped
				// here and added again below, and its values are lost. The key column is never
				// dropped.
				if (!el.getName().equals(keyName) && find(rec, el) == null)
					db.executeUpdate("ALTER TABLE " + rec.tableName + " DROP COLUMN " + el.getName());
			}
			ArrayList newEls = rec.getElements();
			for (int i = 0; i < newEls.size(); i++) {
				PersistentElementInt el = (PersistentElementInt)newEls.get(i);
				if (el.getName().equals(keyName) || find(old, el) != null)
					continue;
				// Columns are dropped before they are added, so a retyped column's name is free
				// again.
				db.executeUpdate("ALTER TABLE " + rec.tableName + " ADD " + el.getName() + " " + ddlType(el));
				if (el.getDefValue() != null) {
					ArrayList params = new ArrayList();
					params.add(el.getDefValue());
					// Existing rows get the default value; without a default the new column stays
					// NULL.
					execute("UPDATE " + rec.tableName + " SET " + el.getName() + " = ?", params);
				}
				if ((el.getProperties() & 2) != 0)
					createIndex(rec, el);
			}
			ArrayList params = new ArrayList();
			params.add(new Integer(rec.classId));
			// All definition rows of the class are replaced, and the classid is kept.
			execute("DELETE FROM PersistentClasses WHERE classid = ?", params);
			insertDefinition(rec);
			done = true;
		}
		finally {
			if (!done)
				rollback(own);
		}
		commit(own);
	}

	/**
	 * Removes a class and its subclasses with their tables (a core class keeps its table).
	 */
	public synchronized void removePersistentClass(Class c) throws SQLException
	{
		PersistentClassInt rec = definition(c);
		boolean own = begin();
		boolean done = false;
		try {
			remove(rec);
			done = true;
		}
		finally {
			if (!done)
				rollback(own);
		}
		commit(own);
	}

	public boolean isDefined(Class c)
	{
		return factory.get(c.getName()) != null;
	}

	/**
	 * @return the stored version of the class, 0 if it is not defined
	 */
	public int getVersion(Class c)
	{
		PersistentClassInt rec = factory.get(c.getName());
		return rec == null ? 0 : rec.getVersion();
	}

	/**
	 * @return the stored definition of the class, null if it is not defined
	 */
	public PersistentClassInt getPersClassDef(Class c)
	{
		PersistentClassInt rec = factory.get(c.getName());
		if (rec == null)
			return null;
		ArrayList els = new ArrayList();
		for (int i = 0; i < rec.getElements().size(); i++) {
			PersistentElementInt el = (PersistentElementInt)rec.getElements().get(i);
			// The copies carry no default value.
			PersistentElementInt copy = new PersistentElementInt(el.getName(), el.getProperties(), null);
			copy.typeName = el.typeName;
			els.add(copy);
		}
		// The parent class is looked up among c's superclasses first.
		Class parent = rec.parentId == 0 ? null : classFor(factory.get(rec.parentId).className, c);
		PersistentClassInt pci = new PersistentClassInt(c, parent, els, rec.getVersion(), rec.type);
		pci.classId = rec.classId;
		pci.parentId = rec.parentId;
		pci.tableName = rec.tableName;
		return pci;
	}

	//--- instances -------------------------------------------------------------

	/**
	 * Stores an instance: one row in the table of its class and of each parent class.
	 */
	public synchronized void addInstance(Object instance) throws SQLException
	{
		ArrayList chain = chain(instance.getClass());
		PersistentElementInt key = key((PersistentClassInt)chain.get(chain.size() - 1));
		boolean own = begin();
		boolean done = false;
		try {
			// Rows are inserted root first, so each parent row exists before the subclass rows.
			for (int i = 0; i < chain.size(); i++)
				insertRow((PersistentClassInt)chain.get(i), key, instance);
			done = true;
		}
		finally {
			if (!done)
				rollback(own);
		}
		commit(own);
	}

	/**
	 * Turns a stored instance into an instance of its (sub)class: adds the rows it lacks.
	 */
	public synchronized void extendInstance(Object instance) throws SQLException
	{
		ArrayList chain = chain(instance.getClass());
		PersistentElementInt key = key((PersistentClassInt)chain.get(chain.size() - 1));
		Object keyValue = get(instance, key);
		boolean own = begin();
		boolean done = false;
		try {
			for (int i = 0; i < chain.size(); i++) {
				PersistentClassInt rec = (PersistentClassInt)chain.get(i);
				// Rows that already exist are left unchanged, not updated.
				if (!exists(rec, key, keyValue))
					insertRow(rec, key, instance);
			}
			done = true;
		}
		finally {
			if (!done)
				rollback(own);
		}
		commit(own);
	}

	/**
	 * Turns a stored instance back into an instance of the instance's class: removes its rows in
	 * the tables of all subclasses.
	 */
	public synchronized void reduceInstance(Object instance) throws SQLException
	{
		PersistentClassInt rec = definition(instance.getClass());
		PersistentElementInt key = key(rec);
		Object keyValue = get(instance, key);
		ArrayList subs = new ArrayList();
		// Only subclass rows are removed; the rows of the instance's class and of its parents
		// stay.
		descendants(rec, subs);
		boolean own = begin();
		boolean done = false;
		try {
			for (int i = 0; i < subs.size(); i++)
				deleteRow((PersistentClassInt)subs.get(i), key, keyValue);
			done = true;
		}
		finally {
			if (!done)
				rollback(own);
		}
		commit(own);
	}

	public synchronized void updateInstance(Object instance) throws SQLException
	{
		ArrayList chain = chain(instance.getClass());
		PersistentElementInt key = key((PersistentClassInt)chain.get(chain.size() - 1));
		Object keyValue = get(instance, key);
		boolean own = begin();
		boolean done = false;
		try {
			for (int i = 0; i < chain.size(); i++) {
				PersistentClassInt rec = (PersistentClassInt)chain.get(i);
				ArrayList cols = tableColumns(rec, key);
				// The key goes in the WHERE clause, not in SET. A table holding only the key has
				// nothing to update and is skipped.
				cols.remove(key);
				if (cols.size() == 0)
					continue;
				StringBuffer sql = new StringBuffer("UPDATE ").append(rec.tableName).append(" SET ");
				ArrayList params = new ArrayList();
				for (int j = 0; j < cols.size(); j++) {
					PersistentElementInt el = (PersistentElementInt)cols.get(j);
					sql.append(j == 0 ? "" : ", ").append(el.getName()).append(" = ?");
					params.add(get(instance, el));
				}
				sql.append(" WHERE ").append(key.getName()).append(" = ?");
				params.add(keyValue);
				// The values of cols come first and the key value last; nulls are bound with each
				// element's type.
				execute(sql.toString(), params, cols, key);
			}
			done = true;
		}
		finally {
			if (!done)
				rollback(own);
		}
		commit(own);
	}

	/**
	 * Deletes an instance: its rows in the tables of its class, parents and subclasses.
	 */
	public synchronized void deleteInstance(Object instance) throws SQLException
	{
		ArrayList chain = chain(instance.getClass());
		PersistentClassInt rec = (PersistentClassInt)chain.get(chain.size() - 1);
		PersistentElementInt key = key(rec);
		Object keyValue = get(instance, key);
		// Subclasses are appended after the chain. Deleting from the end removes every subclass
		// row before its parent's row and the root row last.
		descendants(rec, chain);
		boolean own = begin();
		boolean done = false;
		try {
			for (int i = chain.size() - 1; i >= 0; i--)
				deleteRow((PersistentClassInt)chain.get(i), key, keyValue);
			done = true;
		}
		finally {
			if (!done)
				rollback(own);
		}
		commit(own);
	}

	/**
	 * Gets an instance by its identifier.
	 * @param fillAll true to return it as an instance of its most specific stored subclass
	 * @return the instance, null if there is none
	 */
	public synchronized Object getInstance(Class c, boolean fillAll, Object key) throws SQLException
	{
		String keyName = key(definition(c)).getName();
		return first(select(c, fillAll, new SimplePredicateInt(keyName, 0, key), null, false, 0, 1));
	}

	/**
	 * Gets the first instance matching the condition.
	 * @param forBase true to return it as an instance of c, false as its most specific stored subclass
	 */
	public synchronized Object getInstance(Class c, boolean forBase, IQueryCondition cond) throws SQLException
	{
		return first(select(c, !forBase, cond, null, false, 0, 1));
	}

	/**
	 * Gets the instances matching the condition (all if null), at most limit of them (all if 0).
	 */
	public synchronized ArrayList getInstances(Class c, boolean forBase, IQueryCondition cond, QueryOrderInt order, int limit)
		throws SQLException
	{
		// A limit of 0 returns all instances.
		return select(c, !forBase, cond, order, false, 0, limit);
	}

	public synchronized int getCount(Class c, boolean forBase, IQueryCondition cond) throws SQLException
	{
		ArrayList chain = chain(c);
		HashMap columns = new HashMap();
		StringBuffer sql = new StringBuffer("SELECT COUNT(*)");
		ArrayList params = new ArrayList();
		// The count joins the same tables as select, so it counts the instances of c, subclass
		// instances included.
		from(sql, chain, columns, new ArrayList(), cond, params);
		PreparedStatement ps = prepare(sql.toString(), params);
		try {
			ResultSet rs = ps.executeQuery();
			// COUNT(*) always returns exactly one row.
			rs.next();
			return rs.getInt(1);
		}
		finally {
			ps.close();
		}
	}

	//--- transactions ----------------------------------------------------------

	public synchronized boolean inTransaction()
	{
		return inTx;
	}

	public synchronized boolean startTransaction()
	{
		inTx = db.startTransaction();
		return inTx;
	}

	public synchronized boolean commitTransaction()
	{
		// The transaction state is cleared even when the commit fails.
		inTx = false;
		boolean ok = db.commitTransaction();
		// The definitions are broadcast only after a successful commit, so the other members
		// reload committed rows only.
		if (ok) {
			for (int i = 0; i < changedClasses.size(); i++)
				factory.changed((String)changedClasses.get(i));
		}
		changedClasses.clear();
		return ok;
	}

	public synchronized boolean rollbackTransaction()
	{
		inTx = false;
		changedClasses.clear();
		return db.rollbackTransaction();
	}

	/**
	 * Starts a transaction for one operation unless the caller has one open.
	 * @return true if the operation owns the transaction
	 */
	private boolean begin() throws SQLException
	{
		if (inTx)
			return false;
		// Failing to start a transaction is reported as an SQLException.
		if (!startTransaction())
			throw new SQLException("Unable to start a transaction");
		return true;
	}

	private void commit(boolean own) throws SQLException
	{
		if (own && !commitTransaction())
			throw new PersistencyManagerIntCommitException();
	}

	private void rollback(boolean own)
	{
		if (own)
			rollbackTransaction();
	}

	//--- reading ---------------------------------------------------------------

	/**
	 * Runs the query for instances of c.
	 * @param specific build each instance as its most specific stored subclass
	 * @param reverse reverse the order
	 * @param skip number of leading rows to skip
	 * @param max maximum number of instances, 0 for all
	 */
	synchronized ArrayList select(Class c, boolean specific, IQueryCondition cond, QueryOrderInt order, boolean reverse,
		int skip, int max) throws SQLException
	{
		ArrayList chain = chain(c);
		PersistentClassInt rec = (PersistentClassInt)chain.get(chain.size() - 1);
		PersistentElementInt key = key(rec);
		HashMap columns = new HashMap();
		ArrayList fields = new ArrayList();
		StringBuffer tail = new StringBuffer();
		ArrayList params = new ArrayList();
		from(tail, chain, columns, fields, cond, params);
		StringBuffer sql = new StringBuffer("SELECT ");
		for (int i = 0; i < fields.size(); i++)
			sql.append(i == 0 ? "" : ", ").append(columns.get(((PersistentElementInt)fields.get(i)).getName()));
		sql.append(tail).append(" ORDER BY ");
		if (order != null)
			order.appendSQL(sql, columns, reverse);
		// The key is always the last sort column, so ties are ordered the same way on every query
		// and skipping rows pages consistently.
		sql.append(columns.get(key.getName())).append(reverse ? " DESC" : " ASC");

		ArrayList result = new ArrayList();
		PreparedStatement ps = prepare(sql.toString(), params);
		try {
			if (max > 0)
				ps.setMaxRows(skip + max);
			ResultSet rs = ps.executeQuery();
			// Rows are skipped on the client; the query always starts at the first row.
			for (int i = 0; i < skip && rs.next(); i++)
				;
			while (rs.next())
				result.add(build(c, fields, rs));
		}
		finally {
			ps.close();
		}
		// Each instance costs further queries here: one existence check per subclass tried, and a
		// reread if a deeper row is found.
		if (specific) {
			for (int i = 0; i < result.size(); i++)
				result.set(i, mostSpecific(c, rec, key, result.get(i)));
		}
		return result;
	}

	/**
	 * Appends " FROM ... WHERE ..." for the tables of the chain joined on the identifier and the
	 * condition; fills columns (element name -> column) and fields (the elements to select).
	 */
	private void from(StringBuffer sql, ArrayList chain, Map columns, ArrayList fields, IQueryCondition cond,
		ArrayList params) throws SQLException
	{
		PersistentElementInt key = key((PersistentClassInt)chain.get(chain.size() - 1));
		StringBuffer where = new StringBuffer();
		sql.append(" FROM ");
		for (int i = 0; i < chain.size(); i++) {
			PersistentClassInt rec = (PersistentClassInt)chain.get(i);
			// Alias a0 is the root table, and a1 onwards are the tables of its subclasses down to
			// c.
			String alias = "a" + i;
			sql.append(i == 0 ? "" : ", ").append(rec.tableName).append(' ').append(alias);
			if (i > 0)
				where.append(alias).append('.').append(key.getName()).append(" = a0.").append(key.getName()).append(" AND ");
			ArrayList els = rec.getElements();
			for (int j = 0; j < els.size(); j++) {
				PersistentElementInt el = (PersistentElementInt)els.get(j);
				// The key is selected only once, from a0.
				if (i > 0 && el.getName().equals(key.getName()))
					continue;
				// If two classes of the chain share an element name, the deeper column wins in
				// columns, while fields lists both.
				columns.put(el.getName(), alias + "." + el.getName());
				fields.add(el);
			}
		}
		if (cond != null)
			cond.appendSQL(where, params, columns);
		else if (where.length() > 0)
			where.setLength(where.length() - 5);
		// A single table with no condition gets no WHERE clause.
		if (where.length() > 0)
			sql.append(" WHERE ").append(where);
	}

	private Object build(Class c, ArrayList fields, ResultSet rs) throws SQLException
	{
		Object obj;
		try {
			// The class needs a public constructor without arguments.
			obj = c.newInstance();
		}
		catch (Exception e) {
			throw fail("Unable to create an instance of " + c.getName(), e);
		}
		for (int i = 0; i < fields.size(); i++) {
			PersistentElementInt el = (PersistentElementInt)fields.get(i);
			Class t = type(el);
			// The fields are in the order of the SELECT list, so field i is column i + 1.
			Object v = read(rs, i + 1, t);
			// A NULL for a primitive setter is skipped, and the field keeps the value the
			// constructor gave it.
			if (v == null && t.isPrimitive())
				continue;
			// The setter name comes from the element name, e.g. "name" gives setName. Its
			// parameter type must be exactly the stored type.
			String name = "set" + Character.toUpperCase(el.getName().charAt(0)) + el.getName().substring(1);
			try {
				Method m = c.getMethod(name, new Class[] {t});
				m.invoke(obj, new Object[] {v});
			}
			catch (Exception e) {
				throw fail("Unable to set " + el.getName() + " of " + c.getName(), e);
			}
		}
		return obj;
	}

	private static Object read(ResultSet rs, int i, Class t) throws SQLException
	{
		Object v;
		// getString already gives null for SQL NULL.
		if (t == String.class)
			return rs.getString(i);
		else if (t == int.class || t == Integer.class)
			v = new Integer(rs.getInt(i));
		else if (t == long.class || t == Long.class)
			v = new Long(rs.getLong(i));
		else if (t == double.class || t == Double.class)
			v = new Double(rs.getDouble(i));
		else {
			Timestamp ts = rs.getTimestamp(i);
			v = ts == null ? null : new Date(ts.getTime());
		}
		// getInt, getLong and getDouble return 0 for SQL NULL, so wasNull tells a real zero from
		// NULL.
		return rs.wasNull() ? null : v;
	}

	/**
	 * Returns the instance as an instance of the deepest subclass of rec that has a row for it.
	 */
	private Object mostSpecific(Class c, PersistentClassInt rec, PersistentElementInt key, Object instance)
		throws SQLException
	{
		Object keyValue = get(instance, key);
		PersistentClassInt found = rec;
		boolean deeper = true;
		while (deeper) {
			deeper = false;
			ArrayList children = factory.getChildren(found.classId);
			// At each level the first child with a row is taken, and its siblings are not checked.
			for (int i = 0; i < children.size() && !deeper; i++) {
				PersistentClassInt child = (PersistentClassInt)children.get(i);
				if (exists(child, key, keyValue)) {
					found = child;
					deeper = true;
				}
			}
		}
		if (found == rec)
			return instance;
		Class sub = classFor(found.className, c);
		// The instance is read again as the subclass, without searching for a still more specific
		// class.
		return first(select(sub, false, new SimplePredicateInt(key.getName(), 0, keyValue), null, false, 0, 1));
	}

	private boolean exists(PersistentClassInt rec, PersistentElementInt key, Object keyValue) throws SQLException
	{
		ArrayList params = new ArrayList();
		params.add(keyValue);
		PreparedStatement ps = prepare("SELECT " + key.getName() + " FROM " + rec.tableName + " WHERE "
			+ key.getName() + " = ?", params);
		try {
			return ps.executeQuery().next();
		}
		finally {
			ps.close();
		}
	}

	private static Object first(ArrayList l)
	{
		return l.size() > 0 ? l.get(0) : null;
	}

	//--- writing ---------------------------------------------------------------

	private void insertRow(PersistentClassInt rec, PersistentElementInt key, Object instance) throws SQLException
	{
		ArrayList cols = tableColumns(rec, key);
		StringBuffer sql = new StringBuffer("INSERT INTO ").append(rec.tableName).append(" (");
		StringBuffer marks = new StringBuffer();
		ArrayList params = new ArrayList();
		for (int i = 0; i < cols.size(); i++) {
			PersistentElementInt el = (PersistentElementInt)cols.get(i);
			sql.append(i == 0 ? "" : ", ").append(el.getName());
			marks.append(i == 0 ? "?" : ", ?");
			params.add(get(instance, el));
		}
		sql.append(") VALUES (").append(marks).append(')');
		// An insert has no key parameter after the values; the key is already the first column.
		execute(sql.toString(), params, cols, null);
	}

	private void deleteRow(PersistentClassInt rec, PersistentElementInt key, Object keyValue) throws SQLException
	{
		ArrayList params = new ArrayList();
		params.add(keyValue);
		execute("DELETE FROM " + rec.tableName + " WHERE " + key.getName() + " = ?", params);
	}

	private static Object get(Object instance, PersistentElementInt el) throws SQLException
	{
		try {
			// The getter is looked up on the instance's runtime class.
			return getter(instance.getClass(), el.getName()).invoke(instance, new Object[0]);
		}
		catch (SQLException e) {
			// The getter's own SQLException keeps its message instead of being wrapped.
			throw e;
		}
		catch (Exception e) {
			throw fail("Unable to get " + el.getName() + " of " + instance.getClass().getName(), e);
		}
	}

	private static Method getter(Class c, String name) throws SQLException
	{
		String m = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		try {
			return c.getMethod(m, new Class[0]);
		}
		catch (NoSuchMethodException e) {
			throw new SQLException("No method " + m + "() in persistent class " + c.getName());
		}
	}

	/**
	 * Runs a statement whose parameters are bound by their value's type.
	 */
	private void execute(String sql, ArrayList params) throws SQLException
	{
		PreparedStatement ps = prepare(sql, params);
		try {
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}
	}

	/**
	 * Runs a statement whose leading parameters are the values of the elements in cols (null values
	 * bound with the element's type); a parameter after them is the value of key.
	 */
	private void execute(String sql, ArrayList params, ArrayList cols, PersistentElementInt key) throws SQLException
	{
		PreparedStatement ps = db.getConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < params.size(); i++) {
				// A parameter beyond the elements of cols takes the key's type.
				PersistentElementInt el = (PersistentElementInt)(i < cols.size() ? cols.get(i) : key);
				bind(ps, i + 1, params.get(i), type(el));
			}
			ps.executeUpdate();
		}
		finally {
			ps.close();
		}
	}

	private PreparedStatement prepare(String sql, ArrayList params) throws SQLException
	{
		PreparedStatement ps = db.getConnection().prepareStatement(sql);
		for (int i = 0; i < params.size(); i++)
			bind(ps, i + 1, params.get(i), null);
		return ps;
	}

	private static void bind(PreparedStatement ps, int i, Object v, Class t) throws SQLException
	{
		if (v == null)
			ps.setNull(i, sqlType(t));
		else if (v instanceof Date)
			ps.setTimestamp(i, new Timestamp(((Date)v).getTime()));
		else
			ps.setObject(i, v);
	}

	//--- definitions -----------------------------------------------------------

	/**
	 * Copies a definition with the element types taken from the class's get methods.
	 */
	private static PersistentClassInt record(PersistentClassInt pci, int classId, int parentId) throws SQLException
	{
		ArrayList els = new ArrayList();
		for (int i = 0; i < pci.getElements().size(); i++) {
			PersistentElementInt el = (PersistentElementInt)pci.getElements().get(i);
			PersistentElementInt copy = new PersistentElementInt(el.getName(), el.getProperties(), el.getDefValue());
			// Each element's type is the return type of its get method.
			Class t = getter(pci.getPersistent(), el.getName()).getReturnType();
			// Called only for its check: an unsupported type throws before anything is written.
			sqlType(t);
			// The type is stored by name, e.g. "int" or "java.lang.String"; type() resolves it
			// back.
			copy.typeName = t.getName();
			els.add(copy);
		}
		PersistentClassInt rec = new PersistentClassInt(pci.getPersistent(), pci.getParent(), els, pci.getVersion(), pci.type);
		rec.classId = classId;
		rec.parentId = parentId;
		return rec;
	}

	/**
	 * Writes the rows of a definition into PersistentClasses.
	 */
	private void insertDefinition(PersistentClassInt rec) throws SQLException
	{
		PreparedStatement ps = db.getConnection().prepareStatement("INSERT INTO PersistentClasses "
			+ "(rtype, classid, class, parent, version, tablename, elemType, elemOrd, properties, expiration) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, NULL)");
		try {
			// One statement serves all rows. Columns not set again keep their values, so the
			// element rows reuse the classid.
			ps.setInt(1, 1);
			ps.setInt(2, rec.classId);
			ps.setString(3, rec.className);
			if (rec.parentId == 0)
				ps.setNull(4, Types.INTEGER);
			else
				ps.setInt(4, rec.parentId);
			ps.setInt(5, rec.getVersion());
			ps.setString(6, rec.tableName);
			ps.setNull(7, Types.VARCHAR);
			ps.setNull(8, Types.INTEGER);
			ps.setInt(9, rec.type);
			ps.executeUpdate();
			ArrayList els = rec.getElements();
			for (int i = 0; i < els.size(); i++) {
				PersistentElementInt el = (PersistentElementInt)els.get(i);
				ps.setInt(1, 2);
				ps.setString(3, el.getName());
				ps.setNull(4, Types.INTEGER);
				ps.setInt(5, 0);
				ps.setNull(6, Types.VARCHAR);
				ps.setString(7, el.typeName);
				// elemOrd starts at 100: the third element gets 102.
				ps.setInt(8, 100 + i);
				ps.setInt(9, el.getProperties());
				ps.executeUpdate();
			}
		}
		finally {
			ps.close();
		}
		// Each class is queued only once per transaction.
		if (!changedClasses.contains(rec.className))
			changedClasses.add(rec.className);
	}

	private int newClassId() throws SQLException
	{
		PreparedStatement ps = prepare("SELECT MAX(classid) FROM PersistentClasses", new ArrayList());
		try {
			ResultSet rs = ps.executeQuery();
			// On an empty table MAX gives NULL, which getInt reads as 0, so the first classid is
			// 1.
			return rs.next() ? rs.getInt(1) + 1 : 1;
		}
		finally {
			ps.close();
		}
	}

	private void remove(PersistentClassInt rec) throws SQLException
	{
		// Subclasses are removed first, depth first.
		ArrayList children = factory.getChildren(rec.classId);
		for (int i = 0; i < children.size(); i++)
			remove((PersistentClassInt)children.get(i));
		// Only a definition of type 1 has its table dropped.
		if (rec.type == 1)
			db.executeUpdate("DROP TABLE " + rec.tableName);
		ArrayList params = new ArrayList();
		params.add(new Integer(rec.classId));
		execute("DELETE FROM PersistentClasses WHERE classid = ?", params);
		if (!changedClasses.contains(rec.className))
			changedClasses.add(rec.className);
	}

	private void createIndex(PersistentClassInt rec, PersistentElementInt el) throws SQLException
	{
		// The index name is "PCX", the classid, "_" and the element, e.g. PCX7_name, cut to 30
		// characters.
		String name = "PCX" + rec.classId + "_" + el.getName();
		if (name.length() > 30)
			name = name.substring(0, 30);
		db.executeUpdate("CREATE INDEX " + name + " ON " + rec.tableName + " (" + el.getName() + ")");
	}

	private PersistentClassInt definition(Class c) throws SQLException
	{
		PersistentClassInt rec = factory.get(c.getName());
		if (rec == null)
			throw new SQLException("Class " + c.getName() + " is not persistent");
		return rec;
	}

	/**
	 * @return the definitions of c and its parents, the root class first
	 */
	private ArrayList chain(Class c) throws SQLException
	{
		ArrayList chain = new ArrayList();
		PersistentClassInt rec = definition(c);
		chain.add(rec);
		// The walk follows parent ids up to the root and inserts each one at the front.
		while (rec.parentId != 0) {
			rec = factory.get(rec.parentId);
			chain.add(0, rec);
		}
		return chain;
	}

	/**
	 * Adds all subclasses of rec to list.
	 */
	private void descendants(PersistentClassInt rec, ArrayList list)
	{
		ArrayList children = factory.getChildren(rec.classId);
		for (int i = 0; i < children.size(); i++) {
			list.add(children.get(i));
			descendants((PersistentClassInt)children.get(i), list);
		}
	}

	/**
	 * @return the identifier element of the root class of rec
	 */
	private PersistentElementInt key(PersistentClassInt rec) throws SQLException
	{
		// The key always comes from the root class, whatever class rec is.
		while (rec.parentId != 0)
			rec = factory.get(rec.parentId);
		for (int i = 0; i < rec.getElements().size(); i++) {
			PersistentElementInt el = (PersistentElementInt)rec.getElements().get(i);
			if (el.isIdentifier())
				return el;
		}
		throw new SQLException("No identifier element in persistent class " + rec.className);
	}

	/**
	 * @return the columns of rec's table: the identifier and rec's own elements
	 */
	private static ArrayList tableColumns(PersistentClassInt rec, PersistentElementInt key)
	{
		ArrayList cols = new ArrayList();
		// The key is always the first column, so it is the first value of an insert.
		cols.add(key);
		for (int i = 0; i < rec.getElements().size(); i++) {
			PersistentElementInt el = (PersistentElementInt)rec.getElements().get(i);
			if (!el.getName().equals(key.getName()))
				cols.add(el);
		}
		return cols;
	}

	private static PersistentElementInt find(PersistentClassInt rec, PersistentElementInt el)
	{
		for (int i = 0; i < rec.getElements().size(); i++) {
			PersistentElementInt e = (PersistentElementInt)rec.getElements().get(i);
			// Elements match only when both name and type are equal.
			if (e.getName().equals(el.getName()) && e.typeName.equals(el.typeName))
				return e;
		}
		return null;
	}

	//--- types -----------------------------------------------------------------

	private static int sqlType(Class t) throws SQLException
	{
		for (int i = 0; i < JTYPES.length; i++) {
			if (JTYPES[i] == t)
				return SQLTYPES[i];
		}
		throw new SQLException("Unsupported type of a persistent element: " + t.getName());
	}

	private static String ddlType(PersistentElementInt el) throws SQLException
	{
		switch (sqlType(type(el))) {
			case Types.VARCHAR:
				return "VARCHAR(255)";
			case Types.INTEGER:
				return "INTEGER";
			case Types.BIGINT:
				return DB.getDbMgrType() == 3 ? "NUMBER(19)" : "BIGINT";
			case Types.DOUBLE:
				return "DOUBLE PRECISION";
			// TIMESTAMP is the only other type sqlType returns.
			default:
				return DB.getDbMgrType() == 1 ? "DATETIME" : "TIMESTAMP";
		}
	}

	private static Class type(PersistentElementInt el) throws SQLException
	{
		// Class.forName cannot load the primitive types, so they are handled by name first.
		if (el.typeName.equals("int"))
			return int.class;
		if (el.typeName.equals("long"))
			return long.class;
		if (el.typeName.equals("double"))
			return double.class;
		try {
			return Class.forName(el.typeName);
		}
		catch (ClassNotFoundException e) {
			throw fail("Unknown type of persistent element " + el.getName(), e);
		}
	}

	/**
	 * Finds a class by name: among the superclasses of near, else through near's class loader or the
	 * thread's context class loader.
	 */
	private static Class classFor(String name, Class near)
	{
		// A superclass of near is reused before any class loader is asked.
		for (Class s = near; s != null; s = s.getSuperclass()) {
			if (s.getName().equals(name))
				return s;
		}
		try {
			return Class.forName(name, true, near.getClassLoader());
		}
		catch (ClassNotFoundException e) {
			try {
				return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
			}
			catch (ClassNotFoundException e2) {
				throw new IllegalStateException("Persistent class " + name + " not found");
			}
		}
	}

	private static SQLException fail(String msg, Exception e)
	{
		SQLException x = new SQLException(msg + ": " + e.toString());
		// The original exception is kept as the cause.
		x.initCause(e);
		return x;
	}
}
