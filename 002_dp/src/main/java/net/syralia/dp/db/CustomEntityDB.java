package net.syralia.dp.db;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.syralia.util.PropertiesManager;
import net.syralia.util.XMLUtil;
import net.syralia.util.db.DB;
import net.syralia.util.db.IdbRepl;
import net.syralia.util.log.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Implements storage of custom entities in the configuration database. The
 * custom attribute names of each entity/ism pair are registered in the
 * CustomAttr table. Two kinds of tables are created - single and multi. The
 * single table holds one row per entity id, with the id column as primary key
 * and one column for each single-valued attribute. getIdName() should be used
 * to retrieve the database name of the id column. All values are stored and
 * retrieved as plain strings of up to ELEM_SIZE characters.
 * 
 * <P>Multi-valued attributes are managed as groups of attributes. Each group
 * is stored in its own table containing a prim_key_ column followed by an id
 * column plus one column for each attribute of the group. Unless sequences are
 * disabled, the prim_key_ is filled by an identity column or a sequence,
 * depending on the database type.
 * 
 * <P>Serialization methods are provided for both XML/DOM and XML strings.
 * 
 * <P>Replication triggers and procedures can be generated for custom
 * attributes and for core tables when this server is a publisher.
 */

public class CustomEntityDB {

	public static final int ENTITY_SIZE = 10;
	public static final int ISM_SIZE = ENTITY_SIZE;
	public static final String SINGLE = "_SINGLE";
	public static final String CORE_TABLE = "_CORE";

	// Bits of CustomAttr.reptype
	public static final int REPLICATED = 0x0001;
	/**
	 * These bits are ORed into reptype by setReplicationTargets and matched as whole values by
	 * getTargetTableInfo and getTargetURLAttr.
	 */
	public static final int TARGET_NAME = 0x0002;
	public static final int TARGET_URL = 0x0004;

	// maximum column size
	public static final int ELEM_SIZE = 511;

	/**
	 * Illegal state message thrown when called before
	 * {@link #setReplicationTargets}
	 */

	private static final String ILLEGAL_STATE_MSG =
		"The persistent custom attributes for the TargetEntity " +
		"must be defined before calling setReplicationTargets()";

	// package of the shadow classes
	private static final String SHADOW_PKG = "net.syralia.dp.db.";
	
	// Suffix of the shadow classes
	private static final String SHADOW_SFX = "DB";
	
	// Location of publisher setting
	private static final String REPL_PUBLISHER = "server.dbrep.publisher";
	
	// Lock duration in seconds
	private static final String LOCK_DURATION_PROP = "server.dbmgr.lockdur";
	private static final int LOCK_DURATION_DEF = 30;

	/**
	 * This is read once when the class loads, so later changes to the property are not seen. The
	 * value is in seconds and is multiplied by 1000 in int arithmetic; the default 30 gives 30000
	 * ms.
	 */
	private static final int LOCK_DURATION =
		PropertiesManager.getInstance().getNumericProperty(
			LOCK_DURATION_PROP, LOCK_DURATION_DEF);

	private ConfigDB theDB;
	private String sqlDropSingle = null,
		sqlDropAttrs = null;
	private ArrayList sqlDropMulti = null;
	private String targetEntity = null, targetIsm = null, targetNameAttr = null,
		targetURLAttr = null, targetTable = null;
	private ArrayList sqlAddProcs = null,
		sqlDropProcs = null;
	private CustomProcs cp = null;
	private CustomAttrCache cac = null;
	private String lq = "", rq = "";

	/**
	 * Constructor.
	 */

	public CustomEntityDB() {
		theDB = new ConfigDB();
		cp = new CustomProcs();
		cac = CustomAttrCache.getInstance();

		// Type 2 matches both tests, and the second runs last, so it ends with double quotes. Any
		// other type leaves identifiers unquoted. getIdName and getElementName must stay in line
		// with this.
		if (DB.getDbMgrType() == 1 || DB.getDbMgrType() == 2) {
			lq = "[";
			rq = "]";
		}
		if (DB.getDbMgrType() == 3 || DB.getDbMgrType() == 2) {
			lq = "\"";
			rq = "\"";
		}
	}

	/**
	 * Set the replication target table. If this is called it is assumed that the 
	 * target table has already been created. The method examines the 
	 * CustomAttr table to locate the target table.
	 * 
	 * @param targetEntity -- the entity where the target table is defined (for example MobileCloud)
	 * @param targetIsm -- the ism where the target table is defined (for example Test)
	 * @param targetNameAttr -- the attribute for the target table name (for exmaple ID)
	 * @param targetUrlAttr -- the attribute for the target URL; it is also used to look
	 *             up the table name. 
	 */
	
	public void setReplicationTargets(String targetEntity, String targetIsm,
		String targetNameAttr, String targetUrlAttr) throws SQLException {
		// This is a no-op on the client side
		if (!isPublisher()) return;

		if (targetEntity == null ||
			targetIsm == null ||
			targetNameAttr == null ||
			targetUrlAttr == null)
			throw new IllegalArgumentException(
				"None of the arguments to setReplicationTargets() " +
				"can be null");

		// The URL attribute must already be registered in CustomAttr. This check runs before any
		// field is assigned, so a call that fails here leaves the previous target settings in
		// place.
		if (getTableName(targetEntity, targetIsm, targetUrlAttr) == null)
			throw new IllegalStateException(ILLEGAL_STATE_MSG);

		this.targetEntity = targetEntity;
		this.targetIsm = targetIsm;
		this.targetNameAttr = targetNameAttr;
		this.targetURLAttr = targetUrlAttr;
		
		// Set the TARGET_NAME bit of the element name must exist
		String getReptypeSql =
			"SELECT reptype FROM CustomAttr WHERE " +
			"ism = " + DB.quotes(targetIsm) +
			" AND entity = " + DB.quotes(targetEntity) +
			" AND name = " + DB.quotes(targetNameAttr);

		// Set the TARGET_URL bit of the url element name must exist
		String getReptypeSql2 =
			"SELECT reptype FROM CustomAttr WHERE " +
			"ism = " + DB.quotes(targetIsm) +
			" AND entity = " + DB.quotes(targetEntity) +
			" AND name = " + DB.quotes(targetURLAttr);

		ConfigDB db = new ConfigDB();
		ResultSet rs = db.executeQuery(getReptypeSql);
		if (rs.next()) {
			int reptype = rs.getInt(1);
			// The OR keeps the other reptype bits; for example, a replicated attribute with 0x0001
			// becomes 0x0003.
			reptype = reptype | TARGET_NAME;

			String updateReptypeSql =
				"UPDATE CustomAttr SET reptype = " + reptype +
				" WHERE " +
				"ism = " + DB.quotes(targetIsm) +
				" AND entity = " + DB.quotes(targetEntity) +
				" AND name = " + DB.quotes(targetNameAttr);
			db.executeUpdate(updateReptypeSql);

			// The URL bit is written only after the name bit has been stored, so a missing URL
			// attribute throws with the name bit already updated.
			rs = db.executeQuery(getReptypeSql2);
			if (rs.next()) {
				reptype = rs.getInt(1);
				reptype = reptype | TARGET_URL;

				String updateReptypeSql2 =
					"UPDATE CustomAttr SET reptype = " + reptype +
					" WHERE " +
					"ism = " + DB.quotes(targetIsm) +
					" AND entity = " + DB.quotes(targetEntity) +
					" AND name = " + DB.quotes(targetURLAttr);
				db.executeUpdate(updateReptypeSql2);
			}
			else
				throw new IllegalStateException(ILLEGAL_STATE_MSG);
		}
		else
			throw new IllegalStateException(ILLEGAL_STATE_MSG);
		db.close();

		// Refresh the cache from the database.
		cac.invalidate();
	}

	/**
	 * Set up replication for a core table described by a shadow class
	 * implementing IdbRepl.
	 */

	public void setCoreTableReplication(//
	String targetCTEntity, // use null for the TargrtMCTable
	String targetCTIsm, // use null for the TargrtMCTable
	String targetCTAttr, // use null for the TargrtMCTable
	String idAttr, // use null for the TargrtMCTable
	String shadowClassName, // The shadow class of the core table
	String idCoreElem, // The ID attribute for the replication record
	String[] replicated // The list of attributes to replicate
	) throws SQLException {

		// This is a no-op on the client side
		if (!isPublisher()) return;

		try {
			// Construct the shadow object,  
			IdbRepl idb =
				(IdbRepl) Class.forName(shadowClassName).newInstance();

			// Map the core Table name
			String coreTable = idb.getTableName();

			// Map the ID type
			String idCoreType = idb.getDbType(idCoreElem);

			// Map the array of replicated attrs
			String[] repTypes = new String[replicated.length];
			for (int i = 0; i < replicated.length; i++)
				repTypes[i] = idb.getDbType(replicated[i]);

			setCoreTableReplication(
				targetCTEntity,
				targetCTIsm,
				targetCTAttr,
				idAttr,
				coreTable,
				idCoreElem,
				idCoreType,
				replicated,
				repTypes,
				idb.getDepLevel());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(
				"Unable to find/instantiate shadow class " +
				shadowClassName +
				": " +
				e.toString());
		}

	}

	/**
	 * Set replication for a single core table. The set of replicated elements
	 * is registered in the CustomAttr table and the replication procedures and
	 * triggers are generated.
	 * 
	 * @param targetCTEntity The entity that owns the target table for self-replication 
	 *                       or null when a target table is not needed. 
	 * @param targetCTIsm The ism that owns the target table for self-replication 
	 *                       or null when a target table is not needed. 
	 * @param targetCTAttr The Custom attribute  that identifies the target table for 
	 *                      self-replication 
	 *                       or null when a target table is not needed. 
	 * @param idAttr -- The Custom attribute within the target table that identifies 
	 *                  each entity in the core table
	 *                  or null when a target table is not needed. 
	 * @param coreTable The physical name of the core table being replicated
	 * @param idCoreElem The ID element of the core table
	 * @param idCoreType The database type of the ID element
	 * @param replicated A list of attributes in the core element 
	 *                   which will be backed up from the core table.
	 *                   The ID element (idCoreElem) must not be put in this list since 
	 *                   it is always replicated. 
	 * @param repTypes The database types of the replicated attributes
	 * @param depLevel The dependency level stored with the core table entry
	 * @throws SQLException
	 */

	public void setCoreTableReplication(
		String targetCTEntity, // use null for the TargrtMCTable
		String targetCTIsm, // use null for the TargrtMCTable
		String targetCTAttr, // use null for the TargrtMCTable
		String idAttr, // use null for the TargrtMCTable

		String coreTable, // The entity to replicate
		String idCoreElem, // The ID attribute for the replication record
		String idCoreType, // The type of the ID attribute
		String[] replicated, // The list of attributes to replicate
		String[] repTypes, // The list of element types to replicate

		int depLevel) throws SQLException {
		// This is a no-op on the client side
		if (!isPublisher()) return;

		if (coreTable == null ||
			idCoreElem == null ||
			idCoreType == null ||
			replicated == null ||
			repTypes == null)
			throw new IllegalArgumentException(
				"Arguments " +
				"coreTable, idCoreElem, idCoreType, replicated, repTypes," +
				" cannot be null");
		// When targetCTEntity is null, the other three target arguments are ignored and the core
		// table replicates to the target of setReplicationTargets.
		if (targetCTEntity != null) {
			if (targetCTIsm == null ||
				targetCTAttr == null ||
				idAttr == null) {
				throw new IllegalArgumentException(
					"if the argument targetCTEntity is not null, " +
					" targetCTIsm, targetCTAttr, idAttr, " +
					"cannot be null");
			}
		}
		if (replicated.length != repTypes.length)
			throw new IllegalArgumentException(
				"The 'replicated' and 'repTypes' argument " +
				"must have the same length");

		if (replicated.length > 0) {
			for (int i = 0; i < replicated.length; i++) {
				// The comparison ignores case, so "ID" is also rejected when idCoreElem is "id".
				if (replicated[i].equalsIgnoreCase(idCoreElem))
					throw new IllegalArgumentException(
						"The ID element " +
						idCoreElem +
						" specified in 'idCoreElem' " +
						" is always replicated and must not be included in " +
						"'replicated' ");
			}
		}

		String targetTableName = null;
		ArrayList sqlIdList = new ArrayList();

		getTargetTableInfo();
		// When a target entity is given, targetNameAttr is overwritten below and stays changed
		// after this call. The saved value keeps the test-target procedure pointed at the
		// attribute set by setReplicationTargets.
		String oldTargetNameAttr = targetNameAttr;

		if (targetCTEntity != null) {
			targetTableName =
				getTableName(targetCTEntity, targetCTIsm, targetCTAttr);
			if (targetTableName == null)
				throw new IllegalStateException(
					"The persistent custom attributes for the " +
					"targetCTEntity '" +
					targetCTEntity +
					"' must be defined before calling setCoreTableReplication()");

			// The id list has exactly one entry, so genTriggers queues a single set of target
			// triggers for the core table.
			sqlIdList.add(targetCTAttr);
			targetNameAttr = targetCTAttr;
		} else {
			targetTableName = targetTable;
			sqlIdList.add(targetNameAttr);
		}

		// The drop lists are reset so only statements queued by this call are run. The table drop
		// fields stay null, so cleanup() here never drops tables.
		try {
			this.sqlAddProcs = new ArrayList();
			this.sqlDropProcs = new ArrayList();
			this.sqlDropSingle = null;
			this.sqlDropMulti = null;
			this.sqlDropAttrs = null;

			// For database type 1, drop everything before creating.
			if ( DB.getDbMgrType() == 1) {
				this.sqlDropProcs.add(cp.dropXmlStringFunc());
				this.sqlDropProcs.add(cp.dropBinToHexFunc());
				this.sqlDropProcs.add(cp.dropResetLastSeqProc());
				this.sqlDropProcs.add(cp.dropIncRefProc());
				this.sqlDropProcs.add(cp.dropDecRefProc());
				this.sqlDropProcs.add(cp.dropTestTargetProc());
			}

			// Creating the replicator infrastructure.
			this.sqlAddProcs.add(cp.genXmlStringFunc());
			this.sqlAddProcs.add(cp.genBinToHexFunc());
			this.sqlAddProcs.add(cp.genResetLastSeqProc());
			this.sqlAddProcs.add(cp.genIncRefProc());
			this.sqlAddProcs.add(cp.genDecRefProc());

			String targetMCTableUrl = getTargetURLAttr();
			this.sqlAddProcs.add(
				cp.genTestTargetProc(
					targetTable,
					oldTargetNameAttr,
					targetMCTableUrl));

			// Drop the attribute specification from the CustomAttr table
			this.sqlDropProcs.add(
				"DELETE FROM CustomAttr WHERE ism = "
					+ DB.quotes("__")
					+ " AND entity = "
					+ DB.quotes("__")
					+ " AND type = "
					+ DB.quotes(coreTable));

			// Add the attribute specification to the CustomAttr table
			this.sqlAddProcs.add(
				"INSERT INTO CustomAttr "
					+ "(ism, entity, name, type, reptype) VALUES ("
					+ DB.quotes("__")
					+ ", "
					+ DB.quotes("__")
					+ ", "
					+ DB.quotes(coreTable)
					+ ", "
					+ DB.quotes(CORE_TABLE)
					+ ", "
					+ depLevel
					+ ")");

			// Collect the replicated attributes and their types
			ArrayList attrList = new ArrayList();
			ArrayList typeList = new ArrayList();
			for (int i = 0; i < replicated.length; i++) {
				attrList.add(replicated[i]);
				typeList.add(repTypes[i]);
			}

			genTriggers(
				coreTable,
				null,
				null,
				2,
				attrList,
				null,
				sqlIdList,
				idCoreElem,
				idCoreType,
				typeList,
				idAttr,
				targetTableName,
				targetMCTableUrl);

			// For database type 2, nothing is executed; the statements are only queued, and the
			// cache is still invalidated.
			if (ConfigDB.getDbMgrType() != 2) {
				cleanup();

				// Create the procedures and triggers.
				for (int i = 0; i < sqlAddProcs.size(); i++) {
					String sql = (String) sqlAddProcs.get(i);
					this.theDB.executeUpdate(sql);
				}
			}
			cac.invalidate();

		} catch (SQLException e) {
			cleanup();
			throw (e);
		} finally {
			if (theDB != null)
				theDB.relConnection();
		}

	}

	/**
	 * Define custom attributes for an entity/ism type and create the tables
	 * relevant to the definitions, without replication.
	 * 
	 * @param entity -
	 *            the entity for which attriobutes are to be defined.
	 * @param ism -
	 *            the ism for which attriobutes are to be defined.
	 * @param attrs -
	 *            that comprise attributes that exist in a single-valued row for
	 *            this entity.
	 * @param multiAttrs -
	 *            a set of sets of attributes. The values of each set are
	 *            stored in a separate table and multiple values may exist
	 *            for a given entity.
	 * @param indexAttrs -
	 *            the set of attributes (from those defined above) that will be
	 *            indexed
	 */
	public void defineCustomAttributes(String entity, String ism,
		String[] attrs, String[][] multiAttrs, String[] indexAttrs)
		throws SQLException {
		// This never sets up replication, even on a publisher.
		defineCustomAttributes(
			entity,
			ism,
			attrs,
			multiAttrs,
			indexAttrs,
			null,
			null,
			false);
	}

	/**
	 * Define custom replicated attributes for an entity/ism type and create the
	 * tables relevant to the definitions. Replication is only set up when this
	 * server is a publisher.
	 * 
	 * @param entity
	 *            the entity for which attriobutes are to be defined.
	 * @param ism
	 *            the ism for which attriobutes are to be defined.
	 * @param attrs
	 *            that comprise attributes that exist in a single-valued row for
	 *            this entity.
	 * @param multiAttrs
	 *            a set of sets of attributes. The values of each set are
	 *            stored in a separate table and multiple values may exist
	 *            for a given entity.
	 * @param indexAttrs
	 *            the set of attributes (from those defined above) that will be
	 *            indexed
	 * @param replicatedAttrs
	 *            the set of attributes (from those defined above) that will be
	 *            managed by the replication mechanism. A null or zero-length
	 *            array disables the replication function.
	 * @param targetAttrs
	 *            the set of attributes (from those defined above) that act
	 *            as replication targets.
	 */
	public void defineCustomAttributes(String entity, String ism,
		String[] attrs, String[][] multiAttrs, String[] indexAttrs,
		String[] replicatedAttrs, String[] targetAttrs) throws SQLException {
		// On a client the replication arguments are discarded, so the same definition call can run
		// on both sides.
		if (isPublisher())
			defineCustomAttributes(
				entity,
				ism,
				attrs,
				multiAttrs,
				indexAttrs,
				replicatedAttrs,
				targetAttrs,
				false);
		else
			// Just in case, do not replicate things on the client
			defineCustomAttributes(
				entity,
				ism,
				attrs,
				multiAttrs,
				indexAttrs,
				null,
				null,
				false);
	}

	/**
	 * Define custom attributes for an entity/ism type and create the tables
	 * relevant to the definitions. Options exist for the addition of replication
	 * and for leaving out the sequences of the multi-valued tables.
	 * 
	 * @param entity -
	 *            the entity for which attributes are to be defined.
	 * @param ism -
	 *            the ism for which attributes are to be defined.
	 * @param attrs -
	 *            that comprise attributes that exist in a single-valued row for
	 *            this entity.
	 * @param multiAttrs -
	 *            a set of sets of attributes. The values of each set are
	 *            stored in a separate table and multiple values may exist
	 *            for a given entity.
	 * @param indexAttrs -
	 *            the set of attributes (from those defined above) that will be
	 *            indexed
	 * @param replicatedAttrs -
	 *            the set of attributes (from those defined above) that will be
	 *            managed by the replication mechanism. A null or zero-length
	 *            array disables the replication function.
	 * @param targetAttrs -
	 *            the set of attributes (from those defined above) that act
	 *            as replication targets.
	 * @param noSequence -
	 *            when true, no sequence fields should be added to the
	 *            table(s).
	 */
	public void defineCustomAttributes(String entity, String ism,
		String[] attrs, String[][] multiAttrs, String[] indexAttrs,
		String[] replicatedAttrs, String[] targetAttrs, boolean noSequence)
		throws SQLException {

		ArrayList sqlAttrInserts = new ArrayList();
		String sqlSingle = null;
		ArrayList sqlMultis = new ArrayList();
		ArrayList attrList = new ArrayList();
		ArrayList indexList = new ArrayList();
		ArrayList sqlIndexes = new ArrayList();
		ArrayList replicated = new ArrayList();
		ArrayList targets = new ArrayList();
		ArrayList sqlRepl = new ArrayList();
		ArrayList sqlTargs = new ArrayList();
		String targetMCTableUrl = "";
		ArrayList sqlMultiReplList = new ArrayList();
		ArrayList sqlMultiTargsList = new ArrayList();
		ArrayList sqlMultiTabList = new ArrayList();

		// The drop lists are rebuilt on every call, so cleanup() only removes objects that belong
		// to this definition.
		this.sqlAddProcs = new ArrayList();
		this.sqlDropProcs = new ArrayList();
		this.sqlDropSingle = null;
		this.sqlDropAttrs = null;
		this.sqlDropMulti = new ArrayList();

		// Validate the list of atributes in order to insure correctness
		// and catch ambiguities as early as possiblt
		if (attrs != null)
			// Retrieve names of single-valued attributes.
			for (int i = 0; i < attrs.length; i++) {
				// One list holds single and multi names, so a name may appear only once across all
				// groups. The comparison is case-sensitive.
				if (attrList.contains(attrs[i]))
					throw new IllegalArgumentException(
						"Argument " + attrs[i] + " is specified more then once");
				// Attribute names are spliced between the identifier quotes and into quoted
				// literals, so a single quote is refused.
				if (attrs[i].indexOf("'") != -1)
					throw new IllegalArgumentException(
						"Quotes are not allowed inside attribute names: " +
						attrs[i]);
				attrList.add(attrs[i]);
			}

		// multi-attrs
		if (multiAttrs != null)
			for (int i = 0; i < multiAttrs.length; i++) {
				String[] a = multiAttrs[i];
				if (a != null)
					for (int xx = 0; xx < a.length; xx++) {
						if (attrList.contains(a[xx]))
							throw new IllegalArgumentException(
								"Argument "
									+ a[xx]
									+ " is specified more then once");
						if (a[xx].indexOf("'") != -1)
							throw new IllegalArgumentException(
								"Quotes are not allowed inside attribute names: "
									+ a[xx]);
						attrList.add(a[xx]);
					}
			}

		// indexes
		if (indexAttrs != null)
			for (int i = 0; i < indexAttrs.length; i++) {
				// Index, replicated and target names must be attributes defined in this same call.
				if (!attrList.contains(indexAttrs[i]))
					throw new IllegalArgumentException(
						"Index "
							+ indexAttrs[i]
							+ " has not been found among the attributes");
				indexList.add(indexAttrs[i]);
			}

		// replicated
		if (replicatedAttrs != null)
			for (int i = 0; i < replicatedAttrs.length; i++) {
				if (!attrList.contains(replicatedAttrs[i]))
					throw new IllegalArgumentException(
						"Replicated attribute "
							+ replicatedAttrs[i]
							+ " has not been found among the attributes");
				replicated.add(replicatedAttrs[i]);
			}

		// replication targets
		if (targetAttrs != null)
			for (int i = 0; i < targetAttrs.length; i++) {
				if (!attrList.contains(targetAttrs[i]))
					throw new IllegalArgumentException(
						"Target attribute "
							+ targetAttrs[i]
							+ " has not been found among the attributes");
				targets.add(targetAttrs[i]);
			}

		String singleTableName = getSingleTableName(entity, ism);

		// The single table exists only when attrs is non-empty; getAttrTables still lists its name
		// at position 0.
		if (attrs != null && attrs.length > 0) {

			// Create the table containing the single-valued attributes.
			StringBuffer sb = new StringBuffer();

			// prolog
			sb.append("CREATE TABLE " + singleTableName + " (");
			StringBuffer sbOne =
				new StringBuffer()
					.append(lq)
					.append("id")
					.append(rq)
					.append(" ")
					.append(DB.getUnicodeType())
					.append("(")
					.append(ELEM_SIZE)
					.append(") ")
					.append(ConfigDB.getCollating());
			// The id column is the primary key, so the single table holds at most one row per
			// entity id.
			sb.append(sbOne + " not null CONSTRAINT PK_" + singleTableName + " PRIMARY KEY, ");

			// Add the value of the id column
			int reptypeOne = 0;
			// The id column is implicit. It is flagged replicated when "id" or "ID" appears in
			// replicatedAttrs, and it gets its own CustomAttr row of type SINGLE.
			if (replicated.contains("id") || replicated.contains("ID"))
			// replicated
				reptypeOne |= REPLICATED;

			String sqlInsert = "INSERT INTO CustomAttr " +
				"(ism, entity, name, type, reptype) " +
				"VALUES (" +
				DB.quotes(ism) +
				", " +
				DB.quotes(entity) +
				", " +
				DB.quotes("id") +
				", " +
				DB.quotes(SINGLE) +
				", " +
				reptypeOne +
				")";
			sqlAttrInserts.add(sqlInsert);

			// columns
			for (int i = 0; i < attrs.length; i++) {
				sbOne =
					new StringBuffer()
						.append(lq)
						.append(attrs[i])
						.append(rq)
						.append(" ")
						.append(DB.getUnicodeType())
						.append("(")
						.append(ELEM_SIZE)
						.append(") ")
						.append(ConfigDB.getCollating());
				sb.append(sbOne);
				if (i < attrs.length - 1)
					sb.append(", ");
				int reptype = 0;
				if (replicated.contains(attrs[i]))
				// replicated
					reptype |= REPLICATED;
				sqlInsert = "INSERT INTO CustomAttr " +
					"(ism, entity, name, type, reptype) " +
					"VALUES (" +
					DB.quotes(ism) +
					", " +
					DB.quotes(entity) +
					", " +
					DB.quotes(attrs[i]) +
					", " +
					DB.quotes(SINGLE) +
					", " +
					reptype +
					")";
				sqlAttrInserts.add(sqlInsert);
				if (indexList.contains(attrs[i])) {
					// The suffix is the position in attrs; for example, the third attribute of
					// Net_Dev gets the index aIX_Net_Dev_2.
					String idxName = "aIX_" + singleTableName + "_" + i;
					String idxSql =
						"CREATE INDEX " +
						idxName +
						" ON " +
						singleTableName +
						"(" +
						lq +
						attrs[i] +
						rq +
						")";
					sqlIndexes.add(idxSql);
				}
				if (replicated.contains(attrs[i]))
					sqlRepl.add(attrs[i]);
				if (targets.contains(attrs[i]))
					sqlTargs.add(attrs[i]);

			}

			// epilog
			sb.append(")");

			sqlSingle = sb.toString();
			this.sqlDropSingle = "DROP TABLE " + singleTableName;
		}

		// Create a table for each of the multi-valued definitions
		if (multiAttrs != null)
			for (int i = 0; i < multiAttrs.length; i++) {
				ArrayList sqlRepls = new ArrayList();
				ArrayList sqlTargts = new ArrayList();

				String[] a = multiAttrs[i];
				// A skipped group still consumes its index, so groups {a}, {}, {b} produce tables
				// _0 and _2. Each column's CustomAttr type is that index, which getAttrTables and
				// getTableName append to rebuild the table name.
				if (a.length == 0)
					continue;
				// prolog

				StringBuffer sb = new StringBuffer();

				// For entity "Dev", ism "Net" and group 1, the table is Net_Dev_1.
				String tabName = getMultiTableName(entity, ism, i + "");
				sb.append("CREATE TABLE " + tabName);

				sb.append(" (prim_key_ int");

				// Maybe add the identity column or the sequence
				if (!noSequence) {
					if (DB.getDbMgrType() == 1)
						sb.append(" IDENTITY(1,1)");

					if (DB.getDbMgrType() == 3) {
						String s =
							"CREATE SEQUENCE " + tabName + "Seq START WITH 1";
						sqlMultis.add(s);
						String s2 = "DROP SEQUENCE " + tabName + "Seq";
						sqlDropMulti.add(s2);
					}

					if (DB.getDbMgrType() == 2) {
						String s = "CREATE SEQUENCE " + tabName + "Seq START 1";
						sqlMultis.add(s);
						String s2 = "DROP SEQUENCE " + tabName + "Seq";
						sqlDropMulti.add(s2);
					}

				}

				sb.append(
					" CONSTRAINT PK_"
						+ tabName
						+ " PRIMARY KEY, "
						+ lq
						+ "id"
						+ rq);

				// Add the value of the id column. This field is NOT NULL.
				StringBuffer sbOne =
					new StringBuffer()
						.append(DB.getUnicodeType())
						.append("(")
						.append(ELEM_SIZE)
						.append(") ")
						.append(ConfigDB.getCollating());
				sb.append(sbOne + " NOT NULL, ");
				// Every multi table is indexed on id, because reads and deletes select by id.
				String idxName = "aIXM_" + tabName + "_" + "id";
				String idxSql =
					"CREATE INDEX "
						+ idxName
						+ " ON "
						+ tabName
						+ "("
						+ lq
						+ "id"
						+ rq
						+ ")";
				sqlIndexes.add(idxSql);

				// columns
				for (int j = 0; j < a.length; j++) {
					sbOne =
						new StringBuffer()
							.append(lq)
							.append(a[j])
							.append(rq)
							.append(" ")
							.append(DB.getUnicodeType())
							.append("(")
							.append(ELEM_SIZE)
							.append(") ")
							.append(ConfigDB.getCollating());
					sb.append(sbOne);
					if (j < a.length - 1)
						sb.append(", ");
					int reptype = 0;
					if (replicated.contains(a[j]))
					// replicated
						reptype |= REPLICATED;
					String sqlInsert =
						"INSERT INTO CustomAttr "
							+ "(ism, entity, name, type, reptype) "
							+ "VALUES ("
							+ DB.quotes(ism)
							+ ", "
							+ DB.quotes(entity)
							+ ", "
							+ DB.quotes(a[j])
							+ ", "
							+ DB.quotes(i + "")
							+ ", "
							+ reptype
							+ ")";
					sqlAttrInserts.add(sqlInsert);
					if (indexList.contains(a[j])) {
						idxName = "aIXM_" + tabName + "_" + j;
						idxSql =
							"CREATE INDEX "
								+ idxName
								+ " ON "
								+ tabName
								+ "("
								+ lq
								+ a[j]
								+ rq
								+ ")";
						sqlIndexes.add(idxSql);
					}
					if (replicated.contains(a[j]))
						sqlRepls.add(a[j]);
					if (targets.contains(a[j]))
						sqlTargts.add(a[j]);
				}
				// epilog
				sb.append(")");
				sqlMultis.add(sb.toString());
				this.sqlDropMulti.add("DROP TABLE " + tabName);

				// Only groups with at least one replicated column get triggers; their target list
				// may be empty.
				if (sqlRepls.size() > 0) {
					sqlMultiReplList.add(sqlRepls);
					sqlMultiTargsList.add(sqlTargts);
					sqlMultiTabList.add(tabName);
				}
			}
		this.sqlDropAttrs =
			"DELETE FROM CustomAttr WHERE ism = "
				+ DB.quotes(ism)
				+ " AND entity = "
				+ DB.quotes(entity);

		// Add the triggers and procedure requires for replication 
		if (replicatedAttrs != null && replicatedAttrs.length > 0) {
			// Fetch the target table entity, ism, name.url
			getTargetTableInfo();

			// For database type 1, drop everything before creating.
			if ( DB.getDbMgrType() == 1) {
				this.sqlDropProcs.add(cp.dropXmlStringFunc());
				this.sqlDropProcs.add(cp.dropBinToHexFunc());
				this.sqlDropProcs.add(cp.dropResetLastSeqProc());
				this.sqlDropProcs.add(cp.dropIncRefProc());
				this.sqlDropProcs.add(cp.dropDecRefProc());
				this.sqlDropProcs.add(cp.dropResyncProc());
				this.sqlDropProcs.add(cp.dropTestTargetProc());
			}

			// Creating the replicator infrastructure.
			this.sqlAddProcs.add(cp.genXmlStringFunc());
			this.sqlAddProcs.add(cp.genBinToHexFunc());
			this.sqlAddProcs.add(cp.genResetLastSeqProc());
			this.sqlAddProcs.add(cp.genIncRefProc());
			this.sqlAddProcs.add(cp.genDecRefProc());

			// getTargetTableInfo above throws IllegalStateException when no target has been
			// marked, before any statement is executed.
			targetMCTableUrl = getTargetURLAttr();
			this.sqlAddProcs.add(
				cp.genTestTargetProc(
					targetTable,
					targetNameAttr,
					targetMCTableUrl));

			// Create the insert target procedure for this entity/ism
			String targetTableName =
				getSingleTableName(targetEntity, targetIsm);
			this.sqlDropProcs.add(
				cp.dropInsertTargetProc(entity, ism));
			this.sqlAddProcs.add(
				cp.genInsertTargetProc(
					entity,
					ism,
					attrs,
					multiAttrs,
					indexAttrs,
					replicatedAttrs));

			this.sqlAddProcs.add(
				cp.genTrInsertTarget(
					targetTableName,
					entity,
					ism,
					targetNameAttr,
					targetMCTableUrl));
			this.sqlAddProcs.add(
				cp.genTrUpdateTarget(
					targetTableName,
					entity,
					ism,
					targetNameAttr,
					targetMCTableUrl));

		}

		// Nothing to create without attributes
		if (attrList.size() == 0)
			return;

		// Redefining an entity/ism starts by running the queued drops. These remove the single
		// table, every multi table and its sequence, and all CustomAttr rows of the pair, so rows
		// stored under a previous definition are lost. Errors are ignored, so a first definition,
		// where none of these exist yet, still proceeds.
		try {
			// Drop procedures and triggers created previously
			cleanup();

			// Create single table
			if (sqlSingle != null)
				theDB.executeUpdate(sqlSingle);

			// Create one or more multi tables
			for (int i = 0; i < sqlMultis.size(); i++) {
				String sql = (String) sqlMultis.get(i);
				theDB.executeUpdate(sql);
			}

			// Create indexes
			for (int i = 0; i < sqlIndexes.size(); i++) {
				String sql = (String) sqlIndexes.get(i);
				theDB.executeUpdate(sql);
			}

			// Create CustomAttr entries
			for (int i = 0; i < sqlAttrInserts.size(); i++) {
				String sql = (String) sqlAttrInserts.get(i);
				theDB.executeUpdate(sql);
			}

			// Create the triggers to update the replication targets  
			if (sqlRepl.size() > 0) {
				// This runs only after the CustomAttr inserts above, because genTriggers resolves
				// target tables through getTableName, which reads CustomAttr.
				genTriggers(
					singleTableName,
					entity,
					ism,
					0,
					sqlRepl,
					sqlTargs,
					targets,
					null,
					null,
					null,
					null,
					null,
					targetMCTableUrl);
			}

			// Create the triggers for multiple table.  Only if they exist
			for (int i = 0; i < sqlMultiReplList.size(); i++) {
				String aTabName = (String) sqlMultiTabList.get(i);

				genTriggers(
					aTabName,
					entity,
					ism,
					1,
					(ArrayList) sqlMultiReplList.get(i),
					(ArrayList) sqlMultiTargsList.get(i),
					targets,
					null,
					null,
					null,
					null,
					null,
					targetMCTableUrl);
			}

			// Procedures and triggers are not installed for database type 2.
			if (ConfigDB.getDbMgrType() != 2) {
				// cleanup() emptied the drop list, so these are only the per-table drops that
				// genTriggers queued after it. They remove earlier versions of the triggers and
				// procedures just before the new ones are created.
				for (int i = 0; i < sqlDropProcs.size(); i++)
					runNoError(theDB, (String) sqlDropProcs.get(i));

				// Create the procedures and triggers.
				for (int i = 0; i < sqlAddProcs.size(); i++) {
					String sql = (String) sqlAddProcs.get(i);
					theDB.executeUpdate(sql);
				}
			}
			
			// Refresh the custom attributes cache
			cac.invalidate();

		} catch (SQLException e) {
			cleanup();
			throw (e);
		} finally {
			if (theDB != null)
				theDB.relConnection();
		}

	}

	/**
	 * Try to take the lock of an entity/ism pair. An expired lock is replaced.
	 * 
	 * @return true if the lock has been acquired
	 */
	public boolean getLock(String entity, String ism) {
		String sql = null;
		String lockEntity = "_LOCK_" + entity;
		String lockIsm = "_LOCK_" + ism;
		String lockName = "_LOCK_";
		try {
			Date d = theDB.getDbDate();
			sql =
				"SELECT expiration FROM CustomAttr WHERE ism = "
					+ DB.quotes(lockIsm)
					+ " AND entity = "
					+ DB.quotes(lockEntity)
					+ " AND name = "
					+ DB.quotes(lockName);
			ResultSet rs = theDB.executeQuery(sql);
			if (rs.next()) {
				Timestamp t = rs.getTimestamp(1);
				// The connection is released before the possible DELETE and INSERT. t is compared
				// with the database clock read above, not the local clock.
				theDB.relConnection();
				// A lock whose expiration is still in the future is held by someone else; an
				// expiration equal to the current time counts as expired.
				if (t.after(d))
					return false;

				// The lock has expired, remove the entry.
				sql =
					"DELETE FROM CustomAttr WHERE ism = "
						+ DB.quotes(lockIsm)
						+ " AND entity = "
						+ DB.quotes(lockEntity)
						+ " AND name = "
						+ DB.quotes(lockName);
				theDB.executeUpdate(sql);
			}
			Timestamp expDate =
				new Timestamp(d.getTime() + LOCK_DURATION * 1000);

			// The expiration date is passed as a statement parameter.
			sql =
				"INSERT INTO CustomAttr (ism, entity, name, type, reptype, expiration) VALUES ("
					+ DB.quotes(lockIsm)
					+ ", "
					+ DB.quotes(lockEntity)
					+ ", "
					+ DB.quotes(lockName)
					+ ", 0, 0"
					+ ", ?)";
			int n = theDB.executeUpdate(sql, expDate);
			// Success means exactly one row was inserted. Any SQLException is logged and reported
			// as not acquired.
			return n == 1;
		} catch (SQLException ex) {
			Log.log(this, "CustomEntityDB.getLock() error: " + ex.toString(), 4, 18);
			return false;
		} finally {
			if (theDB != null)
				theDB.relConnection();
		}
	}

	/**
	 * Set the entrty with new value. The custom attributes (both single and
	 * multi valued) are set to the values provided. All custom attributes must
	 * be defined.
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 * @param xmlRecord -
	 *            the xmlRecord containing values. The value of the id element
	 *            determines the row that will be updated
	 */
	public void setEntityXML(String entity, String ism, Document xmlRecord)
		throws SQLException {
		if (!this.definedEntityNoInv(entity, ism))
			throw new IllegalArgumentException(
				"Entity "
					+ entity
					+ ", "
					+ ism
					+ " has no custom attributes defined");
		Element root = (Element) xmlRecord.getDocumentElement();

		// Extract the id from the nested id element
		NodeList nl = root.getElementsByTagName("id");
		if (nl.getLength() == 0)
			throw new IllegalArgumentException("Illegal argument xmlRecord: Missing the <id> element");

		String id = DB.quotes(getElementText(nl.item(0)));

		ArrayList tables = new ArrayList();
		ArrayList attrs = new ArrayList();
		getAttrTables(entity, ism, tables, attrs);

		// Extract the values for any single-valued attributes set in the element.
		// It is the responsibility of the callee to insure that all values that
		// must be preversed are included in the XML.
		ArrayList values = new ArrayList();
		ArrayList names = new ArrayList();

		// Position 0 always exists, because getAttrTables adds the single-valued list even when it
		// is empty.
		ArrayList lst = (ArrayList) attrs.get(0);
		for (int i = 0; i < lst.size(); i++) {
			// Only attributes present in the XML are written; absent ones keep their value on
			// update and stay NULL on insert. The search covers all descendants, so a name found
			// inside a <group> is matched too.
			NodeList nlx = root.getElementsByTagName((String) lst.get(i));
			if (nlx.getLength() > 0) {

				// Extract the attribute value as text
				Node node = nlx.item(0);
				names.add((String) lst.get(i));
				values.add(DB.quotes(getElementText(node)));
			}
		}

		if (names.size() > 0) {
			String sql = "";
			String tableName = getSingleTableName(entity, ism);

			// If the ID exists, update
			sql =
				"SELECT "
					+ lq
					+ "id"
					+ rq
					+ "FROM "
					+ tableName
					+ " WHERE "
					+ lq
					+ "id"
					+ rq
					+ " = "
					+ id;

			ResultSet rs = this.theDB.executeQuery(sql);
			if (rs.next()) {
				StringBuffer sb = new StringBuffer();
				sb.append("UPDATE " + tableName + " SET ");

				for (int i = 0; i < names.size(); i++) {
					String name = (String) names.get(i);
					String value = (String) values.get(i);
					sb.append(lq + name + rq + " = " + value);
					if (i < names.size() - 1)
						sb.append(", ");
				}
				sb.append(" WHERE " + lq + "id" + rq + " = " + id);
				sql = sb.toString();
			} else {
				// New ids are inserted without a sequence, because the single table has no
				// prim_key_.
				sql = createInsert(tableName, id, names, values, false);
			}
			theDB.executeUpdate(sql);
		}

		// Collect the values of the single-column multi-value tables
		names.clear();
		values.clear();
		for (int i = 1; i < attrs.size(); i++) {
			lst = (ArrayList) attrs.get(i);
			// Multi lists are never empty, so this selects the single-column tables. Each
			// occurrence inserts a new row and existing rows are never replaced, so repeating a
			// call with the same values duplicates them.
			if (lst.size() <= 1) {
				nl = root.getElementsByTagName((String) lst.get(0));
				for (int j = 0; j < nl.getLength(); j++) {
					Node node = nl.item(j);
					names.add((String) lst.get(0));
					values.add(DB.quotes(getElementText(node)));
				}
			}
		}
		if (names.size() > 0) {
			String sql = null;
			for (int i = 0; i < names.size(); i++) {
				// getTableName queries CustomAttr once for each value.
				sql =
					createInsert(
						getTableName(entity, ism, (String) names.get(i)),
						id,
						(String) names.get(i),
						(String) values.get(i),
						true);
				theDB.executeUpdate(sql);
			}
		}

		// Find the group elements in the record
		ArrayList names2 = new ArrayList();
		ArrayList tableNames2 = new ArrayList();
		ArrayList values2 = new ArrayList();
		nl = root.getElementsByTagName("group");

		for (int group = 0; group < nl.getLength(); group++) {
			Element ex = (Element) nl.item(group);
			NodeList nlx = ex.getChildNodes();
			HashMap elements = new HashMap();
			ArrayList groupNames = new ArrayList();
			ArrayList groupValues = new ArrayList();
			String tableName = null;

			// Collect the child nodes by name
			for (int x = 0; x < nlx.getLength(); x++) {
				Node ey = nlx.item(x);
				// A repeated child name keeps only the last node. Text and other non-element
				// children are stored under names such as "#text", which never match a column.
				elements.put(ey.getNodeName(), ey);
			}

			// Iterate through the multi-column tables and search for the
			// child attributes in each of them. The first table with a
			// match receives the group's values.
			for (int i = 1; i < attrs.size(); i++) {
				lst = (ArrayList) attrs.get(i);
				// The first multi-column table that shares any child name with the group takes it,
				// and children belonging to other tables are dropped. Names are unique across
				// tables after defineCustomAttributes, so normally only one table matches.
				if (lst.size() != 1) {
					for (int j = 0; j < lst.size(); j++) {
						if (elements.containsKey(lst.get(j))) {
							Node ey = (Node) elements.get(lst.get(j));
							groupNames.add((String) lst.get(j));
							groupValues.add(DB.quotes(getElementText(ey)));
						}
					}
					// If anything was found, break;
					if (groupNames.size() > 0) {
						tableName = getTableName(entity, ism, (String) lst.get(0));
						break;
					}
				}
			}
			if (groupNames.size() > 0) {
				names2.add(groupNames);
				values2.add(groupValues);
				tableNames2.add(tableName);
			}
		}
		if (names2.size() > 0) {
			// Add a row for each group
			String sql = null;
			for (int i = 0; i < names2.size(); i++) {
				sql =
					createInsert(
						(String) tableNames2.get(i),
						id,
						(ArrayList) names2.get(i),
						(ArrayList) values2.get(i),
						true);
				theDB.executeUpdate(sql);
			}

		}
		theDB.relConnection();
	}

	/**
	 * Convenience method that converts the string to DOM and invokes setEntityXML().
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 * @param xmlRecord -
	 *            the xmlRecord containing values. The value of the id element
	 *            determines the row that will be updated
	 */
	public void setEntityXMLString(String entity, String ism,
		String xmlRecord) throws SQLException {
		// A null record is silently ignored, whereas updateGroupXMLString rejects it.
		if (xmlRecord == null)
			return;
		try {
			DocumentBuilder builder = null;
			// A parser that does not recognize one of the features below makes setFeature throw
			// ParserConfigurationException, which is reported as an illegal argument.
			DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
			// External entities and DTDs are not loaded
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();

			// getBytes() uses the platform default charset, while the parser decodes by the XML
			// declaration or its own detection. Non-ASCII text survives only when the two agree.
			ByteArrayInputStream bais =
				new ByteArrayInputStream(xmlRecord.getBytes());
			Document doc = builder.parse(bais);
			setEntityXML(entity, ism, doc);
		} catch (IOException ex) {
			throw new IllegalArgumentException(
				"Illegal argument xmlRecord: " + ex.toString());
		} catch (SAXException ex) {
			throw new IllegalArgumentException(
				"Illegal argument xmlRecord: " + ex.toString());
		} catch (ParserConfigurationException ex) {
			throw new IllegalArgumentException(
				"Illegal argument xmlRecord: " + ex.toString());
		}
	}

	/**
	 * Update the value of an existing entity. If no entity exists, no row is
	 * updated.
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 * @param entityId -
	 *            the entity-local id whose value is to be updated
	 * @param selectedAttr -
	 *            the name of an attribute defined in the calling sequence
	 *            whose value must match selectedValue
	 * @param selectedValue -
	 *            the entity's attribute value of the updated row. The row will
	 *            not be updated if the current value of the selectedAttr
	 *            attribute does not match this value
	 * @param xmlRecord -
	 *            the group XML structure
	 */
	public void updateGroupXML(String entity, String ism, String entityId,
		String selectedAttr, String selectedValue, Document xmlRecord)
		throws SQLException {

		if (!this.definedEntityNoInv(entity, ism))
			throw new IllegalArgumentException(
				"Entity "
					+ entity
					+ ", "
					+ ism
					+ " has no custom attributes defined");

		Element ex = (Element) xmlRecord.getDocumentElement();
		String tableName = null;
		String name = ex.getNodeName();
		if (!name.equals("group"))
			throw new IllegalArgumentException(
				"Illegal argument xmlRecord: Not a <group> element: " + name);
		// The table is resolved from selectedAttr alone, so every element child must be a column
		// of that table.
		tableName = getTableName(entity, ism, selectedAttr);

		String sql = "UPDATE " + tableName + " SET ";

		boolean first = true;
		// Each element child becomes one SET term, in document order. A group without element
		// children leaves the SET list empty, and the database rejects the statement.
		for (Node zz = ex.getFirstChild(); zz != null; zz = zz.getNextSibling()) {
			if (zz.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String ncname = zz.getNodeName();
			String nval = getElementText(zz);

			if (!first)
				sql += ", ";
			first = false;
			sql += lq + ncname + rq + " = " + DB.quotes(nval);
		}
		// Every row with this id and this selectedAttr value is updated, so duplicate rows change
		// together.
		sql +=
			" WHERE "
				+ lq
				+ "id"
				+ rq
				+ " = "
				+ DB.quotes(entityId)
				+ " AND "
				+ lq
				+ selectedAttr
				+ rq
				+ " = "
				+ DB.quotes(selectedValue);
	 
		theDB.executeUpdate(sql);
		theDB.relConnection();
	}

	/**
	 * Convenience method that converts the string to DOM and invokes updateGroupXML().
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 * @param entityId -
	 *            the entity-local id whose value is to be updated
	 * @param selectedAttr -
	 *            the name of an attribute defined in the calling sequence
	 *            whose value must match selectedValue
	 * @param selectedValue -
	 *            the entity's attribute value of the updated row. The row will
	 *            not be updated if the current value of the selectedAttr
	 *            attribute does not match this value
	 * @param xmlRecord -
	 *            the group XML structure
	 */
	public void updateGroupXMLString(String entity, String ism,
		String entityId, String selectedAttr, String selectedValue,
		String xmlRecord) throws SQLException {
		if (xmlRecord == null)
			throw new IllegalArgumentException(
				"Illegal argument: groupXML is null");
		try {
			DocumentBuilder builder = null;
			DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
			// External entities and DTDs are not loaded
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();

			ByteArrayInputStream bais =
				new ByteArrayInputStream(xmlRecord.getBytes());
			Document doc = builder.parse(bais);
			updateGroupXML(
				entity,
				ism,
				entityId,
				selectedAttr,
				selectedValue,
				doc);
		} catch (IOException ex) {
			throw new IllegalArgumentException(
				"Illegal argument xmlRecord: " + ex.toString());
		} catch (SAXException ex) {
			throw new IllegalArgumentException(
				"Illegal argument xmlRecord: " + ex.toString());
		} catch (ParserConfigurationException ex) {
			throw new IllegalArgumentException(
				"Illegal argument xmlRecord: " + ex.toString());
		}
	}

	/**
	 * Remove a single row in a multi-value attribute. Only rows mathing the
	 * identifyng values (id, attrName, and attrValue) are removed.
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 * @param entityId -
	 *            the entity-local id whose value is to be updated
	 * @param attrName -
	 *            the name of an attribute defined in the calling sequence
	 *            whose value must match attrValue for removal
	 * @param attrValue -
	 *            value of the attribute to remove if the row matches the 
	 *            first 2 arguments
	 */
	public void removeMultiValueAttribute(String entity, String ism,
	String entityId, String attrName, String attrValue) throws SQLException {
		String tableName = getTableName(entity, ism, attrName);
		if (tableName == null)
			throw new IllegalArgumentException(
				"Custom argument " + attrName + " is not defined");
		// Single-valued attributes are refused, because deleting by id from the single table would
		// remove the whole entity row.
		if (tableName.equals(getSingleTableName(entity, ism)))
			throw new IllegalArgumentException(
				"Custom argument " + attrName + " is not multi valued");

		// All rows matching both the id and the value are removed, including duplicates.
		String sql =
			"DELETE FROM "
				+ tableName
				+ " WHERE "
				+ lq
				+ "id"
				+ rq
				+ " = "
				+ DB.quotes(entityId)
				+ " AND "
				+ lq
				+ attrName
				+ rq
				+ " = "
				+ DB.quotes(attrValue);
		theDB.executeUpdate(sql);
		theDB.relConnection();
	}

	/**
	 * Remove all rows of an entity id in the multi-value table holding the
	 * given attribute.
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 * @param entityId -
	 *            the entity-local id whose rows are removed
	 * @param attrName -
	 *            the name of an attribute of the multi-value table
	 */
	public void removeMultiValueAttributeAll(String entity, String ism,
	String entityId, String attrName) throws SQLException {
		String tableName = getTableName(entity, ism, attrName);
		if (tableName == null)
			throw new IllegalArgumentException(
				"Custom argument " + attrName + " is not defined");

		if (tableName.equals(getSingleTableName(entity, ism)))
			throw new IllegalArgumentException(
				"Custom argument " + attrName + " is not multi valued");

		String sql =
			"DELETE FROM "
				+ tableName
				+ " WHERE "
				+ lq
				+ "id"
				+ rq
				+ " = "
				+ DB.quotes(entityId);
		theDB.executeUpdate(sql);
		theDB.relConnection();
	}

	/**
	 * Remove an Entity and all of its custom entities. Remove all matches of all
	 * tables dedicated to the entity of interest. The entity may or may not 
	 * exist.
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 * @param entityId -
	 *            the entity-local id whose entities must be removed.
	 */
	public void removeEntityCustomAttributes(String entity, String ism, String entityId) throws SQLException {
		if (!this.definedEntityNoInv(entity, ism))
			throw new IllegalArgumentException(
				"Entity "
					+ entity
					+ ", "
					+ ism
					+ " has no custom attributes defined");

		ArrayList attrs = new ArrayList();
		ArrayList tableNames = new ArrayList();
		// Position 0 is always the single table name, followed by one multi table for each
		// distinct type in the cache.
		getAttrTables(entity, ism, tableNames, attrs);

		for (int i = 0; i < tableNames.size(); i++) {
			String tableName = (String) tableNames.get(i);

			String sql =
				"DELETE FROM "
					+ tableName
					+ " WHERE "
					+ lq
					+ "id"
					+ rq
					+ " = "
					+ DB.quotes(entityId);

			theDB.executeUpdate(sql);
			theDB.relConnection();
		}
	}

	/**
	 * Retrieve an existing entity as a DOM.
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 * @param entityId -
	 *            the entity-local id whose value is to be retrieved
	 */
	public Document getEntityXML(String entity, String ism, String entityId)
		throws SQLException {

		if (!this.definedEntityNoInv(entity, ism))
			throw new IllegalArgumentException(
				"Entity "
					+ entity
					+ ", "
					+ ism
					+ " has no custom attributes defined");
		Document root = XMLUtil.newDocument();
		Element r = root.createElement("result");
		root.appendChild(r);
		Element e = root.createElement("entity");
		Element eid = root.createElement("id");
		eid.appendChild(root.createTextNode(entityId));
		e.appendChild(eid);
		boolean foundOne = false;

		ArrayList tables = new ArrayList();
		ArrayList attrs = new ArrayList();
		String sql = null;
		String attr = null;

		getAttrTables(entity, ism, tables, attrs);
		StringBuffer sb = new StringBuffer();

		// Single-valued attributes; null values become empty strings
		ArrayList list = (ArrayList) attrs.get(0);
		if (list.size() > 0) {
			sb.append("SELECT ");
			for (int i = 0; i < list.size(); i++) {
				sb.append(lq + (String) list.get(i) + rq);
				if (i < list.size() - 1)
					sb.append(", ");
			}
			sb.append(
				" FROM "
					+ (String) tables.get(0)
					+ " WHERE "
					+ lq
					+ "id"
					+ rq
					+ " = "
					+ DB.quotes(entityId));

			sql = sb.toString();

			ResultSet rs = theDB.executeQuery(sql);
			if (rs.next()) {
				foundOne = true;
				for (int j = 0; j < list.size(); j++) {
					attr = (String) list.get(j);

					String val = rs.getString(j + 1);
					// A null single value becomes an empty element, so each single attribute
					// appears once whenever the row exists.
					if (val == null)
						val = "";
					String s = val;

					Element eval = root.createElement(attr);
					eval.appendChild(root.createTextNode(s));
					e.appendChild(eval);
				}
			}
		}

		// Multi-valued attributes; tables with several columns become groups
		for (int i = 1; i < tables.size(); i++) {
			sb = new StringBuffer();
			list = (ArrayList) attrs.get(i);
			sb.append("SELECT ");
			for (int j = 0; j < list.size(); j++) {
				sb.append(lq + (String) list.get(j) + rq);
				if (j < list.size() - 1)
					sb.append(", ");
			}
			sb.append(
				" FROM "
					+ (String) tables.get(i)
					+ " WHERE "
					+ lq
					+ "id"
					+ rq
					+ " = "
					+ DB.quotes(entityId));

			sql = sb.toString();

			ResultSet rs = theDB.executeQuery(sql);
			while (rs.next()) {
				foundOne = true;

				Element group = null;
				Element eval = null;
				// A single-column table yields one bare element per row, while wider tables wrap
				// each row in <group>. prim_key_ is not selected, so these groups cannot be passed
				// straight to the prim_key_ variant of updateGroupXML.
				if (list.size() > 1)
					group = root.createElement("group");
				for (int j = 0; j < list.size(); j++) {
					attr = (String) list.get(j);

					String val = rs.getString(j + 1);
					eval = root.createElement(attr);
					eval.appendChild(root.createTextNode(val));
					if (list.size() > 1)
						group.appendChild(eval);
				}
				if (list.size() > 1) {
					e.appendChild(group);
				} else {
					e.appendChild(eval);
				}
			}
		}

		// When no table has a matching row, the result element stays empty and the id is not
		// reported.
		if (foundOne)
			r.appendChild(e);
		theDB.relConnection();
		return root;
	}

	/**
	 * Convenience method retrieving the entity as a string.
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 * @param entityId -
	 *            the entity-local id whose entity must be retrieved.
	 */
	public String getEntityXMLString(String entity, String ism, String entityId)
		throws SQLException {
		Document root = this.getEntityXML(entity, ism, entityId);

		DOMSource source = new DOMSource(root);
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		Transformer trans = null;
		try {
			TransformerFactory fact = TransformerFactory.newInstance();
			trans = fact.newTransformer();
			trans.transform(source, result);
		} catch (TransformerException ex) {
			throw new RuntimeException("Internal Error: " + ex.toString());
		}
		return sw.toString();
	}

	/**
	 * Retrieve all existing entities for a given entity/ism type that
	 * contain a given custom element value.
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 * @param attrName -
	 *            the attrName whose value must match attrValue
	 * @param attrValue -
	 *            the attrValue to use when stteting the search criteria
	 */
	public Document getEntityXML(String entity, String ism, String attrName,
		String attrValue) throws SQLException {
		if (!this.definedEntityNoInv(entity, ism))
			throw new IllegalArgumentException(
				"Entity "
					+ entity
					+ ", "
					+ ism
					+ " has no custom attributes defined");

		Document root = XMLUtil.newDocument();
		Element r = root.createElement("result");
		root.appendChild(r);

		ArrayList tables = new ArrayList();
		ArrayList attrs = new ArrayList();
		String sql = null;

		getAttrTables(entity, ism, tables, attrs);

		ResultSet rs = null;

		// Find the IDs that satisfy the search criteria; then, invoke
		// getEntityXML for each ID
		String tName = null;
		ArrayList ids = new ArrayList();
		if (attrName != null && attrValue != null) {

			// Figure out which table holds the entity
			for (int i = 0; i < attrs.size(); i++) {
				ArrayList list = (ArrayList) attrs.get(i);
				if (list.contains(attrName)) {
					tName = (String) tables.get(i);
					break;
				}
			}
			if (tName == null)
				throw new IllegalArgumentException(
					"Custom argument "
						+ attrName
						+ " is not defined for entity "
						+ entity
						+ ", "
						+ ism);
			sql =
				"SELECT DISTINCT "
					+ lq
					+ "id"
					+ rq
					+ " FROM "
					+ tName
					+ " WHERE "
					+ lq
					+ attrName
					+ rq
					+ " = "
					+ DB.quotes(attrValue);
		} else {
			// Giving only one of the two arguments is refused.
			if (attrName != null || attrValue != null)
				throw new IllegalArgumentException(
					"Arguments attrName and attrValue must both be null or both be not null");
			tName = getSingleTableName(entity, ism);
			if (tName == null)
				throw new IllegalArgumentException(
					"Entity "
						+ entity
						+ ", "
						+ ism
						+ " has no custom attributes defined");
			// Without criteria, only ids present in the single table are listed, so an entity with
			// rows only in multi tables is not returned.
			sql = "SELECT DISTINCT " + lq + "id" + rq + " FROM " + tName;
		}
		rs = theDB.executeQuery(sql);
		while (rs.next())
			ids.add(rs.getString(1));

		// Each id costs a full getEntityXML with one query per table, so N ids run 1 + N × tables
		// queries.
		for (int i = 0; i < ids.size(); i++) {
			Document doc = getEntityXML(entity, ism, (String) ids.get(i));
			Element elem = (Element) doc.getDocumentElement();
			NodeList nlx = elem.getElementsByTagName("entity");
			if (nlx.getLength() > 0) {
				Node import1 =
					root.importNode((Node) nlx.item(0), true);
				r.appendChild(import1);
			}
		}
		theDB.relConnection();
		return root;
	}

	/**
	 * Convenience method retrieving the entities as a string.
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 * @param attrName -
	 *            the attrName whose value must match attrValue
	 * @param attrValue -
	 *            the attrValue to use when stteting the search criteria
	 */
	public String getEntityXMLString(String entity, String ism,
		String attrName, String attrValue) throws SQLException {
		Document root = this.getEntityXML(entity, ism, attrName, attrValue);

		DOMSource source = new DOMSource(root);
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		Transformer trans = null;
		try {
			TransformerFactory fact = TransformerFactory.newInstance();
			trans = fact.newTransformer();
			trans.transform(source, result);
		} catch (TransformerException ex) {
			throw new RuntimeException("Internal Error: " + ex.toString());
		}
		return sw.toString();
	}

	/**
	 * Convenience method retrieving all entities of the entity/ism type 
	 * as an XML document. The retrieval is not indexed, so 
	 * use caution when retrieving large tables.
	 * 
	 * @param entity 
	 *            the entity
	 * @param ism 
	 *            the ism
	 */
	public Document getEntityXML(String entity, String ism)
		throws SQLException {
		return getEntityXML(entity, ism, null, null);
	}

	/**
	 * Convenience method retrieving all entities as a string.
	 * 
	 * @param entity 
	 *            the entity
	 * @param ism 
	 *            the ism
	 */
	public String getEntityXMLString(String entity, String ism)
		throws SQLException {
		return getEntityXMLString(entity, ism, null, null);
	}

	/**
	 * Convenience method to start a transation.
	 */
	public void startTransaction() {
		if (!theDB.startTransaction())
			throw new RuntimeException("Unable to start transaction");
	}

	/**
	 * Convenience method to commit a transation.
	 */
	public void commitTransaction() {
		if (!theDB.commitTransaction())
			throw new RuntimeException("Unable to commit the transaction");
	}

	/**
	 * Convenience method to rollback a transation.
	 */
	public void rollbackTransaction() {
		if (!theDB.rollbackTransaction())
			throw new RuntimeException("Unable to roll back the transaction");
	}

	/** 
	 * Return true if the entity DB Server mode is publisher.  A publisher 
	 * replicates its elements.
	 */

	public boolean isPublisher() {
		String v = PropertiesManager.getInstance().getProperty(REPL_PUBLISHER);

		// An unset property makes every caller fail, including setReplicationTargets and the
		// seven-argument defineCustomAttributes.
		if (v == null)
			throw new IllegalArgumentException(
				"The property " + REPL_PUBLISHER + " is not defined");
		// Any value other than "true", ignoring case, means client.
		return "true".equalsIgnoreCase(v);
	}

	// Accessory methods

	/**
	 * Convenience method that forms the single table name from his parameters.
	 * Using this function will insure consistency between the method that
	 * create the set of tables and the method that deletes the set when an
	 * entity is removed.
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 */
	public static String getSingleTableName(String entity, String ism) {
		return ism + "_" + entity;
	}

	/**
	 * Convenience method that forms the multi table name from his parameters.
	 * Using this function will insure consistency between the method that
	 * create the set of tables and the method that deletes the set when an
	 * entity is removed.
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 * @param index -
	 *            the multi-table index string
	 */
	public static String getMultiTableName(String entity, String ism,
		String index) {
		return ism + "_" + entity + "_" + index;
	}

	/**
	 * Return true if the entity has custom attributes defined corresponding 
	 * to a particular entity/ism pair (public)
	 */

	public boolean definedEntity(String entity, String ism) {
		// This forces the cache to reload so CustomAttr changes made since the last load are seen.
		// Internal checks skip the reload so each call does not trigger one.
		cac.invalidate();
		return definedEntityNoInv(entity, ism);
	}

	/**
	 * Return true if the entity has custom attributes defined corresponding 
	 * to a particular entity/ism pair (without invalidating the cache)
	 */

	private boolean definedEntityNoInv(String entity, String ism) {
		return cac.isDefined(entity, ism);
	}

	/**
	 * Retrieve a list of arrays of the single and multiple tables.
	 * 
	 * @param tables -
	 *            list of tables supporting the entity. When tables[0] is the
	 *            table supporting the single-valued attributes, and tables[i
	 *            ... number of tables]is the set of tables used for
	 *            multi-valued attributes
	 * @param attrs -
	 *            list of list attribute names corresponding to the table.
	 */
	private void getAttrTables(String entity, String ism, ArrayList tables,
		ArrayList attrs) {

		tables.clear();
		attrs.clear();

		ArrayList singles = new ArrayList();
		String tableName = getSingleTableName(entity, ism);

		tables.add(tableName);
		attrs.add(singles);

		Iterator items = cac.getElements(entity, ism);
		while (items != null && items.hasNext()) {
			CustomAttrCache.Item item = (CustomAttrCache.Item) items.next();
			tableName = getSingleTableName(entity, ism);
			if (item.type.equals(SINGLE))
				singles.add(item.name);
			else {
				// Multi tables are appended in the order their types first appear in the cache, so
				// positions after 0 need not follow the group index. tables and attrs stay aligned
				// by position.
				int index =
					tables.indexOf(tableName + "_" + item.type);
				if (index == -1) {
					ArrayList lst = new ArrayList();
					lst.add(item.name);
					tables.add(tableName + "_" + item.type);
					attrs.add(lst);
				} else {
					ArrayList lst = (ArrayList) attrs.get(index);
					lst.add(item.name);
				}
			}
		}
	}

	/**
	 * Return the physical table name for this entity/attribute
	 * 
	 * @param entity -
	 *            the entity
	 * @param ism -
	 *            the ism
	 */
	private String getTableName(String entity, String ism, String attrName)
		throws SQLException {

		String sql =
			"SELECT type FROM CustomAttr WHERE ism = "
				+ DB.quotes(ism)
				+ " AND entity = "
				+ DB.quotes(entity)
				+ " AND name = "
				+ DB.quotes(attrName);

		ResultSet rs = theDB.executeQuery(sql);
		String type = null;
		if (rs.next()) {
			// The type is trimmed before the comparison with SINGLE, so trailing blanks in the
			// stored value do not become a table suffix.
			type = rs.getString(1).trim();
			theDB.relConnection();

			String thisTableName;
			thisTableName = ism + "_" + entity;

			// Single-valued attributes live in the single table; for the
			// others, the type is the table suffix
			if (!type.equals(SINGLE))
				thisTableName = thisTableName + "_" + type;

			return thisTableName;
		}
		theDB.relConnection();
		// null means the attribute is not registered for this entity/ism.
		return null;
	}


	/**
	 * Clean up triggers, procedures and tables created by prior calls
	 * to the install infrastructure.
	 */
	private void cleanup() {

		// Drop procedures
		for (int i = 0; i < this.sqlDropProcs.size(); i++)
			runNoError(theDB, (String) sqlDropProcs.get(i));

		// Drop associated tables
		if (sqlDropSingle != null)
			runNoError(theDB, sqlDropSingle);
		if (sqlDropMulti != null) {
			for (int i = 0; i < sqlDropMulti.size(); i++) {
				String sql = (String) sqlDropMulti.get(i);
				runNoError(theDB, sql);
			}
		}
		if (sqlDropAttrs != null)
			runNoError(theDB, sqlDropAttrs);

		// Resetting the fields keeps a second cleanup() from dropping the same tables again.
		// sqlDropProcs must be non-null here, and every shown caller assigns it first.
		sqlDropProcs.clear();
		sqlDropSingle = null;
		sqlDropMulti = null;
		sqlDropAttrs = null;

	}

	/**
	 * Run a SQL statement not caring what error occurs
	 */
	private void runNoError(DB db, String sql) {
		try {
			// Errors are swallowed so dropping objects that do not exist does not abort an
			// install.
			db.executeUpdate(sql);
		} catch (SQLException e) {
		}
	}

	/** 
	 * Create a string insert using a set of names/values and a table name
	 */

	private String createInsert(String table, String id, ArrayList names,
	ArrayList values, boolean sequence) {
		StringBuffer sb = new StringBuffer();

		// id and values arrive already quoted by the caller. Type 1 omits prim_key_, which
		// IDENTITY fills; types 2 and 3 supply it from the sequence only when sequence is true.
		if (DB.getDbMgrType() == 1) {
			sb.append("INSERT INTO " + table + " ( " + lq + "id" + rq + ", ");
		}

		if (DB.getDbMgrType() == 3 || DB.getDbMgrType() == 2) {
			if (sequence)
				sb.append(
					"INSERT INTO "
						+ table
						+ " (prim_key_, "
						+ lq
						+ "id"
						+ rq
						+ ", ");
			else
				sb.append(
					"INSERT INTO " + table + " ( " + lq + "id" + rq + ", ");
		}

		// Add the names
		for (int i = 0; i < names.size(); i++) {
			sb.append(lq + (String) names.get(i) + rq);
			if (i < names.size() - 1)
				sb.append(", ");
		}

		// Insert the values
		sb.append(") VALUES (");

		// The primary key is a sequence
		if (DB.getDbMgrType() == 3 && sequence)
			sb.append(table + "seq.NEXTVAL, ");

		if (DB.getDbMgrType() == 2 && sequence)
			sb.append("NEXTVAL('" + table + "seq'), ");

		sb.append(id + ", ");
		for (int i = 0; i < values.size(); i++) {
			sb.append((String) values.get(i));
			// The separator test uses names.size(), so names and values must have the same length.
			// For example, Net_Dev_1 with names [a, b] on type 2 with a sequence gives INSERT INTO
			// Net_Dev_1 (prim_key_, "id", "a", "b") VALUES (NEXTVAL('Net_Dev_1seq'), <id>, <a>,
			// <b>).
			if (i < names.size() - 1)
				sb.append(", ");
		}
		sb.append(")");
		return sb.toString();
	}

	/** 
	 * Create a string insert using a single set of names/values and a table name
	 */

	private String createInsert(String table, String id, String name,
	String value, boolean sequence) {
		// For a database type other than 1, 2 or 3, the result stays an empty string.
		String s = "";
		if (DB.getDbMgrType() == 1) {
			s =
				"INSERT INTO "
					+ table
					+ " ( "
					+ lq
					+ "id"
					+ rq
					+ ", "
					+ lq
					+ name
					+ rq
					+ ") VALUES ("
					+ id
					+ ", "
					+ value
					+ ")";
		}

		if (DB.getDbMgrType() == 3) {
			if (sequence)
				s =
					"INSERT INTO "
						+ table
						+ " (prim_key_, "
						+ lq
						+ "id"
						+ rq
						+ ", "
						+ lq
						+ name
						+ rq
						+ ") VALUES ("
						+ table
						+ "seq.NEXTVAL, "
						+ id
						+ ", "
						+ value
						+ ")";
			else
				s =
					"INSERT INTO "
						+ table
						+ " ( "
						+ lq
						+ "id"
						+ rq
						+ ", "
						+ lq
						+ name
						+ rq
						+ ") VALUES ("
						+ id
						+ ", "
						+ value
						+ ")";
		}

		if (DB.getDbMgrType() == 2) {
			if (sequence)
				s =
					"INSERT INTO "
						+ table
						+ " (prim_key_, "
						+ lq
						+ "id"
						+ rq
						+ ", "
						+ lq
						+ name
						+ rq
						+ ") VALUES ("
						+ "NEXTVAL('"
						+ table
						+ "seq'), "
						+ id
						+ ", "
						+ value
						+ ")";
			else
				s =
					"INSERT INTO "
						+ table
						+ " ( "
						+ lq
						+ "id"
						+ rq
						+ ", "
						+ lq
						+ name
						+ rq
						+ ") VALUES ("
						+ id
						+ ", "
						+ value
						+ ")";
		}

		return s;
	}

	/**
	 * Return the text value of an element.
	 */

	private String getElementText(Node elem) {
		Node zz = elem.getFirstChild();
		for (; zz != null; zz = zz.getNextSibling()) {
			// Only the first Text child is returned, and CDATA sections count because they extend
			// Text. Text split by a comment or an entity reference yields only its first piece,
			// and an element with no text gives null.
			if (zz instanceof Text) {
				String v = ((Text) zz).getNodeValue();
				return v;
			}
		}
		return null;
	}

	/**
	 * Remove a single row in a multi-value table based upon its primary key.
	 * 
	 * @param tableName -
	 *            the name of the table to update
	 * @param primKey -
	 *            the primary key for the table
	 */
	public void removeMultiValueAttribute(String tableName, int primKey)
		throws SQLException {

		// primKey is an int, so only a number reaches the statement; tableName is used exactly as
		// given.
		String sql =
			"DELETE FROM "
				+ tableName
				+ " WHERE prim_key_"
				+ " = "
				+ primKey;
		theDB.executeUpdate(sql);
	}

	/**
	 * Update a single row in a multi-value table identified by the
	 * prim_key_ element of the group.
	 */
	public void updateGroupXML(String tableName, Document xmlRecord)
		throws SQLException {
		Element ex = (Element) xmlRecord.getDocumentElement();

		String name = ex.getNodeName();
		if (!name.equals("group"))
			throw new IllegalArgumentException(
				"Illegal argument xmlRecord: Not a <group> element");

		String sql = "UPDATE " + tableName + " SET ";
		boolean first = true;
		String primKey = null;
		for (Node zz = ex.getFirstChild(); zz != null; zz = zz.getNextSibling()) {
			if (zz.getNodeType() == Node.ELEMENT_NODE) {
				String ncname = zz.getNodeName();

				// The primary key does not need to be updated
				if (ncname.equals("prim_key_")) {
					primKey = getElementText(zz);
					continue;
				}
				String nval = getElementText(zz);
				if (!first)
					sql += ", ";
				first = false;
				sql += lq + ncname + rq + " = " + DB.quotes(nval);
			}
		}
		if (primKey == null)
			throw new IllegalArgumentException(
				"Illegal argument xmlRecord: Missing the <prim_key_> element");
		int primKeyValue;
		try {
			// Parsing to int keeps anything but a number out of the WHERE clause; surrounding
			// blanks are allowed.
			primKeyValue = Integer.parseInt(primKey.trim());
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException(
				"Illegal argument xmlRecord: Invalid <prim_key_> element: " + primKey);
		}
		sql += " WHERE prim_key_ = " + primKeyValue;
		theDB.executeUpdate(sql);
	}

	/** 
	 * Fill in the target fields from the CustomAttr entries marked as
	 * replication target.
	 */

	private void getTargetTableInfo() throws SQLException {
		// Core-table rows store their depLevel in reptype, so a core table with depLevel 2 would
		// equal TARGET_NAME; excluding type CORE_TABLE keeps those rows out. The match is on the
		// whole reptype value, and the first row returned wins.
		String sql =
			"SELECT entity, ism, name FROM CustomAttr "
				+ "WHERE reptype = "
				+ TARGET_NAME
				+ " AND type !="
				+ DB.quotes(CORE_TABLE);

		ResultSet rs = theDB.executeQuery(sql);
		if (rs.next()) {
			this.targetEntity = rs.getString(1).trim();
			this.targetIsm = rs.getString(2).trim();
			this.targetNameAttr = rs.getString(3).trim();
		}

		if (this.targetEntity == null ||
			this.targetIsm == null ||
			this.targetNameAttr == null)
			throw new IllegalStateException(
				"CustomEntityDB.setReplicationTargets() must be called first");
		this.targetTable =
			getTableName(targetEntity, targetIsm, targetNameAttr);

		this.targetURLAttr = getTargetURLAttr();
		theDB.relConnection();

		return;
	}

	private String getTargetURLAttr() throws SQLException {
		// Take the first one found
		String s = null;

		// Like getTargetTableInfo, this matches reptype equal to TARGET_URL exactly, skips core
		// rows and takes the first row. It throws when no such row exists.
		String sql =
			"SELECT name FROM CustomAttr "
				+ "WHERE reptype = "
				+ TARGET_URL
				+ " AND type !='"
				+ CORE_TABLE
				+ "'";

		ResultSet rs = theDB.executeQuery(sql);
		if (rs.next()) {
			s = rs.getString(1).trim();
		}

		if (s == null)
			throw new IllegalStateException(
				"CustomEntityDB.setReplicationTargets() must be called first");

		theDB.relConnection();
		return s;
	}

	/**
	 * Queue the procedures and triggers replicating a table. The entity type
	 * is 0 for a single table, 1 for a multi table and 2 for a core table.
	 */
	private void genTriggers(
		String entTableName,
		String entity,
		String ism,
		int entType,
		ArrayList replAttr,
		ArrayList targAttr,
		ArrayList targNameList,
		String targetIdAttr,
		String targetIdType,
		ArrayList replType,
		// The ID element of the target table
		String targetIdName,
		// The name of the replicated table 
		String targetTableName,
		// The name of the URL element
		String targetMCTableUrl)
		throws SQLException {

		// Drop the reference counter record from the database			
		this.sqlDropProcs.add(
			"DELETE FROM RefCounts WHERE tablename = '" + entTableName + "'");

		// Insert procedure	    	
		this.sqlAddProcs.add(
			cp.genInsertProc(
				entTableName,
				entType,
				replAttr,
				targetIdAttr,
				targetIdType,
				replType));
		this.sqlDropProcs.add(cp.dropInsertProc(entTableName));

		// Delete procedure
		this.sqlAddProcs.add(
			cp.genDeleteProc(
				entTableName,
				entType,
				targetIdAttr,
				targetIdType));
		this.sqlDropProcs.add(cp.dropDeleteProc(entTableName));

		// Update procedure
		this.sqlAddProcs.add(
			cp.genUpdateProc(
				entTableName,
				entType,
				replAttr,
				targetIdAttr,
				targetIdType,
				replType));
		this.sqlDropProcs.add(cp.dropUpdateProc(entTableName));

		// Triggers for the target attributes of this table
		if (targAttr != null) {
			for (int j = 0; j < targAttr.size(); j++) {
				String targAttrName = (String) targAttr.get(j);

				// SN trigger for insert
				this.sqlAddProcs.add(
					cp.genTrInsert(
						entTableName,
						entType,
						replAttr,
						0,
						null,
						targAttrName,
						targetIdAttr,
						targetIdType,
						replType,
						targetIdName));

				// SN trigger for delete
				this.sqlAddProcs.add(
					cp.genTrDelete(
						entTableName,
						entType,
						0,
						null,
						targAttrName,
						targetIdAttr,
						targetIdType,
						targetIdName));

				// SN trigger for update
				this.sqlAddProcs.add(
					cp.genTrUpdate(
						entTableName,
						entType,
						replAttr,
						0,
						null,
						targAttrName,
						targetIdAttr,
						targetIdType,
						replType,
						targetIdName));
			}
			if (targAttr.size() > 0) {
				this.sqlDropProcs.add(cp.dropResendProc(entTableName));
				this.sqlAddProcs.add(
					cp.genResendProc(entTableName, entType, replAttr, null, null, null));
				return;
			}
		}

		// Add the insert/update/delete triggers for the replication targets 
		for (int j = 0; j < targNameList.size(); j++) {
			// With an empty target list, only the insert, delete and update procedures are queued
			// for this table.
			String targNameAttr = (String) targNameList.get(j);

			// A core table without a target ID name replicates to the
			// target table; otherwise the target is looked up.
			int targetType = entType == 2 && targetIdName == null ? 2 : 1;
			String aTargetTable = null;
			if (targetType != 2) {
				if (entType == 2) {
					aTargetTable = targetTableName;
				} else {
					// This is resolved through CustomAttr, so the table holding the target
					// attribute must already be registered.
					aTargetTable = getTableName(entity, ism, targNameAttr);
					if (aTargetTable == null)
						throw new IllegalStateException(
							"The table including the replication target "
								+ targNameAttr
								+ " must be defined before the dependent "
								+ "replicated table "
								+ entTableName);
				}
			} else {
				aTargetTable = targetTable;
			}

			if (entType == 2) {
				this.sqlDropProcs.add(
					cp.dropCoreInsertTriggers(entTableName, targNameAttr));
				this.sqlDropProcs.add(
					cp.dropCoreDeleteTriggers(entTableName, targNameAttr));
				this.sqlDropProcs.add(
					cp.dropCoreUpdateTriggers(entTableName, targNameAttr));
				// Core tables also get a clear-table procedure, dropped first so it can be created
				// again.
				this.sqlDropProcs.add(cp.dropClearTable(entTableName));
				this.sqlAddProcs.add(cp.genClearTable(entTableName));
			}

			// SN trigger for insert
			this.sqlAddProcs.add(
				cp.genTrInsert(
					entTableName,
					entType,
					replAttr,
					targetType,
					aTargetTable,
					targNameAttr,
					targetIdAttr,
					targetIdType,
					replType,
					targetIdName));

			// SN trigger for delete
			this.sqlAddProcs.add(
				cp.genTrDelete(
					entTableName,
					entType,
					targetType,
					aTargetTable,
					targNameAttr,
					targetIdAttr,
					targetIdType,
					targetIdName));

			// SN trigger for update
			this.sqlAddProcs.add(
				cp.genTrUpdate(
					entTableName,
					entType,
					replAttr,
					targetType,
					aTargetTable,
					targNameAttr,
					targetIdAttr,
					targetIdType,
					replType,
					targetIdName));

			// Resend procedure
			this.sqlDropProcs.add(cp.dropResendProc(entTableName));
			// The resend drop is queued once per target name; the repeated drops fail silently
			// inside runNoError.
			this.sqlAddProcs.add(
				cp.genResendProc(
					entTableName,
					entType,
					replAttr,
					targetIdAttr,
					targetIdType,
					replType));

			// Parent triggers
			this.sqlAddProcs.add(
				cp.genTrInsertParent(
					entTableName,
					entType,
					replAttr,
					targetType,
					aTargetTable,
					targNameAttr,
					targetIdAttr,
					targetIdType,
					replType,
					targetIdName,
					targetMCTableUrl));
			this.sqlAddProcs.add(
				cp.genTrDeleteParent(
					entTableName,
					entType,
					targetType,
					aTargetTable,
					targNameAttr,
					targetIdAttr,
					targetIdType,
					targetIdName,
					targetMCTableUrl));
			this.sqlAddProcs.add(
				cp.genTrUpdateParent(
					entTableName,
					entType,
					replAttr,
					targetType,
					aTargetTable,
					targNameAttr,
					targetIdAttr,
					targetIdType,
					replType,
					targetIdName,
					targetMCTableUrl));
		}
	}

	/**
	 * Return the quoted name of the id column in the current sql dialect.
	 */
	
	public static String getIdName() {
		// This must match the quoting chosen in the constructor: brackets for type 1, double
		// quotes for types 2 and 3.
		if (DB.getDbMgrType() == 1)
			return "[" + "id"+ "]";
		
		if (DB.getDbMgrType() == 3 || DB.getDbMgrType() == 2 )
			return "\"" + "id" + "\"";

		return "id";
	}

	/**
	 * Return the quoted name of a custom element in the current sql dialect.
	 */
	public static String getElementName(String s) {
		if (DB.getDbMgrType() == 1)
			return "[" + s + "]";
		
		if (DB.getDbMgrType() == 3 || DB.getDbMgrType() == 2 )
			return "\"" + s + "\"";

		return s;
	}
	
	/** 
	 * Return type specification for custom element columns
	 */
	
	public static String getElementType() {
		// This is the same column type as every custom column created by defineCustomAttributes,
		// for example the Unicode type with size 511, but without the collation clause.
		return DB.getUnicodeType() + "(" + ELEM_SIZE +")";	
	}
	
	/**
	 * Retrieve the table associated with an Ataribute Element
	 */
	
	public static String getAttrTableName(String entity, String ism, String attrName) {
		String tableName = null;
		
		// Do not use CAC, goto the metadata directly
		String sql =
			"SELECT type FROM CustomAttr WHERE ism = "
				+ DB.quotes(ism)
				+ " AND entity = "
				+ DB.quotes(entity)
				+ " AND name = "
				+ DB.quotes(attrName);

		DB db = null;
		try { 
			// This reads CustomAttr through its own connection instead of the cache, so it sees
			// rows the cache has not loaded yet.
			db = new ConfigDB();
			ResultSet rs = db.executeQuery(sql);
			String type = null;
			if (rs.next()) {
				type = rs.getString(1).trim();

				String thisTableName = ism + "_" + entity;

				// Single-valued attributes live in the single table; for
				// the others, the type is the table suffix
				if (!type.equals(SINGLE))
					tableName = thisTableName + "_" + type;
				else 
					tableName = thisTableName;
			}
		
		}
		catch (SQLException ex) {
			// A failure is logged and yields null, the same result as an undefined attribute.
			Log.log(null, ex.toString(), 4, 16400);	
		}
		finally { 
			if (db!=null) db.close();
		}
		
		return tableName;
	}
}
