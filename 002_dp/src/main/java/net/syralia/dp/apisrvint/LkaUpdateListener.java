/*
 * Callback pair receiving a session's connection and its id updates.
 */
package net.syralia.dp.apisrvint;

import net.syralia.dp.api.Session;

public interface LkaUpdateListener
{
  void lkaConnection(Session session);

  void lkaUpdate(Session session, String id);
}
