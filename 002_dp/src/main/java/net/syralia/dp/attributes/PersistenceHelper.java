/*
 * Moves attribute data for one entity between a FormatStrategy and the server attribute manager.
 * save renders the formatter's document and stores it. retrieve renders that document only to read
 * its id, fetches the stored attributes for that id, and passes the result to formatter.process.
 * The remaining methods forward update, replace and remove requests for the entity. Entity and
 * formatter are fixed at construction, the manager is looked up per call, and manager errors
 * surface as CustomAttributesException.
 */
package net.syralia.dp.attributes;

import net.syralia.dp.api.srvint.AttributeException;
import net.syralia.dp.api.srvint.AttributeManager;
import net.syralia.dp.api.srvint.Entity;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.srvcomp.attributes.AttributeHelper;
import net.syralia.dp.srvcomp.attributes.FormatStrategy;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;

/**
 * Performs persistence operations on attributes
 */
public class PersistenceHelper
{
	/**
	 * Subclasses can read these directly, but the base methods go through getEntity, so an
	 * override of getEntity changes which entity every call targets.
	 */
	protected Entity entity;
	protected FormatStrategy formatter;

	public PersistenceHelper(Entity entity, FormatStrategy formatter)
	{
		this.entity = entity;
		this.formatter = formatter;
	}

	public void save()  throws CustomAttributesException
	{
		set( getDocument() );
	}

	public void retrieve()  throws CustomAttributesException
	{
		// The rendered document is used only as the source of the id key; what the server returns
		// is what the formatter receives.
		formatter.process(get( getDocument()));
	}

	public void retrieve( String att, String value)  throws CustomAttributesException
	{
		// Looks up by an attribute name and value pair, so the formatter is not rendered here.
		formatter.process(get( att, value ));
	}

	public void updateGroup( String groupName, String attName, String value)
			 throws CustomAttributesException
	{
		try
		{
			getAM().updateAttributesGroupAsXMLDocument( getEntity(),
								    groupName,
								    attName,
								    value,
								    getDocument());
		}
		catch (AttributeException e)
		{
			throw new CustomAttributesException( e );
		}
	}

	public void replaceMulti( String name, String value )
		throws CustomAttributesException
	{
		try
		{
			getAM().replaceAttributesAsXMLDocument( getEntity(), name, value, getDocument());
		}
		catch (AttributeException e)
		{
			throw new CustomAttributesException( e );
		}
	}

	public void removeAttributes( String value ) throws CustomAttributesException
	{
		 try
		 {
		 	getAM().removeAttributes(getEntity(), value);
		 }
		 catch (AttributeException e)
		 {
		 	throw new CustomAttributesException( e );
		 }
	 }

	public void removeMultiAttributes( String name, String value) throws CustomAttributesException
	{
		try
		{
			getAM().removeMultiValueAttributeAll(getEntity(), name, value);
		}
		 catch (AttributeException e)
		 {
		 	throw new CustomAttributesException( e );
		 }
	}

	public void removeMultiAttributes( String name, String value, String att)
		throws CustomAttributesException
	{
		try
		{
			getAM().removeMultiValueAttribute(getEntity(), name, value, att);
		}
		 catch (AttributeException e)
		 {
		 	throw new CustomAttributesException( e );
		 }
	}

	protected void set( Document data ) throws CustomAttributesException
	{
		try
		{
			getAM().setAttributesAsXMLDocument(getEntity(), data);
		}
		catch (AttributeException aex)
		{
			throw new CustomAttributesException(aex);
		}
	}

	protected Document get( Document data )  throws CustomAttributesException
	{
		try
		{
			// The key is the text of the element named by FormatterHelper.ID in the rendered
			// document.
			return getAM().getAttributesAsXMLDocument( getEntity(),
								   AttributeHelper.getText(data, FormatterHelper.ID ));
		}
		catch (AttributeException aex)
		{
			throw new CustomAttributesException(aex);
		}
	}

	protected Document get( String attName, String att )  throws CustomAttributesException
	{
		try
		{
			return getAM().getAttributesAsXMLDocument(getEntity(), attName, att);
		}
		catch (AttributeException aex)
		{
			throw new CustomAttributesException(aex);
		}
	}

	public Entity getEntity()
	{
		return entity;
	}

	public Document getDocument() throws CustomAttributesException
	{
		try
		{
			return formatter.toDocument();
		}
		catch ( Parser.ParserException pe )
		{
			// A parse failure is reported by its message text only.
			throw new CustomAttributesException( pe.toString() );
		}
	}

	/**
	 * Kept protected so subclasses reach the manager through the same per-call lookup.
	 */
	protected AttributeManager getAM()
	{
		return ServerInfo.getInstance().getAttributeManager();
	}
}
