/*
 * Callbacks a group invokes after adding or removing this member.
 */
package net.syralia.dp.group;

public interface Groupable {
    public void onAdd(Group group);
    public void onRemove(Group group);
}
