/*
 * Reads managed devices together with one custom-entity offering attribute and builds
 * ManagedDeviceOffering objects for the display list. The table string left-joins ManagedDevice to
 * the attribute table on the device ID, so a device with no offering still comes back, with a null
 * offering. The offering column sits after the parent's columns, and buildObject reads it by
 * position before splitting the device status into registration and restriction flags.
 */
package net.syralia.rm.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.apisrvint.ManagedDevice;
import net.syralia.dp.db.CustomEntityDB;
import net.syralia.dp.db.ManagedDeviceDB;
import net.syralia.rm.attributes.AttributeDetails;
import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

/**
 * The ManagedDeviceOfferingDB class implements the custom entity attributes
 * that are reseved for use by the Offering options.
 */
public class ManagedDeviceOfferingDB extends ManagedDeviceDB {

	protected static final String OFFERING_NAME = AttributeDetails.getName(1);
	protected static final String OFFERING_ENT  = AttributeDetails.getEntityType(1);
	protected static final String OFFERING_ISM  = AttributeDetails.getEntityName(1);

	protected static final String ELEM_OFFERING =
	    CustomEntityDB.getElementName(OFFERING_NAME);

	public static final String[] DB_ELEMENTS = {
	    ELEM_OFFERING
	};

	public static final String[] DB_TYPES = { 
	    CustomEntityDB.getElementType()
	};
	
	public static final String DB_TABLE =
		"ManagedDevice LEFT JOIN " +
		CustomEntityDB.getAttrTableName(OFFERING_ENT, OFFERING_ISM, OFFERING_NAME) +
		" ON ManagedDevice.ID = " + 
		CustomEntityDB.getAttrTableName(OFFERING_ENT, OFFERING_ISM, OFFERING_NAME) +
		"." + CustomEntityDB.getIdName();

	public ManagedDeviceOfferingDB() {
		super(DB_TABLE, DB_ELEMENTS, DB_TYPES, null);
	}

	protected ManagedDeviceOfferingDB(
	    String table, String[] elems, String[] types, String[] joins) {
		// Offering columns come first, so a subclass's extra columns follow them and the count
		// from getNbElements matches their positions.
		super(table, ObjectDB.cat(DB_ELEMENTS, elems),
		    ObjectDB.cat(DB_TYPES, types), joins);
	}

	protected int getNbElements() {
		return super.getNbElements() + DB_ELEMENTS.length;
	}
	
	// IMPLEMENT INTERFACE FUNCTIONS ///////////////////////////////////////////

	/**
	 * Return the next device offering object from the result set.
	 * @param rs Current result set
	 * @return Managed device offering
	 * @exception SQLException
	 */
	public IdbObj buildObject(ResultSet rs) throws SQLException {
		ManagedDevice md = (ManagedDevice) super.buildObject(rs);
        	// Uses the parent's count, not this class's, so the index points at the first column
        	// after the parent's columns, which is the offering.
        	int x = super.getNbElements()+1;

		String offering = DB.getString(rs, x++);

		// Bit 1 means registered and bit 2 means restricted: status 3 gives 1 and 2, both
		// non-zero, so both flags are true, while status 2 sets only restricted.
		int status = md.getStatus();
		return new ManagedDeviceOffering(md, offering, (status&1), (status&2));
	}

}
