/*
 * Keeps the app's licence state in static fields and in a private SharedPreferences file whose
 * name and keys carry the version number. saveLicense writes a random seed UUID with a positive
 * hash check, the registration slot codes and numbered info id/value pairs, then calls loadInfo.
 * loadInfo runs checkLicense and, unless that returns 1 or 2, rebuilds an info map and resets the
 * shared flags bit mask. The is... predicates read that mask together with the trial, expired and
 * locked latches, so they reflect the last loadInfo call. Version state is filled lazily by
 * getVersion and the Version comparisons, and formatKey relies on it already being set.
 */
package app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bratania.software.register.LicenseCodec.StatusFlags;
import com.bratania.software.register.RegistrationChecker;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import newproject.ProjectCreator;
import text.StringFormat;
import unnamed.AntennaCodes;

public class License {

    /**
     * Comparison targets for isBelowVersion and isAtLeastVersion; by Version's major*100+minor
     * rule their codes are 501 and 502.
     */
    public static final Version versionOne = new Version(5, 1);
    public static final Version versionTwo = new Version(5, 2);
    /**
     * Holds -1 until initVersion runs; getVersion and the Version comparisons treat a negative
     * value as the signal to initialise, and formatKey puts this number into every preferences
     * name and key.
     */
    static int version = -1;
    /**
     * major*100+minor set by initVersion and compared against Version.code; -1 until initialised.
     */
    static int versionCode = -1;
    /**
     * Licence bit mask rebuilt by loadInfo: bit 1 feeds isBlocked, bit 2 isOffline, bits 1 and 2
     * together isFullLicense, bit 4 isProLicense and bit 8 isDisabled. It stays 0 until a loadInfo
     * call gets past its early return.
     */
    static int flags = 0;
    /**
     * Each of these three results is latched once by its is... method, with a paired Checked flag
     * recording that the latch happened; nothing in this class ever sets any of them to true.
     */
    private static boolean trial;
    private static boolean trialChecked;
    private static boolean expired;
    private static boolean expiredChecked;
    private static boolean locked;
    private static boolean lockedChecked;

    /**
     * Fills %d with the version field as it stands, without initialising it, so getVersion or
     * initVersion must have run first or the name carries -1. With version 5, "scubesp%d.dat"
     * becomes scubesp5.dat.
     */
    public static String formatKey(String template) {
        return StringFormat.formatWithLocale(Locale.ENGLISH, template, version);
    }

    /**
     * Linear scan that returns the value paired with the first equal key, or an empty string when
     * no key matches; keys and values must be non-null and values at least as long as keys.
     */
    private static String lookup(String[] keys, String[] values, String key) {
        for (int i = 0; i < keys.length; i++)
            if (keys[i].equals(key))
                return values[i];
        return "";
    }

    public static boolean isFullLicense() {
        // Needs bits 1 and 2 both set once trial and disabled are ruled out: flags 3 or 7 pass,
        // flags 1 or 2 fail.
        return !isTrial() && !isDisabled() && ((flags & 3) == 3);
    }

    public static boolean isLimited() {
        // With both latches false this always returns true.
        return !isTrial() && !isExpired();
    }

    public static boolean isTrial() {
        // The first call latches trial to false; every later call returns that latched value.
        if (!trialChecked) {
            trialChecked = true;
            trial = false;
        }
        return trial;
    }

    public static boolean isExpired() {
        if (!expiredChecked) {
            expiredChecked = true;
            expired = false;
        }
        return expired;
    }

    public static boolean isSuspended() {
        // Reads only the locked latch; trial, expiry and flags play no part here.
        if (!lockedChecked) {
            lockedChecked = true;
            locked = false;
        }
        return locked;
    }

    public static boolean isProLicense() {
        // Once trial and disabled are ruled out, bit 4 alone decides: flags 5 passes, flags 3 does
        // not.
        return !isTrial() && !isDisabled() && ((flags & 4) == 4);
    }

    public static boolean isBlocked() {
        // Trial or disabled counts as blocked before any bit is read; otherwise bit 1 decides, so
        // flags 1 and 3 are blocked and flags 2 is not.
        if (isTrial()) {
            return true;
        }
        if (isDisabled()) {
            return true;
        }
        return (flags & 1) == 1;
    }

    public static boolean isOffline() {
        // Trial and disabled both rule offline out; otherwise bit 2 decides.
        if (isTrial()) {
            return false;
        }
        if (isDisabled()) {
            return false;
        }
        return (flags & 2) == 2;
    }

    public static boolean isDisabled() {
        // Bit 8 counts only while isExpired is true, so with the expired latch false this returns
        // false whatever flags holds.
        if (!isExpired()) {
            return false;
        }
        return (flags & 8) == 8;
    }

    /**
     * Overwrites the value of every entry whose key matches, duplicates included, and does nothing
     * when the key is absent; the same non-null and length rules as lookup apply.
     */
    private static void putValue(String[] keys, String[] values, String key,
                                 String texttoput) {
        for (int i = 0; i < keys.length; i++)
            if (keys[i].equals(key))
                values[i] = texttoput;
    }

    /**
     * Returns a state code: 1 when stored data is missing or fails a check, 4 for a valid trial or
     * version 3 record, and for versions 4 to 6 one of 1 to 4 from the registration slots.
     * statusFlags.type ends as the OR of its value after each checkRegistration call, and
     * daysLeftOut[0], when given, stays -1 unless a slot sets it.
     */
    public static int checkLicense(Context context, StatusFlags statusFlags, int[] daysLeftOut) {
        if (daysLeftOut != null) {
            daysLeftOut[0] = -1;
        }
        // Cleared first so an early return of 1 leaves no type bits behind.
        statusFlags.type = 0;
        // Trial and version 3 records need only the seed check: a stored UUID string that parses,
        // and a positive check value equal to the absolute hash of that UUID, as saveLicense
        // writes them.
        if (isTrial()) {
            String filename = formatKey("scubesp%d.dat");
            String AUTH_FILE_GUID = formatKey("cubea_auth_v%d_seed");
            String AUTH_FILE_CHECK = formatKey("cubea_auth_v%d_check");
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(filename, Context.MODE_PRIVATE);
            String guidStr = pref.getString(AUTH_FILE_GUID, "");
            if (guidStr.isEmpty()) {
                return 1;
            }
            UUID guid;
            try {
                guid = UUID.fromString(guidStr);
            } catch (Exception ex) {
                ex.printStackTrace();
                return 1;
            }
            if (guid == null) {
                return 1;
            }
            long authCheck = pref.getLong(AUTH_FILE_CHECK, -1);
            // A missing check value reads back as -1, and zero is rejected as well.
            if (authCheck <= 0) {
                return 1;
            }
            // Widened to long before negating, so a hash of -1234 gives 1234, the value
            // saveLicense stores.
            long checkVal = guid.hashCode();
            if (checkVal < 0) {
                checkVal = -checkVal;
            }
            if (authCheck != checkVal) {
                return 1;
            }
            statusFlags.setValid(true);
            return 4;
        } else if (version == 3) {
            String filename = formatKey("scubesp%d.dat");
            String AUTH_FILE_GUID = formatKey("cubea_auth_v%d_seed");
            String AUTH_FILE_CHECK = formatKey("cubea_auth_v%d_check");
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(filename, Context.MODE_PRIVATE);
            String guidStr = pref.getString(AUTH_FILE_GUID, "");
            if (guidStr.isEmpty()) {
                return 1;
            }
            UUID guid;
            try {
                guid = UUID.fromString(guidStr);
            } catch (Exception ex) {
                ex.printStackTrace();
                return 1;
            }
            if (guid == null) {
                return 1;
            }
            long authCheck = pref.getLong(AUTH_FILE_CHECK, -1);
            if (authCheck <= 0) {
                return 1;
            }
            long checkVal = guid.hashCode();
            if (checkVal < 0) {
                checkVal = -checkVal;
            }
            if (authCheck != checkVal) {
                return 1;
            }
            statusFlags.setValid(true);
            return 4;
        } else if (version == 4 || version == 5 || version == 6) {
            String filename = formatKey("scubesp%d.dat");
            String AUTH_FILE_GUID = formatKey("cubea_auth_v%d_seed");
            String AUTH_FILE_CHECK = formatKey("cubea_auth_v%d_check");
            formatKey("cubea_serial_v%d");
            String AUTH_CODE_KEY = formatKey("cubea_authcode_v%d");
            String AUTH_CODEII_KEY = formatKey("cubea_authcode2_v%d");
            String AUTH_CODEIII_KEY = formatKey("cubea_authcode3_v%d");
            String AUTH_CUST_CODE1 = formatKey("cubesp_custcode1_v%d");
            String AUTH_CUST_CODE2 = formatKey("cubesp_custcode2_v%d");
            String AUTH_CUST_CODE3 = formatKey("cubesp_custcode3_v%d");
            // Opens the file through the given context rather than the application context used by
            // the two branches above; the file name is the same.
            SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            String guidStr = pref.getString(AUTH_FILE_GUID, "");
            if (guidStr.isEmpty()) {
                return 1;
            }
            UUID guid;
            try {
                guid = UUID.fromString(guidStr);
            } catch (Exception ex) {
                ex.printStackTrace();
                return 1;
            }
            if (guid == null) {
                return 1;
            }
            long authCheck = pref.getLong(AUTH_FILE_CHECK, -1);
            if (authCheck <= 0) {
                return 1;
            }
            long checkVal = guid.hashCode();
            if (checkVal < 0) {
                checkVal = -checkVal;
            }
            if (authCheck != checkVal) {
                return 1;
            }
            String authCode = pref.getString(AUTH_CODE_KEY, "");
            String authCodeII = pref.getString(AUTH_CODEII_KEY, "");
            String authCodeIII = pref.getString(AUTH_CODEIII_KEY, "");
            if (authCode.isEmpty()) {
                return 1;
            }
            String custCode1 = pref.getString(AUTH_CUST_CODE1, "");
            String custCode2 = pref.getString(AUTH_CUST_CODE2, "");
            String custCode3 = pref.getString(AUTH_CUST_CODE3, "");
            String pc1 = "";
            String sernum = "";
            String pc2 = "";
            String pc3 = "";
            // Scans info pairs 0 to 98 for the PC, PC2, PC3 and SERIAL ids; if an id appears twice
            // the later pair wins, and ids not found stay empty.
            for (int i = 0; i < 99; ++i) {
                String id = pref.getString(StringFormat.formatWithLocale(Locale.ENGLISH, "info_id_%d", i), "");
                if (id.equals("PC")) {
                    pc1 = pref.getString(StringFormat.formatWithLocale(Locale.ENGLISH, "info_val_%d", i), "");
                } else if (id.equals("PC2")) {
                    pc2 = pref.getString(StringFormat.formatWithLocale(Locale.ENGLISH, "info_val_%d", i), "");
                } else if (id.equals("PC3")) {
                    pc3 = pref.getString(StringFormat.formatWithLocale(Locale.ENGLISH, "info_val_%d", i), "");
                } else if (id.equals("SERIAL")) {
                    sernum = pref.getString(StringFormat.formatWithLocale(Locale.ENGLISH, "info_val_%d", i), "");
                }
            }
            // Slot 1's PC and the serial are required; PC2 and PC3 may be empty, which makes the
            // loop skip those slots.
            if (pc1.isEmpty() || sernum.isEmpty()) {
                return 1;
            }
            Date[] dateOut = new Date[1];
            // With version 5 this is 21, getLicenseCode's default.
            int licenseNumber = getLicenseCode();
            // Starts high so Math.min takes the first real count; the minimum runs over every slot
            // checked so far, in the order 3, 2, 1.
            int daysLeft = 99999;
            // 5 means no slot has settled the state yet; it is turned into 1 after the loop.
            int state = 5;
            // Running OR of the type bits from each checked slot, written back into
            // statusFlags.type after each check so the caller sees all of them.
            byte accumulatedFlags = 0;
            // Registration slots are checked from the third down to the first;
            // the first result that settles the state ends the search.
            for (int index = 3; index >= 1; --index) {
                String pc;
                String code;
                String custCode;
                if (index == 1) {
                    code = authCode;
                    custCode = custCode1;
                    pc = pc1;
                } else if (index == 2) {
                    code = authCodeII;
                    custCode = custCode2;
                    pc = pc2;
                } else if (index == 3) {
                    code = authCodeIII;
                    custCode = custCode3;
                    pc = pc3;
                } else {
                    pc = "";
                    code = "";
                    custCode = "";
                }
                // Slot 1 is always checked; slots 2 and 3 only when their PC value is stored.
                if (index > 1 && pc.isEmpty()) {
                    continue;
                }
                // dateOut is not cleared between slots, so a date from an earlier slot can still
                // be present here.
                int checkError = RegistrationChecker.checkRegistration(licenseNumber, sernum, pc, code, statusFlags, dateOut);
                accumulatedFlags = statusFlags.type = (byte) (accumulatedFlags | statusFlags.type);
                // Index 0 settles state 1 and index 4 settles state 2 in any slot; index 1 settles
                // 4 and index 3 with a date settles 3, but only in slot 1, so for slots 3 and 2
                // they leave state 5 and the search moves on. Index 3 without a date settles 2 in
                // any slot, and any other index settles nothing.
                switch (AntennaCodes.resultIndex(checkError)) {
                    case 0:
                        state = 1;
                        break;
                    case 1:
                        if (index == 1) {
                            state = 4;
                        }
                        break;
                    case 3:
                        if (dateOut[0] != null) {
                            Date now = new Date();
                            // Whole days between the stored date and now, floored; abs counts a
                            // past date the same as a future one. Example: 129,600,000 ms is 1.5
                            // days and gives 1.
                            double msLeft = Math.abs(dateOut[0].getTime() - now.getTime());
                            daysLeft = Math.min(daysLeft, (int) Math.floor(msLeft / 1000.0 / 60.0 / 60.0 / 24.0));
                            if (index == 1) {
                                // Only slot 1 reports days left, but the figure is also the
                                // minimum over slots 3 and 2 if they were checked earlier with a
                                // date: 40 days on slot 3 and 10 on slot 1 report 10, while 5 on
                                // slot 3 and 10 on slot 1 report 5.
                                if (daysLeftOut != null) {
                                    daysLeftOut[0] = daysLeft;
                                }
                                state = 3;
                            }
                        } else {
                            state = 2;
                        }
                        break;
                    case 4:
                        if (daysLeftOut != null) {
                            daysLeftOut[0] = 0;
                        }
                        state = 2;
                        break;
                    default:
                        break;
                }
                // A slot settling 4 or 3 while the accumulated type bits include 8 also needs a
                // valid customer code for that same slot; without one the result drops to 1 and
                // the search stops.
                if ((state == 4 || state == 3) && (statusFlags.type & 8) != 0 && !ProjectCreator.isValidCustomerCode(custCode)) {
                    state = 1;
                    break;
                }
                // Any settled state stops the loop, so a lower slot is never checked after a
                // higher one decides.
                if (state != 5) {
                    break;
                }
            }
            if (state == 5) {
                return 1;
            }
            return state;
        }
        return 1;
    }

    public static int getVersion() {
        // Lazy initialisation: AppInit.init runs before initVersion, and both run again on any
        // later call while version is still negative.
        if (version < 0) {
            AppInit.init();
            initVersion();
        }
        return version;
    }

    public static int getLicenseCode() {
        // Trial uses code 0; otherwise version 3 maps to 10, 4 to 20, 6 to 22, and every other
        // version, 5 included, to 21.
        if (isTrial()) {
            return 0;
        }
        switch (version) {
            case 3:
                return 10;

            case 4:
                return 20;

            case 6:
                return 22;

            default:
                return 21;
        }
    }

    /**
     * Returns the stored info pairs plus derived entries, or null when checkLicense gives 1 or 2,
     * when no branch matches, or when the trial or version 3 store holds no usable pair. Each of
     * the three branches also resets the shared flags mask, even when it returns null.
     */
    public static Map<String, String> loadInfo(Context context) {
        int[] daysLeft = new int[1];
        StatusFlags statusFlags = new StatusFlags();
        int state = checkLicense(context, statusFlags, daysLeft);
        // States 1 and 2 return before flags is touched, so the mask keeps its previous value.
        if (state == 1 || state == 2) {
            return null;
        } else if (isTrial()) {
            String filename = formatKey("scubesp%d.dat");
            formatKey("cubea_auth_v%d_seed");
            formatKey("cubea_auth_v%d_check");
            SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            Map<String, String> info = new HashMap<>();
            // Only pairs 0 to 31 are read, while checkLicense scans up to 98; a pair counts only
            // if both keys exist and both strings are non-empty, and a repeated id keeps the later
            // value.
            for (int i = 0; i < 32; ++i) {
                String keyId = StringFormat.formatWithLocale(Locale.ENGLISH, "info_id_%d", i);
                String keyVal = StringFormat.formatWithLocale(Locale.ENGLISH, "info_val_%d", i);
                if (pref.contains(keyId) && pref.contains(keyVal)) {
                    String id = pref.getString(keyId, "");
                    String val = pref.getString(keyVal, "");
                    if (!id.isEmpty() && !val.isEmpty()) {
                        info.put(id, val);
                    }
                }
            }
            // ret is taken before "mo" is added: an empty map yields null and "mo" goes into a map
            // nobody sees, while a non-empty map is the same object and so carries "mo".
            Map<String, String> ret = info.isEmpty() ? null : info;
            // Trial and version 3 grant only bit 1, so isBlocked becomes true and isFullLicense,
            // isOffline and isProLicense false.
            flags = 1;
            info.put("mo", String.valueOf(flags));
            return ret;
        } else if (version == 3) {
            String filename = formatKey("scubesp%d.dat");
            formatKey("cubea_auth_v%d_seed");
            formatKey("cubea_auth_v%d_check");
            SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            Map<String, String> info = new HashMap<>();
            for (int i = 0; i < 32; ++i) {
                String keyId = StringFormat.formatWithLocale(Locale.ENGLISH, "info_id_%d", i);
                String keyVal = StringFormat.formatWithLocale(Locale.ENGLISH, "info_val_%d", i);
                if (pref.contains(keyId) && pref.contains(keyVal)) {
                    String id = pref.getString(keyId, "");
                    String val = pref.getString(keyVal, "");
                    if (!id.isEmpty() && !val.isEmpty()) {
                        info.put(id, val);
                    }
                }
            }
            Map<String, String> ret = info.isEmpty() ? null : info;
            flags = 1;
            info.put("mo", String.valueOf(flags));
            return ret;
        } else if (version == 4 || version == 5 || version == 6) {
            String filename = formatKey("scubesp%d.dat");
            formatKey("cubea_auth_v%d_seed");
            formatKey("cubea_auth_v%d_check");
            formatKey("cubea_serial_v%d");
            String AUTH_CODE_KEY = formatKey("cubea_authcode_v%d");
            String AUTH_CODEII_KEY = formatKey("cubea_authcode2_v%d");
            String AUTH_CODEIII_KEY = formatKey("cubea_authcode3_v%d");
            String AUTH_CUST_CODE1 = formatKey("cubesp_custcode1_v%d");
            String AUTH_CUST_CODE2 = formatKey("cubesp_custcode2_v%d");
            String AUTH_CUST_CODE3 = formatKey("cubesp_custcode3_v%d");
            SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            Map<String, String> info = new HashMap<>();
            for (int i = 0; i < 32; ++i) {
                String keyId = StringFormat.formatWithLocale(Locale.ENGLISH, "info_id_%d", i);
                String keyVal = StringFormat.formatWithLocale(Locale.ENGLISH, "info_val_%d", i);
                if (pref.contains(keyId) && pref.contains(keyVal)) {
                    String id = pref.getString(keyId, "");
                    String val = pref.getString(keyVal, "");
                    if (!id.isEmpty() && !val.isEmpty()) {
                        info.put(id, val);
                    }
                }
            }
            String authCode = pref.getString(AUTH_CODE_KEY, "");
            String authCodeII = pref.getString(AUTH_CODEII_KEY, "");
            String authCodeIII = pref.getString(AUTH_CODEIII_KEY, "");
            // These six entries and "dl" are always put, so this branch never returns null once
            // checkLicense has passed.
            info.put("ac", authCode);
            info.put("ac2", authCodeII);
            info.put("ac3", authCodeIII);

            String custCode1 = pref.getString(AUTH_CUST_CODE1, "");
            String custCode2 = pref.getString(AUTH_CUST_CODE2, "");
            String custCode3 = pref.getString(AUTH_CUST_CODE3, "");
            info.put("spc1", custCode1);
            info.put("spc2", custCode2);
            info.put("spc3", custCode3);

            // A count of 0 or below, including the -1 left when no slot set it, is stored as an
            // empty string.
            if (daysLeft[0] <= 0) {
                info.put("dl", "");
            } else {
                info.put("dl", String.valueOf(daysLeft[0]));
            }
            Map<String, String> ret = info.isEmpty() ? null : info;
            // Takes the accumulated type bits from checkLicense, then clears bit 8 when none of
            // the three customer codes is valid: type 13 (8+4+1) with no valid code becomes 5.
            flags = statusFlags.type;
            if ((flags & 8) != 0 && !ProjectCreator.isValidCustomerCode(custCode1) && !ProjectCreator.isValidCustomerCode(custCode2) && !ProjectCreator.isValidCustomerCode(custCode3)) {
                flags &= ~8;
            }
            info.put("mo", String.valueOf(flags));
            return ret;
        }
        return null;
    }

    public static void initVersion() {
        // Version is fixed at 5 here, so every preferences name and key uses 5.
        version = 5;

        // Only the first two dot-separated fields count: 5 and 2 give versionCode 5*100+2 = 502,
        // equal to versionTwo.code, so isAtLeastVersion(versionTwo) is true and
        // isBelowVersion(versionTwo) false.
        String versionFile = "5.2.0.20211201";
        String[] tokens = versionFile.split("\\.");
        String major = tokens[0];
        String minor = tokens[1];
        versionCode = 100 * Integer.parseInt(major) + Integer.parseInt(minor);
    }

    /**
     * Writes a fresh seed UUID and check value on every save, then the slot codes (versions 4 to 6
     * only) and the info pairs, and finally calls loadInfo so the flags mask reflects what was
     * saved. On the versions 4 to 6 path the three auth codes must be non-null, and IDs and values
     * too whenever an unregistered slot is shifted.
     */
    public static void saveLicense(Activity context, String[] IDs, String[] values, String authCode, String authCodeII, String authCodeIII, String custCode1, String custCode2, String custCode3) {

        if (isTrial()) {
            String filename = formatKey("scubesp%d.dat");
            String AUTH_FILE_GUID = formatKey("cubea_auth_v%d_seed");
            String AUTH_FILE_CHECK = formatKey("cubea_auth_v%d_check");
            SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            UUID guid = UUID.randomUUID();
            String guidStr = guid.toString();
            // The absolute hash becomes the check value that checkLicense compares against; a hash
            // of -1234 is stored as 1234.
            int check_val = guid.hashCode();
            if (check_val < 0) {
                check_val = -check_val;
            }
            editor.putString(AUTH_FILE_GUID, guidStr);
            editor.putLong(AUTH_FILE_CHECK, check_val);

            // Pairs are written only when both arrays exist and have equal length, pair i under
            // number i; higher-numbered pairs from an earlier, longer save are not removed.
            if ((IDs != null) && (values != null) && (IDs.length == values.length)) {
                int cnt = IDs.length;
                int index = 0;
                for (int i = 0; i < cnt; ++i) {
                    String texttoput = IDs[i];
                    String prefs_key = StringFormat.formatWithLocale(Locale.ENGLISH, "info_id_%d", index);
                    editor.putString(prefs_key, texttoput);
                    texttoput = values[i];
                    prefs_key = StringFormat.formatWithLocale(Locale.ENGLISH, "info_val_%d", index);
                    editor.putString(prefs_key, texttoput);
                    ++index;
                }
            }
            editor.apply();
        } else if (version == 4 || version == 5 || version == 6) {
            // With an empty first code nothing is written on this path, though loadInfo still runs
            // at the end.
            if (!authCode.isEmpty()) {
                String filename = formatKey("scubesp%d.dat");
                String AUTH_FILE_GUID = formatKey("cubea_auth_v%d_seed");
                String AUTH_FILE_CHECK = formatKey("cubea_auth_v%d_check");
                String SERIAL_KEY = formatKey("cubea_serial_v%d");
                String AUTH_CODE_KEY = formatKey("cubea_authcode_v%d");
                String AUTH_CODEII_KEY = formatKey("cubea_authcode2_v%d");
                String AUTH_CODEIII_KEY = formatKey("cubea_authcode3_v%d");
                String AUTH_CUST_CODE1 = formatKey("cubesp_custcode1_v%d");
                String AUTH_CUST_CODE2 = formatKey("cubesp_custcode2_v%d");
                String AUTH_CUST_CODE3 = formatKey("cubesp_custcode3_v%d");
                SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                UUID guid = UUID.randomUUID();
                String guidStr = guid.toString();
                int check_val = guid.hashCode();
                if (check_val < 0) {
                    check_val = -check_val;
                }
                editor.putString(AUTH_FILE_GUID, guidStr);
                editor.putLong(AUTH_FILE_CHECK, check_val);
                // An unregistered slot is removed by shifting the later slots up and emptying slot
                // 3, in the PC and SPC info pairs as well as in the codes; the three tests run in
                // order on the shifted values. Example: codes UNREG, A, UNREG become A, UNREG,
                // empty after this test and A, empty, empty after the next. All three unregistered
                // leaves an empty first code, which checkLicense rejects.
                if (authCode.equalsIgnoreCase("**UNREGISTERED**")) {
                    putValue(IDs, values, "PC", lookup(IDs, values, "PC2"));
                    putValue(IDs, values, "PC2", lookup(IDs, values, "PC3"));
                    putValue(IDs, values, "PC3", "");

                    putValue(IDs, values, "SPC1", lookup(IDs, values, "SPC2"));
                    putValue(IDs, values, "SPC2", lookup(IDs, values, "SPC3"));
                    putValue(IDs, values, "SPC3", "");

                    authCode = authCodeII;
                    authCodeII = authCodeIII;
                    authCodeIII = "";

                    custCode1 = custCode2;
                    custCode2 = custCode3;
                    custCode3 = "";
                }
                if (authCodeII.equalsIgnoreCase("**UNREGISTERED**")) {
                    putValue(IDs, values, "PC2", lookup(IDs, values, "PC3"));
                    putValue(IDs, values, "PC3", "");
                    putValue(IDs, values, "SPC2", lookup(IDs, values, "SPC3"));
                    putValue(IDs, values, "SPC3", "");

                    authCodeII = authCodeIII;
                    authCodeIII = "";

                    custCode2 = custCode3;
                    custCode3 = "";
                }
                if (authCodeIII.equalsIgnoreCase("**UNREGISTERED**")) {
                    putValue(IDs, values, "PC3", "");
                    putValue(IDs, values, "SPC3", "");

                    authCodeIII = "";

                    custCode3 = "";
                }
                editor.putString(AUTH_CODE_KEY, authCode);
                editor.putString(AUTH_CODEII_KEY, authCodeII);
                editor.putString(AUTH_CODEIII_KEY, authCodeIII);

                editor.putString(AUTH_CUST_CODE1, custCode1);
                editor.putString(AUTH_CUST_CODE2, custCode2);
                editor.putString(AUTH_CUST_CODE3, custCode3);

                if ((IDs != null) && (values != null) && (IDs.length == values.length)) {
                    int cnt = IDs.length;
                    int index = 0;
                    for (int i = 0; i < cnt; ++i) {
                        String texttoput = IDs[i];
                        String prefs_key = StringFormat.formatWithLocale(Locale.ENGLISH, "info_id_%d", index);
                        editor.putString(prefs_key, texttoput);
                        texttoput = values[i];
                        prefs_key = StringFormat.formatWithLocale(Locale.ENGLISH, "info_val_%d", index);
                        editor.putString(prefs_key, texttoput);
                        ++index;
                    }
                }
                editor.apply();
            }
        } else {
            // Versions other than 4 to 6 store only the seed, check value and info pairs, with no
            // slot codes.
            String filename = formatKey("scubesp%d.dat");
            String AUTH_FILE_GUID = formatKey("cubea_auth_v%d_seed");
            String AUTH_FILE_CHECK = formatKey("cubea_auth_v%d_check");
            SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            UUID guid = UUID.randomUUID();
            String guidStr = guid.toString();
            int check_val = guid.hashCode();
            if (check_val < 0) {
                check_val = -check_val;
            }
            editor.putString(AUTH_FILE_GUID, guidStr);
            editor.putLong(AUTH_FILE_CHECK, check_val);

            if ((IDs != null) && (values != null) && (IDs.length == values.length)) {
                int cnt = IDs.length;
                int index = 0;
                for (int i = 0; i < cnt; ++i) {
                    String texttoput = IDs[i];
                    String prefs_key = StringFormat.formatWithLocale(Locale.ENGLISH, "info_id_%d", index);
                    editor.putString(prefs_key, texttoput);
                    texttoput = values[i];
                    prefs_key = StringFormat.formatWithLocale(Locale.ENGLISH, "info_val_%d", index);
                    editor.putString(prefs_key, texttoput);
                    ++index;
                }
            }
            editor.apply();
        }
        // Refreshes the static flags from what was just applied; the returned map is discarded.
        loadInfo(context);
    }

    public static void clearLicense(Activity context) {
        // Both branches empty the whole preferences file named for the current version, seed and
        // check included, so checkLicense returns 1 afterwards.
        if (version == 4 || version == 5 || version == 6) {

            String filename = formatKey("scubesp%d.dat");
            String AUTH_FILE_GUID = formatKey("cubea_auth_v%d_seed");
            String AUTH_FILE_CHECK = formatKey("cubea_auth_v%d_check");
            String SERIAL_KEY = formatKey("cubea_serial_v%d");
            SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        } else {
            String filename = formatKey("scubesp%d.dat");
            String AUTH_FILE_GUID = formatKey("cubea_auth_v%d_seed");
            String AUTH_FILE_CHECK = formatKey("cubea_auth_v%d_check");
            SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        }
    }

    public static boolean isVersionBelow(int version) {
        // Compares the small version number from getVersion (5 once initialised), not versionCode;
        // isBelowVersion and isAtLeastVersion compare versionCode instead.
        return getVersion() < version;
    }

    public static boolean isVersionAtLeast(int version) {
        return getVersion() >= version;
    }

    public static boolean isBelowVersion(Version version) {
        // Same lazy initialisation as getVersion, then compares versionCode (502) with
        // version.code; the parameter shadows the static field, hence License.version.
        if (License.version < 0) {
            AppInit.init();
            initVersion();
        }
        return License.versionCode < version.code;
    }

    public static boolean isAtLeastVersion(Version version) {
        if (License.version < 0) {
            AppInit.init();
            initVersion();
        }
        return License.versionCode >= version.code;
    }

    /**
     * Encodes a major.minor pair as major*100+minor, so Version(5, 1) has code 501, on the same
     * scale as versionCode.
     */
    public static final class Version {

        public int code;

        public Version(int major, int minor) {
            this.code = major * 100 + minor;
        }
    }

    // The same checks under the names some callers use.
    public static boolean isProfLicense() {
        return isProLicense();
    }

    public static boolean isFullVersion() {
        return isFullLicense();
    }

    public static boolean isLicenseBlocked() {
        return isBlocked();
    }

    /** The SP flavour (see isExpired). */
    public static boolean isCubeSp() {
        return isExpired();
    }

    public static boolean isVersionHigherOrEqualThan(int version) {
        // Compares the small version number, as isVersionAtLeast does.
        return isVersionAtLeast(version);
    }

    /** Customization codes come with the SP flavour's licence (see isExpired); the other flavours have none. */
    public static boolean isLicensed() {
        return isExpired();
    }

    /**
     * Module rights and an unrestricted licence are not among the flags this class reads, so none is
     * granted: every module is restricted (EditLayersDXFActivity, module 5).
     */
    public static boolean isModuleEnabled(int module) {
        return false;
    }

    public static boolean isModuleRestricted(int module) {
        // Always true, because isModuleEnabled returns false for every module.
        return !isModuleEnabled(module);
    }

    public static boolean isUnrestricted() {
        // Reports no unrestricted licence to any caller.
        return false;
    }
}
