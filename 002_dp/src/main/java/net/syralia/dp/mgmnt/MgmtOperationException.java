package net.syralia.dp.mgmnt;

import java.io.Serializable;

/**
 * Exception for a management operation that does not succeed.
 */
public class MgmtOperationException extends Exception implements Serializable
{
  /**
   * The message is the only state this exception carries.
   */
  public MgmtOperationException(String msg)
  {
    super(msg);
  }
}
