package net.syralia.dp.apisrvint;

/**
 * <p>A listener that is notified when a change is made to any of the targets
 * that the SnmpManager is tracking.</p>
 * 
 * <p>Each method receives the name of the target that was added, updated,
 * or removed.</p>
 * 
 */
public interface SnmpManagerListener {

		/**
		 * Called when a new target has been added.  
		 * 
		 * @param target The target name that is new
		 */
		void addTarget( String target );
		
		
		/**
		 * Called when an existing target has been updated
		 * 
		 * @param target The name of the target that was updated
		 */
		void updateTarget( String target );
		
		/**
		 * Called when an existing target has been deleted.
		 * 
		 * @param target The name of the target that was deleted
		 */
		void removeTarget( String target );
		
}
