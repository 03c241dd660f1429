package com.bratania.wms;

import android.content.Context;

import com.bratania.wmslib.VisibleLayerRec;
import com.bratania.wmslib.WmsServerRec;

import paths.PathKey;
import paths.PathManager;

import app.activity.AppHelper;
import app.files.FileUtils;
import app.util2.CountryList;

import text.StringFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

//WMS服务器列表存储类，单例。
//列表包含内置的服务器，也包含用户添加的服务器，用户服务器保存在配置文件夹中。
/*
列表文件格式：
GUID|CountryCode|Description|Copyright|MaxTextureSize|TimeOut|Layers
*/
public class WmsServerStore {
    /**
     * Created lazily inside the class lock in getInstance and never replaced.
     */
    private static WmsServerStore instance;
    /**
     * getServers returns this list itself, so callers and filter results work on the same record
     * objects.
     */
    private final List<WmsServerRec> servers = new ArrayList<>(64);

    /**
     * The check-and-build runs under the class lock, so concurrent first calls load the files
     * once. The asset list is loaded with clear and enabled set, then the user file is appended
     * with enabled false and created if missing.
     */
    public static WmsServerStore getInstance() {
        synchronized (WmsServerStore.class) {
            if (instance == null) {
                instance = new WmsServerStore();
                instance.servers.clear();
                instance.load(true, "file:///android_asset/assets_wms/predefinedwms_v2.txt", true, false);
                // The same path save writes, so user records are read back on the next build.
                String fileName = PathManager.getInstance().getFilePath(PathKey.Folder_Config, "userwmsservers_v2.txt");
                instance.load(false, fileName, false, true);

                Collections.sort(instance.servers, new CountryComparator(instance));
            }
            return instance;
        }
    }

    /**
     * Strips braces so save, which adds its own, does not double them; ArrayList.add always
     * returns true, so the result is the new last index.
     */
    public int add(WmsServerRec server) {
        server.uuid = stripBraces(server.uuid);
        if (servers.add(server)) {
            return servers.size() - 1;
        } else {
            return -1;
        }
    }

    /**
     * Collects distinct titles in list order; lastCountry skips the contains scan within runs of
     * one title, which sorting makes contiguous. Example: titles A, A, B, A give [A, B]. When the
     * list is sorted, empty titles come first and equal the initial lastCountry, so no empty entry
     * is added.
     */
    public List<String> getCountries() {
        ArrayList<String> countries = new ArrayList<>();
        String lastCountry = "";

        //收集不重复的国家名称
        for (WmsServerRec server : servers) {
            if (!server.title.equalsIgnoreCase(lastCountry)) {
                if (!countries.contains(server.title)) {
                    countries.add(server.title);
                    lastCountry = server.title;
                }
            }
        }

        return countries;
    }

    /**
     * Clears and refills result, or a new list when it is null, and returns it. The title must
     * equal country ignoring case and the description must contain keyword ignoring case; a null
     * or empty value drops that test, and showUserServersOnly keeps only enabled-false records.
     * Example: country France with keyword Topo keeps a record titled france described Base topo
     * maps.
     */
    public List<WmsServerRec> filter(String country, String keyword, boolean showUserServersOnly, List<WmsServerRec> result) {
        if (result == null) {
            result = new ArrayList<>();
        } else {
            result.clear();
        }

        boolean bln_country = country != null && !country.isEmpty();
        boolean bln_keyword = keyword != null && !keyword.isEmpty();

        if (bln_country || bln_keyword) {
            boolean bln_chkcountry;
            boolean bln_chkkeyword;

            // At least one criterion is set here; an empty one is turned into null so the loop
            // only tests non-null criteria.
            if (country != null && country.isEmpty()) {
                country = null;
            }

            if (keyword != null && keyword.isEmpty()) {
                keyword = null;
            } else if (keyword != null) {
                keyword = keyword.toLowerCase();
            }

            for (WmsServerRec server : servers) {
                if (!showUserServersOnly || !server.enabled) {
                    bln_chkcountry = true;
                    bln_chkkeyword = true;

                    if (country != null) {
                        if (!server.title.equalsIgnoreCase(country)) {
                            bln_chkcountry = false;
                        }
                    }
                    if (keyword != null) {
                        if (!server.description.toLowerCase().contains(keyword)) {
                            bln_chkkeyword = false;
                        }
                    }
                    if (bln_chkcountry && bln_chkkeyword) {
                        result.add(server);
                    }
                }
            }
        } else {
            if (!showUserServersOnly) {
                result.addAll(servers);
            } else {
                for (WmsServerRec server : servers) {
                    if (!server.enabled) {
                        result.add(server);
                    }
                }
            }
        }

        return result;
    }

    public List<WmsServerRec> getServers() {
        return servers;
    }

    //返回Runtime ID对应的WMS服务器地址对象
    public WmsServerRec findByRuntimeId(int id) {
        // Linear scan: the first record with that serialNumber wins, and the result is null when
        // none has it.
        WmsServerRec result = null;
        for (WmsServerRec server : servers) {

            if (server.serialNumber == id) {
                result = server;
                break;
            }
        }
        return result;
    }

    /**
     * Compares uuids ignoring case after stripping braces from the argument, so {ab12} and AB12
     * find the same record. With bln_clone the caller gets a copy built with constructor mode 1
     * instead of the stored object.
     */
    public WmsServerRec findByGuid(String guid, boolean bln_clone) {
        WmsServerRec result = null;
        guid = stripBraces(guid);
        for (WmsServerRec server : servers) {
            if (server.uuid.equalsIgnoreCase(guid)) {
                result = server;
                break;
            }
        }
        if (result != null && bln_clone) {
            result = new WmsServerRec(result, 1);
        }
        return result;
    }

    /**
     * Null or blank input gives an empty string; otherwise every brace is removed and the result
     * trimmed, e.g. " {1a-2b} " becomes 1a-2b.
     */
    public static String stripBraces(String guid) {
        if (guid == null || guid.trim().isEmpty()) {
            return "";
        }
        return guid.trim().replace("{", "").replace("}", "").trim();
    }

    /**
     * Appends one record per line of fileName and returns how many were added, after emptying the
     * list when clear is set. Lines with fewer than three fields are skipped. A line that throws
     * while parsing, such as one with a non-numeric size, is skipped with a printed stack trace.
     */
    public int load(boolean clear, String fileName, boolean enabled, boolean bln_createNonExist) {
        if (clear) {
            servers.clear();
        }

        File file = null;
        // Only for the user file: a missing file and its folders are created before reading, and
        // failures here are printed, not thrown.
        if (bln_createNonExist) {
            file = new File(fileName);
            if (!file.exists()) {
                try {
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                    }
                    file.createNewFile();
                    AppHelper.copyDatabase(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        int result = 0;
        char fieldDelimiter = ';';

        Context context = AppHelper.getAppContext();
        ArrayList<String> lines = FileUtils.readLines(context, fileName, fieldDelimiter, "UTF-8");
        if (lines != null && lines.size() > 0) {
            WmsServerRec wmsserver;
            CountryList.CountryContainer countryTable = CountryList.buildCountryList(new CountryList.CountryOptions(AppHelper.getAppContext()));
            for (String line : lines) {
                String[] values = line.split("\\|");
                //Columns: GUID|CountryCode|Description|Copyright|MaxTextureSize|TimeOut|Layers
                if (values.length >= 3) {
                    try {
                        wmsserver = new WmsServerRec();
                        wmsserver.enabled = enabled;
                        int index = 0;
                        // A leading brace marks the optional GUID column; otherwise the record
                        // gets a random UUID, which save writes in braces so the next load keeps
                        // it.
                        if (values[index].startsWith("{")) {

                            wmsserver.uuid = stripBraces(values[index]);
                            ++index;
                        } else {
                            wmsserver.uuid = UUID.randomUUID().toString();

                        }

                        int country;
                        int descrIndex;
                        int nextIndex = index + 1;
                        country = nextIndex;
                        // The code column is stored in url and compared with each country code
                        // ignoring case; title becomes the matching name, or empty when none
                        // matches.
                        wmsserver.url = values[index].trim();
                        Iterator<CountryList.Country> countryList = countryTable.items.iterator();

                        //按国家代码查找国家名称
                        String countryName = "";
                        while (countryList.hasNext()) {
                            CountryList.Country thisCountry = countryList.next();
                            if (wmsserver.url.compareToIgnoreCase(thisCountry.code) == 0) {
                                countryName = thisCountry.name;
                                break;
                            }
                        }

                        wmsserver.title = countryName;
                        descrIndex = country + 1;
                        wmsserver.description = values[country].trim().replace("$pipe$", "|");
                        country = descrIndex + 1;
                        wmsserver.copyright = values[descrIndex].trim().replace("$pipe$", "|");
                        descrIndex = values.length;
                        int maxtexturesizeIndex = country + 1;
                        // A missing size column defaults to 2048, and a missing timeout column to
                        // 20.
                        int maxtexturesize = descrIndex >= maxtexturesizeIndex ? Integer.parseInt(values[country]) : 2048;

                        wmsserver.maxTextureSize = maxtexturesize;
                        descrIndex = values.length;
                        int timeoutIndex = maxtexturesizeIndex + 1;
                        int timeout = descrIndex >= timeoutIndex ? Integer.parseInt(values[maxtexturesizeIndex]) : 20;
                        wmsserver.timeout = timeout;
                        if (values.length >= timeoutIndex + 1) {
                            // Comma-separated layer names, the same form that save writes from
                            // getName.
                            String[] layerTags = values[timeoutIndex].split(",");

                            for (int i = 0; i < layerTags.length; ++i) {
                                String tag = layerTags[i];
                                VisibleLayerRec rec = new VisibleLayerRec(tag);
                                wmsserver.layers.add(rec);
                            }
                        }

                        servers.add(wmsserver);
                        ++result;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Removes a record only when its enabled flag is false and returns its former index; returns
     * -1 when no record has the id or the record is enabled.
     */
    public int removeByRuntimeId(int id) {
        WmsServerRec serverRec = this.findByRuntimeId(id);
        if (serverRec != null && !serverRec.enabled) {
            synchronized (this) {
                int index = servers.indexOf(serverRec);
                if (index >= 0) {
                    servers.remove(serverRec);
                }

                return index;
            }
        } else {
            return -1;
        }
    }

    /**
     * Rewrites the whole user file from the enabled-false records in list order, e.g.
     * {id}|code|descr|copy|2048|20|a,b; enabled records are never written.
     */
    public void save() {
        String fileName = PathManager.getInstance().getFilePath(PathKey.Folder_Config, "userwmsservers_v2.txt");

        int cnt = servers.size();
        ArrayList<String> lines = new ArrayList<String>(cnt);

        StringBuilder layerBuilder = new StringBuilder();

        for (int i = 0; i < cnt; ++i) {
            WmsServerRec server = servers.get(i);
            if (!server.enabled) {
                // The builder is shared across records, so it is reset before each layer list.
                layerBuilder.setLength(0);
                int lnum = server.layers.size();
                for (int j = 0; j < lnum; ++j) {
                    VisibleLayerRec layer = server.layers.get(j);
                    if (j > 0) {
                        layerBuilder.append(",");
                    }
                    layerBuilder.append(layer.getName());
                }
                // A record with no layers gets an empty last field, which String.split drops on
                // load, so the record comes back with no layers.
                String layerText = layerBuilder.toString();
                String sline = StringFormat.format("{%s}|%s|%s|%s|%d|%d|%s",
                                                   server.uuid,
                                                   server.url,
                                                   server.description.replace("|", "$pipe$"),
                                                   server.copyright.replace("|", "$pipe$"),
                                                   server.maxTextureSize,
                                                   server.timeout,
                                                   layerText);
                lines.add(sline);
            }
        }

        Context context = AppHelper.getAppContext();
        FileUtils.writeLines(context, lines, fileName, null);
    }

    /**
     * Same ordering getInstance applies; the activity calls it before picking the first record.
     */
    public void sort() {
        Collections.sort(servers, new CountryComparator(this));
    }
}
