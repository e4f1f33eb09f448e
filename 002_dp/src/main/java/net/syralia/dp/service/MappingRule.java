/*
 * Maps a URL to a string; null signals no match.
 */
package net.syralia.dp.service;

import java.net.URL;

public interface MappingRule {
	public String get(URL url);
}
