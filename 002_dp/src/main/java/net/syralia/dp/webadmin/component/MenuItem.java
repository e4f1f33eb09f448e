package net.syralia.dp.webadmin.component;

/**
 * One entry of a function menu, read from a webadmin-config/menu/item element: the text shown,
 * the action it calls, its place in the menu and the validator that tells when it applies.
 */
public class MenuItem
{
	private String label;
	private String action;
	/**
	 * 0 when the element gives none, which sorts before any positive position. Equal positions get
	 * no order here.
	 */
	private int position;
	/**
	 * Null until set. This class does not call it.
	 */
	private Validator validator;

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	/** The console action path the item calls, e.g. "/listDevice.do". */
	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	/** Menus are sorted by ascending position. */
	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public Validator getValidator()
	{
		return validator;
	}

	public void setValidator(Validator validator)
	{
		this.validator = validator;
	}
}
