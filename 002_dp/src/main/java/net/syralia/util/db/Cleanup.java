package net.syralia.util.db;

/**
 * Names of the generated replication procedures.
 */
public class Cleanup
{
	/** The name of the procedure that queues an entity for a target: "iT_a_b". */
	public static String genInsertTargetName(String a, String b)
	{
		// For example, a "Dev" and b "X" give "iT_Dev_X".
		return "iT_" + a + "_" + b;
	}
}
