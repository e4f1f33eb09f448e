package net.syralia.dp.webadmin.property;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Form bean for the cluster info property page.
 *
 */
public final class ClusterInfoPropertyForm extends AbstractPropertyForm
{
    //--< String Variable Section >------------------
    private String clusterId;
    /**
     * Cluster fields are not cleared in reset, so they keep their values until the next request
     * sets them again.
     */
    private String clusterHostname;

    //--< Override Section >-----------------------
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        // Only the shared fields are cleared.
        super.reset(mapping, request);
    }

    //--< Public Method Section >------------------
    //---------------------------------------------
    /**
     * Setter for cluster id
     *
     */
    public void setClusterId(String value)
    {
        clusterId = value;
    }

    /**
     * Getter for cluster id
     *
     */
    public String getClusterId()
    {
        return (clusterId);
    }

    /**
     * Setter for cluster hostname
     *
     */
    public void setClusterHostname(String value)
    {
        clusterHostname = value;
    }

    /**
     * Getter for cluster hostname
     *
     */
    public String getClusterHostname()
    {
        return (clusterHostname);
    }
}
