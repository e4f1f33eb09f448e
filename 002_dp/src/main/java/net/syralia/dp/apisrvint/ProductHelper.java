/*
 * Classifies the licensed product by searching the license manager's product name for a fixed
 * marker, with one static check per edition.
 */
package net.syralia.dp.apisrvint;

public class ProductHelper {
	
	private static final String STANDARD = "Connectware Standard";
	private static final String PREMIUM = "Connectware Premium";
	private static final String M2M = "Connectware M2M";

	private ProductHelper() {
	}
	
	public static boolean isStandard() {
		String product = LicenseManager.getInstance().getProductName();
		// For a null or empty name this check passes, while the premium and M2M checks fail.
		if (null == product || ("".equals(product))) {
			//don't restrict if was not possible to obtain product
			return true;
		}
		
		// A substring test, so the marker may sit anywhere in the name.
		return product.indexOf(STANDARD) >= 0;
	}
	
	public static boolean isPremium() {
		String product = LicenseManager.getInstance().getProductName();
		if (null == product || ("".equals(product))) {
			return false;
		}
		
		return product.indexOf(PREMIUM) >= 0;
	}
	
	public static boolean isM2M() {
		String product = LicenseManager.getInstance().getProductName();
		if (null == product || ("".equals(product))) {
			return false;
		}
		
		return product.indexOf(M2M) >= 0;
	}

}
