package net.syralia.dp.db;

import java.io.Serializable;

/**
 * This class contains a replication command.
 * The code is one of the operation codes of ReplicatedTableManager.
 */
public class ReplicationData implements Serializable
  {
  /**
   * One of the ReplicatedTableManager operation codes, 1 to 6.
   */
  protected int code;
  protected Object key;
  protected String source;
  /**
   * Sender's sequence number, used to detect lost messages per source.
   */
  protected long seq;
  protected Object data;


  public ReplicationData( int code, Object key, String source, long seq, Object data )
	{
	  this.code = code;
	  this.key = key;
	  this.source = source;
	  this.seq = seq;
	  this.data = data;
	}

  public boolean isMine(String server)
	{
	  // Throws NullPointerException if source is null.
	  return source.equals(server);
	}
}
