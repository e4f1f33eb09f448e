package net.syralia.dp.attributes;

/**
 * a persistence helper for complex  single attributes
 */
public class SinglePersistenceHelper extends PersistenceHelper
{
	public SinglePersistenceHelper(ComplexSingleAttribute attribute)
	{	
		// Uses the single-value formatter built from the same attribute that supplies the entity.
		super( attribute.getEntity(), new ComplexSingleFormatter(attribute) );
	}
}
