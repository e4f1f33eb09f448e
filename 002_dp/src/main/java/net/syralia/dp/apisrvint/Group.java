/*
 * Serializable named collection of members that can be tested for membership.
 */
package net.syralia.dp.apisrvint;

import java.io.Serializable;
import java.util.Collection;

public interface Group extends Serializable {
  String getName();
  Collection getMembers();
  boolean isMember(Object member);
}
