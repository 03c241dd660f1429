/*
 * Keeps one in-memory list of server entries, shared through a singleton and loaded per protocol.
 * loadServers clears the list and refills it from that protocol's pipe-separated config file, or
 * from the comma-separated CorsConfigArray.dat when the config is absent. It then merges numbered
 * asset lists and writes the config back when it was missing or an asset appended entries.
 * getServers and findServerIndex reload before reading, so entries added or replaced through
 * addServer or setServer but not yet saved are dropped by them. Callers address entries by list
 * position, and those positions change on every reload and sort.
 */
package com.bratania.device.rtk_setting;

import android.content.Context;

import com.bratania.base.UnitUtils;

import app.activity.AppHelper;
import app.files.FileUtils;
import util.NumberParser;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class CorsStore {

    public static class CorsNode {
        public String uuid = "";
        public String protocol = "";
        public String countryCode = "";
        public String countryName = "";
        public String name = "";
        public String ip = "0.0.0.0";
        public int port	= 2101;

        public CorsNode(String protocol, String uuid) {
            this.protocol = protocol;
            this.uuid = uuid;
        }
    }

    private static CorsStore instance = null;
    /**
     * Created on the first call. All listeners in this package reach the same list through it.
     */
    public static CorsStore getInstance() {
        if (instance == null) {
            instance = new CorsStore();
        }
        return instance;
    }

    /**
     * List order is the index space used by getServer, setServer and removeServer.
     */
    private List<CorsNode> servers = new ArrayList<CorsNode>();

    /**
     * bUpdate selects the saved format "protocol|uuid|countryCode|countryName|name|ip|port",
     * matched by uuid; otherwise the legacy format "name,ip,port" is read. add=false empties the
     * list first. The method returns true when the list was cleared or a node was appended; an
     * in-place update of an existing uuid does not set it.
     */
    public boolean mergeServers(boolean bUpdate, String protocol, String filePath, boolean add) {
        boolean modified = false;

        if (!add) {
            servers.clear();
            modified = true;
        }

        // Indexes the current nodes by uuid so update lines can find them. Nodes created during
        // this call are not added, so a uuid repeated within one file is appended once per
        // occurrence.
        Hashtable<String, CorsNode> newServers = new Hashtable<String, CorsNode>(64);

        for (CorsNode server : servers) {
            newServers.put(server.uuid, server);
        }

        ArrayList<String> content = FileUtils.readLines(AppHelper.getContextOrApp(), filePath, ';', null);
        // When nothing is read, the list is left as it is (cleared if add was false) and no sort
        // happens.
        if (content != null){
            int minLength = bUpdate ? 7 : 3;
            for (String line : content) {
                boolean exists = false;
                CorsNode server;
                String[] items = bUpdate ? line.split("\\|", -1) : line.split(",", 3);
                if (items.length < minLength) {
                    continue;
                }

                if(bUpdate){
                    boolean changed = false;
                    server = newServers.get(items[1]);
                    if (server != null) {
                        //已存在
                        exists = true;
                    } else {
                        server = new CorsNode(items[0], items[1]);
                        changed = true;
                    }

                    // The comparison ignores case, so an asset line that differs only in letter
                    // case does not overwrite the stored fields.
                    if (!changed) {
                        changed = !(server.countryCode.equalsIgnoreCase(items[2]) &&
                                server.countryName.equalsIgnoreCase(items[3]) &&
                                server.name.equalsIgnoreCase(items[4]) &&
                                server.ip.equalsIgnoreCase(items[5]) &&
                                server.port == NumberParser.parseIntOr(items[6], 2101));
                    }

                    if (changed) {
                        server.countryCode = items[2];
                        server.countryName = items[3];
                        server.name = items[4];
                        server.ip = items[5];
                        server.port = UnitUtils.parseInt(items[6]);
                    }
                } else{
                    // Legacy lines take the caller's protocol and a new random uuid, and
                    // countryCode keeps its empty default.
                    server = new CorsNode(protocol, UUID.randomUUID().toString());
                    server.countryName = "";
                    server.name = items[0];
                    server.ip = items[1];
                    server.port = UnitUtils.parseInt(items[2]);
                }

                // Existing nodes were already updated in place and are not appended again.
                if (!exists) {
                    servers.add(server);
                    modified = true;
                }
            }

            //排序
            Collections.sort(servers, new Comparator(){
                public int compare(Object arg0, Object arg1) {
                    CorsNode d1 = (CorsNode)arg0;
                    CorsNode d2 = (CorsNode)arg1;

                    int compareResult = d1.countryName.compareToIgnoreCase(d2.countryName );
                    if (compareResult == 0) {
                        return d1.name.compareToIgnoreCase(d2.name);
                    }

                    return compareResult;
                }
            });
        }

        return modified;
    }

    /**
     * Writes one line per node in the exact pipe format that mergeServers reads with bUpdate true,
     * including the trailing "|". It returns the result of writeLines.
     */
    public boolean saveServers(String filePath) {
        ArrayList<String> content = new ArrayList<String>(getCount());
        for (int i = 0; i < getCount(); i++) {
            CorsNode server = servers.get(i);
            //列表项内容以|为分割符
            content.add(StringFormat.format("%s|%s|%s|%s|%s|%s|%d|",
                    server.protocol, server.uuid,
                    server.countryCode, server.countryName,
                    server.name, server.ip,
                    server.port));
        }

        return FileUtils.writeLines(AppHelper.getContextOrApp(), content, filePath, null);
    }

    public void addServer(CorsNode server) {
        servers.add(server);
    }

    public void clear() {
        servers.clear();
    }

    /**
     * Always returns true. An out-of-range index throws from List.remove instead.
     */
    public boolean removeServer(int index) {
        servers.remove(index);
        return true;
    }

    /**
     * The returned list is a new list, but it holds the same node objects, so editing a returned
     * node edits the store.
     */
    public ArrayList<CorsNode> getServers(String protocol) {
        loadServers(protocol);
        ArrayList<CorsNode> list = new ArrayList<>();
        for (CorsNode server : servers) {
            list.add(server);
        }
        return list;
    }

    /**
     * The protocol is matched ignoring case, and every protocol other than NTRIP and TCPIP shares
     * CorsConfigOTHER.dat.
     */
    public String getConfigFile(String protocol) {
        String fileName;
        if (protocol.equalsIgnoreCase("NTRIP"))
            fileName = "CorsConfigNTRIP.dat";
        else if (protocol.equalsIgnoreCase("TCPIP"))
            fileName = "CorsConfigTCPIP.dat";
        else
            fileName = "CorsConfigOTHER.dat";

        return PathManager.getInstance().resolvePath(PathKey.Folder_Config, fileName);
    }

    public CorsNode getServer(int index) {
        // Only the upper bound is checked: an index past the end gives null, while a negative
        // index still throws.
        return index < servers.size() ? servers.get(index) : null;
    }

    /**
     * Returns the index of the first entry whose IP matches exactly and whose port matches, or -1
     * if none does. The index refers to the freshly reloaded, sorted list.
     */
    public int findServerIndex(String protocol, String ip, int port) {
        loadServers(protocol);

        int count = getCount();
        for (int i = 0; i < count; ++i) {
            CorsNode server = getServer(i);
            if (server.ip.equals(ip) && server.port == port)
                return i;
        }
        return -1;
    }

    public int getCount() {
        return servers.size();
    }

    public void loadServers(String protocol) {
        //按协议加载分类的CorsConfig配置
        String path = getConfigFile(protocol);
        boolean commit = false;
        boolean exist = ch.qos.logback.core.rolling.PathCheck.exists(path);

        if (!exist) {
            path = PathManager.getInstance().resolvePath(PathKey.Folder_Config, "CorsConfigArray.dat");
        }

        // exist decides the format as well as the file: a saved config is read as pipe lines, and
        // the legacy file as comma lines. Either way the list is cleared first.
        mergeServers(exist, protocol, path, false);

        Context context = AppHelper.getContextOrApp();
        if (protocol.equalsIgnoreCase("NTRIP")) {
            // Probes cors_list_ntrip.dat, then cors_list_ntrip1.dat, cors_list_ntrip2.dat and so
            // on, and stops at the first missing number, so a gap hides every later file.
            for (int i = 0; ; i++) {
                path = i == 0 ? "file:///android_asset/cors_list_ntrip.dat" : StringFormat.format("file:///android_asset/cors_list_ntrip%d.dat", i);
                if (!FileUtils.assetExists(context, path))
                    break;
                // The |= keeps commit true once any asset file has appended an entry.
                commit |= mergeServers(true, protocol, path, true);
            }
        } else if (protocol.equalsIgnoreCase("TCPIP")) {
            for (int i = 0; ; i++) {
                path = i == 0 ? "file:///android_asset/cors_list_tcpip.dat" : StringFormat.format("file:///android_asset/cors_list_tcpip%d.dat", i);
                if (!FileUtils.assetExists(context, path))
                    break;
                commit |= mergeServers(true, protocol, path, true);
            }
        }

        // Saving when the config was missing moves legacy entries into the per-protocol pipe
        // format, so the next load reads the config file instead.
        if (!exist || commit) {
            path = getConfigFile(protocol);
            saveServers(path);
        }
    }

    public void setServer(int currentSelected, CorsNode server) {
        // Replaces the node at that position; an out-of-range index throws.
        servers.set(currentSelected, server);
    }
}
