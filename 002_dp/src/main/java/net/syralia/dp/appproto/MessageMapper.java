package net.syralia.dp.appproto;

import net.syralia.appproto.RemoteMessage;
import net.syralia.dp.api.MPMessage;
import net.syralia.dp.api.Session;

/**
 * MessageMapper is an interface for application specific protocol translators.
 *
 */
public interface MessageMapper  {
    /**
     * OK is success.
     * ERRMAPPING if there is a mapping problem.
     */
    int OK = 0;
    /**
     * Returned when mapping fails; XMLHandler treats it as an error and sends error messages to
     * the server and the device.
     */
    int ERRMAPPING = 1;
    /**
     * NOFORWARDING and we did not forward, this may not be an error.
     */
    int NOFORWARDING = 2;

    /**
     * ERRDEVICEMESSAGE and we cannot forward to the device.
     * ERRSENDMESSAGE and we could not send the message.
     * ERRSERVER and we got back an error from the server.
     * ERRINTERNAL and we had an internal problem. 
     */
    int ERRDEVICEMESSAGE = 10;
    /**
     * Set by XMLHandler itself when sendRequest throws; mappers receive it as the code argument of
     * the error generators.
     */
    int ERRSENDMESSAGE= 11;
    int ERRSERVER= 12;
    /**
     * Set by XMLHandler when an exception other than KaveriException escapes the mapping steps.
     */
    int ERRINTERNAL = 13;

    /**
     * REQUEST if there is an HTTPRequest waiting.
     * RESPONSE if we are getting back a response.
     * ERRRESPONSE if we got back an error message.
     */
    int REQUEST = 100;
    /**
     * REQUEST, RESPONSE and ERRRESPONSE are not handled by XMLHandler's switches; returned from
     * mapFromXML they reach its default case and raise an illegal return code error.
     */
    int RESPONSE = 101;
    int ERRRESPONSE = 102;

    /**
     * Map an MPMessage into a RemoteMessage.
     * 
     * @param m	The Message.
     * @param dom	The RemoteMessage.
     * @param s	The Session.
     *
     * @return int	One of the return codes.
     */
    public int mapToXML(MPMessage m,RemoteMessage dom,Session s);

    /**
     * Map a RemoteMessage into a MPMessage.
     * 
     * @param dom	The RemoteMessage.
     * @param error	The result of sending the request.
     * @param s	The Session.
     *
     * @return int	One of the return codes.
     */
    public int mapFromXML(RemoteMessage dom,boolean error,Session s);

    /**
     * Create a MPMessage for the server error.
     * 
     * @param code	One of the return codes.
     * @param msg  	The message to log.
     * @param s	The Session.
     *
     * @return int	One of the return codes.
     */
    public int genServerErrorMessage(int code,String msg,Session s);

    /**
     * Create a MPMessage bound for the device that has the error.
     * 
     * @param code	One of the return codes.
     * @param msg  	The message to log.
     * @param s	The Session.
     *
     * @return int	One of the return codes.
     */
    public int genDeviceErrorMessage(int code,String msg,Session s);

    /**
     * Getter for the the MPMessage.
     * 
     * @return byte[]	The outgoing message.
     */
    public byte[] getMPMessage();

    /**
     * Returns our timeout for waiting for a response.
     * 
     * @return int	Our timeout (in milliseconds).
     */
    public int getTimeout();

    /**
     * Returns the number of responses to wait for.
     * 
     * @return int	The number of responses to wait for.
     */
    public int getNbResponses();

    /**
     * Getter for the HTTP Code when there is an error.
     * 
     * @return int	The HTTP code.
     */
    public int getHttpCode();

    /**
     * Getter for the reason for the server error.
     * 
     * @return String	The reason for the server error.
     */
    public String getReason();

    /**
     * Getter for the run code of the server error.
     * 
     * @return String	The run code of the server error.
     */
    public String getRunCode();

    /**
     * Getter for the details of the server error.
     * 
     * @return String	The details of the server error.
     */
    public String getDetails();

    /**
     * True if we should close the connection, rather then looping
     * back for the next command.  (Clean exit).
     * 
     * @return boolean	True if we should close the connection.
     */
    public boolean closeConnection();
}
