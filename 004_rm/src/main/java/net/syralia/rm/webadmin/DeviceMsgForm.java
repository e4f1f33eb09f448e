package net.syralia.rm.webadmin;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean for Device pages.
 *
 * <p><strong>WARNING:</strong> Any member variables you add to <i>this</i> 
 * session scoped Bean <b>must</b> be reset in the reset() method below.</p>
 */

public final class DeviceMsgForm extends ActionForm {
    
    // the current action being performed
    private String action = null;
    
    // the connect message
    private String connectMsg = null;

    // the no dial profile message
    private String noDialProfileMsg = null;

    // the updating config message
    private String updateConfigMsg = null;

    /**
     * Create a new DeviceMsgForm instance.
     */
    public DeviceMsgForm() {
    }

    /**
     * Get the current action being performed.
     *
     * @return the current action being performed
     */
    public String getAction() {
	// Null until setAction is called, because reset leaves this field untouched.
	return action;
    }
    
    /**
     * Set the current action.
     *
     * @param action the current action to be performed
     */
    public void setAction(String action) {
	this.action = action;
    }

                                                                                

    /**
     * Get the connect message.
     *
     * @return the connect message
     */
    public String getConnectMsg() {
        return connectMsg;
    }

    /**
     * Set the connect message.
     *
     * @param connectMsg The connect message.
     */
    public void setConnectMsg(String connectMsg) {
        this.connectMsg = connectMsg;
    }

                                                                                

    /**
     * Get the No Dial Profile message.
     *
     * @return The No Dial Profile message.
     */
    public String getNoDialProfileMsg() {
        return noDialProfileMsg;
    }

    /**
     * Set the No Dial Profile message.
     *
     * @param msg The No Dial Profile message.
     */
    public void setNoDialProfileMsg(String msg) {
        // Accepts null, which is also the value reset restores.
        noDialProfileMsg = msg;
    }

                                                                                

    /**
     * Get the Updating Config message.
     *
     * @return The Updating Config message.
     */
    public String getUpdateConfigMsg() {
        return updateConfigMsg;
    }

    /**
     * Set the Updating Config message.
     *
     * @param msg The Updating Config message.
     */
    public void setUpdateConfigMsg(String msg) {
        updateConfigMsg = msg;
    }

    /** 
     * Reset the message properties to their default values.
     *
     * @param mapping The mapping used to select this instance.
     * @param request The servlet request we are processing.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Only the three messages are cleared here; action keeps its value across reset, so each
        // request that uses this session bean must set it again itself.
        connectMsg = null;
	noDialProfileMsg = null;
	updateConfigMsg = null;
    }
}
