package net.syralia.dp.appproto;

import net.syralia.appproto.RemoteMessage;
import net.syralia.dp.api.Loggable;
import net.syralia.dp.api.MP;
import net.syralia.dp.api.MPMessage;
import net.syralia.dp.api.Message;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.BlockingQueue;
import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.dp.apicomp.log.MajorExLog;
import net.syralia.dp.apicomp.log.MinorExLog;
import net.syralia.dp.apicomp.log.StatLog;
import net.syralia.util.KaveriException;
import net.syralia.util.XMLUtil;

import org.w3c.dom.Document;

/**
 * Handler for receiving an XML message.
 *
 */
public class XMLHandler implements Runnable {
	// Message received
	protected MPMessage message;
	protected Session session;
	protected String sId;
	// The dom for holding the inbound message
	protected RemoteMessage dom;
	// MessageMapper used
	protected MessageMapper messageMapper = null;
	// Remote Server of the device will handle the message
	protected String serviceURL = null;
	// Message to go out with an exception
	protected static final String EX_MSG = "XML Handler: ";
	/**
	 * Not used by the code shown; the request goes to the serviceURL passed to the constructor.
	 */
	protected static final String SERVER_URL = "http://localhost:8080/sda/servlet/DeviceTest";
	
	/**
	 * Constructor. Initialises the message and the mapper.
	 *
	 * @param message 	A MPMessage to be handled.
	 * @param mapper	The MessageMapper to be used to map the message.
	 * @param serviceUrl	The URL of the remote service.
	 */
	public XMLHandler(MPMessage message,MessageMapper mapper,String serviceUrl) {
		this.messageMapper = mapper;
		serviceURL = serviceUrl;
		this.message = message;
		session = message.getSession();
		// Get our Session id
		sId = session.getID();
		// Create our RemoteMessage
	  	dom = new RemoteMessage(serviceURL);
	}
	
	/**
	 * Method called when this is run as a thread. 
	 */
	public void run() {
		String errDetail = "";
		boolean sendResponse;
		// Did we encounter a mapping problem within the mapper
		int retCode = MessageMapper.OK;
		// Connection isn't finished until otherwise indicated
		boolean finished = false;
		// Error handling lives in finally so that error reporting and closing the connection run
		// whatever the mapping path throws.
		try {
			debugLog("into XMLHandler.run()");
			// Map incoming proprietary message into an XML message
			retCode = messageMapper.mapToXML(message,dom,session);
			// Has the other side asked us to log off
			finished |= messageMapper.closeConnection();
			switch(retCode){
			// Exception occurred
			case MessageMapper.ERRMAPPING:
				// retCode stays ERRMAPPING, so finally sends the error messages.
				throw new KaveriException(EX_MSG + "Unable to map OutMessage"); 
			// No Forwarding to DASP
			case MessageMapper.NOFORWARDING:
				// Nothing is sent to the server and retCode stays NOFORWARDING, so finally reports
				// no error.
				debugLog("No message to forward to DASP");
				break;
			default:
					/*
					 * Send our message to the proxy servlet on the server and
					 * return a response to our device if one was received
					 */
					try{
						// Any code other than ERRMAPPING or NOFORWARDING, including OK, sends the
						// request.
						sendResponse = dom.sendRequest();
					} catch (Exception e) {
						retCode = MessageMapper.ERRSENDMESSAGE;
						throw new KaveriException(e,EX_MSG);
					}
					// Use the response read from the server in sendRequest() to map
					// our return message into a proprietary one if sendRequest()
					// didn't bomb
					int mapCode = messageMapper.mapFromXML(dom,sendResponse,session);
					finished |= messageMapper.closeConnection();
					switch(mapCode) {
					case MessageMapper.OK:
						// Write the message back to the device
						MP p = (MP)session.getConnector("connector_mp");
						// Assumes the session's connector_mp connector is an MP; any other type
						// throws ClassCastException, which is logged as a major exception.
						p.write(messageMapper.getMPMessage());
						break;
					case MessageMapper.ERRMAPPING:
						// This code is copied into retCode so that finally produces the error
						// messages; an illegal code leaves retCode unchanged and only logs.
						retCode = mapCode;
						throw new KaveriException(EX_MSG + "Unable to map InMessage"); 
					case MessageMapper.NOFORWARDING:
						break;
					default:
						throw new KaveriException("Illegal return code from MessageMapper: "+mapCode);
					}
			}
		} catch (KaveriException e) {
			// retCode keeps the value set before the throw; with an illegal mapFromXML code it can
			// still be OK, so no error messages follow.
			errDetail = e.toString();
			// This is an error we expect may occur. 
			minorExLog(errDetail);
		} catch (Exception e) {
			errDetail = "Unexpected exception " + e.toString();
			retCode = MessageMapper.ERRINTERNAL;
			majorExLog(errDetail);
		} finally {
			// Something happened for which we have to go to the device's error state
			if (retCode != MessageMapper.OK  && retCode != MessageMapper.NOFORWARDING) {
				// Send error message to server
				if (messageMapper != null) {
					int serverCode = messageMapper.genServerErrorMessage(retCode,errDetail,session);
					finished |= messageMapper.closeConnection();
					// Get and send message from mapper
					if (serverCode == MessageMapper.OK) {
						Document errorDocument = null;
						try {
							// The reason, run code and details are inserted into the XML without
							// escaping, so markup characters in them can make parsing fail, which
							// is caught below.
							errorDocument = XMLUtil.mapInputXML("<fault>\r\n" +
															"   <" + "errmsg" + ">" + messageMapper.getReason() + "</" + "errmsg" + ">\r\n" +
															"   <" + "runcode" + ">" + messageMapper.getRunCode() + "</" + "runcode" + ">\r\n" +
															"   <" + "details" + ">" + messageMapper.getDetails() + "</" + "details" + ">\r\n" +
															"</fault>\r\n" , null);
							 // The same RemoteMessage used for the original request carries the
							 // fault to the server.
							 dom.putOutXML(errorDocument);
							dom.sendRequest();
						} catch (Exception e) {
							minorExLog(EX_MSG + "Sending Server Error Message - " + 
									   e.toString());
						}
					}
					if (serverCode == MessageMapper.ERRMAPPING) {
							minorExLog(EX_MSG + "Error Preparing Server Error Message");
					}
					// Tell the device about error
					int deviceCode = messageMapper.genDeviceErrorMessage(retCode,errDetail,session);
					finished |= messageMapper.closeConnection();
					if (deviceCode == MessageMapper.ERRMAPPING) {
						// Mapping error
						minorExLog(EX_MSG + "Error Sending Device Error Message - ");
					}
					if (deviceCode == MessageMapper.OK) {
						// Write the message back to the device
						MP p = (MP)session.getConnector("connector_mp");
						p.write(messageMapper.getMPMessage());
					}
				}
			}
			// If finished, close the connection
			if (finished) {
				debugLog("Closing connection");
				// Runs after any error messages are written, so the device receives them before
				// the session ends.
				session.done();
			}
		}
	}
	
	/**
	 * Gets a message from the queue, waiting up to the given timeout.
	 *
	 * @param longTimeout	The number of milliseconds to wait for a message before 
	 *			timing out and returning.
	 *
	 * @return Message	A Message object from the queue of messages.
	 * @exception BlockingQueue.TimeoutException	the timeout period elapsed before a message is available.
	 * @exception InterruptedException	thrown if the Thread is interrupted 
	 *			while waiting.
	 */
	protected Message getMessage(long longTimeout) 
		throws InterruptedException, BlockingQueue.TimeoutException {
		BlockingQueue q = getQueue();
		return (Message)q.get(longTimeout);
	}
	
	/**
	 * Get the queue that is thread-safe for communication between us and
	 * other threads for handling return messages from the gateway and us.
	 *
	 * @return BlockingQueue	The send/receive queue for UI/XMLHandler threads.
	 */
	protected BlockingQueue getQueue(){
		// The queue is stored on the session under the memento property; XMLResponseAction puts
		// messages into the same property.
		return (BlockingQueue)session.getProperty("memento");
	}
	
	/**
	 *
	 * Send a statistics-gathering message to the log. This is typically written to
	 * disk by the log worker.
	 *
	 * @param message   The text or other {@link Loggable} object
	 */
	protected void statLog(Loggable message) {
		session.log(message,new StatLog(this));
	}

	/**
	 * Send a debugging message to the log. This is typically written to
	 * disk by the log worker.
	 *
	 * @param message   The debugging message as a String
	 */
	protected void debugLog(String message) {
		session.log(message,new DebugApp(this));
	}

	/**
	 * Send a minor exception message to the log. This is typically written to
	 * disk by the log worker.
	 *
	 * @param message   The message as a String
	 */
	protected void minorExLog(String message) {
		session.log(message,new MinorExLog(this));
	}

	/**
	 * Send a major exception message to the log. This is typically written to
	 * disk by the log worker.
	 *
	 * @param message   The message as a String
	 */
	protected void majorExLog(String message) {
		session.log(message,new MajorExLog(this));
	}
}
