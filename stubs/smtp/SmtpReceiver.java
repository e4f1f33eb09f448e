/*
 * SMTP receiver stand-in: a small mail server for trying and testing the server's e-mail log
 * destination (002_dp net.syralia.util.log.EmailLogDestination). It accepts SMTP on 127.0.0.1
 * and prints each message it receives instead of delivering it:
 *   mail from <sender> to <recipient>[,<recipient>...]
 *   header <name>: <value>      (each header line of the message)
 *   | <line>                    (each body line)
 *   end
 * It speaks the plain SMTP the JavaMail client uses: HELO/EHLO, MAIL FROM, RCPT TO, DATA (with
 * dot-unstuffing), RSET, NOOP, QUIT; commands out of order get 503, unknown ones 502.
 * Run with JDK 11 or later, from the project folder:
 *   java stubs/smtp/SmtpReceiver.java <port>
 * It prints "listening <port>" when it is ready and runs until it is stopped.
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SmtpReceiver {

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("listening " + server.getLocalPort());
		System.out.flush();
		while (true) {
			final Socket s = server.accept();
			new Thread() {
				public void run() {
					try {
						session(s);
					} catch (Exception e) {
						System.out.println("dropped " + e);
					}
				}
			}.start();
		}
	}

	private static void session(Socket s) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		Writer out = new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1");
		reply(out, "220 " + InetAddress.getLocalHost().getHostName() + " SMTP receiver stand-in");
		String from = null;
		List<String> to = new ArrayList<String>();
		String line;
		while ((line = in.readLine()) != null) {
			String cmd = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
			if (cmd.equals("HELO") || cmd.equals("EHLO")) {
				reply(out, "250 hello " + line.substring(Math.min(5, line.length())).trim());
			} else if (cmd.equals("MAIL")) {
				from = address(line);
				to.clear();
				reply(out, "250 sender " + from + " ok");
			} else if (cmd.equals("RCPT")) {
				if (from == null) {
					reply(out, "503 MAIL FROM first");
				} else {
					to.add(address(line));
					reply(out, "250 recipient " + address(line) + " ok");
				}
			} else if (cmd.equals("DATA")) {
				if (to.isEmpty()) {
					reply(out, "503 RCPT TO first");
					continue;
				}
				reply(out, "354 end the message with a line holding only a dot");
				System.out.println("mail from " + from + " to " + String.join(",", to));
				boolean headers = true;
				while ((line = in.readLine()) != null && !line.equals(".")) {
					if (line.startsWith("."))
						line = line.substring(1);
					if (headers && line.length() == 0)
						headers = false;
					else if (headers)
						System.out.println("header " + line);
					else
						System.out.println("| " + line);
				}
				System.out.println("end");
				System.out.flush();
				reply(out, "250 message of " + from + " accepted for " + to.size() + " recipient(s)");
				from = null;
				to.clear();
			} else if (cmd.equals("RSET")) {
				from = null;
				to.clear();
				reply(out, "250 reset");
			} else if (cmd.equals("NOOP")) {
				reply(out, "250 ok");
			} else if (cmd.equals("QUIT")) {
				reply(out, "221 bye");
				break;
			} else {
				reply(out, "502 " + cmd + " not implemented");
			}
		}
		s.close();
	}

	/** The address between < and > of a MAIL FROM or RCPT TO line. */
	private static String address(String line) {
		int lt = line.indexOf('<');
		int gt = line.indexOf('>', lt + 1);
		return lt >= 0 && gt > lt ? line.substring(lt + 1, gt) : line.substring(line.indexOf(':') + 1).trim();
	}

	private static void reply(Writer out, String text) throws Exception {
		out.write(text + "\r\n");
		out.flush();
	}
}
