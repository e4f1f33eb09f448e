package net.syralia.edp.common.ts;

/**
 * Signal states the device reports because an alerted signal changed.
 */
public class SignalsAlert extends Signals {
}
