package org.exist.security;

/**
 * Stand-in of eXist 1.x: the owner, owner group and Unix-like mode bits (owner, group, other:
 * read 4, write 2, update 1) of a collection.
 */
public class Permission {

	public static final int READ = 4;
	public static final int WRITE = 2;

	private String owner;
	private String ownerGroup;
	private int permissions;

	public Permission(String owner, String ownerGroup, int permissions) {
		this.owner = owner;
		this.ownerGroup = ownerGroup;
		this.permissions = permissions;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(User user) {
		owner = user.getName();
	}

	public String getOwnerGroup() {
		return ownerGroup;
	}

	public void setGroup(String group) {
		ownerGroup = group;
	}

	public int getPermissions() {
		return permissions;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	/** Whether the user has the mode (READ or WRITE); members of "dba" have every mode. */
	public boolean validate(User user, int mode) {
		if (user.hasGroup(SecurityManager.DBA_GROUP))
			return true;
		if (user.getName().equals(owner))
			return ((permissions >> 6) & mode) != 0;
		if (user.hasGroup(ownerGroup))
			return ((permissions >> 3) & mode) != 0;
		return (permissions & mode) != 0;
	}
}
