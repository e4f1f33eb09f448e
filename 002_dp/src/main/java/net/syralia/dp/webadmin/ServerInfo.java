/*
 * Supplies the server type from configuration and the product platform from ProductHelper for page
 * display.
 */
package net.syralia.dp.webadmin;

import net.syralia.dp.apisrvint.ProductHelper;
import net.syralia.util.PropertiesManager;

/**
 * A struct to hold information MVC page communications
 */

public class ServerInfo {
	private String type;
	private String platform;

	/**
	 * Reads server.type.name from the properties on each call; any exception gives "undefined".
	 */
	public String getType() {
		String type = "";
		try {
			type = PropertiesManager.getInstance().getProperty("server.type.name");
		} catch (Exception e) {
			type = "undefined";
		}
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPlatform() {
		String platform;

		// The checks run in this order, so the first matching product test wins; if none matches,
		// the result is "undefined".
		if(ProductHelper.isM2M()) {
			platform = "m2m";
		}
		else if(ProductHelper.isPremium()) {
			platform = "premium";
		}
		else if (ProductHelper.isStandard()) {
			platform = "standard";
		}
		else {
			platform = "undefined";
		}

		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;	
	}
}
