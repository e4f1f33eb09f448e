package net.syralia.dp.webadmin;

import net.syralia.dp.apisrvint.ClusterManager;
import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;

/**
 * This class is responsible for providing the web container information such 
 * URL, port, etc for the WebAdmin application.
 *
 */
public class WebAdminInfo implements PropertyConstants {
	
	/** The port which web application Web Admin is running from */
	private String port = null;
	
	/** The scheme which web application Web Admin is running with */
	private String protocol = null;
	
	/** The URL prefix which is to be prepended to Web Admin URLs */
	private String urlPrefix = null;
	
	/** HTTP session timeout in minutes */
	private int timeout = 0;

	/**
	 * Get the port which web application Web Admin is running from.
	 * @return port The port which web application Web Admin is running from
	 */
	public String getPort () {
		PropertiesManager propertiesManager = PropertiesManager.getInstance();
		// The protocol field is also set here.
		protocol = propertiesManager.getProperty("webadmin.access.proto.scheme", "https");
		// Any value other than "https", compared without case, picks the nonsecure port, default
		// 8080.
		if("https".equalsIgnoreCase(protocol))
		    port = propertiesManager.getProperty("webadmin.access.secure.port", "8443");
		else
			port = propertiesManager.getProperty("webadmin.access.nonsecure.port", "8080");
		return port;
	}
	
	/**
	 * Get the scheme which web application Web Admin is running with
	 * @return scheme The scheme which web application Web Admin is running with
	 */
	public String getProtocol () {
		PropertiesManager propertiesManager = PropertiesManager.getInstance();
		protocol = propertiesManager.getProperty("webadmin.access.proto.scheme", "https");
		return protocol;
	}
	
	/**
	 * Get the URL prefix which is to be prepended to Web Admin URLs
	 * @return urlPrefix The URL prefix which is to be prepended to Web Admin URLs
	 */
	public String getUrlPrefix () {
		urlPrefix = new StringBuffer().append(getProtocol()).append("://").append(ClusterManager.getInstance().getHostName()).append(":").append(getPort()).toString();
		return urlPrefix ;
	}
	
	/**
	 * Returns the HTTP session timeout in minutes for the current context.
	 * @return The HTTP session timeout in minutes for the current context
	 */
	public int getTimeout () {
		try {
			// A missing or non-numeric property falls back to 30 minutes.
			timeout = PropertiesManager.getInstance().getNumericProperty("webadmin.http.session.timeout");
		} catch (Exception e) {
			timeout = 30;
		}
		
		return timeout;
		
	}
	
	/**
	 * Unsupported; always throws a RuntimeException.
	 * @param port ignored
	 */
	public void setPort (String port) {
		// The values come only from properties, so they cannot be set on this bean.
		throw new RuntimeException("WebAdminInfo: Unsupported operation.");
	}
	
	/**
	 * Unsupported; always throws a RuntimeException.
	 * @param protocol ignored
	 */
	public void setProtocol (String protocol) {
		throw new RuntimeException("WebAdminInfo: Unsupported operation.");
	}
	
	/**
	 * Unsupported; always throws a RuntimeException.
	 * @param urlPrefix ignored
	 */
	public void setUrlPrefix (String urlPrefix) {
		throw new RuntimeException("WebAdminInfo: Unsupported operation.");
	}
	
	/**
	 * Unsupported; always throws a RuntimeException.
	 * @param timeout ignored
	 */
	public void setTimeout (int timeout) {
		throw new RuntimeException("WebAdminInfo: Unsupported operation.");
	}
	
}
