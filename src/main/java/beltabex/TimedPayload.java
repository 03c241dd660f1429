/*
 * Payload with a timestamp and raw bytes; the write queue sends the bytes and also uses the
 * timestamp.
 */
package beltabex;

public interface  TimedPayload {
    long getTimestamp();
    byte[] getBytes();
}
