/*
 * Collects NMEA text in a static buffer and appends it to a per-day log file once the buffer's
 * length2 passes 4096, or when a flush is requested. append and writeBuffer feed the buffer. An
 * invalid append or a null writeBuffer forces flushToFile, which drains the buffer, builds today's
 * file name and writes the bytes, optionally escaping control and non-ASCII bytes as hex. It then
 * calls AppHelper.copyDatabase on the file. The buffer, calendar and logger are static, so every
 * caller shares them.
 */
package datalog;

import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.config.FileUtils;
import com.bratania.project.ProjectManager;

import app.text.NativeString;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import app.activity.AppHelper;

import text.StringFormat;

import app.log.Logger2;

public final class NmeaLogger {
    private static final Logger2 log = new Logger2("GPSDataFileLog");

    private static volatile NmeaLogger instance = null;
    /**
     * Shared scratch calendar, reset to the current time at each flush before the date is read.
     */
    private static final Calendar calendar = Calendar.getInstance();

    private static final NativeString buffer = new NativeString(1024);
    
    private void flushToFile() {
        final byte [] buff;
        final int length;

        try {
            log.begin("InternalRegisterNMEAData");
            
            // The bytes are taken and the buffer cleared in one step, so text appended afterwards
            // goes to the next flush.
            byte [] bytes = buffer.toBytes();
            buffer.clear();
            
            buff = bytes;
        } finally {
            log.end("InternalRegisterNMEAData");
        }
        
        // A null snapshot from toBytes ends the flush with no file touched.
        if( buff == null ) return;

        length = buff.length;
        
        String path = null;

        int year;
        int		reuse1;
        
        int		reuse2;

        {
            calendar.setTimeInMillis(System.currentTimeMillis());

            year = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, hence the +1.
            reuse1 = calendar.get(Calendar.MONTH) + 1;
            reuse2 = calendar.get(Calendar.DAY_OF_MONTH);

            final String logPath;

            logPath = ProjectManager.getInstance().getLogPath();

            // The year, month and day are zero-padded, so month 3 and day 5 give "-03-05-NMEA.txt"
            // after the four-digit year. logPath is used as a prefix with no separator added.
            path = StringFormat.formatWithLocale(
                    Locale.ENGLISH, "%s%04d-%02d-%02d-NMEA.txt", logPath,
                    year, reuse1, reuse2);
        }

        try {
            File file = new File(path);
            // If the file is still not writable after createFile, the text already drained from
            // the buffer is not written.
            if (!file.exists()) {
                FileUtils.createFile(path);
            }
            if (file.canWrite()) {
                FileOutputStream out = null;
                try {
                    // The true argument opens the file in append mode, so each flush adds to the
                    // day's file.
                    out = new FileOutputStream(file, true);

                    SystemConfig	systemConfig = SystemConfig.getInstance();
                    
                    if( !systemConfig.isLogNmeaDataAsHexForNonAscii() ) {
                        //Just write the whole buffer
                        out.write(buff, 0, length);
                    }
                    else {
                        int		hasBinary = 0;

                        // Stops at the first byte below 0x20 other than CR or LF. Java bytes are
                        // signed, so any byte of 0x80 or above also counts here.
                        for(int i = 0; hasBinary == 0 && i < length; i++ ) {
                            hasBinary = buff[i] < 0x20 && (buff[i] != '\r' && buff[i] != '\n') ? 1 : 0;
                        }
                        
                        //Nothing to do, just copy the entire buffer
                        if( hasBinary == 0 ) {
                            out.write(buff, 0, length);
                        }
                        else {
                            // Printable runs are written as they are, other bytes as {XX}
                            int		writeStart = 0;
                            int		writeCount = 0;
                            int		newLineDetected = 0;
                            byte	thisByte = 0;
                            byte	previousByte = 0;
                            
                            for(int i = 0; i < length; i++, previousByte = thisByte) {
                                thisByte = buff[i];

                                // Set on the LF of a CRLF pair; previousByte is advanced by the
                                // loop header.
                                newLineDetected = previousByte == '\r' && thisByte == '\n' ? 1: 0;

                                // A byte joins the run if it is 0x20 or above, or if it is a CR or
                                // LF continuing a run already open. A CR or LF after an escaped
                                // byte, or at the start of the buffer, is escaped instead.
                                // Example: "A", 0x01, CR, LF is written as "A", "{01}", "{0D}",
                                // "{0A}".
                                if(thisByte >= 0x20 || writeCount > 0 && (thisByte == '\r' || thisByte == '\n')) {
                                    if(writeCount == 0){
                                        writeStart = i;
                                    } 
                                    writeCount++;

                                    // Each completed CRLF ends the run and writes it, so lines go
                                    // out one at a time.
                                    if(newLineDetected != 0){
                                        out.write(buff, writeStart, writeCount);
                                        writeCount = 0;
                                    }
                                }
                                else {
                                    String		hexStr;
                                    byte []		binBuff;

                                    // Any open run is written first so the output keeps the
                                    // input's byte order.
                                    if(writeCount > 0){
                                        out.write(buff, writeStart, writeCount);
                                        writeCount = 0;
                                    }
                                    
                                    hexStr = StringFormat.formatWithLocale(Locale.ENGLISH, "{%02X}", thisByte);
                                    binBuff = hexStr.getBytes();

                                    out.write(binBuff);
                                }
                            }
                            
                            // Writes a trailing run that did not end in CRLF.
                            if( writeCount > 0 ) {
                                out.write(buff, writeStart, writeCount);
                            }
                        }
                    }

                    // Closed here on success; the catch closes it when a write throws.
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // path is always set by this point, so the copy runs after every flush that gets past the
        // snapshot, whether or not the write succeeded.
        if (path != null && !path.isEmpty()) {
            AppHelper.copyDatabase(path);
        }
    }
    
    /**
     * Creates the shared logger lazily on first call; this method takes no lock.
     */
    public static NmeaLogger getInstance() {
        if (instance == null) {
            instance = new NmeaLogger();
        }
        return instance;
    }
   
    /**
     * With flush set, pending text goes through writeBuffer(null), which flushes only when NMEA
     * logging is enabled. The buffer is cleared either way.
     */
    public void clear(boolean flush) {
        try {
            log.begin("ClearCachedData");
            if (flush) {
                writeBuffer(null);
            }
            buffer.clear();
        }
        finally {
            log.end("ClearCachedData");
        }
    }

    /**
     * Decodes the first length bytes of data with NativeString.CHARSET and buffers them, flushing
     * once length2 exceeds 4096. A call with length 0, null data or data shorter than length
     * buffers nothing and flushes instead.
     */
    public void append(final int length, final byte[] data) {
        
        if (!SystemConfig.getInstance().isLogNmeaData()) {
            return;
        }

        
        if(length > 0 && data != null && (data.length >= (length))){
            boolean shouldFlush = false;

            try {
                log.begin("registerNMEAData");

                if (length > 0) {
                    buffer.appendNullable(new String(data, 0, length, NativeString.CHARSET));
                }

                shouldFlush = buffer.length2() > 4096;
            } finally {
                log.end("registerNMEAData");
            }

            if (shouldFlush) {
                flushToFile();
            }
        }
        else{
            flushToFile();
        }

    }

    /**
     * Non-null data is converted to bytes and passed to append; null requests a flush. Exceptions
     * are printed, not thrown.
     */
    public void writeBuffer(NativeString data) {

        try {
            if (!SystemConfig.getInstance().isLogNmeaData()) {
                return;
            }
            
            if (data != null) {
                byte [] b = data.toBytes();

                if( b != null ) {
                    append(b.length, b);
                }
            }else{
                flushToFile();
            }
                
        } catch( Exception exc ) {
            exc.printStackTrace();
        }

    }

}
