/*
 * Contract for storing Group objects and looking them up, either all of them or only those
 * matching a qualifier string. Lookups return whole groups, group names, or one group by name.
 */
package net.syralia.dp.apisrvint;

import java.util.List;

public interface GroupManager {
  String NAME = "GroupManager";
  boolean addGroup(Group group) throws GroupManagerException;
  boolean updateGroup(Group group) throws GroupManagerException;
  boolean removeGroup(Group group) throws GroupManagerException;
  
  List getGroups() throws GroupManagerException;
  List getGroups(String groupQualifier) throws GroupManagerException;
  List getGroupNames() throws GroupManagerException;
  List getGroupNames(String groupQualifier) throws GroupManagerException;

  Group getGroup(String groupName) throws GroupManagerException;
}
