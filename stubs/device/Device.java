/*
 * Device stand-in: a small program that acts as a device of the Embrace Device Protocol for
 * trying and testing the server (002_dp net.syralia.edp.server). It connects as a device does
 * (over TCP to the MT port, or over HTTP to the MDH servlet), identifies itself, states its
 * destination URL, answers the security challenge with its device key and then answers each
 * facility from its own state:
 *   RCI       XML requests <rci_request> with query_setting, set_setting, query_state, set_state,
 *             reboot, set_factory_default over its settings tree (groups system and mgmt) and state
 *             (device_info, device_stats; a field set keeps its value); a reboot drops the
 *             connection and connects again to mgmt/server and mgmt/path
 *   MP        prints each message and answers it with "ack <message>"
 *   PIO       eight pins the server writes and reads; "pin N 0|1" on stdin changes one and alerts
 *   serial    ports 0-9 with a loopback plug: data and breaks come back, DTR drives DSR and CD,
 *             RTS drives CTS, changes of signals in the alert mask are alerted; settings checked
 *   DDI       prints messages and menus and selects the item given with -choice (or on stdin)
 *   CFG       a configuration file system image of at most 65536 bytes, read and written whole
 *   loopback  sends back what it gets
 * Run with JDK 11 or later, from the project folder:
 *   java stubs/device/Device.java <device-id> <host:port> <destination-path> [options]
 * options:
 *   -mdh          connect over HTTP: POST to http://<host:port>/mdh (httpd.port)
 *   -key HEX      the device key; devices 00000000-00000000-000000FF-FF0000xx have their test key
 *   -type NAME    the device type (default "unknown")
 *   -choice N     select item N of each DDI menu shown
 *   -listen PORT  do not connect at start; wait for connection requests of the server on PORT
 * stdin commands: mp TEXT | pin N 0|1 | serial N TEXT | select N | cancel | disconnect | quit
 * It prints what happens, one event a line ("connected MT 1/1/0", "mp hello", "refused ...").
 * Without -listen it ends when its connection ends (status 1 if it was refused).
 */

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Device {

	// connection control operations
	static final int HELLO = 1, CHALLENGE = 2, RESPONSE = 3, WELCOME = 4, REFUSE = 5, REDIRECT = 6,
			DISCONNECT = 7, CONNECT_REQUEST = 9, CONNECT_ACK = 10;
	// subchannels
	static final int RCI = 1, MP = 2, PIO = 3, DDI = 4, CFG = 5, LOOP = 6, TS0 = 16;

	String id;
	String type = "unknown";
	byte[] key;
	boolean mdh;
	int choice = -1;
	int listenPort = -1;
	long bootTime = System.currentTimeMillis();

	Map<String, Map<String, String>> settings = new LinkedHashMap<>();
	Map<String, Map<String, String>> defaults = new LinkedHashMap<>();
	Map<String, Map<String, String>> stateSet = new LinkedHashMap<>();
	int pins;
	int[][] serialSettings = new int[10][];
	int[][] signals = new int[10][10];
	int[][] alertMask = new int[10][10];
	byte[] configImage = "system/description=\n".getBytes();

	Link link;
	int discovery, messagePassing;
	int pendingMenu = -1;

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: java Device.java <device-id> <host:port> <destination-path> [-mdh] [-key HEX] [-type NAME] [-choice N] [-listen PORT]");
			System.exit(2);
		}
		Device d = new Device();
		d.id = args[0];
		for (int i = 3; i < args.length; i++) {
			if (args[i].equals("-mdh")) d.mdh = true;
			else if (args[i].equals("-key")) d.key = hex(args[++i]);
			else if (args[i].equals("-type")) d.type = args[++i];
			else if (args[i].equals("-choice")) d.choice = Integer.parseInt(args[++i]);
			else if (args[i].equals("-listen")) d.listenPort = Integer.parseInt(args[++i]);
		}
		if (d.key == null && d.id.toUpperCase().startsWith("00000000-00000000-000000FF-FF0000")) {
			int last = Integer.parseInt(d.id.substring(33), 16);
			d.key = new byte[256];
			for (int j = 0; j < 256; j++) d.key[j] = (byte)(j + last - 1);
		}
		String path = args[2].startsWith("/") ? args[2] : "/" + args[2];
		d.group(d.defaults, "system").put("description", "");
		d.group(d.defaults, "system").put("contact", "");
		d.group(d.defaults, "system").put("location", "");
		d.group(d.defaults, "mgmt").put("server", args[1]);
		d.group(d.defaults, "mgmt").put("path", path);
		d.factoryDefault();
		for (int p = 0; p < 10; p++) d.serialSettings[p] = new int[] {9600, 8, 1, 0, 0};
		d.run();
	}

	void run() throws Exception {
		Thread commands = new Thread(this::commands);
		commands.setDaemon(true);
		commands.start();
		if (listenPort >= 0) {
			ServerSocket ss = new ServerSocket(listenPort);
			print("listening " + ss.getLocalPort());
			while (true) {
				Socket s = ss.accept();
				try {
					request(new MtLink(s));
				} catch (IOException e) {
					print("request failed " + e);
				}
			}
		}
		String server = settings.get("mgmt").get("server");
		System.exit(connect("http://" + server + settings.get("mgmt").get("path")) ? 0 : 1);
	}

	/** Serves a connection request of the server. */
	void request(Link l) throws IOException {
		Frame f = l.receive();
		String[] req = f.text().split("\n");
		if (f.op != CONNECT_REQUEST || req.length != 3) {
			l.close();
			return;
		}
		print("connect request " + req[0] + " " + req[2]);
		if (!req[1].equalsIgnoreCase(id) || link != null) {
			l.send(new Frame(0, REFUSE, (link != null ? "busy" : "not device " + req[1]).getBytes()));
			l.close();
			return;
		}
		if (req[0].equals("direct")) {
			new Thread(() -> session(l, req[2])).start();
		} else {
			l.send(new Frame(0, CONNECT_ACK, new byte[0]));
			l.close();
			new Thread(() -> connect(req[2])).start();
		}
	}

	/**
	 * Connects to the destination URL and runs the connection, following redirections and
	 * reboots. Returns false if the connection was refused or could not be made.
	 */
	boolean connect(String destination) {
		while (true) {
			Object end;
			try {
				URL url = new URL(destination);
				int port = url.getPort() < 0 ? 3197 : url.getPort();
				end = session(mdh ? new MdhLink(url.getHost(), port) : new MtLink(new Socket(url.getHost(), port)), destination);
			} catch (IOException e) {
				print("cannot connect " + e);
				return false;
			}
			if (end instanceof List) {
				destination = (String)((List<?>)end).get(0);
			} else if ("reboot".equals(end)) {
				sleep(1000);
				destination = "http://" + settings.get("mgmt").get("server") + settings.get("mgmt").get("path");
			} else {
				return !"refused".equals(end);
			}
		}
	}

	/** Runs a connection: "refused", "closed", "reboot" or the list of redirection URLs. */
	Object session(Link l, String destination) {
		try {
			String hello = "version=1\nid=" + id + "\ntype=" + type + "\ndestination=" + destination
					+ "\naddress=" + l.localAddress() + "\nconntype=1\n";
			l.send(new Frame(0, HELLO, hello.getBytes("UTF-8")));
			Frame f = l.receive();
			if (f.op != CHALLENGE) return refused(f, l);
			int auth = f.data[0];
			discovery = f.data[1];
			messagePassing = f.data[2];
			byte[] nonce = Arrays.copyOfRange(f.data, 3, f.data.length);
			l.send(new Frame(0, RESPONSE, auth == 0 || key == null ? new byte[0] : authResponse(auth, nonce)));
			f = l.receive();
			if (f.op != WELCOME) return refused(f, l);
			synchronized (this) {
				link = l;
			}
			print("connected " + (mdh ? "MDH" : "MT") + " " + auth + "/" + discovery + "/" + messagePassing);
			send(DDI, 1, new byte[] {0, 11, 1, 0, 0, 0, 3, 2, 16, 4, 32, 8, 16});
			while (true) {
				f = l.receive();
				if (f.channel == 0) {
					if (f.op == REDIRECT) {
						List<String> urls = Arrays.asList(f.text().trim().split("\n"));
						print("redirected " + String.join(" ", urls));
						return urls;
					}
					if (f.op == DISCONNECT) {
						print("disconnected");
						return "closed";
					}
					if (f.op == REFUSE) return refused(f, l);
					continue;
				}
				byte[] data = f.channel == MP ? f.data : protection(false, discovery, f.data);
				if (facility(f.channel, f.op, data)) {
					print("rebooting");
					return "reboot";
				}
			}
		} catch (IOException e) {
			print("connection closed");
			return "closed";
		} finally {
			l.close();
			synchronized (this) {
				if (link == l) link = null;
			}
		}
	}

	Object refused(Frame f, Link l) {
		print("refused " + f.text());
		return "refused";
	}

	/** Answers a frame of a facility; returns true if the device is to reboot. */
	boolean facility(int channel, int op, byte[] data) throws IOException {
		if (channel == RCI) {
			byte[] body = Arrays.copyOfRange(data, 1, data.length);
			if (data[0] == 1) body = inflate(body);
			String request = new String(body, "UTF-8");
			print("rci " + request);
			boolean[] reboot = new boolean[1];
			String reply;
			byte status = 0;
			try {
				reply = rci(request, reboot);
			} catch (Exception e) {
				reply = e.toString();
				status = 1;
			}
			byte[] out = reply.getBytes("UTF-8");
			if (data[0] == 1) out = deflate(out);
			send(RCI, 2, concat(new byte[] {status, data[0]}, out));
			return reboot[0];
		} else if (channel == MP) {
			String text = new String(protection(false, data[0], Arrays.copyOfRange(data, 1, data.length)), "UTF-8");
			print("mp " + text);
			sendMessage("ack " + text);
		} else if (channel == PIO) {
			if (op == 1) {
				pins = (pins & ~data[1]) | (data[0] & data[1]) & 0xff;
				print("pio " + bits(pins));
			} else if (op == 2) {
				send(PIO, 3, new byte[] {(byte)(pins & data[0])});
			}
		} else if (channel == DDI) {
			ddi(data);
		} else if (channel == CFG) {
			if (op == 1) {
				int status = data.length > 65536 ? 1 : 0;
				if (status == 0) configImage = data;
				print("config written " + data.length + " status " + status);
				send(CFG, 2, intBytes(status));
			} else if (op == 3) {
				send(CFG, 4, concat(intBytes(0), configImage));
			}
		} else if (channel == LOOP) {
			send(LOOP, 1, data);
		} else if (channel >= TS0 && channel < TS0 + 10) {
			serial(channel - TS0, op, data);
		}
		return false;
	}

	void serial(int port, int op, byte[] data) throws IOException {
		int ch = TS0 + port;
		int[] s = serialSettings[port];
		if (op == 1) {
			print("serial" + port + " " + new String(data, "UTF-8"));
			send(ch, 1, data);
		} else if (op == 2) {
			send(ch, 3, settingBytes(s));
		} else if (op == 4) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			int[] n = {in.readInt(), in.readByte(), in.readByte(), in.readByte(), in.readByte()};
			int[] next = new int[5];
			for (int i = 0; i < 5; i++) next[i] = (i == 0 ? n[i] == 0 : n[i] == -1) ? s[i] : n[i];
			boolean ok = Arrays.asList(300, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200, 230400).contains(next[0])
					&& next[1] >= 5 && next[1] <= 8 && next[2] >= 1 && next[2] <= 2 && next[3] >= 0 && next[3] <= 4
					&& next[4] >= 0 && next[4] <= 2;
			if (ok) serialSettings[port] = next;
			print("serial" + port + " settings " + Arrays.toString(serialSettings[port]) + (ok ? "" : " refused"));
			send(ch, ok ? 5 : 6, settingBytes(serialSettings[port]));
		} else if (op == 7) {
			send(ch, 8, signalBytes(port));
		} else if (op == 9) {
			int[] before = signals[port].clone();
			if (data[3] != 0x20) signals[port][4] = signals[port][6] = signals[port][1] = data[3];
			if (data[6] != 0x20) signals[port][7] = signals[port][8] = data[6];
			send(ch, 10, signalBytes(port));
			for (int i = 1; i <= 9; i++) {
				if (before[i] != signals[port][i] && (alertMask[port][i] & 1) != 0) {
					send(ch, 12, signalBytes(port));
					break;
				}
			}
		} else if (op == 11) {
			for (int i = 1; i <= 9; i++) alertMask[port][i] = data[i - 1];
		} else if (op == 13) {
			print("serial" + port + " break " + data[0] + " " + data[1]);
			send(ch, 13, data);
		}
	}

	void ddi(byte[] m) throws IOException {
		if (m[0] == -128) {
			print("ddi message " + string(m, 3));
		} else if (m[0] == -112) {
			int menu = m[2] & 0xff, count = m[3] & 0xff;
			int pos = 5;
			String title = "";
			if (pos < m.length && m[pos] == 64) {
				title = string(m, pos);
				pos += 2 + (m[pos + 1] & 0xff);
			}
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < count; i++) {
				items.append(i == 0 ? "" : "|").append(string(m, pos + 3));
				pos += 5 + (m[pos + 4] & 0xff);
			}
			print("ddi menu " + menu + " " + title + ": " + items);
			pendingMenu = menu;
			if (choice >= 0) select(choice);
		} else if (m[0] == 2) {
			print("ddi menu " + (m[2] & 0xff) + " cancelled");
			pendingMenu = -1;
		}
	}

	void select(int item) throws IOException {
		if (pendingMenu < 0) return;
		send(DDI, 1, item < 0 ? new byte[] {2, 1, (byte)pendingMenu} : new byte[] {1, 2, (byte)pendingMenu, (byte)item});
		print("ddi " + (item < 0 ? "cancel" : "select " + item));
		pendingMenu = -1;
	}

	/** Answers an RCI request; sets reboot[0] if the device is to reboot after the reply. */
	String rci(String request, boolean[] reboot) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(request.getBytes("UTF-8"))).getDocumentElement();
		if (!root.getTagName().equals("rci_request")) throw new IOException("not an rci_request");
		StringBuilder out = new StringBuilder("<rci_reply version=\"1.1\">");
		for (Element cmd : children(root)) {
			String name = cmd.getTagName();
			out.append('<').append(name).append('>');
			if (name.equals("query_setting") || name.equals("query_state")) {
				Map<String, Map<String, String>> tree = name.equals("query_setting") ? settings : state();
				List<Element> groups = children(cmd);
				List<String> names = new ArrayList<>();
				for (Element g : groups) names.add(g.getTagName());
				if (groups.isEmpty()) names.addAll(tree.keySet());
				for (String g : names) {
					out.append('<').append(g).append('>');
					if (tree.containsKey(g)) {
						for (Map.Entry<String, String> e : tree.get(g).entrySet()) {
							out.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
						}
					} else {
						out.append("<error id=\"1\"><desc>unknown group</desc></error>");
					}
					out.append("</").append(g).append('>');
				}
			} else if (name.equals("set_setting") || name.equals("set_state")) {
				boolean setting = name.equals("set_setting");
				for (Element g : children(cmd)) {
					out.append('<').append(g.getTagName()).append('>');
					Map<String, String> group = (setting ? settings : state()).get(g.getTagName());
					for (Element field : children(g)) {
						if (group == null || !group.containsKey(field.getTagName())) {
							out.append("<error id=\"").append(group == null ? 1 : 2).append("\"><desc>unknown ")
									.append(group == null ? "group" : "field " + field.getTagName()).append("</desc></error>");
						} else {
							(setting ? group : group(stateSet, g.getTagName())).put(field.getTagName(), field.getTextContent());
						}
					}
					out.append("</").append(g.getTagName()).append('>');
				}
			} else if (name.equals("reboot")) {
				reboot[0] = true;
			} else if (name.equals("set_factory_default")) {
				factoryDefault();
			} else {
				out.append("<error id=\"3\"><desc>unknown command</desc></error>");
			}
			out.append("</").append(name).append('>');
		}
		return out.append("</rci_reply>").toString();
	}

	Map<String, Map<String, String>> state() {
		Map<String, Map<String, String>> state = new LinkedHashMap<>();
		group(state, "device_info").put("product", "Device stand-in");
		group(state, "device_info").put("firmwaresoftrevstr", "1.0.0");
		group(state, "device_info").put("deviceid", id);
		group(state, "device_stats").put("uptime", "" + (System.currentTimeMillis() - bootTime) / 1000);
		for (Map.Entry<String, Map<String, String>> e : stateSet.entrySet()) state.get(e.getKey()).putAll(e.getValue());
		return state;
	}

	void factoryDefault() {
		settings.clear();
		for (Map.Entry<String, Map<String, String>> e : defaults.entrySet()) settings.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
	}

	Map<String, String> group(Map<String, Map<String, String>> tree, String name) {
		return tree.computeIfAbsent(name, k -> new LinkedHashMap<>());
	}

	void commands() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] w = line.trim().split(" ", 3);
				try {
					if (w[0].equals("mp")) {
						sendMessage(line.trim().substring(3));
					} else if (w[0].equals("pin")) {
						int pin = Integer.parseInt(w[1]);
						pins = w[2].equals("1") ? pins | 1 << pin : pins & ~(1 << pin);
						send(PIO, 4, new byte[] {(byte)pins});
					} else if (w[0].equals("serial")) {
						send(TS0 + Integer.parseInt(w[1]), 1, w[2].getBytes("UTF-8"));
					} else if (w[0].equals("select")) {
						select(Integer.parseInt(w[1]));
					} else if (w[0].equals("cancel")) {
						select(-1);
					} else if (w[0].equals("disconnect") || w[0].equals("quit")) {
						Link l = link;
						if (l != null) {
							l.send(new Frame(0, DISCONNECT, new byte[0]));
							l.close();
						}
						if (w[0].equals("quit")) System.exit(0);
					}
				} catch (IOException | RuntimeException e) {
					print("command failed " + e);
				}
			}
		} catch (IOException e) {
			// stdin closed
		}
	}

	void sendMessage(String text) throws IOException {
		byte[] m = text.getBytes("UTF-8");
		Link l = link;
		if (l != null) l.send(new Frame(MP, 1, concat(new byte[] {(byte)messagePassing}, protection(true, messagePassing, m))));
	}

	/** Sends a facility frame, protected with the discovery scheme. */
	void send(int channel, int op, byte[] data) throws IOException {
		Link l = link;
		if (l != null) l.send(new Frame(channel, op, protection(true, discovery, data)));
	}

	// security: the schemes of the server (0 none, 1 AES and MD5, 2 MD5)

	byte[] protection(boolean protect, int scheme, byte[] data) throws IOException {
		if (scheme == 0) return data;
		if (protect) {
			byte[] signed = concat(data, md5(key, data));
			return scheme == 2 ? signed : aes(Cipher.ENCRYPT_MODE, "AES/ECB/PKCS5Padding", signed);
		}
		byte[] signed = scheme == 2 ? data : aes(Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", data);
		byte[] plain = Arrays.copyOf(signed, signed.length - 16);
		if (!Arrays.equals(Arrays.copyOfRange(signed, plain.length, signed.length), md5(key, plain))) throw new IOException("bad digest");
		return plain;
	}

	byte[] authResponse(int scheme, byte[] nonce) throws IOException {
		return scheme == 1 ? aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", nonce) : md5(key, nonce);
	}

	byte[] aes(int mode, String transformation, byte[] data) throws IOException {
		try {
			Cipher c = Cipher.getInstance(transformation);
			c.init(mode, new SecretKeySpec(md5(key, new byte[0]), "AES"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	static byte[] md5(byte[] key, byte[] data) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(key);
			return md.digest(data);
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	// helpers

	static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) list.add((Element)n);
		}
		return list;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The length-prefixed DDI string whose OP_STRING byte is at pos. */
	static String string(byte[] m, int pos) {
		return new String(m, pos + 2, m[pos + 1] & 0xff);
	}

	byte[] settingBytes(int[] s) {
		return new byte[] {(byte)(s[0] >> 24), (byte)(s[0] >> 16), (byte)(s[0] >> 8), (byte)s[0], (byte)s[1], (byte)s[2], (byte)s[3], (byte)s[4]};
	}

	byte[] signalBytes(int port) {
		byte[] b = new byte[9];
		for (int i = 1; i <= 9; i++) b[i - 1] = (byte)signals[port][i];
		return b;
	}

	static String bits(int b) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 8; i++) s.append((b >> i & 1) == 1 ? '1' : '0');
		return s.toString();
	}

	static byte[] intBytes(int v) {
		return new byte[] {(byte)(v >> 24), (byte)(v >> 16), (byte)(v >> 8), (byte)v};
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static byte[] deflate(byte[] data) {
		Deflater d = new Deflater();
		d.setInput(data);
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) out.write(buf, 0, d.deflate(buf));
		return out.toByteArray();
	}

	static byte[] inflate(byte[] data) throws IOException {
		try {
			Inflater i = new Inflater();
			i.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!i.finished()) out.write(buf, 0, i.inflate(buf));
			return out.toByteArray();
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	static synchronized void print(String s) {
		System.out.println(s);
		System.out.flush();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// go on
		}
	}

	/** A frame: subchannel, operation, data length (4 bytes) and data. */
	static class Frame {
		final int channel, op;
		final byte[] data;

		Frame(int channel, int op, byte[] data) {
			this.channel = channel;
			this.op = op;
			this.data = data;
		}

		static Frame read(DataInputStream in) throws IOException {
			int channel = in.read();
			if (channel < 0) return null;
			int op = in.readUnsignedByte();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			return new Frame(channel, op, data);
		}

		void write(DataOutputStream out) throws IOException {
			out.writeByte(channel);
			out.writeByte(op);
			out.writeInt(data.length);
			out.write(data);
		}

		String text() {
			return new String(data);
		}
	}

	interface Link {
		void send(Frame f) throws IOException;

		/** Waits for the next frame; EOFException when the connection ends. */
		Frame receive() throws IOException;

		void close();

		String localAddress();
	}

	static class MtLink implements Link {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;

		MtLink(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		public synchronized void send(Frame f) throws IOException {
			f.write(out);
			out.flush();
		}

		public Frame receive() throws IOException {
			Frame f = Frame.read(in);
			if (f == null) throw new EOFException();
			return f;
		}

		public void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}

		public String localAddress() {
			return socket.getLocalAddress().getHostAddress();
		}
	}

	/** MDH: frames go out with the next POST; a poller POSTs again as soon as a reply comes. */
	static class MdhLink implements Link {
		final URL url;
		final LinkedList<Frame> outgoing = new LinkedList<>();
		final LinkedList<Frame> incoming = new LinkedList<>();
		String session;
		boolean closed, done;

		MdhLink(String host, int port) throws IOException {
			url = new URL("http", host, port, "/mdh");
			Thread poller = new Thread(this::poll);
			poller.setDaemon(true);
			poller.start();
		}

		void poll() {
			try {
				while (true) {
					List<Frame> frames;
					synchronized (this) {
						while (session == null && outgoing.isEmpty() && !closed) wait();
						if (closed && outgoing.isEmpty()) break;
						frames = new ArrayList<>(outgoing);
						outgoing.clear();
					}
					HttpURLConnection c = (HttpURLConnection)url.openConnection();
					c.setDoOutput(true);
					c.setRequestMethod("POST");
					if (session != null) c.setRequestProperty("X-EDP-Session", session);
					DataOutputStream out = new DataOutputStream(c.getOutputStream());
					for (Frame f : frames) f.write(out);
					out.close();
					if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
					DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
					synchronized (this) {
						session = c.getHeaderField("X-EDP-Session");
						Frame f;
						while ((f = Frame.read(in)) != null) {
							incoming.add(f);
							// the server ends the session with this frame: the link closes, its frames stay to be read
							if (f.channel == 0 && (f.op == DISCONNECT || f.op == REDIRECT || f.op == REFUSE)) closed = true;
						}
						notifyAll();
					}
					in.close();
				}
			} catch (Exception e) {
				synchronized (this) {
					if (!closed) print("poll failed " + e);
				}
			}
			synchronized (this) {
				closed = true;
				done = true;
				notifyAll();
			}
		}

		/** On a closed link the frame is dropped; the frames already received can still be read. */
		public synchronized void send(Frame f) throws IOException {
			if (closed) return;
			outgoing.add(f);
			notifyAll();
		}

		public synchronized Frame receive() throws IOException {
			while (incoming.isEmpty()) {
				if (closed) throw new EOFException();
				try {
					wait();
				} catch (InterruptedException e) {
					throw new IOException(e.toString());
				}
			}
			return incoming.removeFirst();
		}

		/** Closes the link once the frames waiting have gone out (waiting up to 5 s). */
		public synchronized void close() {
			closed = true;
			notifyAll();
			long end = System.currentTimeMillis() + 5000;
			while (!done && System.currentTimeMillis() < end) {
				try {
					wait(end - System.currentTimeMillis());
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		public String localAddress() {
			return "0.0.0.0";
		}
	}
}
