/*
 * Writes and reads a plain-text file of KEY=value lines holding license details. exportProject
 * takes the map from License.loadInfo, writes an APP tag chosen from the license state, the
 * version and a fixed set of fields, then optionally shares the file and shows a result toast.
 * loadConfigFile parses such a file into a map with upper-cased keys and keeps it only when its
 * APP tag matches the current license state and its VERSION is in range; otherwise the map comes
 * back empty. getValueOrEmpty lets the writer emit missing keys as empty values.
 */
package app.export3;

import android.content.Context;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import app.activity.AppHelper;
import app.activity.License;
import app.io.FileLog;
import share.ShareFiles;
import text.StringFormat;
import util.NumberParser;

public class SurveyExporter {

    /**
     * Returns whether the file was written and closed; any exception counts as failure. With
     * silent false, exactly one toast reports success or failure, and sharing runs only after a
     * successful close.
     */
    public static boolean exportProject(GeoBaseActivity activity, String fileName, boolean share, boolean silent) {
        boolean result = false;
        try {
            Map<String, String> info = License.loadInfo(activity.getApplicationContext());
            FileLog fileLog = new FileLog("UTF-8");
            if (fileLog.open(activity, fileName, null)) {
                String app = "CUBE-A";
                // Expired takes precedence over trial, so an expired trial still gets the expired
                // tag; any other state gets the default tag.
                if (License.isExpired()) {
                    app = "CUBE-SP";
                } else if (License.isTrial()) {
                    app = "CUBE-CONNECTOR";
                }
                fileLog.writeLine("APP=" + app);
                fileLog.writeLine("VERSION=" + License.getVersion());
                // The three PC values have spaces and hyphens stripped, so "AB-12 34" is written
                // as "AB1234".
                fileLog.writeLine("PC1=" + getValueOrEmpty(info, "PC").replace(" ", "").replace("-", ""));
                fileLog.writeLine("PC2=" + getValueOrEmpty(info, "PC2").replace(" ", "").replace("-", ""));
                fileLog.writeLine("PC3=" + getValueOrEmpty(info, "PC3").replace(" ", "").replace("-", ""));
                fileLog.writeLine("NAME=" + getValueOrEmpty(info, "NAME"));
                fileLog.writeLine("SURNAME=" + getValueOrEmpty(info, "SURNAME"));
                fileLog.writeLine("COMPANY=" + getValueOrEmpty(info, "COMPANY"));
                fileLog.writeLine("ADDRESS1=" + getValueOrEmpty(info, "ADDRESS1"));
                fileLog.writeLine("ADDRESS2=" + getValueOrEmpty(info, "ADDRESS2"));
                fileLog.writeLine("COUNTRY=" + getValueOrEmpty(info, "COUNTRY"));
                fileLog.writeLine("EMAIL=" + getValueOrEmpty(info, "EMAIL"));
                fileLog.writeLine("PHONE=" + getValueOrEmpty(info, "PHONE"));
                // Success is decided by close, so a failed close reports export failure and skips
                // sharing.
                result = fileLog.close(activity);
                if (result && share) {
                    shareFile(activity.getApplicationContext(), fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        if (!silent) {
            if (!result) {
                activity.showToastResource(R.string.toast_export_failed, 0, false);
            } else {
                activity.showToastResource(R.string.toast_export_succeeded, 0, false);
            }
        }
        return result;
    }

    /**
     * Never returns null: a missing file, a directory, a read error or a rejected APP or VERSION
     * all give an empty map.
     */
    public static Map<String, String> loadConfigFile(String fileName) {
        Map<String, String> missingInfo = new HashMap<>();
        try {
            File referenceFile = new File(fileName);
            if (referenceFile.exists() && !referenceFile.isDirectory()) {
                FileInputStream fis = new FileInputStream(referenceFile);
                // Prepare the reader.
                java.io.InputStreamReader isr = new java.io.InputStreamReader(fis, "UTF-8");
                java.io.BufferedReader reader = new java.io.BufferedReader(isr);
                // Read line by line.
                String buffer;
                while ((buffer = reader.readLine()) != null) {
                    // Each line is trimmed first, so blank and whitespace-only lines are skipped;
                    // spaces around '=' are kept, so "NAME = x" stores key "NAME " with value "
                    // x".
                    buffer = buffer.trim();
                    if (buffer.isEmpty()) {
                        continue;
                    }
                    // Get parameter.
                    int pos = buffer.indexOf("=");
                    // pos >= 1 drops lines with no '=' and lines starting with '='; only the first
                    // '=' splits, so "Email=a=b" stores key EMAIL with value "a=b", and a later
                    // duplicate key overwrites an earlier one.
                    if (pos >= 1) {
                        String field = buffer.substring(0, pos).toUpperCase();
                        String fieldValue = buffer.substring(pos + 1);
                        missingInfo.put(field, fieldValue);
                    }
                }
                // Check app.
                String appName = missingInfo.get("APP");
                if (appName == null) {
                    appName = "";
                }
                boolean canApply;
                // Each tag is accepted only under its matching license state; a missing or unknown
                // APP rejects the whole file.
                switch (appName) {
                    case "CUBE-CONNECTOR":
                        canApply = License.isTrial();
                        break;
                    case "CUBE-A":
                        canApply = License.isLimited();
                        break;
                    case "CUBE-SP":
                        canApply = License.isExpired();
                        break;
                    default:
                        canApply = false;
                        break;
                }
                if (!canApply) {
                    appName = "";
                }
                if (appName.isEmpty()) {
                    missingInfo.clear();
                } else {
                    int version = NumberParser.parseInt(missingInfo.get("VERSION"), -1);
                    // Only versions from 4 up to License.getVersion() pass; with getVersion() at
                    // 5, both VERSION=3 and VERSION=6 empty the map.
                    if ((version <= 3) || (version > License.getVersion())) {
                        missingInfo.clear();
                    }
                }
                // Close stream objects.
                reader.close();
                isr.close();
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Partial results are discarded on any exception, so callers never see a half-read
            // map.
            missingInfo.clear();
        }
        return missingInfo;
    }

    /**
     * Returns "" for a null map, a missing key or a null value, never null.
     */
    public static String getValueOrEmpty(Map<String, String> info, String key) {
        String result = "";
        String value = "";
        if (info != null) {
            value = info.get(key);
        }
        if (value != null) {
            result = value;
        }
        return result;
    }

    /**
     * Fills the subject template with AppHelper.getAppSuffix(), appends " - " and the file name
     * only when the path is not a directory, and passes the absolute path and directory flag to
     * ShareFiles with a fixed provider string.
     */
    protected static void shareFile(Context context, String filePath) {
        final File file = new File(filePath);
        boolean isDir = file.isDirectory();

        String subjectTemplate = context.getString(R.string.subject_sharingacubeaexpfile);

        String appName = AppHelper.getAppSuffix();
        String subject = StringFormat.format(subjectTemplate, appName);
        if (!isDir) {
            subject = subject + " - " + file.getName();
        }

        ShareFiles.ShareParams params = new ShareFiles.ShareParams(
                context,
                "com.bratania.cube.v5.provider",
                subject,
                file.getAbsolutePath(),
                isDir);

        ShareFiles.share(params);
    }
}
