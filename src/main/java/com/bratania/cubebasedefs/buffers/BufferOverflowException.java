/*
 * Checked I/O exception, with or without a message, signalling that a buffer had no room for more
 * data.
 */
package com.bratania.cubebasedefs.buffers;

import java.io.IOException;

public class BufferOverflowException extends IOException {

  public BufferOverflowException() {}

  public BufferOverflowException(String message) {
    super(message);
  }

}
