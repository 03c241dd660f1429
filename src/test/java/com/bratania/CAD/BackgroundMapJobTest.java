/*
 * Starts a loopback HTTPS tile server behind a CONNECT proxy, then sets the map provider, opacity
 * and compass rotation on the settings screen and confirms. It then overwrites those values in
 * memory and reloads the configuration, so the asserts see what was stored. Next it opens the CAD
 * screen, turns map mode on and checks the map view's visibility, alpha and tile source. Finally
 * it redraws the window until the proxy has served at least one z/x/y tile.
 */
package com.bratania.CAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.MapProvider;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.setting.MapProviderConfigActivity;
import com.bratania.survey.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;


/**
 * Background map job: Settings › Map provider, OpenStreetMap at 60 % opacity, rotate
 * by compass, OK: the choice is written to the system configuration and read back; the CAD map's
 * mode button shows the OpenStreetMap view at that opacity, drawn with tiles that osmdroid fetches
 * through its proxy setting from a loopback tile stand-in (no outside host is called).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundMapJobTest {

    /**
     * Appended by the proxy thread as host:port followed by the GET line; read by the test thread
     * while it waits.
     */
    private final List<String> tiles = new CopyOnWriteArrayList<>();
    /**
     * Opened by startTileStandIn and closed after the test; closing it also ends the proxy
     * thread's loop.
     */
    private ServerSocket proxy;

    @After
    public void stop() throws Exception {
        ProgramStart.idle();
        if (proxy != null)
            proxy.close();
    }

    /**
     * The tile stand-in: osmdroid's proxy setting points at it; it answers the HTTPS tunnel of
     * tile.openstreetmap.org with a test certificate the test trusts, and each tile with a PNG.
     */
    private void startTileStandIn() throws Exception {
        Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        tile.eraseColor(0xFF00A000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        tile.compress(Bitmap.CompressFormat.PNG, 100, png);
        char[] pw = "standin".toCharArray();
        // Only a unique name is kept: the empty file is deleted so keytool creates the keystore
        // there rather than trying to read an empty one.
        File ks = File.createTempFile("tiles", ".p12");
        ks.delete();
        // Runs the JDK's keytool to make an RSA key pair with a self-signed certificate for
        // tile.openstreetmap.org, valid for two days; waitFor keeps the steps below from loading
        // the file before keytool has written it.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "tile", "-keyalg", "RSA",
                "-validity", "2", "-dname", "CN=tile.openstreetmap.org", "-ext", "SAN=dns:tile.openstreetmap.org",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "standin", "-keypass", "standin").start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, pw);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pw);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore serves as key material and as trust store, so the client accepts the
        // certificate the proxy presents.
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Made the default for HttpsURLConnection, so HTTPS tile requests in this JVM accept the
        // self-signed certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Binds a free port on the loopback address with a backlog of 50.
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Configuration.getInstance().setHttpProxy(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()));
        Thread server = new Thread(() -> {
            while (!proxy.isClosed()) {
                try (Socket tunnel = proxy.accept()) {
                    BufferedReader head = new BufferedReader(new InputStreamReader(tunnel.getInputStream(), StandardCharsets.ISO_8859_1));
                    String connect = head.readLine();
                    // Skips the CONNECT headers up to the blank line; the client sends nothing
                    // more until it gets the 200 reply, so the reader has buffered no TLS bytes.
                    while (!head.readLine().isEmpty()) { }
                    tunnel.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    // Wraps the accepted socket in TLS as the server side, with the host taken
                    // from the CONNECT target, e.g. tile.openstreetmap.org from
                    // tile.openstreetmap.org:443; true closes the plain socket along with it.
                    SSLSocket https = (SSLSocket) tls.getSocketFactory().createSocket(tunnel, connect.split(" ")[1].split(":")[0], 443, true);
                    https.setUseClientMode(false);
                    BufferedReader request = new BufferedReader(new InputStreamReader(https.getInputStream(), StandardCharsets.ISO_8859_1));
                    String get = request.readLine();
                    while (!request.readLine().isEmpty()) { }
                    // Recorded as the CONNECT target plus the tunnelled request line, which is the
                    // form the test's regex matches.
                    tiles.add(connect.split(" ")[1] + " " + get);
                    OutputStream out = https.getOutputStream();
                    // Every tunnelled request gets the same PNG with its exact length and
                    // Connection: close, so each tile uses its own tunnel.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.size() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(png.toByteArray());
                    out.flush();
                    https.close();
                } catch (Exception e) {
                    // a tunnel closed by the client
                }
            }
        }, "tile-standin");
        // A daemon thread does not keep the JVM alive after the tests.
        server.setDaemon(true);
        server.start();
    }

    @Test
    public void pickedProviderAndOpacityAreStoredAndShown() throws Exception {
        startTileStandIn();
        ProgramStart.createProject("BackgroundMap");
        MapProviderConfigActivity screen = ProgramStart.start(new Intent(ProgramStart.main, MapProviderConfigActivity.class));
        ((GeoDropDownSpinner) screen.findViewById(R.id.spinner_maps_provider)).selectByCode(String.valueOf(MapProvider.OpenStreetMap.getCode()));
        ((SeekBar) screen.findViewById(R.id.sb_opacitylevel)).setProgress(60);
        ((CheckBox) screen.findViewById(R.id.cb_rotmapbycompass)).setChecked(true);
        screen.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();

        SystemConfig config = SystemConfig.getInstance();
        // Overwrites the chosen values in memory; load(false) then rereads them, so the asserts
        // pass only if OK stored them.
        config.setMapsProvider(MapProvider.None);
        config.setMapsOpacity(100);
        config.setRotateMapByCompass(false);
        config.load(false);
        assertEquals(MapProvider.OpenStreetMap, config.getMapsProvider());
        assertEquals(60, config.getMapsOpacity());
        assertTrue(config.isRotateMapByCompass());

        // the CAD map's mode button turns the background map on
        ActivityNewCAD cad = ProgramStart.start(new Intent(ProgramStart.main, ActivityNewCAD.class).putExtra("blnDisableContextualHelp", true));
        cad.findViewById(R.id.btnMapMode).performClick();
        ProgramStart.idle();
        MapView osm = cad.findViewById(R.id.osmmap);
        assertEquals(View.VISIBLE, osm.getVisibility());
        // The 60 % opacity shows as a view alpha of 0.6.
        assertEquals(0.6f, osm.getAlpha(), 1e-3);
        // MAPNIK is osmdroid's OpenStreetMap tile source.
        assertEquals(TileSourceFactory.MAPNIK, osm.getTileProvider().getTileSource());
        // drawn, the map asks the OpenStreetMap tile server (the stand-in) for z/x/y tiles
        View decor = cad.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        assertTrue(String.valueOf(tiles), ProgramStart.waitFor(() -> {
            decor.draw(canvas);
            return tiles.stream().anyMatch(t -> t.matches("tile\\.openstreetmap\\.org:443 GET /\\d+/\\d+/\\d+\\.png.*"));
        }, 30_000));
    }
}
