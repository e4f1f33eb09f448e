package net.syralia.dp.webadmin.property;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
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


	/**
	 * Adds error.property.range unless min &lt;= value &lt;= max.
	 */
	protected static void checkRange(ActionErrors errors, String label, int value, int min, int max)
	{
		if ((value < min) || (value > max))
			errors.add(label, new ActionError("error.property.range", label, String.valueOf(min), String.valueOf(max)));
	}

	/**
	 * Adds error.property.required if the value is null or blank.
	 */
	protected static void checkRequired(ActionErrors errors, String label, String value)
	{
		if ((value == null) || (value.trim().length() == 0))
			errors.add(label, new ActionError("error.property.required", label));
	}

	/**
	 * Adds error.property.number unless the value is a whole number of at least 0.
	 */
	protected static void checkNumber(ActionErrors errors, String label, String value)
	{
		try
		{
			if (Integer.parseInt(value.trim()) >= 0)
				return;
		}
		catch (Exception e)
		{
			// null or not a number
		}
		errors.add(label, new ActionError("error.property.number", label));
	}

	/**
	 * Adds error.property.time unless the value is a time of day HH:mm.
	 */
	protected static void checkTime(ActionErrors errors, String label, String value)
	{
		if ((value == null) || !value.matches("([01][0-9]|2[0-3]):[0-5][0-9]"))
			errors.add(label, new ActionError("error.property.time", label));
	}
}
