/*
 * Base for custom attribute tables bound to an entity. It keeps the declared attribute names, a
 * list of per-attribute properties and a map of global properties. Properties are stored as
 * Attribute pairs of an attribute name and a property word, such as a name paired with AP_OBSCURE,
 * and they decide which save or retrieve modifier each attribute gets. Subclasses do the
 * persisting; this class only marks groups with modifiers before saving and after reading, and
 * those modifiers encode or decode through ObscureAttributeCodec.
 */
package net.syralia.dp.attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.syralia.dp.api.srvint.Entity;
import net.syralia.dp.attributes.security.KeyFinder;
import net.syralia.dp.attributes.security.ObscureAttributeCodec;

public abstract class CustomAttribute implements AttributeTable
{
	/**
	 * Property words, stored as the value half of a props pair; the GP_ constants below are keys
	 * into the globals map.
	 */
	public static final String AP_OBSCURE = "obscure";
	public static final String AP_REPLICATE = "replicate";
	public static final String AP_REPL_TARGET = "repl_target";

	public static final String GP_SEC_KEY = "security_key";
	public static final String GP_SESSION = "session";
	public static final String GP_REPL_ENTITY = "repl_entity";
	public static final String GP_REPL_KEY = "repl_key";
	public static final String GP_REPL_VALUE = "repl_value";
	private List props;
	private Map globals;
	private KeyFinder finder;
	protected Entity entity;
	private AssignedAttribute names;

	public CustomAttribute(AssignedAttribute names, Entity entity)
	{
		// initNames reads the entity parameter because the entity field is not yet assigned at
		// this point. The key finder is made last, once props and globals exist, since it receives
		// this object.
		initNames(names, entity);
		this.entity = entity;
		props = new ArrayList();
		globals = new HashMap();
		finder = KeyFinderFactory.create(this);
	}

	private void initNames(AssignedAttribute names, Entity entity)
	{
		if (names == null)
			names = new AssignedAttribute(entity.getType());
		// Copies into a fresh set and re-adds each name with an empty value, so the caller's set
		// object is not kept.
		this.names = new AssignedAttribute(names.getID());
		for (Iterator aIt=names.getAttributes().iterator(); aIt.hasNext();)
			addAttributeName(((Attribute)aIt.next()).getName());
	}
	

	protected String getKey()
	{
		return finder.getKey();
	}

	public AssignedAttribute createAttribute(String attrName)
	{
		AssignedAttribute aa = new AssignedAttribute(entity.getType());
		for (Iterator it=props.iterator(); it.hasNext();)
		{
			Attribute attr = (Attribute)it.next();
			if (attr.getValue().equals(attrName))
				aa.addAttribute(attr);
		}
		return aa;
	}
	
	public void applySetProperties(AssignedAttribute aa)
	{
		for (Iterator it=aa.getAttributes().iterator(); it.hasNext();)
		{
			Attribute a = (Attribute)it.next();
			// Every attribute gets a modifier, null for names not marked obscure, so any earlier
			// modifier is replaced.
			a.setModifier(getSaveModifier(a.getName()));
		}
	}

	public void applyGetProperties(AssignedAttribute aa)
	{
		for (Iterator it=aa.getAttributes().iterator(); it.hasNext();)
		{
			Attribute a = (Attribute)it.next();
			a.setModifier(getRetrieveModifier(a.getName()));
		}
	}

	public List applyGetProperties(List aal)
	{
		// Changes the groups in place and returns the same list.
		for (Iterator it=aal.iterator(); it.hasNext();)
			applyGetProperties((AssignedAttribute)it.next());
		return aal;
	}

	public AttributeModifier getSaveModifier(String name)
	{
		if (hasObscure(name))
		{
			return new EncodingModifier();
		}
		return null;
	}

	public AttributeModifier getRetrieveModifier(String name)
	{
		if (hasObscure(name))
		{
			return new DecodingModifier();
		}
		return null;
	}

	public boolean hasObscure(String name)
	{
		// getAttributeProperty returns the property word itself when the pair exists, so this is
		// true only when (name, obscure) was registered.
		return AP_OBSCURE.equals(getAttributeProperty(name, AP_OBSCURE));
	}

	public Object getGlobalProperty(String name)
	{
		return globals.get(name);
	}

	public String getAttributeProperty(String name, String property)
	{
		for (Iterator it=props.iterator(); it.hasNext();)
		{
			Attribute prop = (Attribute)it.next();
			if (prop.getName().equals(name) && 
				prop.getValue().equals(property))
			{
				return prop.getValue();
			}
		}
		return null;
	}

	public void addAttributeProperties(AssignedAttribute props)
	{
		for (Iterator it=props.getAttributes().iterator(); it.hasNext();)
			this.props.add((Attribute)it.next());
	}

	public void addAttributeProperty(String name, String property)
	{
		if (name != null && property != null)
			props.add(new Attribute(name, property));
	}

	public void setGlobalProperty(String name, Object val)
	{
		globals.put(name, val);
	}

	public void setGlobalProperties(AssignedAttribute props)
	{
		for (Iterator it=props.getAttributes().iterator(); it.hasNext();)
		{
			Attribute prop = (Attribute)it.next();
			setGlobalProperty(prop.getName(), prop.getValue());
		}
	}

	public Entity getEntity()
	{
		return entity;
	}

	public AssignedAttribute getAttributeNames()
	{
		return names;
	}

	public abstract List getAttributes() throws CustomAttributesException;

	public void addAttributeName(String name)
	{
		addAttributeName(new Attribute(name, ""));
	}

	public void addAttributeName(Attribute name)
	{
		names.addAttribute(name);
	}

	public boolean installed()
	{
		return (new EntityInstaller()).installed(entity);
	}

	public abstract void install() throws CustomAttributesException;

	public String getName()
	{
		// For example, entity name x with type CA gives x_CA; equals compares these strings.
		return entity.getName()+"_"+entity.getType();
	}

	public boolean equals(Object o)
	{
		// Comparing with anything that is not a CustomAttribute returns false.
		if (!(o instanceof CustomAttribute))
			return false;
		return ((CustomAttribute)o).getName().equals(this.getName());
	}

	class EncodingModifier implements AttributeModifier
	{
		public String modify(String decoded)
		{
			ObscureAttributeCodec c = new ObscureAttributeCodec();
			return c.encode(decoded);
		}
	}

	class DecodingModifier implements AttributeModifier
	{
		public String modify(String encoded)
		{
			ObscureAttributeCodec c = new ObscureAttributeCodec();
			return c.decode(encoded);
		}
	}
}
