/*
 * Stores properties for one attribute name, given at construction, in a table that is installed
 * while the object is built. setAttribute saves a property under that name with the key ca_prop.
 */
package net.syralia.dp.attributes;

import java.util.List;

public class AttributeProperty extends CustomSingle {
	public static final String ENT_NAME = "CA";
	public static final String ENT_TYPE = "ca_prop";
	private String name;
	public AttributeProperty(String name) {
		super(ENT_TYPE,ENT_NAME,"attribute properties");
		addAttributeName(ENT_TYPE);
		// install runs before name is assigned, so it cannot use this object's name.
		initialize();
		this.name = name;
	}
	
	public void removeAttributes() throws CustomAttributesException {
		ComplexSingleAttribute csa = getCSA(name);
		csa.removeAttributes();
	}
	public List getAttributes() throws CustomAttributesException {
		return getAttributes(name);
	}
	public void setAttribute(String property) throws CustomAttributesException {
		AssignedAttribute a = new AssignedAttribute(name);
		a.addAttribute(ENT_TYPE,property);
		setAttributes(a);
	}
	public void initialize() {
		try {
			install();
		} catch (CustomAttributesException cae) {
			// A failing install is rethrown unchecked, so the constructor fails.
			throw new RuntimeException("Exception installing Custom Attributes properties table: " + cae.toString());
		}
	}
}
