package net.syralia.dp.attributes.security;

/**
 * A holder of named global properties, read by the key sources.
 */
public interface PropertySource
{
	/**
	 * Returns null for an absent property; the key sources treat that as no key.
	 */
	public Object getGlobalProperty(String name);
}
