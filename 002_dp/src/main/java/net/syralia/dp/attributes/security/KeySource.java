package net.syralia.dp.attributes.security;

/**
 * One place a KeyFinder may take a key from.
 */
public interface KeySource
{
	/**
	 * @return the key, or null when this source has none
	 */
	public String getKey();
}
