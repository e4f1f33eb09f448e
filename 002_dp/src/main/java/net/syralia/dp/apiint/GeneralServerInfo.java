/*
 * Holds the shared services of a server: logger, statistics, loggable factory, connection mediator
 * and event dispatcher. Events go through dispatch, and stop and setRedirect forward to the
 * mediator.
 */
package net.syralia.dp.apiint;

import java.util.List;

import net.syralia.dp.api.Dispatchable;
import net.syralia.dp.api.Dispatcher;
import net.syralia.dp.api.LoggableFactory;
import net.syralia.dp.api.Logging;
import net.syralia.dp.api.Statistics;

public class GeneralServerInfo {

	private Logger				logger;
	private Statistics			statistics;
	private LoggableFactory		loggableFactory;
	private ConnectionMediator	mediator = new ConnectionMediator();
	private Dispatcher			dispatcher;
	
	//Constructor
	public GeneralServerInfo() {
		this.statistics  	  = new BasicStatistics();
		this.logger		 	  = new Logger(new StatMessageStrategy());
		this.loggableFactory  = new LoggableMessageFactory();
		// Must run after the logger is assigned, because DispatcherFactory.create reads getLogger
		// from this object.
		this.dispatcher		  = DispatcherFactory.create(this);
	}

	public void dispatch(Dispatchable d) {
		dispatcher.dispatch(d);
	}

	public void stop() {
		mediator.stop();
	}

	//Accessors
	public Statistics getStatistics() {
		return statistics;
	}

	public Logging getLogger() {
		return logger;
	}

	public ConnectionMediator getConnectionMediator() {
		return mediator;
	}

	public LoggableFactory getLoggableFactory() {
		return loggableFactory;
	}

	public void setRedirect(List ip) {
		mediator.setRedirect(ip);
	}
	
	public String toString() {
		return this.getClass().getName();
	}
}
