package net.syralia.dp.attributes.security;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asks its key sources in the order they were added; the first key found is used.
 */
public class KeyFinder
{
	private List sources = new ArrayList();

	public void addKeySource(KeySource source)
	{
		sources.add(source);
	}

	/**
	 * @return the first non-null key, or null when no source has one
	 */
	public String getKey()
	{
		for (Iterator it = sources.iterator(); it.hasNext();)
		{
			String key = ((KeySource)it.next()).getKey();
			// A null key moves on to the next source; any other value ends the search.
			if (key != null)
				return key;
		}
		return null;
	}
}
