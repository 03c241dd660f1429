/*
 * Receives raw correction data chunks, publishes them to the data hub and an event bus, and
 * forwards them to the connected device in the form its model needs: unframed, CRC-framed, or
 * Sokkia-framed. onDataReceived is the producer; for three model groups it writes into the shared
 * m_buffer, and a single background thread held in the thread field drains it in fixed-size chunks
 * under a lock on m_buffer. Forwarding happens only after setListener has supplied a device. When
 * dumpEnabled is set, the same data is also appended to a per-device dump file, which is reopened
 * whenever the device name changes or the file disappears.
 */
package app.ntrip;

import android.os.Looper;

import com.bratania.base.UnitUtils;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.device.GpsDeviceType;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.rtklib.BaseInfo;
import com.bratania.rtklib.TransformMessage;

import app.activity.AppHelper;
import app.files.GeodeticPoint;
import app.files.Point3D;
import app.text.CircularBuffer;
import app.util2.ThreadUtils;

import org.greenrobot.eventbus.EventBus;

import hub.DataHub;

import device.protocol2.HexTextDevice;

import events.IntegerEvent;

import geodesy.CoordinateConverter;

import gnss.receiver.BaseStation;
import gnss.receiver.DeviceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import text.StringFormat;

/**
 * Handles incoming correction data: publishes it, forwards it to the connected device
 * in the format the device model needs, and optionally dumps it to a file.
 */
public abstract class StreamDataReceiver implements DataHub.DataHubListener {

    /** Circular buffer used to queue data for device-specific send threads. */
    protected final CircularBuffer m_buffer = new CircularBuffer(32768);

    /**
     * Device that forwarded bytes go to; while it is null, onDataReceived still publishes, dumps
     * and posts events but sends nothing.
     */
    private HexTextDevice listener = null;
    /**
     * The one active send thread; onDataReceived interrupts and replaces it when the device model
     * calls for a different thread class.
     */
    protected Thread thread = null;

    /**
     * Set by subclasses; when true, every received chunk is also written to the dump file.
     */
    protected boolean dumpEnabled = false;
    private File dumpFile = null;
    private FileOutputStream dumpStream = null;
    /**
     * Device name the open dump file was created for; a different name from getDeviceName makes
     * onDataReceived close it and start a new file.
     */
    private String dumpKey = "";

    // Output buffer used by the Sokkia frame builder.
    private final ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();

    /**
     * Used both to name the dump file and as the key that decides when the dump file must be
     * rotated.
     */
    protected abstract String getDeviceName();

    /**
     * Closes any open stream, then creates a fresh file named after the device and the current
     * local time in the project folder; returns true only when both dumpFile and dumpStream were
     * set, and leaves both null on any exception.
     */
    private boolean openDumpFile() {
        synchronized("dumpFileLock") {
            if (dumpStream != null) {
                try {
                    dumpStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dumpStream = null;
            }

            dumpFile = null;

            try {
                Date d = new Date();
                // Date.getYear counts from 1900 and getMonth is zero-based, hence the +1900 and +1
                // corrections.
                String baseFileName = StringFormat.format("%04d%02d%02d_%02d%02d%02d",
                    d.getYear() + 1900, d.getMonth() + 1, d.getDate(),
                    d.getHours(), d.getMinutes(), d.getSeconds()
                );

                // Spaces, dots, asterisks, question marks, pipes and slashes in the name become
                // underscores, e.g. "A.B 1" gives "A_B_1_" before the timestamp; ".dmp" is
                // appended after the replacement, so its dot is kept.
                baseFileName = StringFormat.format("%s_%s", getDeviceName(), baseFileName)
                    .replaceAll("[ .*?|\\/]", "_") + ".dmp";
                String finalFilePath = ProjectManager.getInstance().getProjectPath() + baseFileName;

                int color = AppHelper.BRAND_COLOR;
                int ncolor = ThreadUtils.NONE;

                boolean valid = true;
                File tempFile = new File(finalFilePath);
                try {
                    // A path whose canonical form is empty, or that cannot be resolved at all,
                    // aborts the open with false.
                    valid = !tempFile.getCanonicalPath().isEmpty();
                } catch (IOException e) {
                    valid = false;
                }

                if (!valid) {
                    return false;
                } else {
                    dumpFile = new File(finalFilePath);
                    // An existing file of the same name is deleted so that createNewFile can
                    // succeed and the dump starts empty.
                    if (dumpFile.exists()) {
                        dumpFile.delete();
                    }

                    if (dumpFile.createNewFile()) {
                        dumpStream = new FileOutputStream(dumpFile);
                        return true;
                    } else {
                        dumpFile = null;
                        return false;
                    }
                }
            } catch (Exception e) {
                dumpStream = null;
                dumpFile = null;
                e.printStackTrace();
                return false;
            }
        }
    }


    /** Builds a Sokkia framed packet: ">>", 3-digit hex length, 'c', data, 2-digit hex checksum and a newline. */
    static byte[] buildSokkiaFrame(StreamDataReceiver receiver, byte[] data) {
        // Resets the receiver's shared outputBuffer, so only one frame per receiver may be built
        // at a time; here it is called only from the Sokkia send thread. For 2 data bytes,
        // frameLength is 5, the length digits are "005", and the checksum covers 8 bytes: '>',
        // '>', '0', '0', '5', 'c' and the two data bytes.
        receiver.outputBuffer.reset();
        int dataLength = data.length;
        byte[] header = new byte[10 + dataLength];
        header[0] = '>';
        header[1] = '>';
        // The length counts the data plus three; because it is written as three hex digits, it can
        // express at most 0xFFF, which the 128-byte Sokkia chunks stay well below.
        int frameLength = dataLength + 3;
        // Each mask-and-shift isolates one 4-bit digit, highest first; for frameLength 13 the
        // digits are "0", "0", "D".
        header[2] = (byte)StringFormat.formatWithLocale(Locale.ENGLISH,"%X", (frameLength & 3840) >> 8).charAt(0);
        header[3] = (byte)StringFormat.formatWithLocale(Locale.ENGLISH,"%X", (frameLength & 240) >> 4).charAt(0);
        header[4] = (byte)StringFormat.formatWithLocale(Locale.ENGLISH,"%X", frameLength & 15).charAt(0);
        header[5] = 'c';
        receiver.outputBuffer.write(header, 0,  6);
        receiver.outputBuffer.write(data, 0,  dataLength);
        byte[] frame = receiver.outputBuffer.toByteArray();
        // frameLength + 3 equals the 6 header bytes plus the data length, so the loop visits every
        // byte of the snapshot taken just above.
        int remaining = frameLength + 3;
        int checksum = 0;
        int index = 0;

        // Rotate the checksum left by 2 bits and mix in each byte of the frame.
        while(remaining > 0) {
            remaining--;
            // The checksum is kept in a signed byte, so negative values are brought back into
            // 0..255 before rotating.
            if (checksum < 0) {
                checksum += 256;
            }

            // Rotates the 8-bit value left by two bits, e.g. 0xC1 becomes 0x07, then XORs in the
            // next frame byte.
            byte rotated = (byte)((checksum << 2 | checksum >>> 6) & 255);
            checksum = (byte)(rotated ^ frame[index]);
            index++;
        }

        if (checksum < 0) {
            checksum += 256;
        }

        // One more rotation follows the last byte before the value is written as two uppercase hex
        // digits and a line feed.
        checksum = (checksum << 2 | checksum >>> 6) & 255;
        byte[] footer = new byte[3];
        footer[0] = (byte)StringFormat.formatWithLocale(Locale.ENGLISH,"%X", (checksum & 240) >> 4).charAt(0);
        footer[1] = (byte)StringFormat.formatWithLocale(Locale.ENGLISH,"%X", checksum & 15).charAt(0);
        footer[2] = 10;
        receiver.outputBuffer.write(footer, 0, 3);
        return receiver.outputBuffer.toByteArray();
    }

    /** Builds a framed packet with a 2-byte length and a 4-byte CRC32 trailer. */
    private byte[] buildCrcFrame(int location, int length, byte[] data) {
        // The 8-byte header ends with the 2-byte length from UnitUtils.toBytes16; then length
        // bytes of data starting at location follow, and then four checksum bytes computed over
        // that same data range.
        ByteArrayOutputStream frameOutput = new ByteArrayOutputStream();
        byte[] frameHeader = new byte[12 + length];
        frameHeader[0] = (byte) 204;
        frameHeader[1] = (byte) 51;
        frameHeader[2] = (byte) 0;
        frameHeader[3] = (byte) 0;
        frameHeader[4] = (byte) 1;
        frameHeader[5] = (byte) 0;
        byte[] sizeBytes = UnitUtils.toBytes16(length);
        frameHeader[6] = sizeBytes[0];
        frameHeader[7] = sizeBytes[1];
        frameOutput.write(frameHeader,0, 8);
        frameOutput.write(data,location, length);
        long crc = 0;
        // Processes one data byte per pass, bit by bit, starting from a checksum of zero.
        while (length > 0) {
            length--;
            // The upper 24 bits of the running value, moved down one byte, are combined with the
            // mixed byte at the end of the pass.
            long temp = crc >>> 8 & 16777215L;
            try {
                // The low byte of the running value XORed with the data byte goes through eight
                // shift steps, each applying the polynomial XOR when the bit shifted out was 1.
                long tmp = (long)((int) crc ^ data[location++]) & 255L;
                int j = 8;
                while (j > 0) {
                    long l = tmp & 1L;
                    tmp >>>= 1;
                    if (l == 1L) {
                        tmp ^= 3988292384L;
                    }
                    j--;
                }
                crc = temp ^ tmp;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The checksum is written least significant byte first.
        byte[] crcBytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            crcBytes[i] = (byte) ((int) ((crc >>> (i * 8)) & 255));
        }
        frameOutput.write(crcBytes,0, 4);
        return frameOutput.toByteArray();
    }


    @Override
    public void forwardRtkEvent(TransformMessage message) {
        // The three forward callbacks hand the message straight to the approximate-coordinates
        // object of the coordinate system manager.
        CoordinateSystemManager.getInstance().getApproxCoords().setBaseReceiver(message);
    }

    @Override
    public void forwardRtkAlarm(TransformMessage message) {
        CoordinateSystemManager.getInstance().getApproxCoords().setReceiver(message);
    }

    @Override
    public void forwardRtkStatus(TransformMessage message) {
        CoordinateSystemManager.getInstance().getApproxCoords().setGridCorrection(message);
    }

    @Override
    public void postPosition(BaseInfo baseInfo) {
        Point3D basePos = baseInfo.getStationPosition();

        // A negative station id is reported as "0".
        int id = baseInfo.getStationId();
        String baseId = id < 0 ? "0" : String.valueOf(id);

        GeodeticPoint ellipsoidBase = new GeodeticPoint();
        // The station position arrives as Cartesian coordinates and is converted to latitude,
        // longitude and altitude before being copied into the BaseStation.
        CoordinateConverter.ecefToGeodetic(basePos, false, ellipsoidBase);
        double antennaHeight = baseInfo.getAntennaHeight();

        BaseStation baseStation = new BaseStation();
        baseStation.setBaseId(baseId);
        baseStation.setBaseLatitude(ellipsoidBase.latitude);
        baseStation.setBaseLongitude(ellipsoidBase.longitude);
        baseStation.setBaseAltitude(ellipsoidBase.altitude);
        baseStation.setAntennaHeight(antennaHeight);

        // DeviceManager is updated on the main thread; when called from another thread, the update
        // is posted there instead of run directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            DeviceManager.getInstance().updateBaseStation(baseStation);
        } else {
            AppHelper.runOnMainThread(new Runnable() {
                public void run() {
                    DeviceManager.getInstance().updateBaseStation(baseStation);
                }
            });
        }
    }

    /**
     * Called when data is received; decides how to queue/forward the data based on device type.
     */
    public void onDataReceived(int count, byte[] dataBuff) {
        // Publishing happens before any device forwarding, so hub listeners see every chunk even
        // when no device is attached.
        DataHub.getInstance().publish(count, dataBuff);
        // The legacy RTCM processing path runs only when the new decoding option is off.
        if (!SystemConfig.getInstance().isUseNewRtcmDecoding()) {
            CoordinateSystemManager.getInstance().processRtcm(dataBuff, count);
        }

        // In each of the three buffered branches, the chunk is queued and the matching send thread
        // is started if the current one is missing or of another class; the old thread is
        // interrupted first.
        if (listener != null) {
            GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
            if (deviceType.isBrataniaS500Rtk()) {
                synchronized (m_buffer) {
                    m_buffer.write(dataBuff, count);
                }

                if (thread == null || !(thread instanceof S500SendThread)) {
                    if (thread != null) {
                        try {
                            thread.interrupt();
                            thread = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    final Thread currentThread = new S500SendThread();
                    thread = currentThread;
                    currentThread.setPriority(Thread.NORM_PRIORITY + 1);
                    thread.start();
                }
            } else if (deviceType.isBrataniaS70GUBloxRtk() || deviceType.isBrataniaS70UBloxM8t()) {
                synchronized (m_buffer) {
                    m_buffer.write(dataBuff, count);
                }

                if (thread == null || !(thread instanceof RawSendThread)) {
                    if (thread != null) {
                        try {
                            thread.interrupt();
                            thread = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    final Thread currentThread = new RawSendThread();
                    thread = currentThread;
                    currentThread.setPriority(Thread.NORM_PRIORITY + 1);
                    thread.start();
                }
            } else if (deviceType.isRtkOrS5()) {
                // These models are served synchronously, so any queued-data thread left from
                // another model is stopped before the framed chunk is sent from the caller's
                // thread.
                if (thread != null) {
                    try {
                        thread.interrupt();
                        thread = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                byte[] byteArray1 = buildCrcFrame(0, count, dataBuff);
                listener.sendBytes(byteArray1.length, byteArray1);
            } else if (deviceType.isSokkiaGcx3()) {
                synchronized (m_buffer) {
                    m_buffer.write(dataBuff, count);
                }

                // Unlike the other two buffered branches, this one starts its thread at default
                // priority.
                if (thread == null || !(thread instanceof SokkiaSendThread)) {
                    if (thread != null) {
                        thread.interrupt();
                    }
                    final Thread currentThread = new SokkiaSendThread();
                    thread = currentThread;
                    currentThread.start();
                }
            } else {
                // Models not matched above receive the bytes unchanged and unbuffered.
                listener.sendBytes(count, dataBuff);
            }
        }

        if (dumpEnabled) {
            synchronized ("dumpFileLock") {
                writeDump:
                {
                    // A dump file deleted from outside is treated as closed, so a new one is
                    // opened below.
                    if (dumpFile != null && !dumpFile.exists()) {
                        closeDumpFile();
                    }

                    String key = getDeviceName();
                    if (dumpFile == null) {
                        dumpKey = key;
                        openDumpFile();
                        if (dumpFile == null || dumpStream == null) {
                            break writeDump;
                        }
                    } else if (!key.equalsIgnoreCase(dumpKey)) {
                        closeDumpFile();
                        dumpKey = key;
                        openDumpFile();
                        if (dumpFile == null || dumpStream == null) {
                            break writeDump;
                        }
                    }

                    if (dumpStream != null) {
                        try {
                            dumpStream.write(dataBuff, 0, count);
                            dumpStream.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Listeners receive only the byte count of the chunk, posted after publishing, forwarding
        // and dumping are done.
        final IntegerEvent event = new IntegerEvent(count);
        EventBus.getDefault().post(event);
    }

    protected void closeDumpFile() {
        synchronized ("dumpFileLock") {
            // After the stream is closed, the file path is passed to AppHelper.copyDatabase, and
            // the fields are cleared so the next dump write opens a new file.
            if (dumpStream != null) {
                try {
                    dumpStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dumpStream = null;
            }
            if (dumpFile != null) {
                AppHelper.copyDatabase(dumpFile.getAbsolutePath());
            }
            dumpFile = null;
            dumpKey = "";
        }
    }

    /**
     * Sends Bratania S500 buffers (limited to 1024 bytes per packet) in another thread.
     */
    private class S500SendThread extends Thread {

        public S500SendThread() {
            super("SendStonexS500DataThread");
        }

        @Override
        public void run() {
            // Takes at most 1024 bytes per pass under the buffer lock, then frames and sends them
            // outside the lock so onDataReceived is not blocked during the send.
            do {
                byte[] dataBuff = null;
                int count = -1;

                synchronized (m_buffer) {
                    int bufferSize = m_buffer.available();
                    if (bufferSize > 0) {
                        int maxBuffSize = 1024;
                        bufferSize = Math.min(bufferSize, maxBuffSize);
                        dataBuff = new byte[bufferSize];
                        count = m_buffer.read(dataBuff, dataBuff.length);
                    }
                }

                if (dataBuff != null && count > 0) {
                    if (listener != null) {
                        byte[] frame = buildCrcFrame(0, count, dataBuff);
                        // listener can be replaced through setListener from another thread, so it
                        // is checked again just before sending.
                        if (listener != null) {
                            listener.sendBytes(frame.length, frame);
                        }
                    }
                } else {
                    try {
                        // Polls every 50 ms while the buffer is empty; an interrupt during the
                        // sleep ends the thread at once.
                        sleep(50);
                    } catch (InterruptedException e) {
                        break;
                    } catch (Exception e) {
                    }
                }
            } while (!isInterrupted());
        }
    }

    /**
     * Sends data buffers to Sokkia in another thread.
     */
    private class SokkiaSendThread extends Thread {

        public SokkiaSendThread() {
            super("SendSokkiaDataThread");
        }

        @Override
        public void run() {
            do {
                byte[] dataBuff = null;

                if (!isInterrupted()) {
                    synchronized (m_buffer) {
                        int bufferSize = m_buffer.available();
                        if (bufferSize > 0) {

                            // Leading carriage returns and line feeds are dropped one at a time;
                            // the continue goes to the loop test, so the next pass reads the byte
                            // after them.
                            byte lastByte = m_buffer.byteAt(0);
                            if (lastByte == '\r' || lastByte == '\n') {
                                m_buffer.skip(1);
                                continue;
                            }

                            int maxBuffSize = 128;
                            bufferSize = Math.min(bufferSize, maxBuffSize);
                            dataBuff = new byte[bufferSize];
                            // The read count is not checked; the whole array is framed, relying on
                            // available having reported at least bufferSize bytes.
                            m_buffer.read(dataBuff, dataBuff.length);
                        }
                    }
                }

                if (!isInterrupted()) {
                    if (dataBuff == null) {
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (listener != null) {
                            // Each chunk of up to 128 bytes becomes its own Sokkia frame; an empty
                            // buffer causes a 100 ms sleep instead.
                            byte[] frame = buildSokkiaFrame(StreamDataReceiver.this, dataBuff);
                            if (listener != null) {
                                listener.sendBytes(frame.length, frame);
                            }
                        }
                    }
                }

            } while (!isInterrupted());
        }
    }

    /**
     * Sends buffered data in chunks of up to 32 bytes in another thread.
     */
    private class RawSendThread extends Thread {

        public RawSendThread() {
            super("SSS70GDT");
        }

        @Override
        public void run() {
            do {
                byte[] dataBuff = null;
                int count = -1;

                synchronized (m_buffer) {
                    int bufferSize = m_buffer.available();
                    if (bufferSize > 0) {
                        // Chunks are capped at 32 bytes and sent without framing.
                        int maxBuffSize = 32;
                        bufferSize = Math.min(bufferSize, maxBuffSize);
                        dataBuff = new byte[bufferSize];
                        count = m_buffer.read(dataBuff, dataBuff.length);
                    }
                }
                if (dataBuff != null && count > 0) {
                    // AppHelper.ensureDevice is called before each send, and listener is read only
                    // after that call.
                    AppHelper.ensureDevice();
                    if (listener != null) {
                        listener.sendBytes(count, dataBuff);
                    }
                } else {
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        break;
                    } catch (Exception e) {
                    }
                }
            } while (!isInterrupted());
        }
    }

    public void setListener(HexTextDevice listener) {
        // Setting null stops all forwarding, including sends from a running thread, which checks
        // listener before each send.
        this.listener = listener;
    }
}
