package net.syralia.edp.common.ts;

/**
 * Signal states the device sends in reply to a signals write.
 */
public class SignalsWriteReply extends Signals {
}
