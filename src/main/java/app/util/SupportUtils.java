/*
 * Static helpers. One makes sure the GISAttributes SQLite table exists with its full column set,
 * either creating it or adding two columns an older table lacks. Another connects or disconnects
 * the Bluetooth radio to match the configured receiver and GPS data sources. The rest draw a
 * nonzero random number in a range through Interpolator2, compare two objects with null handling,
 * and turn integer status codes into names. The methods keep no shared state, and the radio method
 * reads its singletons each time it runs.
 */
package app.util;

import android.database.Cursor;

import app.activity.License;
import app.bluetooth2.RadioController;
import app.files.SqliteHelper;
import app.gnss2.DataSourceType;
import app.gnss2.Settings2;
import app.io.DisconnectReason;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.RadioBtConfig;
import gnss.receiver.ReceiverBase;
import lombok.SneakyThrows;
import strings.StringConcat;
import text.StringFormat;

public class SupportUtils {
    /**
     * 检测 SQL 数据库中是否存在 GISAttributes
     * @throws java.lang.Exception
     */
    @SneakyThrows
    public static boolean ensureGisAttributesTable(SqliteHelper sqlDb) {
        // Returns true when the table was created, or was absent while the database was closed, or
        // when an existing table's columns could be read. Returns false only when the probe query
        // gives a null cursor or throws. @SneakyThrows lets checked exceptions from the creation
        // branch escape without being declared.
        Cursor cursor = null;
        if (!sqlDb.tableExists("GISAttributes")) {//不存在，创建 GISAttributes 表
            if (sqlDb.isOpen()) {
                /*TGTENTITYTYPE 属性对象类型 （int）
                * TGTENTITYID 属性对象 ID  （int）
                * ISDELETED
                * FEATURESETREPONAME Feature Class name   (Char)
                * FEATURESETNAME
                * FIELDTYPE
                * FIELDNAME
                * FIELDVALUE
                * FIELDINTERPRETATION
                * DBFRECORDID ID 值  （int）
                * */
                String sql = "CREATE TABLE GISAttributes ( ID INTEGER PRIMARY KEY," +
                        "TGTENTITYTYPE INT DEFAULT -1," +
                        "TGTENTITYID INT DEFAULT -1," +
                        "ISDELETED INT DEFAULT 0," +
                        "FEATURESETREPONAME CHAR DEFAULT ''," +
                        "FEATURESETNAME CHAR DEFAULT ''," +
                        "FIELDTYPE CHAR DEFAULT ''," +
                        "FIELDNAME CHAR DEFAULT ''," +
                        "FIELDWIDTH INT DEFAULT 50," +
                        "FIELDNDECS INT DEFAULT 0," +
                        "FIELDVALUE CHAR DEFAULT ''," +
                        "RECORDDATE CHAR DEFAULT ''," +
                        "RECORDTIME CHAR DEFAULT ''," +
                        "DBFRECORDID INT DEFAULT -1," +
                        "FIELDINTERPRETATION CHAR DEFAULT ''" + ");";
                // This runs only if the connection is open; otherwise nothing is created, yet the
                // method still returns true.
                sqlDb.execute(sql);
            }
            return true;
        } else {
            try {
                // One row at most is enough to read the column layout, and it works on an empty
                // table too.
                cursor = sqlDb.rawQuery(
                        "select * from GISAttributes limit 1;",
                        null                                     // selectionArgs
                );
                if (cursor != null) {
                    cursor.getColumnIndex("ID");
                    cursor.getColumnIndex("TGTENTITYTYPE");
                    cursor.getColumnIndex("TGTENTITYID");
                    cursor.getColumnIndex("ISDELETED");
                    cursor.getColumnIndex("FEATURESETREPONAME");
                    cursor.getColumnIndex("FEATURESETNAME");
                    cursor.getColumnIndex("FIELDTYPE");
                    cursor.getColumnIndex("FIELDNAME");
                    cursor.getColumnIndex("FIELDWIDTH");
                    cursor.getColumnIndex("FIELDNDECS");
                    cursor.getColumnIndex("FIELDVALUE");
                    cursor.getColumnIndex("RECORDDATE");
                    cursor.getColumnIndex("RECORDTIME");
                    // getColumnIndex returns -1 for a missing column, so a negative index marks a
                    // table made without DBFRECORDID or FIELDINTERPRETATION. Each missing column
                    // is added with the same default the CREATE statement uses.
                    int nIndexA = cursor.getColumnIndex("DBFRECORDID");
                    int nIndexB = cursor.getColumnIndex("FIELDINTERPRETATION");
                    if (nIndexA < 0) {
                        sqlDb.execute("ALTER TABLE GISAttributes " +
                                            "ADD COLUMN DBFRECORDID INT DEFAULT -1;");
                    }
                    if (nIndexB < 0) {
                        sqlDb.execute("ALTER TABLE GISAttributes " +
                                "ADD COLUMN FIELDINTERPRETATION CHAR DEFAULT '';");
                    }
                    return true;
                }
            }
            catch (Exception ignore) {
                // A failed probe or ALTER is only logged here, and the method falls through to
                // return false.
                ignore.printStackTrace();
            }
            finally {
                // Closing in finally releases the cursor on every path, including the early return
                // true.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Turn on/off radio connection depending on the configured data sources
     */
    public static void reportBluetoothRadioState() {
        // Below licence version 5 nothing happens, and any current radio connection is left as it
        // is.
        if (!License.isVersionAtLeast(5)) {
            return;
        }
        final ReceiverBase tpsreceiver = ReceiverBase.ensureInstance();
        final Settings2 tpsconfig = tpsreceiver.config;
        final Settings2 gpsconfig = GpsConfigManager.getInstance().getConfig();
        final RadioController radio_service = RadioController.getInstance();

        // The radio is wanted only when the receiver is in SentByFieldControllerApp_4 and the GPS
        // config is in SentByFieldControllerApp_SrcBluetoothRadio_9; any other pairing disconnects
        // it.
        if(tpsconfig.config.getMode() == DataSourceType.SentByFieldControllerApp_4
                && gpsconfig.config.getMode() == DataSourceType.SentByFieldControllerApp_SrcBluetoothRadio_9){
            final RadioBtConfig info = RadioBtConfig.getInstance();
            // Device type 1 is skipped, and so is a radio that is already connected, so repeated
            // calls do not reconnect.
            if (info.getActiveDeviceType() != 1
                    && !radio_service.isConnected()) {
                radio_service.setDeviceType(info.getActiveDeviceType());
                // The target device is sent as its name and address joined by a pipe, before
                // connect is called.
                radio_service.sendCommand(StringFormat.format("%s|%s",
                        info.getActiveBluetoothName(), info.getActiveBluetoothAddress()));
                radio_service.connect();
            }
        } else {
            if (radio_service.isConnected()) {
                radio_service.disconnect(DisconnectReason.Programmatic);
            }
        }
    }

    // Random value between aStart and aEnd that is never exactly zero
    public static double randomInRange(final double aStart, final double aEnd) {
        double  rst;
        do {
            // The call works out (aEnd - aStart) * r + aStart, where r comes from Math.random() in
            // [0, 1), so the result falls in [aStart, aEnd). For example, aStart 2, aEnd 6 and r
            // 0.25 give 3.0. A draw of exactly zero, possible when the range includes zero, is
            // thrown away and drawn again.
            rst = Interpolator2.interpolate(aEnd, aStart, Math.random(), aStart);
        }
        while (rst == 0);
        return rst;
    }

    public static boolean equalsNullSafe(final Object a, final Object b) {
        // The same reference, including both being null, counts as equal.
        if(a == b)
            return true;
        // With a null and b not null the pair differs; the case where only b is null is left to
        // a.equals.
        if(a == null)
            return false;
        return a.equals(b);
    }

    /*
        Status code names
        */
    public static String statusCodeToString(final int ID) {
        // Codes with no case, such as 1, 9, 11 or 12, fall to the default; for example, 9 gives
        // "unknown status code: 9".
        switch (ID) {
            case -1:
                return "SUCCESS_CACHE";
            case 0:
                return "SUCCESS";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 4:
                return "SIGN_IN_REQUIRED";
            case 5:
                return "INVALID_ACCOUNT";
            case 6:
                return "RESOLUTION_REQUIRED";
            case 7:
                return "NETWORK_ERROR";
            case 8:
                return "INTERNAL_ERROR";
            case 10:
                return "DEVELOPER_ERROR";
            case 13:
                return "ERROR";
            case 14:
                return "INTERRUPTED";
            case 15:
                return "TIMEOUT";
            case 16:
                return "CANCELED";
            case 17:
                return "API_NOT_CONNECTED";
            case 18:
                return "DEAD_CLIENT";
            case 19:
                return "REMOTE_EXCEPTION";
            case 20:
                return "CONNECTION_SUSPENDED_DURING_CALL";
            case 21:
                return "RECONNECTION_TIMED_OUT_DURING_UPDATE";
            case 22:
                return "RECONNECTION_TIMED_OUT";
            default:
                return StringConcat.concat("unknown status code: ", String.valueOf(ID));
        }
    }
}
