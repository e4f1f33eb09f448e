package com.pelviza.dms;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

/**
 * The device stand-in of stubs/device/Device.java (compiled once into target/device-stub) run as
 * a process that connects to the test host's MT port; its output lines are read as events.
 */
public class StandIn {

	private static File classes;

	private Process process;
	private Writer commands;
	private List lines = new ArrayList();
	private int next;

	public StandIn(String id, String path) throws IOException {
		process = new ProcessBuilder(new String[] {new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", compile().getPath(), "Device", id, "127.0.0.1:" + System.getProperty("devproto.mt.port"), path})
				.redirectErrorStream(true).start();
		commands = new OutputStreamWriter(process.getOutputStream());
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		Thread reader = new Thread() {
			public void run() {
				try {
					String line;
					while ((line = out.readLine()) != null) {
						synchronized (StandIn.this) {
							lines.add(line);
							StandIn.this.notifyAll();
						}
					}
				} catch (IOException e) {
					// the stand-in ended
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Waits up to 20 s for the next line starting with the prefix and returns it.
	 */
	public synchronized String waitFor(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			for (int i = next; i < lines.size(); i++) {
				if (((String)lines.get(i)).startsWith(prefix)) {
					next = i + 1;
					return (String)lines.get(i);
				}
			}
			if (System.currentTimeMillis() >= end)
				fail("stand-in printed no \"" + prefix + "\" line but " + lines.subList(next, lines.size()));
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
	}

	/**
	 * Waits for the next RCI request the stand-in gets and returns it.
	 */
	public String nextRequest() throws InterruptedException {
		return waitFor("rci ").substring(4);
	}

	/**
	 * Skips the lines printed so far.
	 */
	public synchronized void skip() {
		next = lines.size();
	}

	public void command(String line) throws IOException {
		commands.write(line + "\n");
		commands.flush();
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	private static synchronized File compile() throws IOException {
		if (classes == null) {
			File root = new File(".").getCanonicalFile();
			while (!new File(root, "stubs/device/Device.java").exists())
				root = root.getParentFile();
			File dir = new File(root, "001_dms/target/device-stub");
			dir.mkdirs();
			if (ToolProvider.getSystemJavaCompiler().run(null, null, null,
					new String[] {"-d", dir.getPath(), new File(root, "stubs/device/Device.java").getPath()}) != 0)
				throw new IOException("The stand-in does not compile");
			classes = dir;
		}
		return classes;
	}
}
