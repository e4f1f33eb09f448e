package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import net.syralia.util.db.Cleanup;
import net.syralia.util.db.DB;

public class CustomProcs {
    /**
     * Length used for the XML payload variable and the str_/str1_ work strings, so one serialised
     * row must fit in this many characters.
     */
    private static final int PAYLOAD_SIZE = 4000;
    /**
     * Length of row id and url variables and parameters, such as id_, url_ and the per-field _I/_D
     * variables of non-core tables.
     */
    private static final int ID_SIZE = 255;
    /**
     * Length of the sp_ target parameter that every generated procedure takes first.
     */
    private static final int TARGET_SIZE = 40;
    
    /**
     * Opcode values written to the opcode column of queue rows; genXML computes 1 to 6 and 8 to 10
     * as literals equal to these constants, and the schema, clear-table and reset generators use
     * 7, 11 and 12.
     */
    public static final int INSERT_SINGLE = 1;
    public static final int DELETE_SINGLE = 2;
    public static final int UPDATE_SINGLE = 3;
    public static final int INSERT_MULTI = 4;
    public static final int DELETE_MULTI = 5;
    public static final int UPDATE_MULTI = 6;
    public static final int INSERT_SCHEMA = 7;
    public static final int INSERT_CORE = 8;
    public static final int DELETE_CORE = 9;
    public static final int UPDATE_CORE = 10;
    public static final int CLEAR_TABLE = 11;
    public static final int RESET_LASTSEQ = 12;
    
    /**
     * Table shape: ATTR_SINGLE rows are keyed by an id column, ATTR_MULTI rows also carry
     * prim_key_, which becomes the reference-counted key, and ATTR_CORE rows use a caller-given
     * key column with typed fields.
     */
    public static final int ATTR_SINGLE = 0;
    public static final int ATTR_MULTI = 1;
    public static final int ATTR_CORE = 2;
    
    /**
     * Where a trigger finds the target: PAR_LOCAL reads it from a column of the changed row,
     * PAR_TABLE joins the ism table on its id, and PAR_DEFAULT selects from the ism table with no
     * join condition.
     */
    public static final int PAR_LOCAL = 0;
    public static final int PAR_TABLE = 1;
    public static final int PAR_DEFAULT = 2;
    
    /**
     * Operation kind used by the cursor builders to choose the deleted or inserted row source and
     * the dl, is or up procedure prefix.
     */
    public static final int UPC_INSERT = 0;
    public static final int UPC_DELETE = 1;
    public static final int UPC_UPDATE = 2;
    
    // database manager type: 1 uses Transact-SQL syntax, 3 uses Oracle PL/SQL syntax
    private int dbType = 0;
    private String vp = "";            // var prefix
    /**
     * then closes an IF condition and endif ends an IF block; Transact-SQL needs only a newline
     * and no END IF, so endif stays empty in that dialect.
     */
    private String then = "";
    private String endif = "";
    private String set = "";
    private String eq = "";            // assignment operator
    private String cat = "";           // string concatenation operator
    /**
     * Name of the payload variable, prefix included, used as the target of assX and appX and as
     * the value inserted into the queues.
     */
    private String xml = "";
    private String getdate = "";
    private String exec = "";
    /**
     * When DB.getDbMgrType() returns neither 1 nor 3, every token but this one keeps its empty
     * default.
     */
    private String out = " OUTPUT ";
    private String decl = "";
    /**
     * Brackets around parameter lists and call arguments: PL/SQL needs parentheses, Transact-SQL
     * takes the list after a space.
     */
    private String lp = "";
    private String rp = "";
    /**
     * PL/SQL uses CREATE OR REPLACE, so running the text again redefines the object; Transact-SQL
     * CREATE expects it not to exist.
     */
    private String create = "";
    /**
     * PL/SQL triggers are made row-level, so they see :NEW and :OLD per row; Transact-SQL triggers
     * fire once per statement and read the inserted/deleted tables.
     */
    private String each = "";
    /**
     * Row sources for new and old values, as table names in Transact-SQL and as row references in
     * PL/SQL.
     */
    private String inserted = "";
    private String deleted = "";
    /**
     * Transaction framing used only by getResyncProc around the queue deletes.
     */
    private String begintr = "";
    private String committr = "";
    /**
     * Identifier quotes for column names; PL/SQL double quotes make the name case-sensitive.
     */
    private String lq = "";
    private String rq = "";
    /**
     * Quotes placed around variable names built from field names; Transact-SQL needs none because
     * those names follow the @ prefix.
     */
    private String lqa = "";
    private String rqa = "";
    
    /**
     * Procedure name shared by genResetLastSeqProc, dropResetLastSeqProc and the two calls inside
     * getResyncProc.
     */
    private static final String RESET_LAST_SEQ = "reset_lastSeq";
    /**
     * Bit flags OR-ed into the variant argument of declare; REF, XML and SP each add one group of
     * local variables.
     */
    private static final int REF = 1;
    private static final int XML = 2;
    private static final int SP = 4;
    private static final int DUMMY = 8;
	
    /**
     * The dialect is fixed when the object is built; only genXmlStringFunc, genBinToHexFunc,
     * genIncRefProc, genDecRefProc and checkIdSize read DB.getDbMgrType() again at call time.
     */
    public CustomProcs() {    
	dbType = DB.getDbMgrType();
	// Transact-SQL tokens; for example assign(xml) yields "SET @xml_ = " and cat yields "+".
	if (dbType == 1) {
	    vp = "@";
	    then = "\n";
	    set = "SET ";
	    eq = "=";
	    cat = "+";
	    xml = vp + "xml_";
	    getdate = "GETDATE()";
	    exec = "EXECUTE ";
	    out = " OUTPUT ";
	    decl = "DECLARE ";
	    lp = " ";
	    rp = " ";
	    create = "CREATE ";
	    each = "";
	    inserted = "inserted";
	    deleted = "deleted";
	    begintr = "BEGIN TRANSACTION\n";
	    committr = "COMMIT TRANSACTION\n";
	    lq = "[";
	    rq = "]";
	    lqa = "";
	    rqa = "";
	}
	// PL/SQL tokens; for example assign(xml) yields "xml_ := " and cat yields "||".
	if (dbType == 3) {
	    vp = "";
	    then = " THEN\n";
	    endif = "END IF;\n";
	    set = "";
	    eq = ":=";
	    cat = "||";
	    xml = "xml_";
	    getdate = "SYSDATE";
	    exec = "";
	    out = "";
	    decl = "";
	    lp = "(";
	    rp = ")";
	    create = "CREATE OR REPLACE ";
	    each = " FOR EACH ROW";
	    inserted = ":NEW";
	    deleted = ":OLD";
	    begintr = "";
	    committr = "COMMIT;\n";
	    lq = "\"";
	    rq = "\"";
	    lqa = "\""; //Case sensitive in ORACLE
	    rqa = "\"";
	}
    }
	
	
	// replication triggers
	public String genInsertTargetProc(String entity, String ism,
			String[] singleAttrs, String[][] multiAttrs,
			String[] indexAttrs, String[] attrNames) {
	   
		// Builds a procedure that queues an INSERT_SCHEMA payload describing the entity's
		// attributes for target sp_. Only names that also appear in attrNames are listed, and
		// test_ = 0 sends the row to ReplQueue while any other value sends it to ResyncQueue.
		String proc = "";
		proc += create + "PROCEDURE " + Cleanup.genInsertTargetName(entity,ism);
		proc += lp + vp + "sp_ varchar" + size(TARGET_SIZE) + ", ";
		proc += vp + "test_ int" + rp + "\n";
		proc += "AS\n";
		proc += "BEGIN\n";
		proc += "DECLARE " + vp + "xml_ " + DB.getUnicodeType() + "(" + PAYLOAD_SIZE + ");\n";
		// With test_ = 1, the emitted genTestTarget block calls testTarget and returns early when
		// the target has no url; with test_ = 0 the caller has already made that check.
		proc += genDeclTestTarget();
		proc += "BEGIN\n";
		proc += genTestTarget();
		proc += assX("'<entity>" + entity + "</entity>'");
		proc += appX("'<ism>" + ism + "</ism>'");
		proc += appX("'<singleAttrs>'");
		// attrNames acts as the filter for all three lists and must not be null; for example
		// singleAttrs {a, b} with attrNames {b} emits only <attr>b</attr>.
		ArrayList attrList = new ArrayList();
                for (int i = 0; i < attrNames.length; i++)
                    attrList.add(attrNames[i]);
		// A null singleAttrs, multiAttrs or indexAttrs still gives an empty element pair in the
		// payload.
		if (singleAttrs != null)
			for (int i = 0; i < singleAttrs.length; i++)
                                if (attrList.contains(singleAttrs[i]))
				    proc += appX("'<attr>" + singleAttrs[i] + "</attr>'");
		proc += appX("'</singleAttrs>'");
		proc += appX("'<multiAttrs>'");
		// A group is written when any of its names, the first one included, is in attrNames; a
		// null group is skipped.
		if (multiAttrs != null)
			for (int i = 0; i < multiAttrs.length; i++) {
				String[] mattrs = multiAttrs[i];
                                boolean found = false;
				if (mattrs != null)
					for (int j = 0; j < mattrs.length; j++)
                                                if (attrList.contains(mattrs[j]))
							found = true;
                                // The first name of a group is written unfiltered and the rest are
                                // filtered; for example {g, x, y} with attrNames {y} gives
                                // <group><mattr>g</mattr><mattr>y</mattr></group>.
                                if (found) {	
				    proc += appX("'<group>'");
				    proc += appX("'<mattr>" + mattrs[0] + "</mattr>'");
				    // The loop starts at 1 because mattrs[0] was already written above.
				    for (int j = 1; j < mattrs.length; j++)
                                        if (attrList.contains(mattrs[j]))
                                            proc += appX("'<mattr>" + mattrs[j] + "</mattr>'");
				    proc += appX("'</group>'");
				}
			}
		proc += appX("'</multiAttrs>'");
		// Indexes are filtered by attrNames the same way as single attributes.
		proc += appX("'<indexes>'");
		if (indexAttrs != null)
			for (int i = 0; i < indexAttrs.length; i++)
                                if (attrList.contains(indexAttrs[i]))
					proc += appX("'<index>" + indexAttrs[i] + "</index>'");
		proc += appX("'</indexes>'");
		// The queue is chosen at run time from test_; schema sent during a resync, which passes 1,
		// lands in ResyncQueue.
		proc += "IF " + vp + "test_ = 0" + then;
		proc += "\tINSERT INTO ReplQueue (" + idArg("seq") + "target, created, opcode, payload) \n";
		// In PL/SQL idArg and idVal add the seq column from a sequence, giving for example "VALUES
		// (ReplQueueseq.NEXTVAL, sp_, SYSDATE, 7, xml_)"; in Transact-SQL both add nothing.
		proc += "\t\tVALUES (" + idVal("ReplQueue") +vp + "sp_, " + getdate + ", " + INSERT_SCHEMA + ", " + xml + ");\n";
		proc += "ELSE\n";
		proc += "\tINSERT INTO ResyncQueue (" + idArg("seq") + "target, created, opcode, payload) \n";
		proc += "\t\tVALUES (" + idVal("ResyncQueue") + vp + "sp_, " + getdate + ", " + INSERT_SCHEMA + ", " + xml + ");\n";
		// endif is empty in Transact-SQL, where the ELSE branch is a single statement.
		proc += endif;
		// The first END closes the inner block opened after the declarations, the second closes
		// the procedure body.
		proc += "END;\n";
		proc += "END;\n";
		return proc;
	}

	/**
	 * Uses the same iT_ entity _ ism pattern as the static genInsertTargetName, without its length
	 * check.
	 */
	public String dropInsertTargetProc(String entity, String ism) {
		return "DROP PROCEDURE " + "iT_" + entity + "_" + ism + "\n";
			
	}
	
	/**
	 * The dl_, is_ and up_ prefixes match those used by genDeleteProc, genInsertProc and
	 * genUpdateProc.
	 */
	public String dropDeleteProc(String entity){
		return "DROP PROCEDURE "+"dl_"+entity+"\n";
	}
	
	public String dropInsertProc(String entity){
		return "DROP PROCEDURE "+"is_"+entity+"\n";
	}
	
	public String dropUpdateProc(String entity){
		return "DROP PROCEDURE "+"up_"+entity+"\n";
	}
	
	/**
	 * Builds an insert trigger on table that calls the insert-target procedure with test_ = 0 once
	 * the new row has a non-empty url, so the schema is queued for a target as it is added.
	 */
	public String genTrInsertTarget(String table, String ism,
			String entity, String spIdCol, String urlCol) {
		String tr = trigger("I_" + ism + "_" + entity, table, "INSERT");

		// Transact-SQL reads the target and url of the inserted row into variables through scalar
		// subqueries before testing the url.
		if (dbType == 1) {
		   tr += "DECLARE " + vp + "sp_ varchar(" + TARGET_SIZE + ")\n";
		   tr += "DECLARE " + vp + "url_ varchar(" + ID_SIZE + ");\n";
		   tr += "SET " + vp + "sp_ = (SELECT " + lq + spIdCol + rq + " FROM inserted)\n";
		   tr += "SET " + vp + "url_ = (SELECT " + lq + urlCol + rq + " FROM inserted)\n";
		   tr += "IF " + vp + "url_ IS NOT NULL AND " + vp + "url_ != ''\n";
		   tr += "BEGIN\n";
		   tr += "\tEXEC " + Cleanup.genInsertTargetName(ism, entity) + " " + vp + "sp_, 0\n";
		   tr += "END\n";
		}
		// The PL/SQL row trigger tests :NEW directly and passes the row's id column as the target
		// argument.
		if (dbType == 3){
		   tr += "BEGIN\n";
		   tr += "IF :NEW." + lq + urlCol + rq + " IS NOT NULL AND";
		   tr += " LENGTH(:NEW." + lq + urlCol + rq + ") > 0 THEN\n";
		   tr += "   " + Cleanup.genInsertTargetName(ism, entity) + "(:NEW." + lq + "id" + rq + ", 0);\n";
		   tr += "END IF;\n";
		   tr += "END;\n";
		}	
		return tr;
	}

	/**
	 * Builds an update trigger that queues the schema only when the url goes from null or empty to
	 * non-empty; for example '' to 'x' fires the call, while 'x' to 'y' does not.
	 */
	public String genTrUpdateTarget(String table, String ism,
			String entity, String spIdCol, String urlCol) {
		String tr = trigger("U_" + ism + "_" + entity, table, "UPDATE");
		
		if (dbType == 1) {
		   tr += "DECLARE " + vp + "id_I varchar(" + TARGET_SIZE + ")\n";
		   tr += "DECLARE " + vp + "id_D varchar(" + TARGET_SIZE + ")\n";
		   tr += "DECLARE " + vp + "url_I varchar(" + ID_SIZE + ");\n";
		   tr += "DECLARE " + vp + "url_D varchar(" + ID_SIZE + ");\n";
		   tr += "SET " + vp + "id_I = (SELECT " + lq + spIdCol + rq + " FROM inserted)\n";
		   tr += "SET " + vp + "id_D = (SELECT " + lq + spIdCol + rq + " FROM deleted)\n";
		   tr += "SET " + vp + "url_I = (SELECT " + lq + urlCol + rq + " FROM inserted)\n";
		   tr += "SET " + vp + "url_D = (SELECT " + lq + urlCol + rq + " FROM deleted)\n";
		   // The condition needs both sides: a new url present and an old url absent, so an
		   // already active target is not sent the schema again.
		   tr += "IF " + vp + "url_I IS NOT NULL AND " + vp + "url_I <> '' AND (";
		   tr += vp + "url_D IS NULL OR " + vp + "url_D = '')\n"; 
		   tr += "BEGIN\n";
		   tr += "EXEC " + Cleanup.genInsertTargetName(ism, entity) + " " + vp + "id_I, 0\n";
		   tr += "END\n";
		}
		// PL/SQL checks the same transition with LENGTH on :NEW and :OLD.
		if (dbType == 3){
		    tr += "BEGIN\n";
		    tr += "IF :NEW." + lq + urlCol + rq + " IS NOT NULL AND ";
		    tr += "LENGTH(:NEW." + lq + urlCol + rq + ") > 0 AND\n";
		    tr += " (:OLD." + lq + urlCol + rq + " IS NULL OR ";
		    tr += "LENGTH(:OLD." + lq + urlCol + rq + ") = 0) THEN\n";
		    tr += Cleanup.genInsertTargetName(ism, entity) + "(:NEW." + lq + "id" + rq + ", 0);\n";
		    tr += "END IF;\n";
		    tr += "END;\n";
		}	
		return tr;
	}
	/**
	 * Trigger names are prefix, entity, underscore, core, matching the I_, U_ and D_ names built
	 * by genTrInsert, genTrUpdate and genTrDelete.
	 */
	public String dropCoreInsertTriggers(String entity, String core) {
		return "DROP TRIGGER " + "I_" + entity + "_" + core + "\n";
	}

	public String dropCoreUpdateTriggers(String entity, String core) {
		return "DROP TRIGGER " + "U_" + entity + "_" + core + "\n";
	}
	
	public String dropCoreDeleteTriggers(String entity, String core) {
		return "DROP TRIGGER " + "D_" + entity + "_" + core + "\n";
	}
		
	/**
	 * Builds the xmlString procedure that escapes &, < and > so a value can sit inside the XML
	 * payload; for example a<b&c becomes a&lt;b&amp;c.
	 */
	public String genXmlStringFunc() {
	     String func = create + "PROCEDURE xmlString";
	     if (DB.getDbMgrType() == 1) {
	    	 func += "(@in " + DB.getUnicodeType() + "(" + PAYLOAD_SIZE + "), @res " + DB.getUnicodeType() + "(" + PAYLOAD_SIZE + ") OUTPUT)\n";
	    	 func += "AS\n";
	    	 func += "BEGIN\n";
	    	 // Transact-SQL chains the three REPLACE steps through two intermediate variables and
	    	 // writes the result to the OUTPUT parameter @res.
	    	 func += "\tDECLARE @in1 " + DB.getUnicodeType() + "(" + PAYLOAD_SIZE + ")\n";
	    	 func += "\tDECLARE @in2 " + DB.getUnicodeType() + "(" + PAYLOAD_SIZE + ")\n";
	    	 func += "\tSET @in1 = REPLACE(@in, '&', '&amp;')\n"; //Do ampersand first - order is important
	    	 func += "\tSET @in2 = REPLACE(@in1, '<', '&lt;')\n";
	    	 func += "\tSET @res = REPLACE(@in2, '>', '&gt;')\n";
	    	 func += "END\n";	     
	     }
	     if (DB.getDbMgrType() == 3)
	     {
	    	 // PL/SQL formal parameters take no length, so only the local variables carry
	    	 // PAYLOAD_SIZE.
	    	 func += "(pin varchar, pres out varchar)\n";
	    	 func += "AS\n";
	    	 func += "BEGIN\n";
	    	 func += "   DECLARE\n";
	    	 func += "      in1 " + DB.getUnicodeType() + "(" + PAYLOAD_SIZE + ");\n";
	    	 func += "      in2 " + DB.getUnicodeType() + "(" + PAYLOAD_SIZE + ");\n";
	    	 func += "   BEGIN\n";
	    	 // The same replacement order as the Transact-SQL body applies here. & must be
	    	 // replaced first, or the & inside &lt; and &gt; would be escaped again.
	    	 func += "   in1 := REPLACE(pin, '&', '&amp;');\n";
	    	 func += "   in2 := REPLACE(in1, '<', '&lt;');\n";
	    	 func += "   pres := REPLACE(in2, '>', '&gt;');\n";
	    	 func += "   END;\n";
	    	 func += "END;";
	     }
	     return func;
	}
	
	public String dropXmlStringFunc() {
		return "DROP PROCEDURE xmlString";
	}
	
	/* Generates the stored procedure that queues a lastSeq reset
	 * for the given target
	 */
	public String genResetLastSeqProc() {
	    // Builds the reset_lastSeq procedure; the target check runs without a test_ flag and the
	    // payload is a single space.
	    String proc = create + " PROCEDURE " + RESET_LAST_SEQ + lp + vp;
	    proc += "sp_ varchar" + size(TARGET_SIZE) + rp + "\n";
	    proc += "AS\n";
	    proc += "BEGIN\n";
	    proc += genDeclTestTarget();
	    proc += "BEGIN\n";
	    // Unlike genTestTarget this check has no test_ switch, so a target without a url never
	    // gets the reset queued.
	    proc += genTestTargetUnc();
	    proc += "INSERT INTO ResyncQueue (" + idArg("seq") +"target, created, opcode, payload) \n";
	    // The reset goes to ResyncQueue with opcode RESET_LASTSEQ, 12.
	    proc += "\tVALUES (" + idVal("ResyncQueue") + vp + "sp_, " + getdate + ", " + RESET_LASTSEQ + ", ' ');\n";
	    proc += "END;\n";
	    proc += "END;";
	    
	    return proc;
	}
	
	/**
	 * Builds binToHex, which turns binary data into '0x' followed by two upper-case hex digits per
	 * byte, for binary columns of core tables in genXML.
	 */
	public String genBinToHexFunc() {
	     String func = create + " PROCEDURE binToHex";
	     if (DB.getDbMgrType() == 1)
	     {
		 // @res holds 1026 characters, the '0x' prefix plus two digits for each of the up to 512
		 // input bytes.
		 func += "(@bin varbinary(512), @res varchar(1026) OUTPUT)\nAS\n";
		 func += "BEGIN\n";
		 func += "DECLARE @position int\n";
		 func += "DECLARE @length int\n";
		 func += "DECLARE @byte char\n"; 
		 func += "DECLARE @ibyte int\n";
		 func += "DECLARE @zero int\n";
		 func += "DECLARE @a int\n";
		 // Digits 0 to 9 are offset from ASCII('0'), and 10 to 15 from ASCII('A') - 10 so that 10
		 // maps to 'A'.
		 func += "SET @zero = ASCII('0');\n";
		 func += "SET @a = ASCII('A') - 10;\n";
		 func += "SET @length = DATALENGTH(@bin)\n";
		 func += "SET @position = 1\n";
		 func += "SET @res = '0x'\n";
		 func += "WHILE @position <= @length\n";
		 func += "\tBEGIN\n";
		 func += "\tSET @byte = SUBSTRING(@bin, @position, 1)\n";
		 func += "\tSET @ibyte = ASCII(@byte)\n";
		 // Each byte is split into its high nibble, ibyte/16, and its low nibble, ibyte%16; for
		 // example byte 171 gives 10 and 11, that is "AB".
		 func += "\tIF @ibyte/16 < 10\n";
		 func += "\t\tSET @res = @res + CHAR(@zero + @ibyte/16)\n";
		 func += "\tELSE\n";
                 func += "\t\tSET @res = @res + CHAR(@a + @ibyte/16)\n";
		 func += "\tIF @ibyte%16 < 10\n";
                 func += "\t\tSET @res = @res + CHAR(@zero + @ibyte%16)\n";
		 func += "\tELSE\n";
		 func += "\t\tSET @res = @res + CHAR(@a + @ibyte%16)\n";
		 func += "\tSET @position = @position + 1\n";
		 func += "\tEND\n";
		 func += "END\n";
	     }
	     // PL/SQL gets the same text from RAWTOHEX, adding the same '0x' prefix.
	     if (DB.getDbMgrType() == 3)
	     {
	    	 func += "(bin RAW, res out varchar)\n";
	    	 func += "AS\n";
	    	 func += "BEGIN\n";
	    	 func += "   res := '0x' || RAWTOHEX(bin);\n";
	    	 func += "END;";
	     }
	     return func;
	}
	
	public String dropResetLastSeqProc() {
		return "DROP PROCEDURE " + RESET_LAST_SEQ;
	}
	
	public String dropBinToHexFunc() {
		return "DROP PROCEDURE binToHex";
	}
	
	/**
	 * Builds incRef, which raises the reference count of a (table, id, target) row in RefCounts
	 * and returns the new count; a missing row is created with count 1, otherwise for example
	 * count 2 becomes 3.
	 */
	public String genIncRefProc() {
	   String proc = create + " PROCEDURE incRef";   
	   if (DB.getDbMgrType() == 1)
	   {
		proc += "(@table varchar(100), @id " + DB.getUnicodeType() + "(" + ID_SIZE + "), ";
		proc += "@target varchar(" + TARGET_SIZE + "), @ncount int OUTPUT)\n";
		proc += "AS\n";
		// The SELECT leaves @count unset when no row matches, so @@ROWCOUNT, not @count, decides
		// between insert and update.
		proc += "DECLARE @count int\n";
		proc += "SELECT @count=refcount FROM RefCounts WHERE tablename=@table ";
		proc += "AND id=@id AND target=@target\n";
		proc += "IF @@ROWCOUNT = 0\n";
		proc += "BEGIN\n";
		proc += "\tINSERT INTO RefCounts ( tablename, id, target, refcount) VALUES (";
		proc += "@table, @id, @target, 1)\n";
		proc += "\tSET @ncount = 1\n";
		proc += "END\n";
		proc += "ELSE\n";
		proc += "BEGIN\n";
		proc += "\tSET @ncount = @count + 1\n";
		proc += "\tUPDATE RefCounts SET refcount=@ncount WHERE tablename=@table ";
		proc += "AND id=@id AND target=@target\n";
		proc += "END\n";
	   }
	   // PL/SQL reads the count through an explicit cursor so a missing row shows as %NOTFOUND
	   // instead of raising an exception.
	   if (DB.getDbMgrType() == 3)
	   {
	      proc += "(ptable varchar, idp " + DB.getUnicodeType() + ", targetp varchar, ncount out NUMBER)\n";
	      proc += "AS\n";
	      proc += "BEGIN\n";
	      proc += "   DECLARE icount NUMBER;\n";
	      proc += "      CURSOR refcurs IS SELECT refcount FROM RefCounts WHERE ";
	      proc += "tablename=ptable AND id=idp AND target=targetp;\n";
	      proc += "   BEGIN\n";
	      proc += "      OPEN refcurs;\n";
	      // The cursor is closed on both paths, before the early RETURN and before the update.
	      proc += "      FETCH refcurs INTO icount;\n";
	      proc += "      IF refcurs%NOTFOUND THEN\n";
	      proc += "         INSERT INTO RefCounts ( tablename, id, target, refcount)";
	      proc += " VALUES (ptable, idp, targetp, 1);\n";
	      proc += "         ncount := 1;\n";
	      proc += "         CLOSE refcurs;\n";
	      proc += "         RETURN;\n";
	      proc += "      END IF;\n";
	      proc += "      CLOSE refcurs;\n";
	      proc += "      ncount := icount + 1;\n";
	      proc += "      UPDATE RefCounts SET refcount=ncount WHERE tablename=ptable AND";
	      proc += " id=idp AND target=targetp;\n";
	      proc += "   END;\n";
	      proc += "END;";
	   }
	   return proc;
	}
	
	public String dropIncRefProc() {
		return "DROP PROCEDURE incRef";
	}
	
	/**
	 * Builds decRef, which lowers the reference count and returns the new value; a count that
	 * falls to 0 or below deletes the RefCounts row, so for example 1 becomes 0 and the row is
	 * removed.
	 */
	public String genDecRefProc() {
	   String proc = create + " PROCEDURE decRef";
	   if (DB.getDbMgrType() == 1) {
	       proc += "(@table varchar(100), @id " + DB.getUnicodeType() + "(" + ID_SIZE + "), ";
	       proc += "@target varchar(" + TARGET_SIZE + "), @ncount int OUTPUT)\n";
	       proc += "AS\n";
	       proc += "DECLARE @count int\n";
	       proc += "SELECT @count=refcount FROM RefCounts WHERE tablename=@table ";
	       proc += "AND id=@id AND target=@target\n";
	       // With no row, Transact-SQL logs a severity 1 message, which is informational and does
	       // not stop the batch, then reports 0 and returns.
	       proc += "IF @@ROWCOUNT = 0\n";
	       proc += "BEGIN\n";
	       proc += "\tRAISERROR('Table %s, id=%s, target=%s has no count set', 1, 1, ";
	       proc += "@table, @id, @target) WITH LOG\n";
	       proc += "\tSET @ncount=0\n";
	       proc += "\tRETURN\n";
	       proc += "END\n";
	       // The row is updated when references remain and deleted otherwise, so RefCounts keeps
	       // no zero counts.
	       proc += "SET @ncount = @count - 1\n";
	       proc += "IF @ncount > 0\n";
	       proc += "\tUPDATE RefCounts SET refcount=@ncount WHERE tablename=@table ";
	       proc += "AND id=@id AND target=@target\n";
	       proc += "ELSE\n";
	       proc += "\tDELETE FROM RefCounts WHERE tablename=@table ";
	       proc += "AND id=@id AND target=@target\n";
	   }
	   // In PL/SQL a missing row makes SELECT INTO raise NO_DATA_FOUND, which the handler below
	   // turns into application error -20001.
	   if (DB.getDbMgrType() == 3)
	   {
	      proc += "(ptable varchar, idp " + DB.getUnicodeType() + ", targetp varchar, ncount out NUMBER)\n";
	      proc += "AS\n";
	      proc += "BEGIN\n";
	      proc += "   DECLARE icount NUMBER;\n";
	      proc += "   BEGIN\n";
	      proc += "   SELECT refcount INTO icount FROM RefCounts WHERE tablename=ptable ";
	      proc += "AND id=idp AND target=targetp;\n";
	      proc += "   ncount := icount - 1;\n";
	      proc += "   IF ncount > 0 THEN\n";
	      proc += "      UPDATE RefCounts SET refcount=ncount WHERE tablename=ptable ";
	      proc += "AND id=idp AND target=targetp;\n";
	      proc += "   ELSE\n";
	      proc += "      DELETE FROM RefCounts WHERE tablename=ptable AND id=idp ";
	      proc += "AND target=targetp;\n";
	      proc += "   END IF;\n";
	      proc += "   EXCEPTION\n";
	      proc += "      WHEN NO_DATA_FOUND THEN\n";
	      proc += "      raise_application_error(-20001, 'Table ' || ptable || ' has no refcount');\n";
	      proc += "      ncount := 0;\n";
	      proc += "   END;\n";
	      proc += "END;";
	   }
	   return proc;
	}
	
	public String dropDecRefProc() {
		return "DROP PROCEDURE decRef";
	}

	/**
	 * Declares id_, id_I and id_D; non-core tables use the unicode type of ID_SIZE and multi
	 * tables add prim_key_, while core tables take the type from the second argument through
	 * declType.
	 */
	private String getDeclareId(int type, String elemName) {
		String code = "";
		if (type != ATTR_CORE) {
			code += decl + vp + "id_ " + DB.getUnicodeType() + "(" + ID_SIZE + ");\n";
			code += decl + vp + "id_I " + DB.getUnicodeType() + "(" + ID_SIZE + ");\n";
			code += decl + vp  + "id_D " + DB.getUnicodeType() + "(" + ID_SIZE + ");\n";
			if (type == ATTR_MULTI) {
				code += decl + vp  + "prim_key_ int;\n";
			}
		} else {
			code += decl + vp + "id_ " + declType(elemName) + ";\n";
			code += decl + vp + "id_I " + declType(elemName) + ";\n";
			code += decl + vp + "id_D " + declType(elemName) + ";\n";
		}
		return code;
	}
	
	/**
	 * Id part of a procedure parameter list; the size is added only in Transact-SQL, and core
	 * tables get their type through argType.
	 */
	private String getArgsId(int type, String elemName) {
		String code = "";
		if (type != ATTR_CORE) {
			code  += vp + "id_ " + DB.getUnicodeType();
			if (dbType == 1)
				code += "(" + ID_SIZE + ")";
			if (type == ATTR_MULTI)
				code += ", " + vp + "prim_key_ int";
		} else {
			code  += vp + "id_ " + argType(elemName);
		}
		return code;
	}
	
	/**
	 * Id columns for a cursor's select list, read from plogDb, which is a row source or a table
	 * name; the order matches getIntoId so FETCH fills the right variables.
	 */
	private String getSelectId(int type, String elemName, String plogDb) {
		String code = "";
		if (type != ATTR_CORE) {
			code += plogDb + "." + lq + "id" + rq + " ";
			if (type == ATTR_MULTI)
				code += ", " + plogDb + ".prim_key_ ";
		} else {
			code += plogDb + "." + elemName;
		}
		return code;
	}
	
	/**
	 * Variables receiving the columns of getSelectId, in the same order.
	 */
	private String getIntoId(int type, String elemName) {
		String code = "";
		if (type != ATTR_CORE) {
			code += " " + vp  + "id_ ";
			if (type == ATTR_MULTI)
				code += ", " + vp  + "prim_key_ ";
		} else {
			code += " " + vp  + "id_ ";
		}
		return code;
	}
	
	private String getDeclareVars(int type, ArrayList elemNames, ArrayList elemTypes) {
		String code = "";
		if (type != ATTR_CORE) {
			for (int i = 0; i < elemNames.size(); i++) {
				code += decl + vp + lqa + (String) elemNames.get(i) + rqa + " " + DB.getUnicodeType() + "(" + ID_SIZE + ");\n";
				code += decl + vp + lqa + (String) elemNames.get(i) + "_I" + rqa + " " + DB.getUnicodeType() + "(" + ID_SIZE + ");\n";
				code += decl + vp + lqa +  (String) elemNames.get(i) + "_D" + rqa + " " + DB.getUnicodeType() + "(" + ID_SIZE + ");\n";
			}
		} else {
			for (int i = 0; i < elemNames.size(); i++) {
				code += decl + vp + lqa +  (String) elemNames.get(i) + rqa + " " + declType((String) elemTypes.get(i)) + ";\n";
				code += decl + vp + lqa +  (String) elemNames.get(i) + "_I" + rqa + " " + declType((String) elemTypes.get(i)) + ";\n";
				code += decl + vp + lqa +  (String) elemNames.get(i) + "_D" + rqa + " " + declType((String) elemTypes.get(i)) + ";\n";
			}
		}
		return code;
	}
	
	/**
	 * Each field starts with ", " so the result can follow getArgsId directly.
	 */
	private String getArgsVars(int type, ArrayList elemNames, ArrayList elemTypes) {
		String code = "";
		if (type != ATTR_CORE) {
			for (int i = 0; i < elemNames.size(); i++) {
				code += ", " + vp + lqa + (String) elemNames.get(i) + rqa + " " + DB.getUnicodeType();
				if (dbType == 1)
					code += "(" +ID_SIZE + ")";
			}
		} else {
			for (int i = 0; i < elemNames.size(); i++)
				code += ", " + vp + lqa +  (String) elemNames.get(i) + rqa + " " + argType((String) elemTypes.get(i));
		}
		return code;
	}
	
	/**
	 * Field columns for a select list, each with a leading comma; core names are upper-cased for
	 * PL/SQL so the quoted name matches a column created without quotes.
	 */
	private String getSelectVars(ArrayList elemNames, String plogDb, boolean isCore) {
		String code = "";
		for (int i = 0; i < elemNames.size(); i++)
			code += ", " + plogDb + "." + lq + elemName((String) elemNames.get(i), isCore) + rq;
		return code;
	}
	
	/**
	 * Field variables for FETCH INTO, in the same order as getSelectVars.
	 */
	private String getIntoVars(ArrayList elemNames) {
		String code = "";
		for (int i = 0; i < elemNames.size(); i++)
			code += ", " + vp  + lqa + (String) elemNames.get(i) + rqa;
		return code;
	}
	
	private String getCursor(int id, ArrayList elemNames, boolean existsUpdated, boolean parUpdate) {
		String code = "";
		return code;
		
	}
	
	
	/**
	 * Builds the declaration of cursor targets_cursorN, which yields a target followed by the
	 * row's ids and values. Insert and delete take the target from the changed row (PAR_LOCAL) or
	 * from the ism table; update takes every target recorded in RefCounts for the row.
	 */
	private String getTargetsCurs(int cursorNo, int mode, int procType,
			String table, ArrayList attrs, String urlCol, String keyCol, int
			par, String ism, String entity) {
		// Deletes read old values, inserts and updates read new ones.
		String plogDb = (procType == UPC_DELETE) ? deleted: inserted;
		String prefix = (procType == UPC_DELETE) ? "dl" : ((procType == UPC_INSERT) ? "is" : "up");
		String code = "";
		String selectId = getSelectId(mode, urlCol, plogDb);
		String intoId = "," + getIntoId(mode, urlCol);
		// Delete procedures take only ids, so values are left out of the select and into lists.
		if (procType != UPC_DELETE) {
			selectId += getSelectVars(attrs, plogDb, mode == ATTR_CORE); // the table-related id parameter 
			intoId += getIntoVars(attrs);
		}
		if (dbType == 1)
			code += "DECLARE targets_cursor" + cursorNo + " CURSOR FOR\n\t";
		if (dbType == 3)
			code += "CURSOR targets_cursor" + cursorNo + " IS\n\t";
		// Example for a Transact-SQL PAR_LOCAL insert on a single table with one field f: SELECT
		// LOWER(inserted.[entity]), inserted.[id] , inserted.[f] FROM inserted.
		if (procType != UPC_UPDATE) {
			if (par == PAR_LOCAL) {
				if (dbType == 1) {
					code += "SELECT LOWER(" + plogDb + "." + elemQuote(entity, mode == ATTR_CORE) + "), " +
						 		    selectId + " FROM " + plogDb;
				}
				// PL/SQL declares no cursor here because useTargetsCurs calls the procedure
				// directly with the row's values.
				if (dbType == 3) return "";
			} else {
				code += "SELECT LOWER(" + ism + "." + lq + entity + rq + "), " + selectId + " FROM ";
				code += ism;
				if (dbType == 1)
					code += ", " + plogDb;
				// PAR_DEFAULT omits the WHERE, so every row of the ism table becomes a target.
				if (par != PAR_DEFAULT) {
					code += " WHERE " + ism + "." + lq + "id" + rq + " = " + plogDb + ".";
					if (mode == ATTR_CORE)
						code += keyCol;  
					else
					    code += lq + "id" + rq;
				}
			}
		} else {
			// Updates go to every target already referencing the row, matched in RefCounts by
			// table name and by the core key, id or prim_key_.
			code += "SELECT RefCounts.target, " + selectId + " FROM RefCounts";
			if (dbType == 1)
				code += ", " + plogDb;
			code += " WHERE RefCounts.tablename = '" + table + "'";
			code += " AND RefCounts.id = " + plogDb + "."; 
			if (mode == ATTR_CORE)
				code += urlCol;
			else if (mode == ATTR_SINGLE)
				code += "id";
			else
				code += "prim_key_";
		}
		code += ";\n";
		return code;
	}
	
	/**
	 * Emits the loop that reads targets_cursorN and calls prefix_table with the target, test_ = 1
	 * and the row's ids and values, so each called procedure runs testTarget before queuing.
	 */
	private String useTargetsCurs(int cursorNo, int mode, int procType,
			String table, ArrayList attrs, String urlCol, String keyCol, int
			par, String ism, String entity) {
		String plogDb = (procType == UPC_DELETE) ? deleted: inserted;
		String prefix = (procType == UPC_DELETE) ? "dl" : ((procType == UPC_INSERT) ? "is" : "up");
		String code = "";
		String selectId = getSelectId(mode, urlCol, plogDb);
		String intoId = "," + getIntoId(mode, urlCol);
		if (procType != UPC_DELETE) {
			selectId += getSelectVars(attrs, plogDb, mode == ATTR_CORE); // the table-related id parameters
			intoId += getIntoVars(attrs);
		}
		// Transact-SQL fetches once before the WHILE and again at the end of the body, stopping
		// when @@FETCH_STATUS is no longer 0.
		if (dbType == 1) {
			code += "\nOPEN targets_cursor" + cursorNo + "\n";
			code += "FETCH NEXT FROM targets_cursor" + cursorNo + " INTO ";
			code += vp  + "sp_" + intoId + "\n";
			code += "WHILE @@FETCH_STATUS = 0\n";
			code += "BEGIN\n";
			code += "\tEXECUTE " + prefix + "_" + table + " " + vp  + "sp_, 1" + intoId + "\n";	
			code += "\tFETCH NEXT FROM targets_cursor" + cursorNo + " INTO ";
			code += vp  + "sp_" + intoId + "\n";
			code += "END\n";
			code += "CLOSE targets_cursor" + cursorNo + "\n";
		}
		// PL/SQL loops until %NOTFOUND, except for PAR_LOCAL insert and delete, where the row
		// itself supplies the target.
		if (dbType == 3) {
			if ((procType == UPC_UPDATE) || (par != PAR_LOCAL)) {
			    code += "OPEN targets_cursor" + cursorNo + ";\n";
			    code += "LOOP\n";
			    code += "   FETCH targets_cursor" + cursorNo + " INTO " + vp  + "sp_" + intoId + ";\n";
			    code += "   EXIT WHEN targets_cursor" + cursorNo + "%NOTFOUND;\n";	
			    code += "   " + execute(prefix + "_" + table, vp  + "sp_, 1" + intoId);
			    code += "END LOOP;\n";
			    code += "CLOSE targets_cursor" + cursorNo + ";\n";
			} else {
			    // Direct call, for example is_T(:NEW."entity", 1, :NEW."id" , :NEW."F"); there is
			    // one call per trigger firing because the trigger is row-level.
			    code += execute(prefix + "_" + table, plogDb + "." + lq + entity + rq + ", 1, " + selectId);
			}
		}
		return code;
	}
	
	/**
	 * Transact-SQL cursors remain allocated until DEALLOCATE; PL/SQL cursors declared in a block
	 * end with it.
	 */
	private String deallocTargetsCurs(int cursorNo) {
		String code = "";
		if (dbType == 1)
			code += "DEALLOCATE targets_cursor" + cursorNo + ";\n";
		return code;
	}
	
	/**
	 * Builds dependents_cursorN for triggers on the parent table: it walks rows of table and takes
	 * the target from the parent row's column named by ism, plus under PAR_DEFAULT the column
	 * named by entity, which holds the active url.
	 */
	private String getDependentsCurs(int cursorNo, int mode, int procType,
			String table, ArrayList attrs, String urlCol, String keyCol, int
			par, String ism, String entity) {
		String plogDb = (procType == UPC_DELETE) ? deleted: inserted;
		String prefix = (procType == UPC_DELETE) ? "dl" : ((procType == UPC_INSERT) ? "is" : "up");
		String code = "";
		// The url variables are declared only with cursor 1, so the second cursor in
		// genTrUpdateParent does not declare them again.
		if (cursorNo == 1 && par == PAR_DEFAULT) {
			code += decl + vp + "url_ varchar(" + ID_SIZE + ");\n";
			code += decl + vp + "url_I varchar(" + ID_SIZE + ");\n";
			code += decl + vp + "url_D varchar(" + ID_SIZE + ");\n";
		}
		String selectId = getSelectId(mode, urlCol, table);
		String intoId = "," + getIntoId(mode, urlCol);
		if (procType != UPC_DELETE) {
			selectId += getSelectVars(attrs, table, mode == ATTR_CORE); // the table-related id parameters
			intoId += getIntoVars(attrs);
		}
		if (dbType == 1) 
			code += "DECLARE dependents_cursor" + cursorNo + " CURSOR FOR\n\t";
		if (dbType == 3) 
			code += "CURSOR dependents_cursor" + cursorNo + " IS\n\t";
		// Example with PAR_TABLE in Transact-SQL: SELECT LOWER(inserted.[ism]), T.[id] ... FROM T,
		// inserted WHERE inserted.[id] = T.[id].
		code += "SELECT LOWER(" + plogDb + "." + lq + ism + rq + ")"; // the second parameter is active url
		if (par == PAR_DEFAULT)
			code +=  ", " + plogDb + "." + lq + entity + rq;
		code +=  ", " + selectId + " FROM " + table;
		if (dbType == 1)
			code += ", " + plogDb;
		// PAR_DEFAULT has no join, so every row of table is sent for the parent's target.
		if (par != PAR_DEFAULT) {
			code += " WHERE " + plogDb + "." + lq + "id" + rq + " = " + table + ".";
			if (mode == ATTR_CORE)
				code += keyCol;
			else
				code += lq + "id" + rq;
		}
		code += ";\n";
		return code;
	}
	
	/**
	 * Emits the loop over dependents_cursorN; under PAR_DEFAULT a row is sent with test_ = 0 only
	 * when its url is non-empty, otherwise test_ = 1 lets the called procedure run testTarget.
	 */
	private String useDependentsCurs(int cursorNo, int mode, int procType,
			String table, ArrayList attrs, String urlCol, String keyCol, int
			par, String ism) {
		String plogDb = (procType == UPC_DELETE) ? "deleted": "inserted";
		String prefix = (procType == UPC_DELETE) ? "dl" : ((procType == UPC_INSERT) ? "is" : "up");
		String code = "";
		String selectId = getSelectId(mode, urlCol, table);
		String intoId = "," + getIntoId(mode, urlCol);
		if (procType != UPC_DELETE) {
			selectId += getSelectVars(attrs, table, mode == ATTR_CORE); // the table-related id parameters
			intoId += getIntoVars(attrs);
		}
		if (dbType == 1) {
			code += "\nOPEN dependents_cursor" + cursorNo + "\n";
			code += "FETCH NEXT FROM dependents_cursor" + cursorNo + " INTO ";
			code += vp  + "sp_";
			if (par == PAR_DEFAULT) 
				code += ", " + vp  + "url_";
			code += intoId  + "\n";
			code += "WHILE @@FETCH_STATUS = 0\n";
			code += "BEGIN\n";
			// The url was already checked here, which is why test_ 0 skips the second check in the
			// called procedure.
			if (par == PAR_DEFAULT) {
				code += "IF " + vp + "url_ IS NOT NULL AND " + vp + "url_ != ''\n";
				code += "BEGIN\n";
				code += "\tEXECUTE " + prefix + "_" + table + " " + vp  + "sp_, 0" + intoId + "\n";
				code += "END\n";
			} else {
				code += "\tEXECUTE " + prefix + "_" + table + " " + vp  + "sp_, 1" + intoId + "\n";
			}	
			code += "\tFETCH NEXT FROM dependents_cursor" + cursorNo + " INTO ";
			code += vp  + "sp_";
			if (par == PAR_DEFAULT) 
				code += ", " + vp  + "url_";
			code += intoId + "\n";
			code += "END\n";
			code += "CLOSE dependents_cursor" + cursorNo + "\n";
		}
                if (dbType == 3) {
			code += "OPEN dependents_cursor" + cursorNo + ";\n";
			code += "LOOP\n";
			code += "   FETCH dependents_cursor" + cursorNo + " INTO " + vp  + "sp_";
			if (par == PAR_DEFAULT) 
				code += ", " + vp  + "url_";
			code += intoId + ";\n";
			code += "   EXIT WHEN dependents_cursor" + cursorNo + "%NOTFOUND;\n";	
			// PL/SQL uses LENGTH(url_) > 0 for the same non-empty test.
			if (par == PAR_DEFAULT) {
				code += "    IF " + vp + "url_ IS NOT NULL AND LENGTH(" + vp + "url_) > 0 THEN\n";
				code += "       " + execute(prefix + "_" + table, vp  + "sp_, 0" + intoId);
				code += "    END IF;\n";
			} else {
				code += "   " + execute(prefix + "_" + table, vp  + "sp_, 1" + intoId);
			}
			code += "END LOOP;\n";
			code += "CLOSE dependents_cursor" + cursorNo + ";\n";
                }
		
		return code;
	}
	
	/**
	 * Deallocation is needed only for Transact-SQL cursors.
	 */
	private String deallDependentsCurs(int cursorNo) {
		String code = "";
		if (dbType == 1)
			code += "DEALLOCATE dependents_cursor" + cursorNo + "\n";
		return code;
	}
	
	/**
	 * Emits an incRef or decRef call and an early return; for insert a new count above 1 means the
	 * target already has the row, and for delete a count above 0 means other references keep it.
	 * For example a second insert reference gives 2 > 1, so nothing is queued.
	 */
	private String genRefCall(String table, int type, boolean incr) {
	    	String code = "";
	    	String func = incr ? "incRef" : "decRef";
	    	int level = incr ? 1 : 0;
	    	String id = type == ATTR_MULTI ? vp  + "prim_key_" : vp  + "id_" ;
	    	code += execute(func, " '" + table + "', " + id + ", " + vp  + "sp_, " + vp + "refcount_" + out); 
	    	// The returned count lands in refcount_ through the OUTPUT token in Transact-SQL or
	    	// the out parameter in PL/SQL.
	    	code += "IF " + vp + "refcount_ > " + level + then;
	    	code += "\tRETURN;\n";
	    	code += endif;
	    	return code;
	}
	
	// type: ATTR_SINGLE, ATTR_MULTI or ATTR_CORE
	// par: PAR_LOCAL, PAR_TABLE or PAR_DEFAULT
	private String genXML(String table, int type, int par, String ism,
			String entity, ArrayList fieldNames,
			ArrayList fieldTypes, boolean resync) {
		// The opcode follows from type and par, for example ATTR_MULTI with PAR_TABLE gives 5,
		// DELETE_MULTI; a type outside the three cases leaves 0.
		int opCode = 0;
		switch (type) {
			case ATTR_SINGLE:
				switch (par) {
					case PAR_LOCAL: opCode = 1; break;
					case PAR_TABLE: opCode = 2; break;
					case PAR_DEFAULT: opCode = 3; break;
				}
				break;
			case ATTR_MULTI:
				switch (par) {
					case PAR_LOCAL: opCode = 4; break;
					case PAR_TABLE: opCode = 5; break;
					case PAR_DEFAULT: opCode = 6; break;
				}
				break;
			case ATTR_CORE:
				switch (par) {
					case PAR_LOCAL: opCode = 8; break;
					case PAR_TABLE: opCode = 9; break;
					case PAR_DEFAULT: opCode = 10; break;
				}
		}
		String code = "";
		// assX assigns, not appends, so every payload starts fresh with the table element.
		code += assX("'<table>" + table + "</table>'");
		// The multi key is cast to the unicode type in Transact-SQL before it is joined to the
		// string.
		if (type == ATTR_MULTI)
			code += appX("'<prim_key_>'", castToChar(vp + "prim_key_"), "'</prim_key_>'");
		else if (type == ATTR_CORE) {
			// Core ids are cast, escaped and written with name and type attributes; doubled quotes
			// give single quotes in the SQL literal, so ism k and entity int give <id name='k'
			// type='int'>.
			code += assign(vp + "str1_") + castToChar(vp + "id_") + ";\n";
			code += execute("xmlString", vp + "str1_, " + vp + "str_" + out);
			code += appX("'<id name=''" + ism + "'' type=''" + entity + "''>'", vp + "str_", "'</id>'");
		}
		else {
			code += execute("xmlString", vp + "id_, " + vp + "str_" + out);
			code += appX("'<id>'", vp + "str_", "'</id>'");
		}
		// Delete payloads, PAR_TABLE, carry only the id; insert and update payloads add the
		// values.
		if (par != PAR_TABLE) {
			// Local multi payloads also carry the row's own id_ next to prim_key_.
			if (par == PAR_LOCAL && type == ATTR_MULTI)
				code += appX("'<id>'", vp  + "id_", "'</id>'");
			if (fieldNames.size() > 0) {
				code += appX("'<values>'");
				for (int i = 0; i < fieldNames.size(); i++) {
				    String elemName = (String) fieldNames.get(i);
				    if (type == ATTR_CORE) {
					String elemType = (String) fieldTypes.get(i);
					// Binary columns go through binToHex, whose hex output needs no escaping,
					// instead of the cast and xmlString.
					if (elemType.startsWith("binary") || elemType.startsWith("varbinary")|| elemType.startsWith("BINARY") || elemType.startsWith("VARBINARY")) { //treat binary like blob
					   code += execute("binToHex", vp  + lqa + elemName + rqa + ", " + vp + "str_" + out);
					} else {    
					   code += assign(vp + "str1_") + castToChar(vp + lqa + elemName + rqa) + ";\n";
					   code += execute("xmlString", vp + "str1_, " + vp + "str_" + out);
					}
					code += appX("'<" + elemName + " type=''" + elemType + "''>'", vp + "str_", "'</" + elemName + ">'");
				    } else {
				    	code += execute("xmlString", vp + lqa + elemName + rqa + ", " + vp + "str_" + out);
					code += appX("'<" + elemName + ">'", vp + "str_", "'</" + elemName + ">'");
				    }       
				}
				code += appX("'</values>'");
			} else
				code += appX("'<values/>'");
	 	}
	 	// resync sends the row to ResyncQueue for genResendProc, otherwise to ReplQueue.
	 	if (resync)		
			code += "INSERT INTO ResyncQueue (" + idArg("seq") + "target, created, opcode, payload)\n";
	 	else
			code += "INSERT INTO ReplQueue (" + idArg("seq") + "target, created, opcode, payload)\n";
		code += "\tVALUES (" + idVal((resync ? "ResyncQueue" : "ReplQueue")) + vp  + "sp_, " + 
			    getdate + ", " + opCode + ", " + xml + ");\n";
		return code;
	}
	
	/**
	 * Builds dl_table: after the target test and a decRef that returns while references remain, it
	 * queues a delete payload; null field lists are fine because PAR_TABLE skips the values
	 * section.
	 */
	public String genDeleteProc(String tableName, int type, String ism, String idType) {
		String code = create + "PROCEDURE dl_" + tableName;
		code += lp + vp + "sp_ varchar" + size(TARGET_SIZE) + ", ";
		code += vp + "test_ int, ";
		code += getArgsId(type, idType);
		code += rp + "\n";
		code += "AS\n";
		code += "BEGIN\n";
		code += declare(REF | XML);
		code += genDeclTestTarget();
		code += "BEGIN\n";
		code += genTestTarget();
		code += genRefCall(tableName, type, false);
		code += genXML(tableName, type, PAR_TABLE, ism, idType, null, null, false);
		code += "END;\n";
		code += "END;";
		return code;
	}
	
	/**
	 * Only the PL/SQL dialect is limited; for example "is_" plus a 28-character table name gives
	 * 31 characters and throws.
	 */
	private static void checkIdSize(String sp) {
		if (DB.getDbMgrType() == 3 && sp.length() > 30)
			throw new IllegalArgumentException("ORACLE supports only identifiers up to 30 characters. Current identifier '" + sp + "' is " + sp.length() + " characters.");
	}
	
	/**
	 * Builds is_table: target test, incRef with early return when the target already had the row,
	 * then an insert payload with all field values.
	 */
	public String genInsertProc(String tableName, int type, ArrayList
			fieldNames, String ism, String idType, ArrayList fieldTypes) {
		String sp = "is_" + tableName;
		checkIdSize(sp);
		String code = create + "PROCEDURE " + sp;
		code += lp + vp + "sp_ varchar" + size(TARGET_SIZE) + ", ";
		code += vp + "test_ int, ";
		code += getArgsId(type, idType);
		code += getArgsVars(type, fieldNames, fieldTypes);
		code += rp + "\n";
		code += "AS\n";
		code += "BEGIN\n";
		code += declare(REF | XML);
		code += genDeclTestTarget();
		code += "BEGIN\n";
		code += genTestTarget();
		code += genRefCall(tableName, type, true);
		code += genXML(tableName, type, PAR_LOCAL, ism, idType, fieldNames, fieldTypes, false);
		code += "END;\n";
		code += "END;";
		return code;
	}

	/**
	 * Builds up_table, which sends an update payload to the given target without touching
	 * reference counts, so only XML variables are declared.
	 */
	public String genUpdateProc(String tableName, int type, ArrayList
			fieldNames, String ism, String idType, ArrayList fieldTypes) {
		String code = create + "PROCEDURE up_" + tableName;
		code += lp + vp + "sp_ varchar" + size(TARGET_SIZE) + ", ";
		code += vp + "test_ int, ";
		code += getArgsId(type, idType);
		code += getArgsVars(type, fieldNames, fieldTypes);
		code += rp + "\n";
		code += "\nAS\n";
		code += "BEGIN\n";
		code += declare(XML);
		code += genDeclTestTarget();
		code += "BEGIN\n";
		code += genTestTarget();
		code += genXML(tableName, type, PAR_DEFAULT, ism, idType, fieldNames, fieldTypes, false);
		code += "END;\n";
		code += "END;";
		return code;
	}

	//entity-table triggers
	public String genTrInsert(String tableName, int type, ArrayList
			fieldNames, int par, String ism, String entity, String urlCol,
			String keyCol, ArrayList fieldTypes, String keyColName) {
		// Builds the insert trigger on tableName that walks targets_cursor1 and calls is_tableName
		// for each target found.
		String code = "";
		String triggerName = "I_" + tableName + "_" + entity;
		code += trigger(triggerName, tableName, "INSERT");
		code += "BEGIN\n";
		code += declare(SP);
		code += getDeclareId(type, keyCol);
		code += getDeclareVars(type, fieldNames, fieldTypes);
		code += getTargetsCurs(1, type, UPC_INSERT, tableName, fieldNames, urlCol, keyColName, par, ism, entity);
		code += "BEGIN\n";
		code += useTargetsCurs(1, type, UPC_INSERT, tableName, fieldNames, urlCol, keyColName, par, ism, entity);
		code += deallocTargetsCurs(1);
		code += "END;\n";
		code += "END;";
		return code;
	}

	public String genTrDelete(String tableName, int type, int par, String
			ism, String entity, String urlCol, String keyCol, String keyColName) {
		// Builds the delete trigger, which passes only ids to dl_tableName for each target.
		String code = "";
		String triggerName = "D_" + tableName + "_" + entity;
		code += trigger(triggerName, tableName, "DELETE");
		code += "BEGIN\n";
		code += declare(SP);
		code += getDeclareId(type, keyCol);
		code += getTargetsCurs(1, type, UPC_DELETE, tableName, null, urlCol, keyColName, par, ism, entity);
		code += "BEGIN\n";
		code += useTargetsCurs(1, type, UPC_DELETE, tableName, null, urlCol, keyColName, par, ism, entity);
		code += deallocTargetsCurs(1);
		code += "END;\n";
		code += "END;";
		return code;
	}

	public String genTrUpdate(String tableName, int type, ArrayList
			fieldNames, int par, String ism, String entity, String urlCol,
			String keyCol, ArrayList fieldTypes, String keyColName) {
		// Builds the update trigger. When the target-bearing column changes, the row is treated as
		// removed from the old target and added to the new one; otherwise, when any field changed,
		// up_tableName is called for each target in RefCounts.
		String code = "";
		String triggerName = "U_" + tableName + "_" + entity;
		code += trigger(triggerName, tableName, "UPDATE");
		code += "BEGIN\n";
		code += declare(SP);
		code += getDeclareId(type, keyCol);
		code += getDeclareVars(type, fieldNames, fieldTypes);
		// Cursors 1 and 2 exist only where the target comes from the row or, for core tables, from
		// the PAR_TABLE key, because only then can an update move the row between targets.
		if (par == PAR_LOCAL || (type == ATTR_CORE && par == PAR_TABLE)) {
			code += getTargetsCurs(1, type, UPC_DELETE, tableName, null, urlCol, keyColName, par, ism, entity);
			code += getTargetsCurs(2, type, UPC_INSERT, tableName, fieldNames, urlCol, keyColName, par, ism, entity);
		}
		code += getTargetsCurs(3, type, UPC_UPDATE, tableName, fieldNames, urlCol, keyColName, par, ism, entity);
		code += "BEGIN\n";
		// The Transact-SQL trigger fires once per statement and reads single values from inserted,
		// so an update touching more than one row frees the cursors and returns without queuing
		// anything.
		if (dbType == 1) {
			code += "IF (SELECT COUNT(*) FROM inserted) > 1 \n";
			code += "BEGIN\n";
			if (par == PAR_LOCAL || (type == ATTR_CORE && par == PAR_TABLE)) {
				code += deallocTargetsCurs(1);
				code += deallocTargetsCurs(2);
			}
			code += deallocTargetsCurs(3);
			code += "RETURN\n";
			code += "END\n";
		}
		// The compared column is the entity column under PAR_LOCAL and keyColName otherwise; for
		// example entity changing from a to b sends a delete to a's targets through cursor 1 and
		// an insert to b through cursor 2.
		if (par == PAR_LOCAL || (type == ATTR_CORE && par == PAR_TABLE)) {
			String idCol = "";
			if (type == ATTR_CORE) {
				idCol = par == PAR_LOCAL ? entity : keyColName;
			} else {
				idCol = lq + (par == PAR_LOCAL ? entity : keyColName) + rq;
			}
			if (dbType == 1) {
			    code += "SET " + vp  + "id_I = (SELECT " + idCol + " FROM inserted)\n";
			    code += "SET " + vp  + "id_D = (SELECT " + idCol + " FROM deleted)\n";
			    code += "IF ";
			}
			// PL/SQL compares :OLD and :NEW directly, with no variables.
			if (dbType == 3) {
				code += "IF ";
				code += deleted + "." + idCol + " != " + inserted + "." + idCol + then;
			}
			if (dbType == 1)
				code += vp  + "id_I != " + vp  + "id_D\n";
			code += "BEGIN\n";
			code += useTargetsCurs(1, type, UPC_DELETE, tableName, null, urlCol, keyColName, par, ism, entity);
			code += useTargetsCurs(2, type, UPC_INSERT, tableName, fieldNames, urlCol, keyColName, par, ism, entity);
			code += deallocTargetsCurs(1);
			code += deallocTargetsCurs(2);
			code += deallocTargetsCurs(3);
			code += "RETURN;\n";
			code += "END;\n";
			if (dbType == 3) {
				code += endif;
			}
		}
		// Transact-SQL loads each field's new and old values into the _I and _D variables declared
		// by getDeclareVars.
		if (dbType == 1) {
			for (int i = 0; i < fieldNames.size(); i++) {
				code += "SET " + vp  + (String) fieldNames.get(i) + "_I = (SELECT " 
					+ (String) fieldNames.get(i) + " FROM inserted)\n";
				code += "SET " + vp  + (String) fieldNames.get(i) + "_D = (SELECT " 
					+ (String) fieldNames.get(i) + " FROM deleted)\n";
			}
		}
		// The fields are OR-ed, so one changed field is enough; with no fields no IF is emitted
		// and cursor 3 runs unconditionally.
		if (fieldNames.size() > 0)
			code += "IF ";
		for (int i = 0; i < fieldNames.size(); i++) {
			if (i >  0)
				code += " OR ";
			if (dbType == 1)
				if (type == ATTR_CORE)
					code += vp + (String) fieldNames.get(i) + "_I != " + vp + (String) fieldNames.get(i) + "_D";
				else
					code += vp  + lqa + (String) fieldNames.get(i) + "_I" + rqa + " != " + vp  + lqa + (String) fieldNames.get(i) + "_D" + rqa;
			if (dbType == 3) 
				if (type == ATTR_CORE) 
					code += deleted + "." + (String) fieldNames.get(i) + " != " + inserted + "." + (String) fieldNames.get(i);
				else
					code += deleted + "." + lq + (String) fieldNames.get(i) + rq + " != " + inserted + "." + lq + (String) fieldNames.get(i) + rq;
		}
		if (fieldNames.size() > 0)
			code += then;
		// Cursor 3 is freed after this block in both paths, because the earlier target-change path
		// returns after freeing it itself.
		code += "BEGIN\n";
		code += useTargetsCurs(3, type, UPC_UPDATE, tableName, fieldNames, urlCol, keyColName, par, ism, entity);
		code += "END;\n";
		if (dbType == 3 && fieldNames.size() > 0)
			code += endif;
		if (par == PAR_LOCAL || (type == ATTR_CORE && par == PAR_TABLE)) {
			code += deallocTargetsCurs(1);
			code += deallocTargetsCurs(2);
		}
		code += deallocTargetsCurs(3);
		code += "END;\n";
		code += "END;";
		return code;
	}
	
	
	// insert/update/delete row in parent table
	public String genTrInsertParent(String tableName, int type, ArrayList
			fieldNames, int par, String ism, String entity, String urlCol,
			String keyCol, ArrayList fieldTypes, String keyColName, String
			urlColName) {
		// Builds an insert trigger on the parent table ism that sends each dependent row of
		// tableName to the new parent's target.
		String code = "";
		String triggerName = "IP_" + tableName + "_" + entity;
		code += trigger(triggerName, ism, "INSERT");
		code += "BEGIN\n";
		code += declare(SP);
		code += getDeclareId(type, keyCol);
		code += getDeclareVars(type, fieldNames, fieldTypes);
		// entity and urlColName are passed into the ism and entity slots of getDependentsCurs, so
		// the target comes from the parent's entity column and, under PAR_DEFAULT, the url from
		// urlColName.
		code += getDependentsCurs(1, type, UPC_INSERT, tableName, fieldNames, urlCol, keyColName, par, entity, urlColName);
		code += "BEGIN\n";
		code += useDependentsCurs(1, type, UPC_INSERT, tableName, fieldNames, urlCol, keyColName, par, entity);
		code += deallDependentsCurs(1);
		code += "END;\n";
		code += "END;";
		return code;
	}

	public String genTrDeleteParent(String tableName, int type, int par,
			String ism, String entity, String urlCol, String keyCol, String
			keyColName, String urlColName) {
		// Builds a delete trigger on the parent table that calls dl_tableName for each dependent
		// row under the old parent's target.
		String code = "";
		String triggerName = "DP_" + tableName + "_" + entity;
		code += trigger(triggerName, ism, "DELETE");
		code += "BEGIN\n";
		code += declare(SP);
		code += getDeclareId(type, keyCol);
		code += getDependentsCurs(1, type, UPC_DELETE, tableName, null, urlCol, keyColName, par, entity, urlColName);
		code += "BEGIN\n";
		code += useDependentsCurs(1, type, UPC_DELETE, tableName, null, urlCol, keyColName, par, entity);
		code += deallDependentsCurs(1);
		code += "END;\n";
		code += "END;";
		return code;
	}

	public String genTrUpdateParent(String tableName, int type, ArrayList
			fieldNames, int par, String ism, String entity, String urlCol,
			String keyCol, ArrayList fieldTypes, String keyColName, String
			urlColName) {
		// Builds an update trigger on the parent table that resends dependents: delete under the
		// old values through cursor 1, then insert under the new values through cursor 2.
		String code = "";
		String triggerName = "UP_" + tableName + "_" + entity;
		code += trigger(triggerName, ism, "UPDATE");
		code += "BEGIN\n";
		code += declare(SP);
		code += getDeclareId(type, keyCol);
		code += getDeclareVars(type, fieldNames, fieldTypes);
		code += getDependentsCurs(1, type, UPC_DELETE, tableName, null, urlCol, keyColName, par, entity, urlColName);
		code += getDependentsCurs(2, type, UPC_INSERT, tableName, fieldNames, urlCol, keyColName, par, entity, urlColName);
		code += "BEGIN\n";
		// Outside PAR_LOCAL the resend runs only when the parent's entity column changes or, under
		// PAR_DEFAULT, its url goes from empty to set.
		if (par != PAR_LOCAL) {
			if (dbType == 1) {
			   code += "SET " + vp  + "id_I = (SELECT " + lq + entity + rq + " FROM inserted)\n";
			   code += "SET " + vp  + "id_D = (SELECT " + lq + entity + rq + " FROM deleted)\n";
			   if (par == PAR_DEFAULT) {
				code += "SET " + vp  + "url_I = (SELECT " + lq + urlColName + rq + " FROM inserted)\n";
				code += "SET " + vp  + "url_D = (SELECT " + lq + urlColName + rq + " FROM deleted)\n";
			   }
			   code += "IF " + vp  + "id_I <> " + vp  + "id_D\n"; // here we ignore active url, as it does not matter 
			   if (par == PAR_DEFAULT)
			   	code += "  OR ((" + vp + "url_I IS NOT NULL AND " + vp + "url_I <> '') AND (" + vp + "url_D IS NULL OR " + vp + "url_D = ''))\n";
			   code += "BEGIN\n";
			}
			if (dbType == 3) {
				code += "IF " + deleted + "." + lq + entity + rq + " <> " + inserted + "." + lq + entity + rq + "";
				if (par == PAR_DEFAULT) {
					code += "\n OR ((" + inserted + "." + lq + urlColName + rq + " IS NOT NULL AND LENGTH(" + inserted + "." + lq + urlColName + rq + ") > 0) AND ";
					code += " (" + deleted + "." + lq + urlColName + rq + " IS NULL OR LENGTH(" + deleted + "." + lq + urlColName + rq + ") = 0))";
				}
				code += " THEN\n";
			}
		}
		// Under PAR_LOCAL no condition is emitted and both cursors run on every update.
		code += useDependentsCurs(1, type, UPC_DELETE, tableName, null, urlCol, keyColName, par, entity);
		code += useDependentsCurs(2, type, UPC_INSERT, tableName, fieldNames, urlCol, keyColName, par, entity);
		if (par != PAR_LOCAL) {
			if (dbType == 1)
				code += "END;\n";
			if (dbType == 3)
				code += endif;
		}
		code += deallDependentsCurs(1);
		code += deallDependentsCurs(2);
		code += "END;\n";
		code += "END;";
		return code;
	}

	/**
	 * The rs_ prefix matches genResendTableName.
	 */
	public String dropResendProc(String tableName){
		return "DROP PROCEDURE "+"rs_"+tableName+"\n";
	}
	
	public String genResendProc(String table, int type, ArrayList fieldNames, String ism, String entity, ArrayList fieldTypes) {
		// Builds rs_table, which queues every row of table whose key equals id_1 into ResyncQueue
		// with the insert opcode; for multi tables the match is on prim_key_, so one call resends
		// all rows sharing it.
		String code = create + "PROCEDURE " + genResendTableName(table);
		code += lp + vp + "sp_ varchar" + size(TARGET_SIZE) + ", ";
		code += vp + "id_1 " + DB.getUnicodeType() + size(ID_SIZE);
		code += rp + "\n";
		code += "AS\n";
		code += "BEGIN\n";
		code += declare(XML);
		code += getDeclareId(type, entity);
		code += getDeclareVars(type, fieldNames, fieldTypes);
		// ism is the key column name here, used by getSelectId for core tables and in the WHERE
		// clause below.
		String selectId = getSelectId(type, ism, table);
		String intoId = getIntoId(type, ism);
		String selectFields = selectId + getSelectVars(fieldNames, table, type == ATTR_CORE);
		String intoFields = intoId + getIntoVars(fieldNames);
		if (dbType == 1)
			code += "DECLARE table_cursor CURSOR FOR\n\t";
		if (dbType == 3)
			code += "CURSOR table_cursor IS\n\t";
		// The key column is followed directly by "= ", for example WHERE T.id= @id_1.
		code += "SELECT " + selectFields + " FROM " + table + " WHERE " + table + ".";
		if (type == ATTR_CORE)
			code += ism;
		else if (type == ATTR_SINGLE)
			code += "id";
		else
			code += "prim_key_";
		code += "= " + vp + "id_1;\n";
		// The target check has no test_ switch, so a target without a url gets no resend.
		code += genDeclTestTarget();
		code += "BEGIN\n";
		code += genTestTargetUnc();
		// Each fetched row is serialised by genXML with PAR_LOCAL and resync set, so it goes to
		// ResyncQueue.
		if (dbType == 1) {
			code += "OPEN table_cursor\n";
			code += "FETCH NEXT FROM table_cursor INTO " + intoFields + "\n";
			code += "WHILE @@FETCH_STATUS = 0\n";
			code += "BEGIN\n";
			code += genXML(table, type, PAR_LOCAL, ism, entity, fieldNames, fieldTypes, true);
			code += "\tFETCH NEXT FROM table_cursor INTO " + intoFields + "\n";
			code += "END\n";
			code += "CLOSE table_cursor\n";
			code += "DEALLOCATE table_cursor\n";
		}
		if (dbType == 3) {
			code += "OPEN table_cursor;\n";
			code += "LOOP\n";
			code += "   FETCH table_cursor INTO " + intoFields + ";\n";
			code += "   EXIT WHEN table_cursor%NOTFOUND;\n";
			code += "   " + genXML(table, type, PAR_LOCAL, ism, entity, fieldNames, fieldTypes, true);
			code += "END LOOP;\n";
			code += "CLOSE table_cursor;\n";
		}
		code += "END;\n";
		code += "END;";	
		return code;
	}
	
	public String genClearTable(String table) {
		// Builds cl_table, which queues CLEAR_TABLE, 11, with a table-only payload into
		// ResyncQueue after the target check.
		String code = create + "PROCEDURE " + genClearTableName(table);
		code += lp + vp + "sp_ varchar" + size(TARGET_SIZE);
		code += rp + "\n";
		code += "AS\n";
		code += "BEGIN\n";
		code += declare(XML);
		code += genDeclTestTarget();
		code += "BEGIN\n";
		code += genTestTargetUnc();
		code += assX("'<table>" + table + "</table>'");
		code += "INSERT INTO ResyncQueue (" + idArg("seq") + "target, created, opcode, payload) \n";
		code += "\tVALUES (" + idVal("ResyncQueue") + vp  + "sp_, " + getdate + ", " + CLEAR_TABLE + ", " + xml + ");\n";
		code += "END;\n";
		code += "END;";
		return code;		
	}
	
	public String dropClearTable(String table) {
		return "DROP PROCEDURE " + genClearTableName(table) + "\n";
	}
	
	
	/**
	 * Reads CustomAttr through configDB and builds the resync procedure for one target. It returns
	 * null when the Transact-SQL check finds the procedure already present, and throws
	 * SQLException from the queries.
	 */
	public String getResyncProc(ConfigDB configDB) throws SQLException {
	    ArrayList coreTableNames = new ArrayList();
	    ArrayList coreReptypes = new ArrayList();
	    int maxCoreReptype = 0;
	    ArrayList customIsms = new ArrayList(); 
	    ArrayList customEntities = new ArrayList();
	    ArrayList customTypes = new ArrayList();
	    ArrayList customTableNames = new ArrayList();
	    String id = "";
	    // The first row of the count query decides; 1 means a procedure with that name exists.
	    if (dbType == 1) {
		    String sql = "select count(*) from sysobjects where id = object_id(N'" + getResyncProcName() + 
			    "') and OBJECTPROPERTY(id, N'IsProcedure') = 1\n";
		    int found = 0;
		    ResultSet result = configDB.executeQuery(sql);
		    while (result.next()) {
			found = result.getInt(1);
			break;
		    }
		    result.close();
		    configDB.close();
		    if (found == 1) return null;
	    }
            //get core tables repltypes
	    ResultSet result  = configDB.executeQuery("SELECT DISTINCT RTRIM(name), reptype FROM CustomAttr WHERE type = '" +
			    "_CORE" + "'");
	    // Collects core table names and their reptype, keeping the largest reptype for the
	    // clearing loop.
	    while (result.next()) {
			String tableName = result.getString(1).trim();
			int reptype = result.getInt(2);
			coreTableNames.add(tableName);
			if (reptype > maxCoreReptype)
				maxCoreReptype = reptype;
			coreReptypes.add(new Integer(reptype));
	    }
	    result.close();
	    configDB.close();
	    //get customIsms, customEntities and customTypes
	    result  = configDB.executeQuery("SELECT DISTINCT RTRIM(ism), RTRIM(entity), RTRIM(type) FROM CustomAttr WHERE " + 
			    " RTRIM(type) != '" + "_CORE" + "'" + " AND reptype = 1");
	    // Collects ism, entity and type for custom attributes with reptype 1; the same ism and
	    // entity can appear once per type.
	    while (result.next()) {
			String ism = result.getString(1).trim();
			String entity = result.getString(2).trim();
			String type = result.getString(3).trim();
			customIsms.add(ism);
			customEntities.add(entity);
			customTypes.add(type);
	    }   
	    result.close();
	    configDB.close();
	    String proc = create + "PROCEDURE " + getResyncProcName();
	    proc +=	lp + vp + "sp_ varchar" + size(TARGET_SIZE) + rp + "\n";
	    proc +=	"AS\n";
	    proc += "BEGIN\n";
	    if (dbType == 1) {
		    proc += "DECLARE " + vp + "table_ varchar(100)\n";
		    proc += "DECLARE " + vp + "id_ " + DB.getUnicodeType() + "(" + ID_SIZE + ")\n";
                    proc += "DECLARE " + vp + "level_ int\n";
		    proc += "DECLARE core_cursor INSENSITIVE CURSOR FOR\n";
		    proc += "\tSELECT tablename, id, reptype  FROM RefCounts, CustomAttr " +
			    " WHERE target = " + vp + "sp_ AND tablename = name " +
			    " AND type = '" + "_CORE" + "'" + " ORDER BY reptype ASC\n";
		    proc += "DECLARE custom_cursor INSENSITIVE CURSOR FOR\n";
		    proc += "\tSELECT tablename, id FROM RefCounts " +
			    " WHERE target = " + vp + "sp_ AND tablename NOT IN " +
			    "(SELECT DISTINCT name FROM CustomAttr WHERE type = '" + "_CORE" + "')\n";
	    }
	    if (dbType == 3) {
		    proc += "DECLARE " + vp + "table_ varchar(100);\n";
		    proc += "   " + vp + "id_ " + DB.getUnicodeType() + "(" + ID_SIZE + ");\n";
		    proc += "   " + vp + "level_ int;\n";
		    proc += "   CURSOR core_cursor IS\n";
		    proc += "      SELECT RTRIM(tablename), RTRIM(id), reptype  FROM RefCounts, CustomAttr " +
			    " WHERE RTRIM(target) = " + vp + "sp_ AND RTRIM(tablename) = RTRIM(name) " +
			    " AND type = '" + "_CORE" + "'" + " ORDER BY reptype;\n";
		    proc += "   CURSOR custom_cursor IS\n";
		    proc += "      SELECT RTRIM(tablename), RTRIM(id) FROM RefCounts " +
			    " WHERE RTRIM(target) = " + vp + "sp_ AND RTRIM(tablename) NOT IN " +
			    "(SELECT DISTINCT RTRIM(name) FROM CustomAttr WHERE type = '" + "_CORE" + "');\n";
	    }
	    proc +=	"BEGIN\n";
	    proc += begintr;
	    proc += "OPEN core_cursor;\n";
	    proc += "OPEN custom_cursor;\n";
	    // The generated steps run in this order: empty both queues for the target and commit,
	    // queue a lastSeq reset, send each custom entity's schema once, clear core tables from the
	    // highest reptype down to 1, resend core rows in ascending reptype, resend custom rows,
	    // and queue a second reset.
	    proc += "DELETE FROM ReplQueue WHERE target = " + vp + "sp_;\n";
	    proc += "DELETE FROM ResyncQueue WHERE target = " + vp + "sp_;\n";
            proc += committr;
            // The reset is queued right after the queues are emptied, so it comes before the
            // replayed data.
            proc += exec + RESET_LAST_SEQ + lp + vp + "sp_" + rp + ";\n";
	    //schema of each custom entity, sent once
	    for (int i = 0; i < customEntities.size(); i++) {
		    // The nested check keeps only the first occurrence of each entity and ism pair; for
		    // example two types of the same pair yield one schema call with test_ = 1.
		    boolean firstOcc = true;
		    for (int j = 0; j < i; j++)
                        if (((String) customEntities.get(i)).equals((String) customEntities.get(j)) &&
                            ((String) customIsms.get(i)).equals((String) customIsms.get(j))) {
                            firstOcc = false;
                            break;
                        }
		       if (firstOcc) {
                        proc += exec + Cleanup.genInsertTargetName((String) customEntities.get(i), (String) customIsms.get(i)) 
			    + lp + vp + "sp_, 1" + rp + ";\n";
		    }
	    }
	    //clear core tables, highest reptype first
	    for (int i = maxCoreReptype; i > 0; i--)	
		    for (int j = 0; j < coreTableNames.size(); j++)
			    if (((Integer) coreReptypes.get(j)).intValue() == i)
				    proc +=	exec + genClearTableName((String) coreTableNames.get(j)) + lp + vp + "sp_" + rp + ";\n";	
	    // Reptypes of 0 or below are never cleared, since the clearing loop stops at 1.
	    if (dbType == 1) {
		    proc += "FETCH NEXT FROM core_cursor INTO " + vp + "table_, " + vp + "id_, " + vp + "level_\n";
		    proc += "WHILE @@FETCH_STATUS = 0\n";
		    proc += "BEGIN\n";
	    }
	    if (dbType == 3) {
		    proc += "LOOP\n";
                    proc += "FETCH core_cursor INTO " + vp + "table_, " + vp + "id_, " + vp + "level_;\n";
                    proc += "EXIT WHEN core_cursor%NOTFOUND;\n";
	    }
	    
	    //core tables resend
	    for (int i = 0; i < coreTableNames.size(); i++) {
		    // Table names are data in the cursor, so each known core table gets its own IF branch
		    // calling its rs_ procedure with the fetched id.
		    String coreTableName = (String) coreTableNames.get(i);
		    proc += "IF " + vp + "table_ = '" + coreTableName + "'" + then + "\n";
		    proc += exec + genResendTableName(coreTableName) + lp + vp + "sp_, " + vp + "id_" + rp + ";\n";
		    proc += endif;
	    }
	    	    
	    if (dbType == 1) {
	    	proc += "\tFETCH NEXT FROM core_cursor INTO " + vp + "table_, " + vp + "id_, " + vp + "level_\n";
	    	proc += "END;\n";
	    }	
	    if (dbType == 3)
                proc += "END LOOP;\n";

	    proc += "CLOSE core_cursor;\n";
	    proc += dealloc("core_cursor");
	    //custom table names
	    for (int i = 0; i < customIsms.size(); i++) {
		    // Custom table names come from CustomEntityDB, by the _SINGLE type or by the multi
		    // type.
		    String ism = (String) customIsms.get(i);
		    String entity = (String) customEntities.get(i);
		    String type = ((String) customTypes.get(i)).trim();
		    String tableName = "";
		    if (type.equals("_SINGLE")) {
			    tableName =  CustomEntityDB.getSingleTableName(entity, ism);
		    } else {
			    tableName = CustomEntityDB.getMultiTableName(entity, ism, type);
		    }
		    customTableNames.add(tableName);
	    }
	    // Custom rows are those in RefCounts whose table is not a core table.
	    if (dbType == 1) {
		    proc += "FETCH NEXT FROM custom_cursor INTO " + vp + "table_, " + vp + "id_\n";
		    proc += "WHILE @@FETCH_STATUS = 0\n";
		    proc += "BEGIN\n";
	    }
	    if (dbType == 3){
		    proc += "LOOP\n";
                    proc += "FETCH custom_cursor INTO " + vp + "table_, " + vp + "id_;\n";
                    proc += "EXIT WHEN custom_cursor%NOTFOUND;\n";
            }
	    //custom tables resend
	    for (int i = 0; i < customTableNames.size(); i++) {
		    // Same IF dispatch as for core tables, one branch per custom table name.
		    String customTableName = (String) customTableNames.get(i);
		    proc += "IF " + vp + "table_ = '" + customTableName+ "'" + then + "\n";
		    proc += exec + genResendTableName(customTableName) + lp + vp + "sp_, " + vp + "id_" + rp + ";\n";
		    proc += endif;
	    }	
	    if (dbType == 1) {
		    proc += "\tFETCH NEXT FROM custom_cursor INTO " + vp + "table_, " + vp + "id_\n";
		    proc += "END;\n";
            }
	    if (dbType == 3)
		    proc += "END LOOP;\n";
	    proc += "CLOSE custom_cursor;\n";
	    proc += dealloc("custom_cursor");
	    // The second reset is queued after all replayed rows.
	    proc += exec + RESET_LAST_SEQ + lp + vp + "sp_" + rp + ";\n";
	    proc += "END;\n";
	    proc += "END;\n";
	    configDB.close();
	    return proc;
	}

	public String dropResyncProc(){
		return "DROP PROCEDURE " + getResyncProcName() + "\n";
	}
	
	/**
	 * Fixed name used when checking, creating and dropping the resync procedure.
	 */
	public static String getResyncProcName() {
	    return "resync";
	}
	
	/**
	 * Builds the iT_ name and throws IllegalArgumentException when the PL/SQL length limit is
	 * exceeded.
	 */
	public static String genInsertTargetName(String entityName, String ismName) {
	    String sp = "iT_" + entityName + "_" + ismName;
	    checkIdSize(sp);
	    return sp;
	}
	
	public static String genResendTableName(String tableName) {
	    return "rs_" + tableName;
	}

	public static String genClearTableName(String tableName) {
	    return "cl_" +  tableName;
	}
	
	
	/* Tools.
	 * Set of simplified methods that help to avoid confusion
	 * with var prefixes, string concatenations and line ends 
	 */
	private String assign(String id) {  //variable assignment
		// Gives "SET @x = " in Transact-SQL and "x := " in PL/SQL.
		return set + id + " " + eq + " ";
	}
	
	
	/**
	 * Builds testTarget, which looks up the target row by secondaryColName and sets repl_ to 1
	 * only when its url column is non-empty; the literal sizes 40 and 255 equal TARGET_SIZE and
	 * ID_SIZE.
	 */
	public String genTestTargetProc(String tableName, String
			secondaryColName, String urlColName) {
		String proc = "";
		if (dbType == 1) {
			proc += "CREATE PROCEDURE testTarget (@sp_ varchar(40), @repl_ int output)\n";
			proc += "AS\n";
			proc += "DECLARE @url_ varchar(255);\n";
			proc += "SELECT @url_ = " + lq + urlColName + rq + " FROM " + tableName + " WHERE " + 
				lq + secondaryColName + rq + " = @sp_\n";
			// In Transact-SQL a target with no matching row leaves @url_ NULL, which gives 0.
			proc += "IF @url_ IS NULL OR @url_ = ''\n";
			proc += "\tSET @repl_ = 0\n"; 
			proc += "ELSE\n";
			proc += "\tSET @repl_ = 1";
		}
		if (dbType == 3) {
			proc += "CREATE OR REPLACE PROCEDURE testTarget (sp_ varchar, repl_ out int)\n";
			proc += "AS\n";
			proc += "BEGIN\n";
			proc += "DECLARE url_ varchar(255);\n";
			proc += "BEGIN\n";
			proc += "SELECT " + lq + urlColName + rq + " INTO url_ FROM " + tableName + " WHERE " + 
				lq + secondaryColName + rq + " = sp_;\n";
			proc += "IF url_ IS NULL OR LENGTH(url_) = 0 THEN\n";
			proc += "\trepl_ := 0;\n"; 
			proc += "ELSE\n";
			proc += "\trepl_ := 1;\n";
			proc += "END IF;\n";
			proc += "END;\n";
			proc += "END;\n";
		}
		return proc;
	}
	
	public String dropTestTargetProc(){
		return "DROP PROCEDURE " + "testTarget" + "\n";
	}
	
	/**
	 * Emitted in procedures that take test_: only test_ = 1 calls testTarget, and a 0 result
	 * returns from the whole calling procedure.
	 */
	public String genTestTarget() {
		String code = "";
		code += "IF " + vp + "test_ = 1 " + then;
		code += "BEGIN\n";
		code += exec + "testTarget" + lp + vp  + "sp_, " + vp  + "repl_" + out + rp + ";\n";
		code += "IF " + vp  + "repl_ = 0 " + then;
		code += "    RETURN;\n";
		code += endif;
		code += "END;\n";
		code += endif;
		return code;
	}
	
	/**
	 * Same check without the test_ switch, for procedures that have no test_ parameter.
	 */
	public String genTestTargetUnc() {
		String code = "";
		code += exec + "testTarget" + lp + vp  + "sp_, " + vp  + "repl_" + out + rp + ";\n";
		code += "IF " + vp  + "repl_ = 0 " + then;
		code += "    RETURN;\n";
		code += endif;
		return code;
	}
	
	/**
	 * Declares repl_, which receives the testTarget result.
	 */
	public String genDeclTestTarget() {
		String code = "";
		code += decl + vp  + "repl_ int;\n";
		return code;
	}
	
	/**
	 * Joins with the dialect operator, nesting to the right; for example cat(a, b, c) gives "a + b
	 * + c" or "a || b || c".
	 */
	private String cat(String str1, String str2) { //string to string concatenation
		return str1 + " " + cat + " " + str2;
	}
	
	private String cat(String str1, String str2, String str3) {
		return str1 + " " + cat + " " + cat(str2, str3);
	}
	
	private String cat(String str1, String str2, String str3, String str4) {
		return str1 + " " + cat + " " + cat(str2, str3, str4);
	}

	private String cat(String str1, String str2, String str3, String str4, String str5) {
		return str1 + " " + cat + " " + cat(str2, str3, str4, str5);
	}
	
	/**
	 * assX overwrites the payload variable and appX appends to it; for example appX("'<x>'") in
	 * PL/SQL gives "xml_ := xml_ || '<x>';".
	 */
	private String assX(String str) {
		return assign(xml) + str + ";\n";
	}

	private String assX(String str1, String str2) {
		return assign(xml) + cat(str1, str2) + ";\n";
	}
	
	/**
	 * Every appX statement ends with ";" and a newline, so calls can be chained without
	 * separators.
	 */
	private String appX(String str) {
		return assign(xml) + cat(xml, str) + ";\n";
	}

	private String appX(String str1, String str2) {
		return assign(xml) + cat(xml, str1, str2) + ";\n";
	}

	private String appX(String str1, String str2, String str3) {
		return assign(xml) + cat(xml, str1, str2, str3) + ";\n";
	}
	
	/**
	 * Gives for example "EXECUTE incRef args" in Transact-SQL and "incRef (args);" in PL/SQL.
	 */
	private String execute(String procedure, String parameters) {
	    String proc = exec + procedure + " ";
	    if (dbType == 3) proc += "(";
	    proc += parameters;
	    if (dbType == 3) proc += ");";
	    proc += "\n";
	    return proc;
	}
	
	/* Local variable declarations, 
	 * should be called right after BEGIN
	 */
	private String declare(int variant) {
	    // PL/SQL needs the DECLARE keyword once for the group, while Transact-SQL repeats DECLARE
	    // on each line through decl.
	    String declaration = "";
	    if (dbType == 3) declaration += "DECLARE\n";
	    declaration += declare1(variant);
	    return declaration;
	}
	
	
	/**
	 * For example REF | XML declares refcount_, str_, str1_ and the payload variable; SP declares
	 * sp_ for the trigger cursors.
	 */
	private String declare1(int variant) {
		String s = "";
		if ((variant & REF) != 0) {
			s += decl + vp  + "refcount_ int;\n";
		}
		if ((variant & XML) != 0) {
			s += decl + vp + "str_ varchar(" + PAYLOAD_SIZE + ");\n";
			s += decl + vp + "str1_ varchar(" + PAYLOAD_SIZE + ");\n";
			s += decl + xml + " varchar(" + PAYLOAD_SIZE + ");\n";
		}
		if ((variant & SP) != 0) {
			s += decl + vp + "sp_ varchar(" + TARGET_SIZE + ");\n";
		}
		return s;
	}
	
	/**
	 * Only Transact-SQL sizes parameters, so PL/SQL gets an empty string.
	 */
	private String size(int size) {
		String s = "";
		if (dbType == 1)
			s += "(" + size + ")";
	    
		return s;
	}
	
	/* Generic trigger command
	 * prefix is the trigger name, like "I_Contacts_x"
	 * entity is the table the trigger is created on
	 * type is "INSERT", "UPDATE" or "DELETE"
	 */
	private String trigger(String prefix, String entity, String type) {
	    	// Gives for example "CREATE TRIGGER I_T_e ON T FOR INSERT AS" in Transact-SQL and
	    	// "CREATE OR REPLACE TRIGGER I_T_e AFTER INSERT ON T FOR EACH ROW" in PL/SQL, after
	    	// the length check on the name.
	    	checkIdSize(prefix);
	    	String tr = create + "TRIGGER " + prefix;
	    	if (dbType == 3)
	    		tr += " AFTER " + type;
	    	tr += " ON " + entity + each;
	    	if (dbType == 1)
			tr += " FOR " + type + "\nAS";
		tr += "\n";
		return tr;
	}

	/**
	 * Transact-SQL casts to the unicode type of PAYLOAD_SIZE; PL/SQL leaves conversion to the
	 * concatenation.
	 */
	private String castToChar(String id) {
	    	String code = "";
	    	if (dbType == 1)
	    		code = " CAST(" + id + " AS " + DB.getUnicodeType() + 
			      "(" + PAYLOAD_SIZE + ")) ";
	    	if (dbType == 3)
	    		code =  id + " ";
	    	return code;
	}
	
	/**
	 * Parameter type with the size removed for PL/SQL, with binary and varbinary mapped to raw and
	 * nvarchar to varchar; for example varbinary(16) gives raw.
	 */
	private String argType(String type) {
	    	String code = "";
	    	if (dbType == 1)
	    		code = type;
	    	if (dbType == 3) {
	    		int i = type.indexOf("(");
	    		if (i == -1)
	    		   code = type;
	    		else
	    		   code = type.substring(0, i);
	    		if (code.equalsIgnoreCase("binary") || code.equalsIgnoreCase("varbinary"))
	    			code = "raw";
			if (code.equalsIgnoreCase("nvarchar"))
			   code = "varchar";
	    	}
	    	return code;
	}
	
	/**
	 * Like argType but keeps the size, since local variables need it; for example varbinary(16)
	 * gives raw(16).
	 */
	private String declType(String type) {
	    	String code = "";
	    	if (dbType == 1)
	    		code = type;
	    	if (dbType == 3) {
	    		String bare = "";
	    		int i = type.indexOf("(");
	    		if (i == -1)
	    		   bare = type;
	    		else
	    		   bare = type.substring(0, i);
	    		if (bare.equalsIgnoreCase("binary") || bare.equalsIgnoreCase("varbinary"))
	    			bare = "raw";
			if (bare.equalsIgnoreCase("nvarchar"))
			   bare = "varchar";
			code = bare;
			if (i != -1)
			    code += type.substring(i);
	    	}
	    	return code;
	}
	
	/**
	 * Only PL/SQL lists the seq column; other dialects leave it out of the insert.
	 */
	private String idArg(String seqName) {
	  	String code = "";
	    	if (dbType == 3)
	    		code = seqName + ", ";
	    	return code;
	}
	
	/**
	 * PL/SQL reads the next value of the table's sequence, for example ReplQueueseq.NEXTVAL;
	 * dbType 2 gives NEXTVAL('ReplQueueseq').
	 */
	private String idVal(String seqName) {
	  	String code = "";
	    	if (dbType == 3)
	    		code = seqName + "seq.NEXTVAL, ";
		else if (dbType == 2)
			code = "NEXTVAL('" + seqName + "seq'), ";
	    	return code;	
	}
	
	/**
	 * Only Transact-SQL cursors are deallocated.
	 */
	private String dealloc(String curName) {
	  	String code = "";
	    	if (dbType == 1)
	    		code = "DEALLOCATE " + curName + ";\n";
	    	return code;
	}
	
	/**
	 * Core column names are upper-cased for PL/SQL, other names and other dialects are left as
	 * given.
	 */
	private String elemName(String elemName, boolean isCore) {
	  	String code = "";
	    	if (dbType == 1)
	    		code = elemName;
	    	if (dbType == 3) {
	    		if (isCore)  {
	    		  code = elemName.toUpperCase();
	    		} else {
	    		  code = elemName;
	    		}
	    	}
	    	return code;	
	}
	
	
	/**
	 * Non-core names get the identifier quotes, while core names are left bare.
	 */
	public String elemQuote(String elemName, boolean isCore) {
	  	String code = "";
		if (!isCore) {
			code = lq + elemName + rq;
		} else {
			code = elemName;
		}
	    	return code;	
	}
}
