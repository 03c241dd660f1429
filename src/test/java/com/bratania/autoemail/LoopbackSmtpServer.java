/*
 * Runs a minimal SMTP server on a loopback port for a single client session, answering on a
 * background thread. It records the decoded AUTH credentials in login and the message body in
 * data. Tests read port() to point a mail client at it, then call awaitData, which waits for the
 * session to end before returning the body. Replies are fixed: EHLO advertises only AUTH PLAIN and
 * LOGIN, and any command not handled gets 250.
 */
package com.bratania.autoemail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Test stand-in for the mail provider's SMTP server, on loopback: accepts one session with AUTH PLAIN or LOGIN
 * (no STARTTLS offered) and keeps the login and the message data it received.
 */
public final class LoopbackSmtpServer implements AutoCloseable {
    private final ServerSocket socket;
    private final Thread thread;
    public volatile String login = "";
    volatile String data = "";

    public LoopbackSmtpServer() throws IOException {
        // Port 0 picks a free ephemeral port, with a backlog of 1, bound to loopback only.
        socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        thread = new Thread(this::serve, "smtp-standin");
        // Daemon, so a client that never connects cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    private void serve() {
        // Only one accept: after this session ends, no further connection is served.
        try (Socket s = socket.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = s.getOutputStream();
            send(out, "220 localhost ESMTP");
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.toUpperCase();
                if (cmd.startsWith("EHLO")) {
                    send(out, "250-localhost\r\n250 AUTH PLAIN LOGIN");
                } else if (cmd.startsWith("AUTH PLAIN")) {
                    // "AUTH PLAIN " is 11 characters, so an inline argument starts at index 11;
                    // without one the server prompts with 334 and reads the next line.
                    String arg = line.length() > 11 ? line.substring(11).trim() : "";
                    if (arg.isEmpty()) {
                        send(out, "334 ");
                        arg = in.readLine();
                    }
                    // "\0user\0pass" decodes and becomes "user pass" once the NULs become spaces
                    // and the string is trimmed.
                    login = new String(Base64.getDecoder().decode(arg), StandardCharsets.UTF_8).replace('\0', ' ').trim();
                    send(out, "235 ok");
                } else if (cmd.startsWith("AUTH LOGIN")) {
                    send(out, "334 VXNlcm5hbWU6");
                    String user = new String(Base64.getDecoder().decode(in.readLine()), StandardCharsets.UTF_8);
                    send(out, "334 UGFzc3dvcmQ6");
                    String pass = new String(Base64.getDecoder().decode(in.readLine()), StandardCharsets.UTF_8);
                    login = user + " " + pass;
                    send(out, "235 ok");
                } else if (cmd.startsWith("DATA")) {
                    send(out, "354 go on");
                    StringBuilder sb = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals(".")) sb.append(line).append('\n');
                    data = sb.toString();
                    send(out, "250 queued");
                } else if (cmd.startsWith("QUIT")) {
                    send(out, "221 bye");
                    break;
                } else {
                    send(out, "250 ok");
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static void send(OutputStream out, String reply) throws IOException {
        out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /**
     * Returns early once QUIT ends the thread; on timeout it returns whatever data holds, which is
     * empty if DATA never came.
     */
    public String awaitData(long millis) throws InterruptedException {
        thread.join(millis);
        return data;
    }

    @Override
    public void close() throws IOException {
        // Closing also ends an accept still waiting, whose IOException serve ignores.
        socket.close();
    }
}
