package com.bratania.ftpserver;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The FTP server that shares the device's files over Wi-Fi (Apache FtpServer): one user, whose home is the root
 * folder given, with read and write access.
 */
public class FtpServer {

    private final Context context;
    private final String rootPath;
    private org.apache.ftpserver.FtpServer server;

    public FtpServer(Context context, String rootPath) {
        this.context = context.getApplicationContext();
        this.rootPath = rootPath;
    }

    /** Starts listening on the port for the user and password given; throws when the server cannot start. */
    public void start(String user, String password, int port) throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());

        BaseUser ftpUser = new BaseUser();
        ftpUser.setName(user);
        ftpUser.setPassword(password);
        ftpUser.setHomeDirectory(rootPath);
        List<Authority> authorities = new ArrayList<Authority>();
        authorities.add(new WritePermission());
        ftpUser.setAuthorities(authorities);
        serverFactory.getUserManager().save(ftpUser);

        server = serverFactory.createServer();
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The device's address on the Wi-Fi network, as clients type it. */
    public String getServerIp() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }
}
