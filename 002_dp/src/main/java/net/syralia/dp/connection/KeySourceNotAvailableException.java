package net.syralia.dp.connection;

/**
 * Exception that is thrown if a key source is not available.
 */
public class KeySourceNotAvailableException extends Exception
{
  public KeySourceNotAvailableException(String sourceID)
  {
    // The source id becomes the exception message.
    super(sourceID);
  }
}
