package net.syralia.dp.attributes.security;

import net.syralia.dp.api.Session;

/**
 * Takes the key from the session held in a global property of the attribute table
 * (e.g. "session"): the ID of an api.Session, or the property text as given.
 */
public class SessionKeySource extends AttributeKeySource
{
	public SessionKeySource(PropertySource source, String property)
	{
		super(source, property);
	}

	public String getKey()
	{
		Object value = source.getGlobalProperty(property);
		// A Session yields its ID; any other value falls back to its text.
		if (value instanceof Session)
			return ((Session)value).getID();
		return super.getKey();
	}
}
