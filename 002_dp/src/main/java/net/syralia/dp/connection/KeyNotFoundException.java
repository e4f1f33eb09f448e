package net.syralia.dp.connection;

/**
 * Exception that is thrown if a key is not found.
 */
public class KeyNotFoundException extends Exception
{
  public KeyNotFoundException(String keyID)
  {
    // The key id becomes the exception message.
    super(keyID);
  }
}
