package net.syralia.edp.common.security;

/**
 * Constants of the device protocol security.
 */
public class SecurityConstants {
}
