/*
 * Fetches and parses WMS GetCapabilities documents, either from a server or from a local file.
 * retrieveCapabilities builds the query and opens the connection. When given a cache path, it
 * first saves the response to disk and then parses that saved copy. loadCapabilitiesFromFile
 * parses an existing file. The two differ on failure: the network path throws a RuntimeException,
 * while the file path returns null.
 */
package app.tiles;

import android.net.Uri;

import app.files.FileUtils;
import app.util.GeoUtil;
import log.Log2;
import wms.capabilities.WmsCapabilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class WmsCapabilitiesLoader {

    public static WmsCapabilities retrieveCapabilities(String serviceAddress, String tryCacheToFileName)
    {
        WmsCapabilities result = null;

        BufferedInputStream inStream = null;
        Uri uri = null;
        try {
            // The three fixed parameters are added to whatever query the service address already
            // has, so parameters already in the address are kept.
            uri = Uri.parse(serviceAddress).buildUpon()
                    .appendQueryParameter("VERSION", "1.3.0")
                    .appendQueryParameter("SERVICE", "WMS")
                    .appendQueryParameter("REQUEST", "GetCapabilities")
                    .build();

            // connect with the remote server
            URLConnection urlc = new URL(uri.toString()).openConnection();
            // The connection attempt gives up after 5 s and each read after 20 s; either timeout
            // ends in the RuntimeException below.
            urlc.setConnectTimeout(5000);
            urlc.setReadTimeout(20000);
            inStream = new BufferedInputStream(urlc.getInputStream());

            // when a cache file is given, the response is stored there and read back from it
            if (tryCacheToFileName != null) {
                File cacheFile = new File(tryCacheToFileName);
                File parent = cacheFile.getParentFile();
                if (parent != null) parent.mkdirs();
                FileOutputStream fos = new FileOutputStream(cacheFile);
                FileUtils.copyStream(
                        inStream,
                        fos);
                FileUtils.closeQuietly(fos);
                // The network stream is closed before the variable is reassigned, so the finally
                // block only has to close the file stream that replaces it.
                GeoUtil.closeQuietly(inStream);
                inStream = new BufferedInputStream(new FileInputStream(cacheFile));
            }

            // now have a capabilities object ready for us
            result = WmsCapabilities.parse(inStream);

        } catch (Exception e) {
            // uri is still null only if building the URI itself failed, so in that case the
            // message falls back to the raw address.
            if (uri != null)
                throw new RuntimeException(Log2.format("LayerFactory", "retrieveWmsCapabilities", "Unable to open connection and read from service address:" + uri.toString()));
            else
                throw new RuntimeException(Log2.format("LayerFactory", "retrieveWmsCapabilities", "Unable to open connection and read from service address:" + serviceAddress));

        } finally {
            GeoUtil.closeQuietly(inStream);
        }

        return result;
    }

    public static WmsCapabilities loadCapabilitiesFromFile(String fileName) {

        FileInputStream fips = null;
        BufferedInputStream inStream = null;
        WmsCapabilities result = null;

        try {
            fips = new FileInputStream(fileName);
            inStream = new BufferedInputStream(fips);
            result = WmsCapabilities.parse(inStream);
        } catch (Exception e) {
            // Any open, read or parse error is only printed, and the caller gets null back.
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(inStream);
            FileUtils.closeQuietly(fips);
        }

        return result;

    }
}
