/*
 * Base class for total-station drivers. Each driver holds its instrument model and a map of
 * supported DriverProperty flags, which subclasses fill in. Subclasses provide opening, closing,
 * commands and settings. readResponse takes the connection's lock, splits the incoming bytes into
 * line-terminated packets and passes each payload to the subclass's processPacket, so the byte
 * framing lives here and the parsing lives in the subclass.
 */
package app.instrument;

import android.os.Build;

import connection.DeviceConnection;
import device.protocol2.RecordingDevice;
import app.store.BluetoothController;
import app.store.DataStore;
import app.store.StationSettings;
import app.text.NativeString;
import app.text.NativeStringPool;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public abstract class TotalStationDriver {

    /**
     * Properties missing from the map count as unsupported. The map starts empty.
     */
    protected HashMap<DriverProperty, Boolean> supportedProperties;
    private InstrumentModel model;

    public TotalStationDriver(InstrumentModel model) {
        this.model = model;
        supportedProperties = new HashMap<>(16);
    }

    public abstract String getName();

    public abstract int getVersion();

    public abstract boolean supportsModel(InstrumentModel model);

    public abstract void open();

    /**
     * Returns the device held by the BluetoothController singleton, whatever model this driver
     * has.
     */
    public RecordingDevice getSettings() {
        return BluetoothController.getInstance().getDevice();
    }

    /**
     * Reads one line from the connection and hands its payload to {@link #processPacket(NativeString)}.
     *
     * @return true only when no line break has arrived yet and fewer than 256 bytes are buffered.
     */
    public boolean readResponse(DeviceConnection connection) {

        int totalLenMax = 256;
        boolean result = true;

        // Holding the connection's monitor stops other code that locks the same connection from
        // reading between the mark and the reset.
        synchronized (connection) {
            InputStream is = connection.getInputStream();

            try {
                // The scan below stops at 256 bytes and at the end of the available data, so reset
                // can return to this mark.
                is.mark(Math.min(is.available(), totalLenMax));

                int totalLen = 0;
                int totalLinesCount = 0;
                boolean foundLF = false;
                boolean foundCR = false;

                // A character after a line break ends the scan without being counted
                while (totalLen < totalLenMax && is.available() > 0) {
                    int read = is.read();
                    totalLen++;
                    // Two identical break characters in a row, such as "\r\r", also end the line,
                    // and both count as break bytes.
                    switch (read) {
                        case '\r':
                            if (foundCR) foundLF = true;
                            else foundCR = true;
                            totalLinesCount++;
                            break;
                        case '\n':
                            if (foundLF) foundCR = true;
                            else foundLF = true;
                            totalLinesCount++;
                            break;
                        default:
                            // Example: for "AB\rC" the C sets both flags and is taken back off the
                            // count. That gives totalLen 3 and one break, so the payload is "AB"
                            // and C stays in the stream.
                            if (foundCR || foundLF) {
                                foundCR = true;
                                foundLF = true;
                                totalLen--;
                            }
                    }
                    if (foundCR && foundLF) break;
                }

                is.reset();
                if (foundCR || foundLF) {
                    // After reset the bytes are read again: first the payload, then the break
                    // bytes are skipped. For "AB\r\n", totalLen is 4 with two breaks, so
                    // payloadLen is 2.
                    int payloadLen = totalLen - totalLinesCount;
                    if (payloadLen > 0) {
                        byte[] buffer = new byte[payloadLen];
                        is.read(buffer);
                        is.skip(totalLinesCount);

                        NativeString native_payload = NativeStringPool.getInstance().obtain();
                        try {
                            native_payload.setBytes(buffer, 0, payloadLen);
                            processPacket(native_payload);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The pooled string is recycled whether processPacket returns or
                            // throws, so processPacket must not keep it.
                            NativeStringPool.getInstance().recycle(native_payload, "BrataniaTSBaseDriver.ProcessData()");
                        }
                        return false;
                    }

                    // A bare line break with no payload is discarded without calling
                    // processPacket.
                    is.skip(totalLinesCount);
                    return false;
                } else {
                    // A full 256 bytes with no break are dropped at once, so an overlong line
                    // cannot stall the stream. Anything shorter is left unread for a later call.
                    if (totalLen >= totalLenMax) {
                        is.skip(totalLenMax);
                        result = false;
                    }
                    return result;
                }

            } catch (Exception e) {
                // Any I/O failure disconnects the connection, and the method returns false.
                e.printStackTrace();
                connection.disconnect();
            }

            return false;
        }
    }

    public abstract void processPacket(NativeString request);

    /**
     * Both branches give false for a missing or false entry. getOrDefault exists only from API
     * level 24 (N), so older devices use a plain get.
     */
    public boolean isPropertySupported(DriverProperty property) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Boolean boolValue = supportedProperties.get(property);
            return boolValue != null && boolValue;
        } else {
            Boolean boolValue = supportedProperties.getOrDefault(property, false);
            return boolValue != null && boolValue;
        }
    }

    public abstract boolean parseResponse(String cmd, List<String> reply);

    public abstract int readValues(long command, long[] result);

    public abstract void sendCommand(long command, long[] args);

    public InstrumentModel getModel() {
        return model;
    }

    public abstract void setLaser(boolean value);

    public abstract boolean setTracking(boolean value);

    public abstract boolean isReady();

    public abstract void applySettings(DataStore dataStore);

    public abstract boolean setTargetPosition(double dXmOrAzm, double dYmOrSQ, double dH, StationSettings stationSettings);

    public abstract void close();
}
