/*
 * Describes an identity by id, password and a replaceable hash, with a match test.
 */
package net.syralia.dp.api.srvint;

public interface Identity
{
	String getId();
	String getPassword();
	byte[] getHash();
	void setHash(byte[] newhash);
	boolean matches(Identity op);
}
