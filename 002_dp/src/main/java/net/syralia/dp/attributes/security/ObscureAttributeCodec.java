package net.syralia.dp.attributes.security;

import java.io.UnsupportedEncodingException;

import com.Ostermiller.util.Base64;

/**
 * Obscures attribute values marked "obscure" before they are stored, and restores them when
 * read: UTF-8 text as Base64. This hides values from casual reading; it is not encryption.
 */
public class ObscureAttributeCodec
{
	private static final String CHARSET = "UTF-8";

	public String encode(String value)
	{
		// Null passes through unchanged in both directions, so an unset value stays unset.
		if (value == null)
			return null;
		try
		{
			return Base64.encode(value, CHARSET);
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e.toString());
		}
	}

	public String decode(String value)
	{
		if (value == null)
			return null;
		try
		{
			return Base64.decode(value, CHARSET);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}
}
