package net.syralia.util.db;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A cache of at most max entries, each dropped expire minutes after it was put or updated;
 * when full the oldest entry makes room.
 */
public class Cache
{
	private long expireMillis;
	private int max;
	/** key -> Entry, oldest first */
	private LinkedHashMap map = new LinkedHashMap();

	private static class Entry
	{
		Object value;
		long time;

		Entry(Object value)
		{
			this.value = value;
			time = System.currentTimeMillis();
		}
	}

	public Cache(int expire, int max)
	{
		// Minutes become milliseconds, and 60000L keeps the product in long. For example, 30 gives
		// 1,800,000.
		this.expireMillis = expire * 60000L;
		this.max = max;
	}

	/**
	 * @return the value, null if absent or expired
	 */
	public synchronized Object get(String key)
	{
		Entry e = (Entry)map.get(key);
		if (e == null)
			return null;
		// Expiry is checked only here. Otherwise an expired entry stays until eviction.
		if (System.currentTimeMillis() - e.time > expireMillis) {
			map.remove(key);
			return null;
		}
		return e.value;
	}

	public synchronized void put(String key, Object value)
	{
		// Removing the key first makes a re-put key the newest in insertion order. A max of 0 or
		// less caches nothing.
		map.remove(key);
		if (max <= 0)
			return;
		while (map.size() >= max) {
			Iterator it = map.keySet().iterator();
			it.next();
			it.remove();
		}
		map.put(key, new Entry(value));
	}

	/**
	 * Replaces the value of a key that is in the cache.
	 */
	public synchronized void update(String key, Object value)
	{
		if (map.containsKey(key))
			put(key, value);
	}

	public synchronized void drop(String key)
	{
		map.remove(key);
	}
}
