/*
 * Appends raw received CAN bytes to one log file per day, collecting them in a 32 KiB in-memory
 * buffer. The buffer goes to disk when a frame arrives more than 5 s after the last write or when
 * the next chunk would not fit. Nothing is written until configure enables disk output; the
 * Bluetooth reader feeds the shared instance from getLogger.
 */
package beltabex;

import connection.DeviceConnection;
import text.StringFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

public final class CanLogger {
    private static volatile CanLogger loggerInstance = null;
    private boolean enabled = false;
    /**
     * Joined to the file name with no separator added, so it must end with a path separator.
     */
    private String logFolder = "/";
    private DeviceConnection buffer = new DeviceConnection(32 * 1024);
    /**
     * Stays -1 until the first file write, so the very first buffered frame is written out at
     * once.
     */
    private long lastFlushMillis = -1;
    private final Calendar calendar = Calendar.getInstance();


    public CanLogger() {
    }

    public synchronized static CanLogger getLogger() {
        if (loggerInstance == null) {
            loggerInstance = new CanLogger();
        }
        return loggerInstance;
    }

    public void writeFrame(int length, byte[] format) {
        if (!enabled)
            return;
        int year;
        int month;
        int day;
        // Calendar is not thread-safe, so the shared instance is locked while it is set and read.
        synchronized (calendar) {
            calendar.setTimeInMillis(System.currentTimeMillis());

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        String logFile = StringFormat.formatWithLocale(Locale.ENGLISH, "%04d-%02d-%02d-CAN.txt", year, month, day);
        String absPath = logFolder + logFile;

        // A class-wide lock serialises buffer use and file appends across all calling threads.
        synchronized (CanLogger.class) {
            try {
                long millis = System.currentTimeMillis();
                // If the frame fits, it is buffered, and the file is written only when more than 5
                // s have passed since the last write; a last write at 10000 ms and a frame at
                // 14000 ms means buffering only. If the frame does not fit, the buffer is written
                // and cleared first, and the frame is buffered afterwards.
                boolean store = buffer.getRemaining() < length;
                // Set once the frame is already in the buffer, which skips the second buffer write
                // below.
                boolean flush= false;
                if (!store) {
                    buffer.getOutputStream().write(format, 0, length);
                    store = lastFlushMillis < 0 || millis - lastFlushMillis > 5 * 1000;
                    flush = true;
                }
                if (store) {
                    lastFlushMillis = millis;
                    File logFileObject = new File(absPath);
                    if (!logFileObject.exists()) {
                        logFileObject.createNewFile();
                    }
                    if (logFileObject.canWrite()) {
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(logFileObject, true);
                            int availableBytes = buffer.getAvailable();
                            byte[] bytes = new byte[availableBytes];
                            buffer.getInputStream().read(bytes, 0, availableBytes);
                            out.write(bytes, 0, bytes.length);
                            out.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                        }
                    }
                    buffer.clear();

                }
                if (!flush) {
                    buffer.getOutputStream().write(format, 0, length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void configure(String folder, boolean diskOutputEnabled, boolean asciiEnabled) {
        if (folder == null) {
            folder = "/";
        }

        logFolder = folder;
        enabled = diskOutputEnabled;
    }
}
