/*
 * Message whose content is exposed as a raw byte array.
 */
package net.syralia.dp.rci;

import net.syralia.dp.api.Message;

public interface RCIMessage extends Message {
   public byte[] getMessage();
}
