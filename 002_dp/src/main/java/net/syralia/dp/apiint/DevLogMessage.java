/*
 * Log message text tagged with a device ID; toString returns only the text, without the tag.
 */
package net.syralia.dp.apiint;

import net.syralia.util.log.TaggedLogMessage;

class DevLogMessage implements TaggedLogMessage {

    private String message;
    private String deviceID;

    public DevLogMessage(String message, String deviceID) {
        this.message = message;
        this.deviceID = deviceID;
    }

    public String getMessage() {
        return message;
    }

    public String getTag() {
        return deviceID;
    }

    public String toString() { return message; }
}
