package net.syralia.edp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

/**
 * The device stand-in of stubs/device/Device.java run as a process (compiled once into
 * 002_dp/target/device-stub); its output lines are read as events.
 */
public class DeviceStandIn {

	/**
	 * Directory of the compiled Device class, shared by every instance; compile() sets it once,
	 * under the class lock.
	 */
	private static File classes;

	private Process process;
	private Writer commands;
	/**
	 * Every output line of the process, in order; guarded by this object's monitor, like next.
	 */
	private List lines = new ArrayList();
	/**
	 * Index of the first line that waitFor has not yet matched or skipped.
	 */
	private int next;

	/** Starts the stand-in with its command-line arguments. */
	public DeviceStandIn(String[] args) throws IOException {
		// Runs the java binary of this JVM, so Device runs on the same Java that compiled it.
		List command = new ArrayList(Arrays.asList(new String[] {
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", compile().getPath(), "Device"}));
		command.addAll(Arrays.asList(args));
		// Error output joins standard output, so its lines become events too and one reader drains
		// both pipes.
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		commands = new OutputStreamWriter(process.getOutputStream());
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					String line;
					while ((line = out.readLine()) != null) {
						// Uses the same monitor as waitFor; notifyAll wakes a waiting waitFor to
						// rescan.
						synchronized (DeviceStandIn.this) {
							lines.add(line);
							DeviceStandIn.this.notifyAll();
						}
					}
				} catch (IOException e) {
					// the stand-in ended
				}
			}
		});
		// Daemon, so a reader blocked on a process that never ends does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/** Starts a stand-in connecting over MT to the destination path on this host's MT port. */
	public static DeviceStandIn connect(String id, String path) throws IOException {
		return new DeviceStandIn(new String[] {id, "127.0.0.1:" + System.getProperty("devproto.mt.port"), path});
	}

	/**
	 * Waits up to 20 s for the next line starting with the prefix, skipping the lines before it,
	 * and returns it.
	 */
	public synchronized String waitFor(String prefix) throws InterruptedException {
		// The deadline is fixed once. wait may return early on every new line, so the time left is
		// recomputed each round.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Scans only unconsumed lines. Moving next past the match drops the lines before it
			// for later calls too.
			for (int i = next; i < lines.size(); i++) {
				String line = (String)lines.get(i);
				if (line.startsWith(prefix)) {
					next = i + 1;
					return line;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				// fail throws, so wait is never reached with left <= 0; wait(0) would wait without
				// limit.
				fail("stand-in printed no \"" + prefix + "\" line but " + lines.subList(next, lines.size()));
			}
			wait(left);
		}
	}

	/** Waits for the next RCI request the stand-in gets and returns it. */
	public String nextRequest() throws InterruptedException {
		// Drops the 4 characters of "rci ".
		return waitFor("rci ").substring(4);
	}

	/** Skips the lines printed so far. */
	public synchronized void skip() {
		next = lines.size();
	}

	/** Sends a command line to the stand-in. */
	public void command(String line) throws IOException {
		commands.write(line + "\n");
		// Flushes each line so the process gets the command at once.
		commands.flush();
	}

	/** Waits for the stand-in to end and returns its exit status. */
	public int waitForEnd() throws InterruptedException {
		return process.waitFor();
	}

	/** Waits for the stand-in to end and checks its exit status. */
	public void waitForExit(int status) throws InterruptedException {
		assertEquals(status, waitForEnd());
	}

	public void stop() {
		process.destroy();
	}

	/**
	 * Compiles at most once per JVM. If compiling fails, classes stays null and the next call
	 * tries again.
	 */
	private static synchronized File compile() throws IOException {
		if (classes == null) {
			File root = new File(".").getCanonicalFile();
			// Walks up from the working directory to the directory holding
			// stubs/device/Device.java.
			while (!new File(root, "stubs/device/Device.java").exists()) {
				root = root.getParentFile();
			}
			File dir = new File(root, "002_dp/target/device-stub");
			dir.mkdirs();
			// Null streams mean System.in, out and err; 0 means success.
			int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
					new String[] {"-d", dir.getPath(), new File(root, "stubs/device/Device.java").getPath()});
			if (rc != 0) {
				throw new IOException("The stand-in does not compile");
			}
			classes = dir;
		}
		return classes;
	}
}
