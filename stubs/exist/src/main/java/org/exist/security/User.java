package org.exist.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Stand-in of eXist 1.x: a database user with its groups (the first is its primary group). The
 * password is kept only as its MD5 hash and as the digest of "name:exist:password".
 */
public class User {

	private final String name;
	private String password;
	private String digestPassword;
	private String[] groups = new String[0];
	private int uid;

	public User(String name) {
		this.name = name;
	}

	public User(String name, String password) {
		this.name = name;
		setPassword(password);
	}

	public String getName() {
		return name;
	}

	/** The password's hash, or null when no password is set. */
	public String getPassword() {
		return password;
	}

	public String getDigestPassword() {
		return digestPassword;
	}

	public void setPassword(String password) {
		this.password = password == null ? null : md5(password);
		this.digestPassword = password == null ? null : md5(name + ":exist:" + password);
	}

	public void setEncodedPassword(String hash) {
		this.password = hash;
	}

	public void setPasswordDigest(String digest) {
		this.digestPassword = digest;
	}

	public String[] getGroups() {
		return groups;
	}

	public void setGroups(String[] groups) {
		this.groups = groups;
	}

	public String getPrimaryGroup() {
		return groups.length == 0 ? null : groups[0];
	}

	public boolean hasGroup(String group) {
		return Arrays.asList(groups).contains(group);
	}

	public int getUID() {
		return uid;
	}

	public void setUID(int uid) {
		this.uid = uid;
	}

	public boolean equals(Object o) {
		return o instanceof User && ((User) o).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	private static String md5(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < hash.length; i++)
				hex.append(Integer.toHexString((hash[i] & 0xff) | 0x100).substring(1));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.getMessage());
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
