/*
 * Keeps one shared administrator password and password-display level in memory, read from and
 * written to Admin_Config.cfg in the config folder. Callers get the instance, call load to refresh
 * both fields, read or change them through the accessors, and call save to write them back.
 */
package com.bratania.cube.config;




import app.config.PrefixedMap;
import paths.PathKey;
import paths.PathManager;
import xml.HeaderParser;

/**
 * Singleton holding the administrator password (empty: no password) and how password fields show what is
 * typed. Saved as Admin_Config.cfg in the config folder.
 */
public class AdminConfig {

    /**
     * Each level has a fixed integer code, which is the form stored in the file.
     */
    public enum PasswordLevel {
        Show(0), HideButAllowToShow(1), Hide(2);

        private final int code;

        PasswordLevel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * An unknown code, such as 7 read from the file, falls back to HideButAllowToShow instead
         * of failing.
         */
        public static PasswordLevel fromCode(int code) {
            for (PasswordLevel level : values()) {
                if (level.code == code) return level;
            }
            return HideButAllowToShow;
        }
    }

    private static AdminConfig instance = null;

    private String password = "";
    private PasswordLevel passwordLevel = PasswordLevel.HideButAllowToShow;

    public static synchronized AdminConfig getInstance() {
        if (instance == null) instance = new AdminConfig();
        return instance;
    }

    private static String fileName() {
        return PathManager.getInstance().getFilePath(PathKey.Folder_Config, "Admin_Config.cfg");
    }

    /** Reads the file; without one there is no password and the level is HideButAllowToShow. */
    public boolean load() {
        // Both fields are reset first, so a missing or unparseable file leaves the defaults and
        // returns false instead of keeping earlier values.
        password = "";
        passwordLevel = PasswordLevel.HideButAllowToShow;
        String filename = fileName();
        if (!ch.qos.logback.core.rolling.PathCheck.exists(filename)) return false;
        HeaderParser parser = new HeaderParser();
        // parseFile must return exactly 1 for success; any other value counts as a failed read.
        if (parser.parseFile(filename) != 1) return false;
        PrefixedMap map = parser.getValues();
        map.setPrefix("head/admin");
        password = map.getString("password", "");
        passwordLevel = PasswordLevel.fromCode(map.getInt("passwordlevel", PasswordLevel.HideButAllowToShow.getCode()));
        return true;
    }

    public void save() {
        ConfigXmlFile.save(fileName(), writer -> {
            writer.writeStart("Admin");
            writer.writeElement("Password", password);
            writer.writeInt("PasswordLevel", passwordLevel.getCode());
            writer.writeEnd("Admin");
        });
    }

    public String getPassword() { return password; }
    /**
     * A null argument is stored as empty, so this setter never leaves the password null.
     */
    public void setPassword(String password) { this.password = password == null ? "" : password; }
    public PasswordLevel getPasswordLevel() { return passwordLevel; }
    public void setPasswordLevel(PasswordLevel level) { this.passwordLevel = level; }
}
