package net.syralia.dp.webadmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.syralia.dp.api.Application;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.main.ServerStarter;

/**
 * The second server of the reports' cluster: the host started by main in a JVM of its own (on the
 * database of server.properties, as a device server, not a dms), with the application the devices
 * of the reports connect to.
 */
public class ReportsPeer {

	static final String APP = "rpt";

	/** Arguments: server name, cluster id, then the port settings "key=value". */
	public static void main(String[] args) throws Exception {
		System.setProperty("server.name", args[0]);
		System.setProperty("server.cluster.id", args[1]);
		System.setProperty("server.type.name", "das");
		System.setProperty("server.addShutdownHook", "false");
		// Each setting splits at its first '=', so a value may itself hold '='. A setting with no
		// '=' throws before startup.
		for (int i = 2; i < args.length; i++)
			System.setProperty(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		ServerStarter.getInstance().startup();
		registerApplication();
		// start() waits for a line ending with this text, so it has to stay last, after the
		// application is mapped.
		System.out.println("peer ready");
	}

	/** Maps the application "rpt" at /rpt. */
	static void registerApplication() {
		ServerInfo.getInstance().registerExtension(APP, new Application() {
		});
		ServerInfo.getInstance().addMappedApplication(APP, APP);
	}

	/** Starts the peer in its own JVM and waits until it is ready. */
	static Process start(File home, String name, String cluster, String[] settings) throws Exception {
		List command = new ArrayList();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("-Dembrace.application.home=" + home.getPath());
		command.add("-Dserver.tomcat.home=" + new File(home, "tomcat").getPath());
		command.add(ReportsPeer.class.getName());
		command.add(name);
		command.add(cluster);
		for (int i = 0; i < settings.length; i++)
			command.add(settings[i]);
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.directory(new File(home, "prop"));
		// With stderr merged into stdout, the one reader below drains both streams.
		pb.redirectErrorStream(true);
		Process peer = pb.start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(peer.getInputStream()));
		String line;
		// The loop also ends at end of stream. A null line then means the peer's output closed
		// before it was ready.
		while ((line = out.readLine()) != null && !line.endsWith("peer ready"))
			;
		if (line == null)
			throw new IllegalStateException("the peer ended before it was ready");
		// keeps the peer's output flowing
		Thread drain = new Thread() {
			public void run() {
				try {
					while (out.readLine() != null)
						;
				} catch (Exception e) {
				}
			}
		};
		// Daemon, so the drain never keeps the test JVM alive.
		drain.setDaemon(true);
		drain.start();
		return peer;
	}
}
