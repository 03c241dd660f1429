/*
 * Appends raw timestamp bytes to a per-day file, staging them in a 32 KiB DeviceConnection buffer.
 * log writes into the buffer under the class lock. It flushes the buffer to the file when the data
 * would not fit, or when more than five seconds have passed since the last flush. Each flush then
 * calls AppHelper.copyDatabase on the file.
 */
package datalog;

import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.config.FileUtils;
import com.bratania.project.ProjectManager;

import connection.DeviceConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import app.activity.AppHelper;

import text.StringFormat;

public final class TimestampLogger {

    private static volatile TimestampLogger instance = null;

    private DeviceConnection    buffer = new DeviceConnection(32 * 1024);
    /**
     * Time of the last flush in milliseconds; -1 makes the first buffered write flush at once.
     */
    private long         lastFlushTime = -1;

    /**
     * Double-checked locking on the class; the volatile field ensures other threads see a fully
     * built instance.
     */
    public static TimestampLogger getInstance() {
        if (instance == null) {
            synchronized (TimestampLogger.class) {
                if (instance == null) {
                    instance = new TimestampLogger();
                }
            }
        }
        return instance;
    }

    public void log(int length, final byte[] data) {
        if (!SystemConfig.getInstance().isLogTsData()) {
            return;
        }
        int year, month, day;

        Calendar calendar = Calendar.getInstance();
            
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        
        // The name uses the date at call time, so data buffered before midnight and flushed after
        // it goes into the new day's file.
        final String path = StringFormat.formatWithLocale(Locale.ENGLISH,
        "%s%04d-%02d-%02d-TS.txt", ProjectManager.getInstance().getLogPath(), year, month, day);

        // This is the same class lock that getInstance uses, and it guards buffer and
        // lastFlushTime.
        synchronized (TimestampLogger.class) {
            try {
                long  currentTime = System.currentTimeMillis();
                // Hacemos un doble flush, uno por tiempo y otro por capacidad
                boolean flush     = buffer.getRemaining() < length;
                boolean written   = false;
                
                // Data that fits is written before the time check, so a time-triggered flush
                // carries it to the file at once.
                if (!flush) {
                    buffer.getOutputStream().write(data, 0, length);
                    flush = lastFlushTime < 0 || (currentTime - lastFlushTime) > 5000;
                    written = true;
                } 
                if(flush){
                    lastFlushTime = currentTime;
                    File file = new File(path);
                    
                    if (!file.exists()) {
                        FileUtils.createFile(path);
                    }
                    if (file.canWrite()) {
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(file, true);

                            // Reads everything buffered and appends it in a single write.
                            int n = buffer.getAvailable();
                            byte[] b = new byte[n];

                            buffer.getInputStream().read(b, 0, n);
                            out.write(b, 0, n);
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
                    
                    // The buffer is cleared even when the file was not writable, so its contents
                    // are discarded.
                    buffer.clear();
                    AppHelper.copyDatabase(path);
                }
                
                // Data that did not fit is written after the flush and waits for the next one.
                // Example: 300 bytes with 100 remaining cause a flush, then go into the emptied
                // buffer.
                if(!written){
                    buffer.getOutputStream().write(data, 0, length);
                }
            }
            catch(Exception ex) {
                    ex.printStackTrace();
            }
        }
    }

}
