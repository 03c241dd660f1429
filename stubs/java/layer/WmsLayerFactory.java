package layer;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Stand-in for WorldWind Android's WMS layer factory (not served). As the library does, it reads the
 * service's GetCapabilities on a background thread and reports on the main thread: created when every
 * named layer is offered, failed otherwise. The setting {@code cube.wms.host} (default
 * {@code http://localhost:8766}) takes the place of the address's scheme, host and port, so the
 * fixed server the app names is reached on this machine.
 */
public class WmsLayerFactory {
    /** Creation callbacks. */
    public interface WmsLayerListener {
        void onLayerCreated(WmsLayerFactory factory, WmsLayer layer);

        void onLayerCreationFailed(WmsLayerFactory factory, WmsLayer layer, Throwable ex);
    }

    public WmsLayer createLayer(String serviceAddress, List<String> layerNames, WmsLayerListener listener) {
        WmsLayer layer = new WmsLayer(serviceAddress, layerNames);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                URL given = new URL(serviceAddress);
                URL local = new URL(System.getProperty("cube.wms.host", "http://localhost:8766") + given.getPath()
                        + "?SERVICE=WMS&REQUEST=GetCapabilities");
                String caps = read(local);
                for (String name : layerNames)
                    if (!caps.contains("<Name>" + name + "</Name>"))
                        throw new IllegalArgumentException("WMS layer not offered: " + name);
                main.post(() -> listener.onLayerCreated(this, layer));
            } catch (Exception ex) {
                main.post(() -> listener.onLayerCreationFailed(this, layer, ex));
            }
        }).start();
        return layer;
    }

    private static String read(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
