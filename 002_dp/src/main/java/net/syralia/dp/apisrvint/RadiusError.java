/*
 * Mutable error record pairing a numeric code with a message.
 */
package net.syralia.dp.apisrvint;

public interface RadiusError
{
  int getErrorCode();

  void setErrorCode(int code);

  String getMessage();

  void setMessage(String message);
}
