package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server (an outside server, not rebuilt) on 127.0.0.1. It ALWAYS REFUSES:
 * every HTTP request gets "200 OK" with the two reply lines "**FAILED**" and a refusal text, the
 * reply form that StxSoftDeployAuthRequest reports as a failed registration. It grants no code.
 *
 * From a test: {@code LicenceServerStandIn s = LicenceServerStandIn.start();
 * System.setProperty("cube.server.url", s.url()); ... s.lastRequest(); s.close();}
 */
public class LicenceServerStandIn implements AutoCloseable {
    private final ServerSocket server;
    private volatile String lastRequest = "";

    private LicenceServerStandIn(ServerSocket server) {
        this.server = server;
    }

    public static LicenceServerStandIn start() throws IOException {
        LicenceServerStandIn s = new LicenceServerStandIn(new ServerSocket(0, 5, InetAddress.getLoopbackAddress()));
        Thread t = new Thread(s::serve, "licence-server-stand-in");
        t.setDaemon(true);
        t.start();
        return s;
    }

    /** The base URL to put in the cube.server.url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    /** The request line of the last request ("GET /auth?... HTTP/1.1"). */
    public String lastRequest() {
        return lastRequest;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                lastRequest = line == null ? "" : line;
                while (line != null && !line.isEmpty())
                    line = in.readLine();
                byte[] body = "**FAILED**\r\nThis licence server refuses every request.\r\n".getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
