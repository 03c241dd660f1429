/*
 * Runs a background thread that downloads tile images for pending requests and hands each decoded
 * bitmap to a TileStore. Requests sit in per-zoom lists for zoom 0 to 25, guarded by the
 * pendingByZoom monitor. Each pass prefers the list for currentZoom, otherwise the highest
 * non-empty zoom, sorts it by expiry and takes the head once its expiry has passed. Failed fetches
 * or decodes push the request's ttl forward and leave it queued. A successful save removes the
 * request and notifies waiters on this object, the thread waits on pendingByZoom when nothing is
 * due, and interruption ends the loop.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.MemoryFile;
import android.util.Log;

import app.files.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLException;

public class TileDownloader extends Thread
{
    /**
     * Counts downloaders constructed and not yet finalized; raised in the constructor and lowered
     * in finalize.
     */
    private static int activeInstances = 0;

    private static final TaskComparator TASK_ORDER=new TaskComparator();

    /**
     * Orders requests by expiry time, earliest first.
     */
    private static final class TaskComparator implements Comparator
    {
        /**
         * Compares by expiry alone; equal expiries compare equal, and since Collections.sort is
         * stable such requests keep their list order.
         */
        @Override
        public int compare(Object firstTile, Object secondTile)
        {
            int result=0;
            long firstExpiry=((TileRequest)firstTile).getExpiry();
            long secondExpiry=((TileRequest)secondTile).getExpiry();

            if (firstExpiry!=secondExpiry)
            {
               result=(firstExpiry<secondExpiry?-1:1);
            }

            return result;
        }
    }

    protected final String baseUrl;
    protected final TileStore store;
    /**
     * Keys 0 to 25 each get a list up front, so lookups in run within that range find a list.
     */
    protected final HashMap<Integer, List<TileRequest>> pendingByZoom;
    /**
     * Zoom to serve first; -1 or any value outside 0 to 25 means no preference. Volatile so the
     * loop sees values written by other threads.
     */
    protected volatile int currentZoom=-1;

    public TileDownloader(String baseUrl, TileStore store)
    {
        super("WmsDwnT");
        activeInstances++;

        this.baseUrl = baseUrl;
        this.store = store;

        pendingByZoom = new HashMap<>();
        for (int zoom = 0; zoom <= 25; zoom++)
        {
            pendingByZoom.put(zoom, new ArrayList<TileRequest>(32));
        }
    }

    // Wakes all threads waiting on this downloader's monitor.
    protected void wakeWaiters()
    {
        // Notifies on the downloader object itself, not on pendingByZoom.
        synchronized (this)
        {
            notifyAll();
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        --activeInstances;
        super.finalize();
    }

    @Override
    public void run()
    {
        super.run();

        try
        {
            while (!isInterrupted())
            {
                TileRequest task = null;
                List<TileRequest> tasks = null;
                long waitMillis = 0;

                // Reads the volatile field once so the range check and the lookup use the same
                // value.
                final int currentZoom = this.currentZoom;
                int zoom = ((0 <= currentZoom) && (currentZoom <= 25)) ?
                        currentZoom : -1;

                synchronized (pendingByZoom)
                {
                    if (-1 != zoom)
                    {
                        tasks = pendingByZoom.get(zoom);
                        assert (null != tasks);
                    }
                    //  No tasks for the current zoom - check all levels
                    // starting with the highest zoom.
                    if ((null == tasks) || (0 == tasks.size()))
                    {
                        // The downward scan stops at the first non-empty list; if all are empty,
                        // tasks ends as the empty zoom-0 list and no request is taken.
                        for (zoom = 25; 0 <= zoom; --zoom)
                        {
                            tasks = pendingByZoom.get(zoom);
                            assert(null != tasks);

                            if (0 < tasks.size())
                            {
                                break;
                            }
                        }
                    }

                    if (null != tasks)
                    {
                        final int count = tasks.size();

                        if (0 < count)
                        {
                            if (1 < count)
                            {
                                try
                                {
                                    // A sort failure is only printed, and the list is used in its
                                    // current order.
                                    Collections.sort(tasks, TASK_ORDER);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            task = tasks.get(0);
                            // A head request whose expiry is still ahead is not fetched; the
                            // thread waits that long instead, e.g. an expiry 300 ms away gives a
                            // 300 ms wait. Only the head is checked because the sort put the
                            // earliest expiry there.
                            final long remaining = task.getExpiry() - System.currentTimeMillis();
                            if (0 < remaining)
                            {
                                waitMillis = remaining;
                                task = null;
                            }
                        }

                        if (null == task)
                        {
                            task = null;
                        }
                    }
                }

                if (null != task)
                {
                    InputStream stream = null;
                    Bitmap mapTile = null;
                    MemoryFile buffer = null;
                    OutputStream fileOut = null;

                    try
                    {
                        final URL url;

                        try
                        {
                            // Records when the request was last attempted.
                            task.lastUsed = System.currentTimeMillis();

                            String urlString = task.url;

                            url = new URL(urlString);
                        }
                        catch (MalformedURLException e)
                        {
                            e.printStackTrace();
                            // A malformed URL can never succeed, so the request is dropped instead
                            // of being postponed.
                            synchronized (pendingByZoom)
                            {
                                tasks.remove(task);
                            }
                            continue;
                        }

                        URLConnection conn = url.openConnection();
                        // Connect timeout 5 s and read timeout 20 s; a timeout while opening the
                        // stream is caught below and postpones the request.
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(20000);

                        try
                        {
                            stream = conn.getInputStream();
                        }
                        catch (SSLException e)
                        {
                            Log.d("WmsDwnT", "https request failed.");
                            synchronized (pendingByZoom)
                            {
                                // Postpone this request by a second.
                                task.ttl += 1000;
                            }
                        }
                        catch (SocketTimeoutException e)
                        {
                            synchronized (pendingByZoom)
                            {
                                // Postpone this request by a second.
                                task.ttl += 1000;
                            }
                        }
                        catch (FileNotFoundException e)
                        {
                            synchronized (pendingByZoom)
                            {
                                // Postpone this request by a second.
                                task.ttl += 1000;
                            }
                        }

                        // Checked after the blocking connect, so an interrupt during it stops the
                        // thread before any processing.
                        if (isInterrupted())
                        {
                            FileUtils.closeQuietly(stream);
                            break;
                        }
                            
                        // The stream is null only after one of the caught failures above; the
                        // postponed request stays queued and the next pass picks again.
                        if (null == stream)
                        {
                            continue;
                        }

                        // Sized for the raw four-byte-per-pixel image plus 1024 bytes, e.g. 256 x
                        // 256 gives 1024 + 262144 = 263168 bytes.
                        int size = 1024 +
                                (task.layer.getWidth() * task.layer.getHeight() * 4);
                        
                        buffer = new MemoryFile(null, size);
                        fileOut = buffer.getOutputStream();

                        // The whole response is copied into the memory file and the network stream
                        // closed before decoding, so decoding reads from memory rather than from
                        // the connection.
                        FileUtils.copyStream(stream, fileOut);
                        fileOut.close();
                        FileUtils.closeQuietly(stream);
                        
                        stream = buffer.getInputStream();

                        try
                        {
                            BitmapFactory.Options decodeOptions =
                                    new BitmapFactory.Options();
                            decodeOptions.inMutable = false;

                            mapTile = BitmapFactory.decodeStream(stream, null, decodeOptions);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        stream.close();
                        buffer.close();

                        if (null != mapTile)
                        {
                            // Only a stored tile removes the request; if saveTile returns false
                            // the request stays queued with its ttl unchanged and is tried again.
                            if (store.saveTile(task.layer.getSourceId(),
                                    task.zoom, task.x, task.y, task.layer.getWidth(),
                                    task.layer.getHeight(), mapTile))
                            {
                                synchronized (pendingByZoom)
                                {
                                    // If the request was already gone, an error is raised only
                                    // when other requests remain in the list.
                                    if (!tasks.remove(task))
                                    {
                                        if (0 != tasks.size())
                                        {
                                            throw new RuntimeException(
                                                "WmsDwnT - z"+task.zoom+" - : Failed to remove a pending download!");
                                        }
                                    }
                                    wakeWaiters();
                                }
                            }
                            // Recycled whether or not the save succeeded.
                            mapTile.recycle();
                        }
                        else
                        {
                            synchronized (pendingByZoom)
                            {
                                // Postpone this request by a second.
                                task.ttl += 1000;
                            }
                        }
                    }
                    catch (InterruptedIOException e)
                    {
                        // An interrupted I/O operation ends the thread.
                        break;
                    }
                    catch (Exception e)
                    {
                        // Any other failure is printed and the request stays queued for a later
                        // pass.
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Releases whatever is still open when the try block left early through
                        // continue, break or an exception.
                        FileUtils.closeQuietly(stream);
                        if (null != fileOut)
                        {
                            try
                            {
                                fileOut.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        if (null != buffer)
                        {
                            buffer.close();
                        }
                    }
                }
                else
                {
                    if (isInterrupted())
                    {
                        break;
                    }

                    synchronized (pendingByZoom)
                    {
                        try
                        {
                            // Waits until the head request is due, or with waitMillis 0 until
                            // notified on pendingByZoom or interrupted.
                            pendingByZoom.wait(waitMillis);
                        }
                        catch (InterruptedException e)
                        {
                            // Interruption while waiting ends the thread.
                            break;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions escaping the loop are printed and end the thread.
            e.printStackTrace();
        }
    }
}
