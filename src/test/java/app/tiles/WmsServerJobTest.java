/*
 * Runs an in-process HTTP server on a free loopback port that serves a fixed WMS capabilities
 * document and, in the first test, a PNG tile, and points osmdroid's HTTP proxy at that same
 * server. The server is registered in the WMS store and the test screen is started with its serial
 * number. The screen's window is then drawn repeatedly until a GetMap request for the advertised
 * layer shows up in the recorded request list. The second test checks that a server URL already
 * carrying a percent-encoded query keeps it unchanged ahead of the WMS parameters.
 */
package app.tiles;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bratania.cube.config.MapProvider;
import com.bratania.cube.config.SystemConfig;
import com.bratania.survey.ProgramStart;
import com.bratania.wms.WMSServerTestActivity;
import com.bratania.wms.WmsServerStore;
import com.bratania.wmslib.WmsServerRec;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WMS servers job, Tools › WMS servers › Test, for a user in Italy (the WMS overlay
 * is the Italian build's): the server's GetCapabilities is read from a loopback WMS stand-in, its
 * layer is put over the OpenStreetMap view and drawn with GetMap tiles from the same server.
 * osmdroid's own base tiles go through its proxy setting to the stand-in too: no outside host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "it")
public class WmsServerJobTest {

    /**
     * Capabilities with one named, queryable layer, parcels, in EPSG:4326; its name is what the
     * GetMap checks look for after layers=.
     */
    private static final String CAPS = "<?xml version=\"1.0\"?><WMS_Capabilities version=\"1.3.0\"><Service><Name>WMS</Name>"
            + "<Title>Loopback</Title></Service><Capability><Layer><Title>Root</Title><CRS>EPSG:4326</CRS>"
            + "<Layer queryable=\"1\"><Name>parcels</Name><Title>Parcels</Title><CRS>EPSG:4326</CRS>"
            + "<EX_GeographicBoundingBox><westBoundLongitude>8</westBoundLongitude><eastBoundLongitude>10</eastBoundLongitude>"
            + "<southBoundLatitude>44</southBoundLatitude><northBoundLatitude>46</northBoundLatitude></EX_GeographicBoundingBox>"
            + "<BoundingBox CRS=\"EPSG:4326\" minx=\"44\" miny=\"8\" maxx=\"46\" maxy=\"10\"/></Layer></Layer></Capability></WMS_Capabilities>";

    /**
     * Filled by the server's handler threads and read by the test thread while it waits, hence a
     * copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @After
    public void stop() {
        // Idles the program first, then stops the server with a zero-second delay, so exchanges
        // still open are not waited for.
        ProgramStart.idle();
        if (server != null)
            server.stop(0);
    }

    @Test
    public void serverLayerIsDrawnWithItsGetMapTiles() throws Exception {
        // A 256 by 256 ARGB bitmap filled with one colour and compressed to PNG bytes, the body of
        // every GetMap answer.
        Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        tile.eraseColor(0x800000FF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        tile.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port; the URLs below read it back from getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI());
            requests.add(query);
            // Any request that is neither GetCapabilities nor GetMap, such as osmdroid base tiles
            // arriving through the proxy, gets an empty body.
            byte[] body = query.contains("GetCapabilities") ? CAPS.getBytes(StandardCharsets.UTF_8)
                    : query.contains("GetMap") ? png.toByteArray() : new byte[0];
            // With an empty body the status is 404 and the length -1, which tells HttpServer that
            // no body follows; otherwise the status is 200 with the exact length.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // From here on, osmdroid's own tile downloads go to this server as their proxy instead of
        // to the network.
        Configuration.getInstance().setHttpProxy(new Proxy(Proxy.Type.HTTP, server.getAddress()));

        ProgramStart.createProject("Wms");
        SystemConfig.getInstance().setMapsProvider(MapProvider.OpenStreetMap);
        WmsServerRec rec = new WmsServerRec();
        rec.description = "Loopback";
        rec.copyright = "http://127.0.0.1:" + server.getAddress().getPort() + "/wms";
        WmsServerStore.getInstance().add(rec);

        // the intent WMSServersActivity's Test button sends
        WMSServerTestActivity screen = ProgramStart.start(new Intent(ProgramStart.main, WMSServerTestActivity.class).putExtra("int_runtimeid", rec.serialNumber));
        View decor = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Each check redraws the whole window so the map can request tiles; the GetMap must ask
        // for parcels in EPSG:4326, and the request list is the failure message.
        assertTrue(String.valueOf(requests), ProgramStart.waitFor(() -> {
            decor.draw(canvas);
            return requests.stream().anyMatch(r -> r.contains("request=GetMap") && r.contains("layers=parcels") && r.contains("srs=EPSG:4326"));
        }, 30_000));
        // The first request the server saw must be the capabilities read, before any tile.
        assertTrue(requests.get(0).contains("REQUEST=GetCapabilities"));
    }

    @Test
    public void mapServerUrlWithEncodedMapPathGetsItsTiles() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI());
            requests.add(query);
            // This server answers only GetCapabilities; GetMap gets 404, since the test only
            // checks which request arrived.
            byte[] body = query.contains("GetCapabilities") ? CAPS.getBytes(StandardCharsets.UTF_8) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Configuration.getInstance().setHttpProxy(new Proxy(Proxy.Type.HTTP, server.getAddress()));

        ProgramStart.createProject("WmsMapServer");
        SystemConfig.getInstance().setMapsProvider(MapProvider.OpenStreetMap);
        WmsServerRec rec = new WmsServerRec();
        rec.description = "MapServer";
        rec.copyright = "http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/mapserv?map=%2Fsrv%2Fparcels.map";
        WmsServerStore.getInstance().add(rec);

        WMSServerTestActivity screen = ProgramStart.start(new Intent(ProgramStart.main, WMSServerTestActivity.class).putExtra("int_runtimeid", rec.serialNumber));
        View decor = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // the percent-encoded map path goes to the server as it was typed
        assertTrue(String.valueOf(requests), ProgramStart.waitFor(() -> {
            decor.draw(canvas);
            return requests.stream().anyMatch(r -> r.contains("map=%2Fsrv%2Fparcels.map&service=WMS&version=1.1.1&request=GetMap&layers=parcels"));
        }, 30_000));
    }
}
