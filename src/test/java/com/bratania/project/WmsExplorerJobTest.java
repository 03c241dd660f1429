/*
 * Serves a fixed WMS 1.3.0 capabilities document with ten named layers from a local HTTP server,
 * records each request path, and points the cube.wms.host system property at that server. The test
 * opens the WMS explorer from the survey menu and waits until the globe holds three layers. It
 * then checks that the third is a WmsLayer with all ten names and that the first request was
 * GetCapabilities on the expected path.
 */
package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.teltanex.StakeoutJobsTest;
import com.bratania.worldwind.WMSExplorerActivity;
import com.sun.net.httpserver.HttpServer;

import gov.nasa.worldwind.WorldWindow;
import layer.WmsLayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The WMS explorer (Survey > WMS explorer) asks the fixed cadastral server, reached through
 * the setting cube.wms.host on a loopback WMS stand-in, for its layers and puts them on the globe.
 */
@RunWith(RobolectricTestRunner.class)
public class WmsExplorerJobTest {

    private HttpServer server;

    @After
    public void stop() {
        // The server is null when the test failed before creating it. The property is cleared so
        // later tests in this JVM do not reach a stopped server.
        if (server != null)
            server.stop(0);
        System.clearProperty("cube.wms.host");
    }

    @Test
    public void explorerPutsTheServersCadastralLayersOnTheGlobe() throws Exception {
        StringBuilder caps = new StringBuilder("<WMS_Capabilities version=\"1.3.0\"><Capability><Layer>");
        for (String name : new String[] {"Cartografia_Catastale", "province", "CP.CadastralZoning", "acque", "strade",
                "CP.CadastralParcel", "fabbricati", "vestizioni", "simbolo_graffa", "copyright"})
            caps.append("<Layer><Name>").append(name).append("</Name></Layer>");
        byte[] body = caps.append("</Layer></Capability></WMS_Capabilities>").toString().getBytes(StandardCharsets.UTF_8);
        // The handler runs on the server's thread while the test thread reads this list, so a
        // concurrent list is used.
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back for the property.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(String.valueOf(exchange.getRequestURI()));
            // Every path gets the same body, sent with its exact length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("cube.wms.host", "http://127.0.0.1:" + server.getAddress().getPort());

        ProgramStart.createProject("JobExplorer");
        Activity explorer = ProgramStart.start(StakeoutJobsTest.openSurveyItem(ProgramStart.main, MenuItemType.MENU_TYPE_SURVEY_WMSEXPLORER));
        assertTrue(explorer instanceof WMSExplorerActivity);
        WorldWindow globe = (WorldWindow) ((FrameLayout) explorer.findViewById(R.id.globe)).getChildAt(0);
        // The wait ends at three layers. The WMS layer is the last one, at index 2.
        assertTrue(ProgramStart.waitFor(() -> globe.f().count() == 3, 60_000));

        WmsLayer layer = (WmsLayer) globe.f().get(2);
        assertEquals(10, layer.getLayerNames().size());
        // On failure, the message lists every recorded request.
        assertTrue(requests.toString(), requests.get(0).startsWith("/inspire/wms/ows01.php?") && requests.get(0).contains("REQUEST=GetCapabilities"));
    }
}
