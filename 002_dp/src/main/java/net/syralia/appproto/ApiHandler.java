package net.syralia.appproto;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.util.XMLUtil;
import net.syralia.util.log.Log;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The remote-application endpoint (/sda/servlet/ApiHandler). The posted XML
 * document goes to the handler registered with RemoteApplicationProtocol under
 * the root element name and the root's "app" attribute, and the handler's
 * result document is the reply. A request that cannot be handled gets
 * <code>&lt;result&gt;&lt;error&gt;...&lt;/error&gt;&lt;/result&gt;</code> with
 * status 400 (not XML, bad parameters), 404 (no such handler) or 500 (the
 * handler failed).
 */
public class ApiHandler extends HttpServlet {

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		int status = HttpServletResponse.SC_OK;
		String error = null;
		Document reply = null;
		try {
			// final so the anonymous ParameterSource can hand it out.
			final Document doc = new Parser().parse(request.getInputStream());
			Element root = doc.getDocumentElement();
			Handler handler = RemoteApplicationProtocol.getInstance().getHandler(
					root.getAttribute("app"), root.getNodeName());
			if (handler == null) {
				status = HttpServletResponse.SC_NOT_FOUND;
				error = "No handler '" + root.getNodeName() + "' for application '"
						+ root.getAttribute("app") + "'";
			} else {
				Result result = handler.execute(new ParameterSource() {
					public Document getDocument() {
						return doc;
					}
				});
				// A null result leaves reply null, so the client gets an empty <result/> with
				// status 200.
				if (result != null) {
					reply = result.getDocument();
				}
			}
		} catch (Parser.ParserException e) {
			status = HttpServletResponse.SC_BAD_REQUEST;
			error = e.getMessage();
		} catch (BadParameterException e) {
			status = HttpServletResponse.SC_BAD_REQUEST;
			error = e.getMessage();
		} catch (Exception e) {
			status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			// toString keeps the exception's class name in the reply.
			error = e.toString();
		}
		if (reply == null) {
			reply = result(error);
		}
		// Only failed requests are logged, with the status and the client address.
		if (error != null) {
			Log.log(this, "Remote application request from " + request.getRemoteAddr()
					+ " failed (" + status + "): " + error, 4, 512);
		}

		// Encoded first so that Content-Length counts bytes, not characters: "é" counts 2.
		byte[] body = XMLUtil.getXMLStr(reply).getBytes("UTF-8");
		response.setStatus(status);
		response.setContentType("text/xml; charset=UTF-8");
		response.setContentLength(body.length);
		OutputStream out = response.getOutputStream();
		out.write(body);
		out.close();
	}

	/**
	 * Returns the reply &lt;result&gt;&lt;error&gt;message&lt;/error&gt;&lt;/result&gt;, or an
	 * empty &lt;result/&gt; (a handler with no result) for a null message.
	 */
	private static Document result(String message) {
		Document doc = XMLUtil.newDocument();
		Element result = doc.createElement("result");
		doc.appendChild(result);
		if (message != null) {
			XMLUtil.addElementText(doc, result, "error", message);
		}
		return doc;
	}
}
