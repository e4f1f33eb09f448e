package net.syralia.appproto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * An XML request to a remote application endpoint (an ApiHandler URL): the
 * outgoing document is POSTed over http or https and the XML reply is read
 * back. One message may be sent several times; each send replaces the reply.
 */
public class RemoteMessage {

	private String url;
	private Document outXML;
	private Document inXML;
	private int statusCode;
	private String reasonPhrase;

	public RemoteMessage(String url) {
		this.url = url;
	}

	public void putOutXML(Document document) {
		outXML = document;
	}

	/** Returns the reply document of the last send, or null if there was none. */
	public Document getInXML() {
		// Null after a send whose reply was missing or not XML, and before the first send.
		return inXML;
	}

	/** Returns the HTTP status code of the last send. */
	public int getStatusCode() {
		return statusCode;
	}

	/** Returns the HTTP reason phrase of the last send. */
	public String getReasonPhrase() {
		return reasonPhrase;
	}

	/**
	 * Returns the text of the first element with the given name in the reply,
	 * or null if the reply has no such element.
	 */
	public String getInArgument(String name) {
		if (inXML == null) {
			return null;
		}
		NodeList list = inXML.getElementsByTagName(name);
		if (list.getLength() == 0) {
			return null;
		}
		// The text of all descendants of that element, concatenated.
		return list.item(0).getTextContent();
	}

	/**
	 * Posts the outgoing document and reads the reply.
	 *
	 * @return true if the server answered 200 OK with an XML document, false
	 *         if it answered with another status or with a reply that is not XML.
	 * @throws IOException if the server cannot be reached.
	 */
	public boolean sendRequest() throws IOException {
		// Cleared first, so a send that fails or throws leaves no reply, status or phrase from an
		// earlier send.
		inXML = null;
		statusCode = 0;
		reasonPhrase = null;

		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		SSLSocketFactory factory = Initializer.getSocketFactory();
		// The shared factory applies only to https connections; without one the connection keeps
		// its default.
		if (conn instanceof HttpsURLConnection && factory != null) {
			((HttpsURLConnection)conn).setSSLSocketFactory(factory);
		}
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			try {
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(outXML), new StreamResult(out));
			} catch (Exception e) {
				// Transformer failures are reported as IOException, the only checked exception of
				// this method.
				throw new IOException("Unable to write the request document: " + e.toString());
			} finally {
				out.close();
			}

			statusCode = conn.getResponseCode();
			reasonPhrase = conn.getResponseMessage();
			// Statuses of 400 and above deliver their body on the error stream; getInputStream
			// would throw for them.
			InputStream in = statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			// getErrorStream may return null, for example when the reply has no body.
			if (in != null) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// External entities and DTDs are not loaded, so parsing the reply fetches
					// nothing beyond the stream.
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					dbf.setXIncludeAware(false);
					inXML = dbf.newDocumentBuilder().parse(in);
				} catch (Exception e) {
					// the reply is not XML, e.g. an error page
					inXML = null;
				} finally {
					in.close();
				}
			}
		} finally {
			// Runs even when writing or reading throws.
			conn.disconnect();
		}
		// A non-200 reply may still leave a parsed inXML for the caller to inspect.
		return statusCode == HttpURLConnection.HTTP_OK && inXML != null;
	}
}
