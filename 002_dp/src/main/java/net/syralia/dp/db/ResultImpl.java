package net.syralia.dp.db;

import net.syralia.appproto.Result;

import org.w3c.dom.Document;

/**
 * Wraps a W3C document as a Result.
 */

public class ResultImpl implements Result
{
/**
 * Held as given, no copy; changes to the Document show through getDocument.
 */
protected Document document;

public ResultImpl( Document document )
{
	this.document = document;
}

public Document getDocument()
{
	return document;
}
}
