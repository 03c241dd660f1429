package com.welrelio.ar.utility;

import android.os.Environment;

import androidx.annotation.Keep;

import com.welrelio.library.log.model.FileLogger;

/**
 * Log manager class.
 */
@Keep
public class LogAr extends FileLogger implements FileLogger.OnLoggingListener {

    public static final String RELATIVE_PATH_LOG = "/WelrelioGIS/Logs/Log_WelrelioAR.txt";
    public static final long MAX_SIZE = 5000000L;

    public LogAr(String caller) {
        // Fixed file under the external storage root; once it holds 5,000,000 bytes the next line
        // overwrites it.
        super(caller, Environment.getExternalStorageDirectory() + RELATIVE_PATH_LOG, MAX_SIZE);
        setOnLoggingListener(this);
    }

    @Override
    public void onLogging(int logType, String tag, String msg) {
        // No additional handling: the log is already written to the file
    }

}
