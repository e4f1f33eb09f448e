package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

/**
 * This class refers to an underlying DB object model.
 *
 * buildObject: 	build a ReplTargets-instance with corresponding
 * 					DB elements
 * getElementObjects:	Returns the objects that are used in performing
 * 						a normal SQL statement on this element.
 */
public class ReplTargetsDB extends ObjectDB
{
	/**
	 * Elements in the DB. The first element is the "target",
	 * which is the key.
	 */
	public static final String[] DB_ELEMENTS = {
		"target",//0
		"activity",//1
		"lastReplication",//2
		"lastDMS",//3
    "status",		//4
    "updates",//5
    "updatesSinceErr",  //6
    "errorMsg",	//7
    "errorDet",	//8
    "errorReas",//9
    "errorHttp", //10
    "errorDMS", //11
    "errorTime"  //12
		};

  /**
   * Must stay parallel to DB_ELEMENTS: entry n gives the column type of element n, so inserting a
   * column means editing both arrays at the same index.
   */
  public static final String[] DB_TYPES = {
    "varchar(100)",    //Target
    "int",            //activity
    "datetime",				//	lastReplication
    "varchar(100)",			//	lastDMS
    "int",					//	status
    "int",					//	updates
    "int",          //updatesSinceErr
    "varchar(255)",			//	errorMsg
    "varchar(1000)",			//	errorDet
    "varchar(255)", //errorReas
    "int",          //errorHttp
    "varchar(100)", //errorDMS
    "datetime",     //errorTime
  };

  public static final String DB_TABLE = "ReplTargets";

  /**
   * Only "target" is a key, so getKeyObjects returns a one-element array holding the target.
   */
  public static final String[] DB_KEYS = {"target"};


	/**
	 * Constructor
	 */
	public ReplTargetsDB()
	{
		super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
	}


	/**
   * Builds a ReplTarget from the DB-column.
   */
  public IdbObj buildObject(ResultSet rs) throws SQLException
  {
  	// JDBC columns are 1-based, so i starts at 1; the read order must match DB_ELEMENTS and the
  	// ReplTargets constructor order exactly.
  	int i=1;
    return new ReplTargets(
			DB.getString(rs,i++),
			rs.getInt(i++),
			rs.getTimestamp(i++),
			DB.getString(rs,i++),
      rs.getInt(i++),
      rs.getInt(i++),
      rs.getInt(i++),
      DB.getString(rs,i++),
      DB.getString(rs,i++),
      DB.getString(rs,i++),
      rs.getInt(i++),
      DB.getString(rs,i++),
      rs.getTimestamp(i++)
		);
	}


  /**
   * Values are returned in DB_ELEMENTS order, index 0 being target; ints are boxed so they fit the
   * Object array.
   */
  public Object[] getElementObjects(IdbObj obj)
  {
    ReplTargets element = (ReplTargets)obj;
    // Sized from DB_ELEMENTS, so adding a column without a matching line here leaves a null at the
    // end of the array.
    Object[] ret = new Object[DB_ELEMENTS.length];
    int i=0;
    ret[i++] = element.getTarget();
    ret[i++] = new Integer( element.getActivity() );
    ret[i++] = element.getLastReplication();
    ret[i++] = element.getLastDMS();
    ret[i++] = new Integer(element.getStatus());
    ret[i++] = new Integer(element.getUpdates());
    ret[i++] = new Integer(element.getUpdatesSinceErr() );
    ret[i++] = element.getErrorMsg();
    ret[i++] = element.getErrorDet();
    ret[i++] = element.getErrorReas();
    ret[i++] = new Integer(element.getErrorHttp() );
    ret[i++] = element.getErrorDMS();
    ret[i++] = element.getErrorTime();
    return ret;
  }


	/**
	 * The cast throws ClassCastException if obj is not a ReplTargets.
	 */
	public Object[] getKeyObjects(IdbObj obj)
	{
		ReplTargets element = (ReplTargets)obj;
		return new Object[]{element.getTarget()};
	}
};
