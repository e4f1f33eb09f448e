/*
 * Session message that adds an integer configuration status to the session and connector held by
 * its SessionMessage base.
 */
package net.syralia.dp.edpapi;

import net.syralia.dp.api.CFGMessage;
import net.syralia.dp.api.Session;
import net.syralia.dp.apiint.SessionMessage;

public class CFGSessionMessage extends SessionMessage implements CFGMessage {

  private int status;


  public CFGSessionMessage(int status, Session sess, AbstractConnector conn) {
    super(sess, conn);
    this.status = status;
  }


  public int getStatus() {
    return status;
  }

}
