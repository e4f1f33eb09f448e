/*
 * Turns a Loggable and an ID string into a LogMessage; Logger supplies the flags' sid as that
 * string.
 */
package net.syralia.dp.apiint;

import net.syralia.dp.api.Loggable;
import net.syralia.util.log.LogMessage;

public interface FormatStrategy {

	net.syralia.util.log.LogMessage format(String idStr, Loggable loggable);
}
