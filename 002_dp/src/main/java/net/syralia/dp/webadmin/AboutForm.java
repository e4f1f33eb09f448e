package net.syralia.dp.webadmin;

import org.apache.struts.action.ActionForm;

/**
 * Product name, code and version shown on the About page.
 */
public class AboutForm extends ActionForm
{
	/**
	 * Unset fields stay null. This form has no defaults and no validation.
	 */
	private String productName;
	private String productCode;
	private String productVersion;

	public String getProductName()
	{
		return productName;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	public String getProductCode()
	{
		return productCode;
	}

	public void setProductCode(String productCode)
	{
		this.productCode = productCode;
	}

	public String getProductVersion()
	{
		return productVersion;
	}

	public void setProductVersion(String productVersion)
	{
		this.productVersion = productVersion;
	}
}
