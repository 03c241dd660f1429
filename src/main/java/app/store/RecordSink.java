package app.store;

/**
 * Where BluetoothController hands its recorded measurements; flushRecords runs only while one is set.
 */
public interface RecordSink {
}
