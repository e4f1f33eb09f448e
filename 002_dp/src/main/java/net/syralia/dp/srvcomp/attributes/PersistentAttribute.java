/*
 * Base for attribute beans stored through the AttributeManager from ServerInfo. Subclasses supply
 * a FormatStrategy plus entity type, name and application, from which each call builds a fresh
 * ISMEntity. Saving sets the formatter's document; retrieving looks up by that document's id and
 * feeds the result to process.
 */
package net.syralia.dp.srvcomp.attributes;

import net.syralia.dp.api.srvint.AttributeException;
import net.syralia.dp.api.srvint.AttributeManager;
import net.syralia.dp.apicomp.ISMEntity;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;

/**
 *	Base class for persistent attributes.
 *  Implement a formatter, as well as
 *  define a bean, to represent the attributes.
 */
public abstract class PersistentAttribute {

	/**
	 * A ParserException from building the document is rethrown as an AttributeException carrying
	 * its text.
	 */
	public void save() throws AttributeException {
		try {
			set(getFormatter().toDocument());
		} catch (Parser.ParserException e) {
			throw new AttributeException("FormatStrategy Parser exception: "
					+ e);
		}
	}

	public void retrieve() throws AttributeException {
		Document doc = null;
		try {
			// The lookup key comes from the formatter's current document, so the formatter must
			// already carry an id.
			doc = get(getFormatter().toDocument());
			getFormatter().process(doc);
		} catch (Parser.ParserException e) {
			throw new AttributeException("FormatStrategy Parser exception: "
					+ e);
		}
	}

	/**
	 * Fetches by explicit name and type instead of id; with no parser step, only
	 * AttributeException can escape.
	 */
	public void retrieve(String entityName, String entityType)
			throws AttributeException {
		getFormatter().process(get(entityName, entityType));
	}

	public void updateGroup(String groupName, String attrName, String attrValue)
			throws AttributeException {
		try {
			getAM()
					.updateAttributesGroupAsXMLDocument(createEntity(),
							groupName, attrName, attrValue,
							getFormatter().toDocument());
		} catch (Parser.ParserException e) {
			throw new AttributeException("FormatStrategy Parser exception: "
					+ e);
		}

	}

	public void replaceMulti(String groupName, String attrName)
			throws AttributeException {
		try {
			Document toSet = getFormatter().toDocument();
			getAM().replaceAttributesAsXMLDocument(createEntity(), groupName,
					attrName, toSet);
		} catch (Parser.ParserException e) {
			throw new AttributeException("FormatStrategy Parser exception: "
					+ e);
		}
	}

	public void removeAttributes(String groupName) throws AttributeException {
		getAM().removeAttributes(createEntity(), groupName);
	}

	public void removeMultiAttributes(String groupName, String attrName) throws AttributeException {
		getAM().removeMultiValueAttributeAll(createEntity(), groupName,
				attrName);
	}

	/**
	 * Best-effort refresh: any AttributeException from retrieve is dropped, and if the fetch
	 * fails, process is never reached.
	 */
	public void update() {
		try {
			retrieve();
		} catch (AttributeException e) {}
	}
	
	protected void set(Document doc) throws AttributeException {
		getAM().setAttributesAsXMLDocument(createEntity(), doc);
	}

	/**
	 * The key is the first text found under an id tag in doc, found by AttributeHelper's
	 * first-path search.
	 */
	protected Document get(Document doc) throws AttributeException {
		return getAM().getAttributesAsXMLDocument(createEntity(),
				AttributeHelper.getText(doc, "id"));
	}

	protected Document get(String entityName, String entityType)
			throws AttributeException {
		return getAM().getAttributesAsXMLDocument(createEntity(), entityName,
				entityType);
	}

	public abstract FormatStrategy getFormatter();

	public abstract String getEntityName();

	public abstract String getEntityType();

	public abstract String getApplName();

	public ISMEntity createEntity() {
		return new ISMEntity(getEntityType(), getEntityName(), getApplName());
	}
	
	/**
	 * No AttributeManager is cached; each call asks ServerInfo.getInstance() again.
	 */
	private AttributeManager getAM() {
		return ServerInfo.getInstance().getAttributeManager();
		
	}	
}
