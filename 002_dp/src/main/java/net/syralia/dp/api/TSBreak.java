package net.syralia.dp.api;

/**
 * This interface provides the configuration for a serial break.
 */
public interface TSBreak {

    /**
     * Represents the MARK break state.
     */
    public static final boolean MARK  = false;

    /**
     * Represents the SPACE break state.
     */
    public static final boolean SPACE = true;

    /**
     * true means SPACE and false means MARK.
     */
    public boolean getLevel();

    public void setLevel(boolean level);

    /**
     * Multiplier for the break length, held in a byte.
     */
    public byte getMultiplier();

    public void setMultiplier(byte length);
}
