package net.syralia.dp.attributes;

import net.syralia.dp.attributes.security.AttributeKeySource;
import net.syralia.dp.attributes.security.KeyFinder;
import net.syralia.dp.attributes.security.SessionKeySource;

/**
 * Factory for a KeyFinder instance
 */
public class KeyFinderFactory
{
	/**
	 * Returns an initialized KeyFinder
	 *
	 * @param attribute the attribute that the key will be used to process
	 * @return the initialized key finder
	 */
	public static KeyFinder create(CustomAttribute attribute)
	{
		KeyFinder finder = new KeyFinder();
		// Sources are added in this order, the session source first and the attribute key second.
		finder.addKeySource( new SessionKeySource(attribute, "session"));
		finder.addKeySource( new AttributeKeySource(attribute, "security_key"));
		return finder;
	}
}
