package net.syralia.dp.webadmin.custom;

/**
 * Container for the all useful Customizer-related constants. Items declared here
 * are public static. 
 *
 */
public interface CustomizerConstants 
{
    // The source element redirect constants
    public static final String SOURCE_TAG = "source";
    /**
     * Type whose body text is the value, shaped by trim, normalize, insert and append.
     */
    public static final String SOURCE_TYPE_TEXT = "text";
    /**
     * Type whose name attribute gives a dotted tag path to resolve instead.
     */
    public static final String SOURCE_TYPE_TAG = "tag";
    /**
     * Type accepted by SourceElement but currently giving an empty string.
     */
    public static final String SOURCE_TYPE_FILE = "file";
    
    
    public static final String SOURCE_ATTR_TYPE = "type";
    public static final String SOURCE_ATTR_TRIM = "trim";
    public static final String SOURCE_ATTR_NORMALIZE = "normalize";
    public static final String SOURCE_ATTR_INSERT = "insert";
    public static final String SOURCE_ATTR_APPEND = "append";
    public static final String SOURCE_ATTR_NAME = "name";

    
}
