package net.syralia.dp.apisrvint;

/**
 * A RADIUS error: a message and a numeric code.
 */
public class RadiusErrorImpl implements RadiusError
{
	private String message;
	private int errorCode;

	/**
	 * Both fields stay changeable through their setters after construction.
	 */
	public RadiusErrorImpl(String message, int errorCode)
	{
		this.message = message;
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int code)
	{
		this.errorCode = code;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
