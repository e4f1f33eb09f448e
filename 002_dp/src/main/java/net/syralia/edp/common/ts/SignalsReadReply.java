package net.syralia.edp.common.ts;

/**
 * Signal states the device sends in reply to a signals read.
 */
public class SignalsReadReply extends Signals {
}
