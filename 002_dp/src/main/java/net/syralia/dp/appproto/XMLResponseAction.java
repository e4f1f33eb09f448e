package net.syralia.dp.appproto;

import net.syralia.dp.api.Action;
import net.syralia.dp.api.Message;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.BlockingQueue;
import net.syralia.dp.apicomp.log.DebugApp;

/**
 * XMLResponseAction posts a message onto a queue for further processing.
 *
 */
public class XMLResponseAction implements Action {
    
    /**
     * Put the message on the queue.
     * 
     * @param msg 	The Message.
     */
    public void execute(Message msg) {
        msg.getSession().log("Posted message on queue", new DebugApp(this));
        postMessage(msg);
    }
    
    /**
     * Put the message on the session's queue.
     * 
     * @param msg 	The Message.
     */
    private void postMessage(Message msg){
    	Session s = msg.getSession();
    	s.log("putting message onto queue for session " + s.hashCode(),new DebugApp(this));
    	// Reads the same memento property that XMLHandler takes messages from; throws
    	// NullPointerException if the session has none set.
    	getQueue(msg.getSession()).put(msg);
    }
    
    /**
     * Gets the communication queue for the session and UI thread.
     * 
     * @param session 	The session that the message came from.
     *
     * @return BlockingQueue	The queue used to pass messages between the session thread and the
     *					UI thread.
     */
    private BlockingQueue getQueue(Session session){
	return (BlockingQueue)session.getProperty("memento");
    }
}
