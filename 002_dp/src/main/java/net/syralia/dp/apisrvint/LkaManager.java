/*
 * Declares registration of LkaUpdateListener callbacks, plus notifications for a session
 * connecting and for a new top id.
 */
package net.syralia.dp.apisrvint;

import net.syralia.dp.api.Session;

public interface LkaManager
{
  public final static String NAME = "LkaManager";

  void addListener(LkaUpdateListener listener);

  void removeListener(LkaUpdateListener listener);

  void notifyLkaConnection(Session session);

  void notifyLkaUpdate(Session session, String topLkaId);
}
