/*
 * Masks a device ID by replacing leading segments of DeviceID.toString() with "*-" markers. The
 * String overloads parse through DeviceID and then delegate. The substring offsets step by 9, so
 * each masked segment drops 9 characters of the formatted id. For example, format16 keeps the text
 * from index 18 on, prefixed with "*-*-". A formatted id shorter than the offset makes substring
 * throw StringIndexOutOfBoundsException.
 */
package net.syralia.dp.webadmin;

import net.syralia.protocol.common.DeviceID;

/**
 * Formats a device ID by masking its leading segments.
 */
public class DeviceFormat {

    private final static String SEGMENT_MARKER = "*-";
    public final static int SEGMENT_4 = 8;
    public final static int SEGMENT_3_4 = 16;
    public final static int SEGMENT_2_3_4 = 24;
    public final static int SEGMENT_ALL = 32;

    public static String format8(String id) {
        return format8(new DeviceID(id));
    }

    public static String format8(DeviceID id) {
        String device = id.toString();
        return SEGMENT_MARKER + SEGMENT_MARKER + SEGMENT_MARKER + device.substring(27);

    }

    public static String format16(String id) {
        return format16(new DeviceID(id));
    }

    public static String format16(DeviceID id) {
        String device = id.toString();
        return SEGMENT_MARKER + SEGMENT_MARKER + device.substring(18);
    }

    public static String format24(String id) {
        return format24(new DeviceID(id));
    }

    public static String format24(DeviceID id) {
        String device = id.toString();
        return SEGMENT_MARKER + device.substring(9);
    }

}
