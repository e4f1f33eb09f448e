package net.syralia.dp.attributes.security;

/**
 * Takes the key from a global property of the attribute table, e.g. "security_key".
 */
public class AttributeKeySource implements KeySource
{
	protected PropertySource source;
	protected String property;

	public AttributeKeySource(PropertySource source, String property)
	{
		this.source = source;
		this.property = property;
	}

	public String getKey()
	{
		Object value = source.getGlobalProperty(property);
		// Any value becomes a key through toString; only an absent property gives null.
		return value == null ? null : value.toString();
	}
}
