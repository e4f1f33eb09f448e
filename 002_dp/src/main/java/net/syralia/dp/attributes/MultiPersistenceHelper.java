/*
 * Persists a complex multi attribute through the base helper, using a ComplexMultiFormatter over
 * the same attribute. Only updateGroup is overridden. Instead of the formatter's document, it
 * sends a group document rebuilt from the attribute's current assigned attributes.
 */
package net.syralia.dp.attributes;

import java.util.Iterator;

import net.syralia.dp.api.srvint.AttributeException;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;

/**
 * a persistence helper for complex multi attributes
 */
public class MultiPersistenceHelper extends PersistenceHelper
{
	private FormatterHelper helper;
	private ComplexMultiAttribute attr;

	public MultiPersistenceHelper(ComplexMultiAttribute attribute)
	{	
		super( attribute.getEntity(), new ComplexMultiFormatter(attribute) );
		attr = attribute;
		helper = new FormatterHelper();
	}

	public void updateGroup(String groupName, String attName, String value) throws CustomAttributesException
	{
		try
		{
			getDocument();
			getAM().updateAttributesGroupAsXMLDocument( getEntity(),
								    groupName,
								    attName,
								    value,
								    getGroupDocument() );
		}
		catch (AttributeException e)
		{
			// Only the exception text is carried over, so the original cause is not chained.
			throw new CustomAttributesException( e.toString() );
		}
	}

	public Document getGroupDocument() throws AttributeException
	{
		// Builds header, then <group>, then one element per attribute with an XML-encoded value;
		// for example, name=a and value=b inside one assigned attribute give
		// <group><name>a</name><value>b</value></group>.
		StringBuffer xml = new StringBuffer();
		xml.append( FormatterHelper.XML_HEADER );
		xml.append( FormatterHelper.XML_GROUP );

		for(Iterator iter = attr.getAttributes().iterator(); iter.hasNext(); )
		{
			AssignedAttribute aa = (AssignedAttribute) iter.next();
			helper.translateAA(xml, aa);
		}
		xml.append( FormatterHelper.XML_END_GROUP);
		return toDocument( xml.toString() );
	}

	/**
	 * Parse failures become AttributeException, so updateGroup's single catch covers them.
	 */
	private Document toDocument( String xml ) throws AttributeException
	{
		try
		{
			return new Parser().parse( xml );
		}
		catch ( Parser.ParserException pe )
		{
			throw new AttributeException(pe.toString());
		}
	}
}
