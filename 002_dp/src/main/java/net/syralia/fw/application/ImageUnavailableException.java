package net.syralia.fw.application;

/**
 * The firmware image a device needs is not available.
 */
public class ImageUnavailableException extends Exception
{
	/**
	 * The message names the image or device concerned.
	 */
	public ImageUnavailableException(String message)
	{
		super(message);
	}
}
