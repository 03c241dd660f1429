/*
 * Writes text to one file at a time through a buffered character stream, replacing any existing
 * file at the path when it opens. open first closes the previous file, then deletes and recreates
 * the target and stacks a FileOutputStream, an OutputStreamWriter and an 8 KB BufferedWriter on
 * it. write and writeLine only work while all of these handles are set. close runs the beforeClose
 * hook, then flushes and closes the chain and clears every handle. If the close succeeded, it asks
 * FileUtils to notify the media scanner about the path.
 */
package app.io;

import android.content.Context;

import app.files.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class FileLog
{
    private final String             charset;
    private       String             path;
    private       File               file;
    private       FileOutputStream   outputStream;
    private       OutputStreamWriter streamWriter;
    private       BufferedWriter     writer;
    private       String             lineSeparator;


    public FileLog(String charset)
    {
        // A null charset falls back to UTF-8, and this value becomes the default whenever open is
        // given a null or blank charset.
        this.charset = charset == null ? "UTF-8" : charset;
        path = "";
        file = null;
        outputStream = null;
        streamWriter = null;
        writer = null;
        // Lines always end with CR LF, whatever the platform's own separator is.
        lineSeparator = "\r\n";
    }


    public boolean isOpen()
    {
        // True only when every handle from a successful open is set, because close clears them all
        // together.
        return file != null && outputStream != null && streamWriter != null && writer != null;
    }


    public boolean open(Context context, String path, String charset)
    {
        // Closing first ends any file already open before the new path is used; if that close
        // fails, open returns false and leaves the new path alone.
        boolean success = close(context);
        if (success)
        {
            try
            {
                charset = (charset == null || charset.trim().isEmpty()) ? this.charset : charset.trim();
                this.path = path.trim();
                file = new File(this.path);
                if (file.exists())
                {
                    // An existing file is deleted so the log starts empty, and a directory at the
                    // path makes open fail.
                    if (!file.isDirectory())success = file.delete();
                    else success = false;
                }
                if (success)
                {
                    success = file.createNewFile();
                    if (success)
                    {
                        outputStream = new FileOutputStream(this.path);
                        streamWriter = new OutputStreamWriter(outputStream, charset);
                        writer = new BufferedWriter(streamWriter, 8192);
                    }
                }
                // Releases any partly created streams and resets the path, so isOpen stays false
                // after a failed open.
                if (!success)
                {
                    close(context);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                close(context);
            }
        }
        return success;
    }


    // Called before closing an open log; subclasses may write a footer here.
    protected void beforeClose()
    {
        ;
    }


    public boolean close(Context context)
    {
        boolean wasOK = true;
        try
        {
            if (isOpen())
            {
                beforeClose();
            }
            // Every layer is flushed before any layer is closed, so text still buffered reaches
            // the file.
            if (writer != null)writer.flush();
            if (streamWriter != null)streamWriter.flush();
            if (outputStream != null)outputStream.flush();
            if (writer != null)writer.close();
            if (streamWriter != null)streamWriter.close();
            if (outputStream != null)outputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            wasOK = false;
            try
            {
                // After a failure, only the underlying file stream is closed again, as a last
                // attempt to release the file.
                if (outputStream != null)outputStream.close();
            }
            catch (Exception ignored)
            {
            }
        }
        file = null;
        writer = null;
        streamWriter = null;
        outputStream = null;
        // The media scanner is told about the file only when closing succeeded and open had set a
        // path.
        if (wasOK && context != null && !path.isEmpty())
        {
            FileUtils.notifyMediaScanner(context, path, false);
        }
        path = "";
        return wasOK;
    }


    public boolean write(String text)
    {
        boolean success = false;
        if (isOpen())
        {
            try
            {
                // Text goes into the 8 KB buffer and may reach the file only when the buffer fills
                // or close flushes it.
                writer.write(text);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return success;
    }


    public boolean writeLine(String text)
    {
        boolean success = false;
        if (isOpen())
        {
            try
            {
                writer.write(text);
                writer.write(lineSeparator);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return success;
    }


    /**
     * Returns the trimmed path given to open, or an empty string before open and after close.
     */
    public String getPath()
    {
        return path;
    }


}
