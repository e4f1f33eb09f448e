package net.syralia.dp.webadmin;

import org.apache.struts.action.ActionForm;

/**
 * Form of the older change-password page (SaveUserAction): the current password and the new
 * one typed twice.
 */
public class UserForm extends ActionForm
{
	private String action;
	/**
	 * oldPassword holds the current password, and password holds the new one.
	 */
	private String oldPassword;
	private String password;
	/**
	 * The repeat of password, typed a second time. This form does not compare the two.
	 */
	private String password2;

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getOldPassword()
	{
		return oldPassword;
	}

	public void setOldPassword(String oldPassword)
	{
		this.oldPassword = oldPassword;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPassword2()
	{
		return password2;
	}

	public void setPassword2(String password2)
	{
		this.password2 = password2;
	}
}
