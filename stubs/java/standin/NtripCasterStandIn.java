/*
 * Serves an NTRIP caster on a free loopback port. Each client gets its own daemon thread, which
 * reads the request head and answers in one of three ways: a missing or unknown mount gets the
 * source table, a request without the expected Basic credentials gets 401, and an authorised one
 * gets the mount's fixed bytes once a second until close.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for an NTRIP caster (an outside server) on 127.0.0.1: "GET /" returns the source
 * table; "GET /mount" with the right Basic credentials returns "ICY 200 OK" and then a stream of
 * correction bytes (the mount's bytes, sent once a second); wrong credentials get
 * "401 Unauthorized", an unknown mount the source table.
 *
 * From a test: {@code NtripCasterStandIn c = NtripCasterStandIn.start("user", "pass");
 * c.addMount("MOUNT1", bytes); ... c.getPort(); c.close();}
 */
public class NtripCasterStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final String user;
    private final String password;
    private final Map<String, byte[]> mounts = new LinkedHashMap<>();
    private volatile boolean running = true;
    private volatile String lastRequest = "";

    private NtripCasterStandIn(String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "ntrip-caster-standin");
        t.setDaemon(true);
        t.start();
    }

    public static NtripCasterStandIn start(String user, String password) throws IOException {
        return new NtripCasterStandIn(user, password);
    }

    public synchronized void addMount(String name, byte[] stream) {
        mounts.put(name, stream);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The request head of the last client. */
    public String lastRequest() {
        return lastRequest;
    }

    @Override
    public void close() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        while (running) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> handle(s), "ntrip-caster-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            b.append((char) c);
            if (b.length() >= 4 && b.substring(b.length() - 4).equals("\r\n\r\n")) break;
            if (b.length() > 8192) break;
        }
        return b.toString();
    }

    private synchronized String sourceTable() {
        StringBuilder t = new StringBuilder();
        for (String m : mounts.keySet()) {
            // Every mount gets the same fixed entry, unlike a real caster, whose table lists each
            // mount's own format, systems and position.
            t.append("STR;").append(m).append(";").append(m).append(";RTCM 3.2;1005(10),1077(1);2;GPS+GLO;SNIP;ITA;45.00;9.00;1;0;sNTRIP;none;B;N;9600;\r\n");
        }
        t.append("ENDSOURCETABLE\r\n");
        return t.toString();
    }

    private void handle(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String head = readHead(in);
            lastRequest = head;
            String first = head.split("\r\n", 2)[0];
            String[] parts = first.split(" ");
            String path = parts.length > 1 ? parts[1] : "/";
            String mount = path.startsWith("/") ? path.substring(1) : path;
            byte[] stream;
            synchronized (this) {
                stream = mounts.get(mount);
            }
            if (mount.isEmpty() || stream == null) {
                String table = sourceTable();
                out.write(("SOURCETABLE 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + table.length()
                        + "\r\n\r\n" + table).getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.US_ASCII));
            if (!head.contains("Authorization: " + expected)) {
                out.write("HTTP/1.0 401 Unauthorized\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            out.write("ICY 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            while (running && !socket.isClosed()) {
                out.write(stream);
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException e) {
            // client gone
        }
    }
}
