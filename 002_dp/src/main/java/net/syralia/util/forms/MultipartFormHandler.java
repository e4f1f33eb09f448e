package net.syralia.util.forms;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.upload.MultipartElement;
import org.apache.struts.upload.MultipartIterator;

/**
 * Reads a multipart/form-data request (Struts' multipart parser): text fields by name, and
 * uploaded files by field name as temporary files.
 */
public class MultipartFormHandler {

	private Hashtable textElements = new Hashtable();
	private Hashtable fileElements = new Hashtable();

	public void handleRequest(HttpServletRequest request) throws ServletException, IOException {
		// Uses 4096-byte buffers and puts no limit on the request size. Uploads are written to the
		// JVM temporary directory.
		MultipartIterator it = new MultipartIterator(request, 4096, Integer.MAX_VALUE, System.getProperty("java.io.tmpdir"));
		MultipartElement e;
		while ((e = it.getNextElement()) != null) {
			if (e.isFile()) {
				if (e.getFile() != null)
					fileElements.put(e.getName(), e.getFile());
			} else if (e.getValue() != null) {
				textElements.put(e.getName(), e.getValue());
			}
		}
	}

	/** Field name -> String value. */
	public Hashtable getTextElements() {
		return textElements;
	}

	/** Field name -> java.io.File holding the upload. */
	public Hashtable getFileElements() {
		return fileElements;
	}
}
