package net.syralia.protocol.common;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over a range of device IDs, from a start ID either to an end ID
 * (inclusive) or for a number of IDs. Each element is a new DeviceID.
 */
public class DeviceIDIterator implements Iterator {

	private DeviceID start;
	private DeviceID next;
	private BigInteger remaining;

	DeviceIDIterator(String start, String end) {
		this.start = new DeviceID(start);
		next = new DeviceID(start);
		// The range is inclusive, so end minus start plus 1; equal IDs give 1. An end before the
		// start gives a count of 0 or less, so the iterator is empty.
		remaining = toNumber(new DeviceID(end)).subtract(toNumber(this.start)).add(BigInteger.ONE);
	}

	DeviceIDIterator(String start, int count) {
		this.start = new DeviceID(start);
		next = new DeviceID(start);
		// A count of zero or less gives an empty iterator, which validate rejects.
		remaining = BigInteger.valueOf(count);
	}

	/**
	 * @throws IllegalArgumentException if the range is empty (the end lies before the start).
	 */
	public void validate() {
		// Callers must call validate themselves; the constructors accept an empty range.
		if (remaining.signum() <= 0) {
			throw new IllegalArgumentException("Empty device ID range starting at " + start);
		}
	}

	public boolean hasNext() {
		return remaining.signum() > 0;
	}

	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// A copy is returned, so advancing next does not change the element already handed out.
		DeviceID result = new DeviceID(next.toString());
		next.increment();
		remaining = remaining.subtract(BigInteger.ONE);
		return result;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	private static BigInteger toNumber(DeviceID id) {
		// Signum 1 reads the bytes as unsigned, so a set top bit does not make the number
		// negative.
		return new BigInteger(1, id.getBytes());
	}
}
