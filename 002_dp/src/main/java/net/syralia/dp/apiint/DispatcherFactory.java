/*
 * Builds EventDispatchers that route each dispatched object to a receiver, chosen by its class or
 * by connector name. The full variant wires the two session message classes and each
 * terminal-server connector to the server's processors, and sends log and stat events to the
 * logger. The GeneralServerInfo variant wires only the log and stat routes. Event classes are
 * loaded by name on first use and cached in static fields.
 */
package net.syralia.dp.apiint;

import net.syralia.dp.api.Dispatcher;
import net.syralia.dp.api.Server;
import net.syralia.dp.api.TSConnector;
import net.syralia.dp.apicomp.ClassDispatcher;
import net.syralia.dp.apicomp.ConnectorDispatcher;
import net.syralia.dp.apiint.event.EventDispatcher;

public class DispatcherFactory {

	/**
	 * Cached Class objects, each filled by classForName the first time a create call needs it and
	 * reused after that.
	 */
	static Class mpSessionMessageClass;
	static Class piioSessionMessageClass;
	static Class logEventClass;
	static Class statEventClass;

	public static Dispatcher create(Server server) {
		EventDispatcher d = new EventDispatcher();

		ClassDispatcher cd;
		cd = new ClassDispatcher(new MessageReceiver(server.getProcessor("mpp")), 
				mpSessionMessageClass == null ? mpSessionMessageClass = classForName("net.syralia.dp.edpapi.MPSessionMessage") : mpSessionMessageClass);
		d.install(cd);

		cd = new ClassDispatcher(new MessageReceiver(server.getProcessor("piop")), 
				piioSessionMessageClass == null ? piioSessionMessageClass = classForName("net.syralia.dp.edpapi.PIOSessionMessage") : piioSessionMessageClass);
		d.install(cd);

		// One connector route per entry of Server.MP_TS, paired by index with TSConnector.NAME, so
		// NAME needs at least as many entries.
		for (int i = 0; i < Server.MP_TS.length; i++)
			d.install(new ConnectorDispatcher(new MessageReceiver(server.getProcessor(Server.MP_TS[i])), TSConnector.NAME[i]));
		
		cd = new ClassDispatcher(new LogEventReceiver(server.getLogger()),
								logEventClass == null ? logEventClass = classForName("net.syralia.dp.apiint.LogEvent") : logEventClass);
		d.install(cd);

		cd = new ClassDispatcher(new StatEventReceiver(server.getLogger()),
								statEventClass == null ? statEventClass = classForName("net.syralia.dp.apiint.StatEvent") : statEventClass);
		d.install(cd);

		return d;
	}

	/**
	 * Used by GeneralServerInfo's constructor; it reads only the logger from info.
	 */
	public static Dispatcher create(GeneralServerInfo info) {
		EventDispatcher d = new EventDispatcher();

		ClassDispatcher cd;
		cd = new ClassDispatcher(new LogEventReceiver(info.getLogger()),
								 logEventClass == null ? logEventClass = classForName("net.syralia.dp.apiint.LogEvent") : logEventClass);
		d.install(cd);

		cd = new ClassDispatcher(new StatEventReceiver(info.getLogger()),
								statEventClass == null ? statEventClass = classForName("net.syralia.dp.apiint.StatEvent") : statEventClass);
		d.install(cd);

		return d;
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so a missing event class
	 * aborts create instead of installing a null route.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
