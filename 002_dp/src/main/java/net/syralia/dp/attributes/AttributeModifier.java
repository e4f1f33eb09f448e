/*
 * Rewrites an attribute value; Attribute.getValue applies it on each read.
 */
package net.syralia.dp.attributes;

public interface AttributeModifier {
	public String modify(String value);
}
