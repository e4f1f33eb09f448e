package net.syralia.dp.webadmin.property;

/**
 * Form bean for the application-initiated connections page.
 */
public final class AicPropertyForm extends AbstractPropertyForm
{
	/**
	 * False until setEnabled is called.
	 */
	private boolean enabled;

	public boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
