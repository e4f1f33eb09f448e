package net.syralia.util.log;

/**
 * A log message carrying a tag (for example a session id); the tag is stored with the log entry.
 */
public interface TaggedLogMessage extends LogMessage {

	String getMessage();

	String getTag();
}
