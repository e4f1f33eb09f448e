package net.syralia.dp.appproto;

import net.syralia.dp.api.Action;
import net.syralia.dp.api.MPMessage;
import net.syralia.dp.api.Message;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.log.DebugApp;

/**
 * Action that receives a Message and calls the registered MessageMapper to
 * handle the incoming message.
 *
 */
public class XMLAction implements Action  {
	protected String serviceURL;
	protected String messageMapperName;
	// The Message Mapper instance for this action
	MessageMapper messageMapper = null;
	
	/**
	 * Constructor that initialises the mapper
	 */
	public XMLAction(MessageMapper mapper,String servicURL) {
		messageMapper = mapper;
		this.serviceURL = servicURL;
	}

	/**
	 * Handle the inbound message from the proxy property and call the mapper with
	 * a reference to a remoteMessage to map the inbound property into the 
	 * remoteMessage.
	 *
	 * @param m The Message to handle
	 */
	public void execute(Message m) {
		// Each message is handled on its own new thread, so execute returns at once. The threads
		// take turns on this action, since the mapper's fields hold the state of one message.
		final XMLHandler xx = new XMLHandler((MPMessage)m,messageMapper,serviceURL);
		Thread t = new Thread(new Runnable() {
			public void run() {
				synchronized (XMLAction.this) {
					xx.run();
				}
			}
		});
		// The hash code keeps thread names distinct enough to tell the threads apart in the debug
		// log.
		t.setName("XMLmapping" + xx.hashCode());
		// log this thread for debugging
		Session s = m.getSession();
		s.log("Starting the XML thread: " + t.getName(),new DebugApp(this));
		t.start();
	}

}
