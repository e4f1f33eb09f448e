package net.syralia.dp.webadmin.property;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Property form bean for the Server Info Property Page.
 */

public final class ServerInfoPropertyForm extends AbstractPropertyForm {

	  /**
	   * Items representing server properties
	   */
	  private ArrayList items;

    /**
     * No fields are cleared here, so items keeps its value across reset calls on a reused form.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
    }

    public ArrayList getItems()    { return items;    }
    public void setItems(ArrayList items)    { this.items = items;     }

}
