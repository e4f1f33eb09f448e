package net.syralia.util.log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends each entry it receives as an email through an SMTP host ("host" or "host:port"). The
 * format "html" sends an HTML body; any other format sends plain text.
 */
public class EmailLogDestination implements LogDestination {

	/** Keyword of the messages about failed sends; email filters exclude it. */
	private static final int KEYWORD_EMAIL = 65536;
	/**
	 * Milliseconds, used both for connecting to the SMTP host and for reading from it.
	 */
	private static final String TIMEOUT = "30000";

	private InternetAddress[] recipients;
	private boolean html;
	private InternetAddress sender;
	private String subject;
	private Session session;

	/**
	 * @param recipients addresses (String)
	 * @throws AddressException if an address is not valid
	 */
	public EmailLogDestination(ArrayList recipients, String format, String smtp, String sender,
			String senderName, String subject) throws AddressException, UnsupportedEncodingException {
		this.recipients = new InternetAddress[recipients.size()];
		for (int i = 0; i < recipients.size(); i++)
			this.recipients[i] = new InternetAddress((String)recipients.get(i), true);
		this.html = "html".equalsIgnoreCase(format);
		this.sender = new InternetAddress(sender, senderName);
		this.subject = subject;

		Properties props = new Properties();
		// "host:port" names a port other than 25
		int colon = smtp.lastIndexOf(':');
		// The last colon splits host from port: "relay:2525" gives host relay and port 2525.
		props.put("mail.smtp.host", colon < 0 ? smtp : smtp.substring(0, colon));
		if (colon >= 0)
			props.put("mail.smtp.port", smtp.substring(colon + 1));
		props.put("mail.smtp.connectiontimeout", TIMEOUT);
		props.put("mail.smtp.timeout", TIMEOUT);
		session = Session.getInstance(props);
	}

	/**
	 * Sends synchronously, one email per entry, so the caller waits for the SMTP exchange.
	 */
	public boolean write(LogEntry entry) {
		String text = TextLogDestination.format(entry, 0);
		try {
			MimeMessage m = new MimeMessage(session);
			m.setFrom(sender);
			m.setRecipients(Message.RecipientType.TO, recipients);
			m.setSubject(subject);
			if (html)
				m.setContent("<html><body><pre>" + escape(text) + "</pre></body></html>", "text/html");
			else
				m.setText(text);
			Transport.send(m);
			return true;
		} catch (MessagingException e) {
			// 65536 is bit 16, "Email" in Log.KEYWORDS. A filter excluding it keeps a failed send
			// from triggering another email.
			Log.log(this, "Unable to send log email: " + e, 4, KEYWORD_EMAIL);
			return false;
		}
	}

	private static String escape(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<')
				b.append("&lt;");
			else if (c == '>')
				b.append("&gt;");
			else if (c == '&')
				b.append("&amp;");
			else
				b.append(c);
		}
		return b.toString();
	}
}
