package net.syralia.edp.common.ts;

/**
 * Signal states to set on the device; 0x20 leaves a signal as it is.
 */
public class SignalsWriteRequest extends Signals {
}
