package net.syralia.edp.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.edp.common.WriteException;

/**
 * Base of the facilities of an EDP device connection. A facility class is registered in the
 * FacilitiesRegistry with its subchannel; each connection makes one of it with the public no-arg
 * constructor. Frames of its subchannel reach received() on the connection's reader thread;
 * listeners are told on the connection's event thread through post(). An event that finds no
 * listener waits until one is set.
 */
public abstract class FacilityBase implements Facility {

	/**
	 * Guards the state of the facility and its listeners. Users of a facility may hold the
	 * facility object itself while waiting for a reply, so the reader thread never locks it.
	 */
	protected final Object lock = new Object();

	private EDPDeviceConnectionImpl connection;
	private int subchannel;
	private List pending = new ArrayList();

	final void attach(EDPDeviceConnectionImpl connection, int subchannel) {
		this.connection = connection;
		this.subchannel = subchannel;
	}

	EDPDeviceConnectionImpl getConnection() {
		return connection;
	}

	/** Handles a frame of the facility's subchannel sent by the device. */
	protected abstract void received(int op, byte[] data);

	/**
	 * Returns true if the data of the facility's frames is protected with the discovery scheme
	 * of the connection.
	 */
	protected boolean isProtected() {
		// Override to return false to send the facility's frames unprotected.
		return true;
	}

	/** Sends a frame on the facility's subchannel. */
	protected void send(int op, byte[] data) throws IOException {
		connection.send(subchannel, op, data, isProtected());
	}

	/** Sends a frame, turning an IOException into a WriteException. */
	protected void sendOrFail(int op, byte[] data) {
		try {
			send(op, data);
		} catch (IOException e) {
			throw new WriteException(e);
		}
	}

	protected void post(Event event) {
		connection.post(event);
	}

	/** Posts again the events that found no listener; call after a listener was set. */
	protected void listenerSet() {
		List events;
		// Drained under the lock but posted outside it, so connection.post is never called while
		// holding the lock.
		synchronized (lock) {
			events = new ArrayList(pending);
			pending.clear();
		}
		for (Iterator it = events.iterator(); it.hasNext();) {
			post((Event)it.next());
		}
	}

	/**
	 * Something to tell a listener of the facility.
	 */
	protected abstract class Event implements Runnable {

		/** Returns the listener to tell, or null if none is set. */
		protected abstract Object listener();

		protected abstract void fire(Object listener);

		public void run() {
			Object listener;
			// The check and the queueing are done under the same lock that listenerSet() drains
			// under. An event is therefore either fired or queued and posted again, as long as
			// listenerSet() is called after the listener is set.
			synchronized (lock) {
				listener = listener();
				if (listener == null) {
					pending.add(this);
					return;
				}
			}
			// Fired outside the lock, so a listener may call back into the facility.
			fire(listener);
		}
	}
}
