package net.syralia.dp.webadmin.property;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Base form bean for all property pages
 *
 */
public abstract class AbstractPropertyForm extends ActionForm
{
    //--< String Variable Section >------------------
    private String action = null;
    /**
     * Holds the server's full name, in the form that ClusterManager.getServer accepts.
     */
    private String targetServer = null;
    private ArrayList serverNames = null;

    //---------------------------------------------
    //--< Override Section >------------------------
    //---------------------------------------------

    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        // Clears the shared fields before Struts fills the form from the request, so values from
        // an earlier request are not reused.
        action = null;
        targetServer = null;
        // Stays null until the edit action sets the list of names to display.
        serverNames = null;
    }

    //--< Public Method Section >--------------------
    //---------------------------------------------
    /**
     * Action accessor
     *
     */
    public String getAction()
    {
        return (action);
    }


    /**
     * Action mutator
     *
     */
    public void setAction(String value)
    {
        action = value;
    }


    /**
     * Target server accessor
     *
     */
    public String getTargetServer()
    {
        return (targetServer);
    }


    /**
     * Target server mutator
     *
     */
    public void setTargetServer(String value)
    {
        targetServer = value;
    }


    /**
     * Get the completed list of server names which should be displayed
     *
     */
    public ArrayList getServerNames()
    {
        return (serverNames);
    }


    /**
     * Set the completed list of server names which should be displayed
     * since managed servers can be presented as clusters or single instance.
     * Valid entries should be fully specified names.
     *
     */
    public void setServerNames(ArrayList value)
    {
        serverNames = value;
    }
}
