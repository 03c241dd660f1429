package com.welrelio.library.log.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class allow to efficiently write log in a file.<br>
 * THe path of the log can be set in the AndroidManifest.xml file through the
 * meta data property "welrelio_log_folder_path" of the application tag, for example:<br>
 * <pre>{@code
 * <application>
 *     <meta-data android:name="welrelio_log_folder_path" android:value="WelrelioGIS/Logs"/>
 *  </application>
 * }</pre>
 * <p/>
 * <b>NOTE:</b><br>
 * As the class is using a meta data, the context is used to recover it, please
 * pass the application or use the method constructor with <i>path</i> and <i>maxSize</i>.<br>
 */
public class FileLogger {

    /**
     * Manages what to do with the log when it has been displayed in the debugger
     */
    public interface OnLoggingListener {
        void onLogging(int logType, String tag, String msg);
    }


    private static final String NAME = "WelrelioCommonLog";
    private static final String META_DATA_PATH = "welrelio_log_folder_path";

    private static final SimpleDateFormat LOG_FORMAT_DATE = new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS");

    private static final String LOG_DEBUG = "DEBUG";
    private static final String LOG_INFO = "INFO";
    private static final String LOG_WARN = "WARN";
    private static final String LOG_ERROR = "ERROR";

    private String mTag;
    private String mPath = null;
    private long mMaxSize = -1;
    private OnLoggingListener mOnLogging;

    /**
     * Shared by every instance so that writes to the same file never interleave.
     */
    private static final Object LOG_SYNC = new Object();
    /**
     * One writer thread serves all instances and starts when the class loads, so file I/O never
     * runs on the logging thread.
     */
    private static final LogWriterThread mWriterLooper = new LogWriterThread();

    static { mWriterLooper.start(); }

    /**
     * Creates the instance, it will check the meta data <i>welrelio_log_folder_path</i> to get
     * the path of the folder where to save the log, if the meta data is not set then the
     * {@link LogFileConfig} annotation of the class is used, if present.
     *
     * @param context the caller context
     * @param logName the name of the file where to write the log
     * @param tag     the tag of the class
     * @param maxSize the maximum size of the files
     */
    public FileLogger(Context context, String logName, String tag, long maxSize) {
        try {
            String path;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares none; that case counts as an absent
            // folder. Any other exception here is caught, init is skipped, and the logger keeps a
            // null tag and no file path.
            String folder = info.metaData != null ? info.metaData.getString(META_DATA_PATH) : null;

            // An empty or absent folder leaves path null, so init falls back to the LogFileConfig
            // annotation.
            if ((folder != null) && (!folder.isEmpty()))
                path = Environment.getExternalStorageDirectory() + "/" + folder + "/" + logName;
            else
                path = null;

            init(tag, path, maxSize);
        }
        catch (Exception e) {
            Log.e(NAME, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance, without checking for the meta data.
     *
     * @param tag     the tag of the class
     * @param path    the path of the file where to save the log
     * @param maxSize the maximum size of the files
     */
    public FileLogger(String tag, String path, long maxSize) { init(tag, path, maxSize); }

    /**
     * Creates and formats the log with the given parameters.
     *
     * @param level  the log type
     * @param logMsg the message to be displayed
     * @return the log string/message with all details
     */
    private String createLog(String level, String logMsg) {
        StackTraceElement elements[] = Thread.currentThread().getStackTrace();

        int line = 0;
        // Stops one short of the end so elements[i + 1] is always in range; without a match the
        // line stays 0.
        for (int i = 0; i < elements.length - 1; i++) {
            if (elements[i].getMethodName().equals("logInfo") || elements[i].getMethodName().equals("logWarn")
                    || elements[i].getMethodName().equals("logDebug") || elements[i].getMethodName().equals("logError")) {
                // The frame after the first log method found is its caller, so the reported line
                // is the call site; wrapping these methods in another layer changes which line is
                // reported.
                line = elements[i + 1].getLineNumber();
                break;
            }
        }

        // Example line: date, tab, "INFO", tab, "Map:[42]", tab, message, CRLF; a null tag or
        // message prints as "-".
        return String.format("%s\t%s\t%s:[%d]\t%s\r\n", new Object[]{

                formatDate(new Date()),
                level,
                mTag == null ? "-" : mTag,
                line,
                logMsg == null ? "-" : logMsg

        });
    }

    private static String formatDate(Date date) {
        synchronized (LOG_FORMAT_DATE) {
            return LOG_FORMAT_DATE.format(date);
        }
    }

    /**
     * Initializes the instance.
     *
     * @param tag     the tag of the class
     * @param path    the path of the file where write the log
     * @param maxSize the maximum size of the files
     */
    private void init(String tag, String path, long maxSize) {
        mTag = tag;

        // An explicit path is used only with a positive size; otherwise the annotation on the
        // runtime class, possibly a subclass, is consulted.
        if ((path != null) && (maxSize > 0)) {
            mPath = path;
            mMaxSize = maxSize;
        }
        else {
            LogFileConfig config = getClass().getAnnotation(LogFileConfig.class);

            path = config != null ? config.path() : null;
            maxSize = config != null ? config.maxSize() : -1;

            // If neither source applies, mPath stays null and messages go only to logcat.
            if ((path != null) && (maxSize > 0)) {
                // The annotation path is appended directly to the storage root, so it should start
                // with "/".
                mPath = Environment.getExternalStorageDirectory() + path;
                mMaxSize = maxSize;
            }
        }
    }

    /**
     * Writes the log string in the log file.
     *
     * @param log the log string
     */
    private void writeLogInAFile(String log) {
        if (log == null)
            return;

        // setMaxLogSize with zero or a negative value turns file output off.
        if ((mPath != null) && (mMaxSize > 0))
            mWriterLooper.enqueueLog(log, mPath, mMaxSize);
    }

    /**
     * @return the limit size of the log file
     */
    public long getMaxSize() { return mMaxSize; }

    /**
     * Logs your message with a debug charge.
     *
     * @param msg message to be written
     */
    public void logDebug(String msg) {
        Log.d(mTag, msg);

        // Debug lines go to the file but, unlike the other levels, are not passed to the listener.
        writeLogInAFile(createLog(LOG_DEBUG, msg));
    }

    /**
     * Logs your message with a error charge.
     *
     * @param msg message to be written
     */
    public void logError(String msg) {
        Log.e(mTag, msg);

        msg = createLog(LOG_ERROR, msg);

        // The listener receives the formatted line, not the raw message, and runs on the caller's
        // thread before the write is queued.
        if (mOnLogging != null)
            mOnLogging.onLogging(Log.ERROR, mTag, msg);

        writeLogInAFile(msg);
    }

    /**
     * Logs your message with a info charge.
     *
     * @param msg message to be written
     */
    public void logInfo(String msg) {
        Log.i(mTag, msg);

        msg = createLog(LOG_INFO, msg);

        if (mOnLogging != null)
            mOnLogging.onLogging(Log.INFO, mTag, msg);

        writeLogInAFile(msg);
    }

    /**
     * Logs your message with a warn charge.
     *
     * @param msg message to be written
     */
    public void logWarn(String msg) {
        Log.w(mTag, msg);

        msg = createLog(LOG_WARN, msg);

        if (mOnLogging != null)
            mOnLogging.onLogging(Log.WARN, mTag, msg);

        writeLogInAFile(msg);
    }

    /**
     * Set the limit size of the log file.
     *
     * @param size max limit size of the log file
     */
    public void setMaxLogSize(long size) { mMaxSize = size; }

    /**
     * Set the listener for the logging callback
     *
     * @param listener the callback that gets the log when sent
     */
    public void setOnLoggingListener(OnLoggingListener listener) { mOnLogging = listener; }

    /**
     * Contains a looper for logging to files
     */
    private static class LogWriterThread extends Thread {
        private volatile Handler handler;

        LogWriterThread() {}

        public void enqueueLog(String log, String path, long maxSize) {
            // The looper is not ready yet: the log is dropped
            if (handler == null) {
                return;
            }

            Message msg = Message.obtain();
            // 100 marks a log message; the handler passes any other code to default handling.
            msg.what = 100;

            Bundle data = new Bundle();
            data.putString("log", log);
            data.putString("path", path);
            data.putLong("max", maxSize);
            msg.setData(data);

            handler.sendMessage(msg);
        }

        @Override
        public void run() {
            Looper.prepare();

            // Created after Looper.prepare so the handler binds to this thread's looper; created
            // any earlier there would be no looper for it.
            handler =  new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 100) {
                        Bundle data = msg.getData();
                        if (data == null)
                            return;

                        writeLogInAFile(data.getString("log"), data.getString("path"), data.getLong("max"));
                    }
                    else
                        super.handleMessage(msg);
                }

                private void writeLogInAFile(String log, String path, long maxSize) {
                    if ((log == null) || (path == null) || (maxSize == 0))
                        return;

                    synchronized (LOG_SYNC) {
                        try {
                            File file = new File(path);

                            if (!file.exists()) {
                                file.getParentFile().mkdirs();
                                file.createNewFile();
                            }

                            // Overwrites the file when it has reached the maximum size
                            FileWriter writer = new FileWriter(file, file.length() < maxSize);

                            // A file of 5,000,000 bytes or more is truncated and restarts with
                            // this single line; below that, lines are appended.
                            try {
                                writer.append(log);
                                writer.flush();
                            }
                            finally {
                                writer.close();
                            }
                        }
                        catch (IOException e) {
                            // A failed write is only reported to logcat; the line is lost.
                            Log.e(NAME, e.getMessage());
                        }
                    }
                }
            };

            // Blocks for the life of the process, handling queued lines one at a time.
            Looper.loop();
        }
    }
}
