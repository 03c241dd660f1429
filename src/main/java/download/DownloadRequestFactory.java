package download;

/**
 * Builds the requests the app sends to its servers. The servers' address is a setting: the system property
 * {@code cube.server.url} (default {@code http://localhost:8765/}), so every request goes to this machine
 * unless the setting points elsewhere.
 */
public final class DownloadRequestFactory {

    /** Registration and licence activation. */
    public static final int KIND_LICENCE = 2;
    /** Data packages (grids, geoids). */
    public static final int KIND_DATA = 4;

    private DownloadRequestFactory() {
    }

    /** A request: the server URL and the query string built by the caller. */
    public static class DownloadRequest {
        public String url = "";
        public String query = "";

        public String getUrl() {
            return url;
        }

        /** The URL with the query appended ("?" before the first parameter). */
        public String buildUrl() {
            if (query.isEmpty()) return url;
            String q = query.startsWith("&") ? query.substring(1) : query;
            return url + (url.contains("?") ? "&" : "?") + q;
        }
    }

    public static String serverUrl() {
        String base = System.getProperty("cube.server.url", "http://localhost:8765/");
        return base.endsWith("/") ? base : base + "/";
    }

    public static DownloadRequest create(int kind) {
        DownloadRequest request = new DownloadRequest();
        switch (kind) {
            case KIND_LICENCE:
                request.url = serverUrl() + "auth";
                break;
            case KIND_DATA:
                request.url = serverUrl() + "data/";
                break;
            default:
                request.url = serverUrl();
                break;
        }
        return request;
    }
}
