/*
 * Builds an HTML survey report from an open point database and the active coordinate-system
 * settings, then asks an external app to display it. The exporter inherits its output handling
 * from RecordBuffer: openDatabase prepares the file, every chunk of markup goes through addQuoted
 * followed by commitCurrent, and close(context) finishes the file. The single export method writes
 * these in a fixed order: the HTML head, a Basic Information table, a Coordinate System table and
 * a Survey Point table. The Coordinate System table holds the ellipsoid, projection,
 * seven-parameter and geoid rows. The Survey Point table has one row per survey point record that
 * has a matching GPS record. The viewer is launched only after the file is closed. Any failure
 * deletes the report and returns false.
 */
package selvolin;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import gnss.receiver.BaseStation;

import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.bratania.base.UnitUtils;
import paths.PathUtils;
import com.bratania.cube.EllipsoidParameterWrapper;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointType;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.SurveyRecord;

import app.files.FileUtils;
import app.files.SqliteHelper;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import app.survey.db.GpsBackupQueries;
import app.activity.AppHelper;
import app.activity.CoordHolder;

import angle.AngleConverter;
import coordsystem.type.ProjectionType;
import survey.store.RecordBuffer;
import text.StringFormat;

import unnamed.AntennaCodes;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Adds no fields of its own. All per-export state lives in locals of exportSelvoLin and in
 * whatever the RecordBuffer base keeps for the output file.
 */
public class DolHtmlExporter extends RecordBuffer {

    /**
     * Passes savePath to the base with a null second argument. exportSelvoLin opens, deletes and
     * shares the report using its own savePath argument, not the value given here.
     */
    public DolHtmlExporter(String savePath){
        super(savePath, null);
    }

    /**
     * Writes an HTML survey report to savePath and then opens it in an external viewer. Returns
     * false when the source is unavailable, the output cannot be opened, an error occurs
     * while reading points, or any later step throws; in most of these cases the output file is
     * deleted.
     */
    public boolean exportSelvoLin(Context context, SqliteHelper sqliteHelper, String savePath){

        // The source check comes before openDatabase. When the helper is null or closed, nothing
        // has been opened yet and no file cleanup is attempted.
        if (sqliteHelper == null || !sqliteHelper.isOpen())
            return false;
        // openDatabase prepares the output at savePath. On a false result the method returns at
        // once, and no delete is attempted on this path.
        if (!openDatabase(context, savePath))
            return false;
        // The source database path is used only to fill the Project Name and Current Data File
        // cells of the Basic Information table.
        String dbPath = sqliteHelper.getPath();

        try {

            // The application context, not the caller's, resolves every string resource and
            // launches the viewer. Because of that, FLAG_ACTIVITY_NEW_TASK is added to both viewer
            // intents at the end.
            Context appContext = AppHelper.getAppContext();
            String displayName;
            String parameterName;
            String ellipsoid;
            String majorAxiusDesc;
            // 1/f
            String flat;
            // These description strings are scratch slots. The projection switch fills some of
            // them, and the seven-parameter block later reuses xyDesc, xxDesc and kDesc for
            // translations and rotations. What they hold at any point therefore depends on which
            // block ran last.
            String cmDesc, b0Desc, xyDesc, xxDesc, kDesc, jgcDesc;

            // formatted output string
            String strProjectionBlock = "";

            // The report time is taken from the device's default time zone. It is formatted with
            // the English locale and the pattern year-month-day hours:minutes:seconds, so digits
            // and separators do not change with the device language.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String sysTime = sdf.format(c.getTime());

            // Every coordinate-system value in the report comes from this one project object. The
            // same object later converts each base station's latitude, longitude and height to
            // grid coordinates inside the point loop, so the header tables and the converted base
            // coordinates reflect the same settings.
            CoordinateProject coordinateProjectInstance = CoordinateSystemManager.getInstance();
            ProjectSettings project = coordinateProjectInstance.getSettings();
            EllipsoidParameterWrapper ellipsoidPar = project.getEllipsoidHolder();
            DatumTransformSettings sevenPar = project.getSevenParHolder();
            CoordinateSystem_ProjectParameter projectPar = project.getProjectPar2();
            CoordinateSystem_GeoidPar geoidPar = project.getGeoidPar2();
            parameterName = project.getParameterName();
            ellipsoid = ellipsoidPar.getStrName();
            // The semimajor axis is printed with three decimals through formatLengthDigits. The
            // inverse flattening is printed with seven decimals using an explicit English locale,
            // so for example 298.257223563 appears as 298.2572236.
            majorAxiusDesc = UnitUtils.formatLengthDigits(ellipsoidPar.getDa(), 3);
            flat = StringFormat.formatWithLocale(Locale.ENGLISH, "%.7f", ellipsoidPar.getDf());

            // projection parameters
            ProjectionType projType = ProjectionType.fromCode(projectPar.getNType());
            if (projType != ProjectionType.ProjectType_NULL) {
                switch (projType) {
                    // Gauss and the transverse Mercator case below produce the same seven rows,
                    // differing only in the display name. Both angles are formatted as DMS with
                    // six decimals, the two offsets with three decimals and the scale factor with
                    // six decimals.
                    case ProjectType_GAUSS:// 高斯投影
                        // 投影模式:
                        displayName = appContext.getString(R.string.spinner_item_projection_type_gaussian);
                        cmDesc = AngleConverter.formatAngle(projectPar.getDCentralMeridian(), AngleConverter.AngleFormat.DMS, 6);//中央子午线
                        b0Desc = AngleConverter.formatAngle(projectPar.getDReferenceLatitude(), AngleConverter.AngleFormat.DMS, 6);
                        xyDesc = UnitUtils.formatLengthDigits(projectPar.getDTx(), 3);// false northing
                        xxDesc = UnitUtils.formatLengthDigits(projectPar.getDTy(), 3);// false easting
                        kDesc = StringFormat.format("%.6f", projectPar.getDTK());//缩放系数
                        // Projection height is formatted from the constant 0 with two decimals.
                        // This row therefore shows zero whatever the project parameters hold.
                        jgcDesc = UnitUtils.formatLengthDigits(0, 2);//投影高差

                        // Rows are appended in the order: mode, central meridian, false northing,
                        // false easting, scale factor, projection height, latitude of origin. Only
                        // the first row carries the section header cell that spans the rows below
                        // it.
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th rowspan=\"7\">Projection Parameters</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Mode</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + displayName + "</td></tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Central Meridian (dd.mmsss)</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + cmDesc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<tr >\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>False Northing</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + xyDesc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<tr >\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>False Easting</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + xxDesc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Scale Factor</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + kDesc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Height</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + jgcDesc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Latitude of Origin (dd.mmsss)</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + b0Desc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        break;

                    // Identical to the Gauss branch apart from the string resource. When the row
                    // layout changes, both branches need the same edit to keep the two tables
                    // alike.
                    case PRJ_TRANSVERSE_MERCATOR:// 横轴墨卡托
                        // 投影模式:
                        displayName = appContext.getString(R.string.spinner_item_projection_type_tm);
                        cmDesc = AngleConverter.formatAngle(projectPar.getDCentralMeridian(), AngleConverter.AngleFormat.DMS, 6);//中央子午线
                        b0Desc = AngleConverter.formatAngle(projectPar.getDReferenceLatitude(), AngleConverter.AngleFormat.DMS, 6);
                        xyDesc = UnitUtils.formatLengthDigits(projectPar.getDTx(), 3);// false northing
                        xxDesc = UnitUtils.formatLengthDigits(projectPar.getDTy(), 3);// false easting
                        kDesc = StringFormat.format("%.6f", projectPar.getDTK());//缩放系数
                        jgcDesc = UnitUtils.formatLengthDigits(0, 2);//投影高差

                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th rowspan=\"7\">Projection Parameters</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Mode</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + displayName + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Central Meridian (dd.mmsss)</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + cmDesc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<tr >\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>False Northing</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + xyDesc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<tr >\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>False Easting</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + xxDesc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Scale Factor</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + kDesc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Height</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + jgcDesc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Latitude of Origin (dd.mmsss)</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + b0Desc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        break;

                    // For the south-oriented transverse Mercator, only the mode and central
                    // meridian rows are written. The other formatted values are not computed in
                    // this branch.
                    case PRJ_TRANSVERSE_MERCATOR_SOUTH:// transverse Mercator, south oriented
                        displayName = appContext.getString(R.string.spinner_item_projection_type_tm_south);
                        cmDesc = AngleConverter.formatAngle(projectPar.getDCentralMeridian(), AngleConverter.AngleFormat.DMS, 6);//中央子午线

                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th rowspan=\"7\">Projection Parameters</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Mode</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + displayName + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Central Meridian (dd.mmsss)</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + cmDesc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        break;

                    // Only the mode row is written for the two-standard-parallel Lambert
                    // projection. No parallels or other parameters are reported.
                    case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:// 兰伯特投影 两条标准纬线
                        displayName = appContext.getString(R.string.spinner_item_projection_type_Lambert_2);

                        // 投影模式:
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th rowspan=\"7\">Projection Parameters</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Mode</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + displayName + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        break;

                    // Same as the branch above: a single mode row with the one-parallel Lambert
                    // display name.
                    case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:// 兰伯特投影 一条标准纬线
                        displayName = appContext.getString(R.string.spinner_item_projection_type_Lambert_1);

                        // 投影模式:
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th rowspan=\"7\">Projection Parameters</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Mode</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + displayName + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        break;

                    // UTM reports the mode and the central meridian, with the meridian formatted
                    // as DMS with six decimals as in the Gauss branch.
                    case PRJ_UTM:// UTM投影
                        displayName = appContext.getString(R.string.spinner_item_projection_type_utm);
                        cmDesc = AngleConverter.formatAngle(projectPar.getDCentralMeridian(), AngleConverter.AngleFormat.DMS, 6);//中央子午线

                        // 投影模式:
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th rowspan=\"7\">Projection Parameters</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Mode</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + displayName + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";

                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Central Meridian (dd.mmsss)</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + cmDesc + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        break;

                    // 其他投影, 只需设置投影名称
                    case PRJ_CASSINI:///< 卡西尼投影
                        displayName = appContext.getString(R.string.spinner_item_projection_type_cassini_soldner);
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th rowspan=\"7\">Projection Parameters</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Mode</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + displayName + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        break;
                    case PRJ_KROVAK:///< Krovak
                        displayName = appContext.getString(R.string.spinner_item_projection_type_krovak_oblique_conic_conformal);
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th rowspan=\"7\">Projection Parameters</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Mode</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + displayName + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        break;
                    case PRJ_OMERC:///< Hotine oblique Mercator
                        displayName = appContext.getString(R.string.spinner_item_projection_type_hotine_oblique_mercator);
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th rowspan=\"7\">Projection Parameters</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Mode</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + displayName + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        break;
                    case PRJ_SOMERC:///< oblique Mercator
                        displayName = appContext.getString(R.string.spinner_item_projection_type_oblique_mercator);
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th rowspan=\"7\">Projection Parameters</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Mode</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + displayName + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        break;
                    case PRJ_STERE:// stereographic
                        displayName = appContext.getString(R.string.spinner_item_projection_type_stereo);
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th rowspan=\"7\">Projection Parameters</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Mode</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + displayName + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        break;
                    case PRJ_STEREA:
                        displayName = appContext.getString(R.string.spinner_item_projection_type_stereoa);
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th rowspan=\"7\">Projection Parameters</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Mode</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>" + displayName + "</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        break;

                    // Any type other than ProjectType_NULL that has no case above still gets the
                    // section header with a mode cell reading n/a. Unlisted projections therefore
                    // remain visible in the report.
                    default:
                        strProjectionBlock = strProjectionBlock + "<tr>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th rowspan=\"7\">Projection Parameters</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<th>Projection Mode</th>\r\n";
                        strProjectionBlock = strProjectionBlock + "<td>n/a</td>\r\n";
                        strProjectionBlock = strProjectionBlock + "</tr>\r\n";
                        break;
                }
            } else {
                // 未知的投影
                strProjectionBlock = "";
            }

            // seven parameters
            String szParaInfo = "";
            // Seven-parameter rows are added only when the transform is enabled. The label is
            // chosen from the enum ordinal: 0 gives Bursa-Wolf, 1 the strict variant, 2 Helmert.
            // Reordering the enum constants would therefore change the labels. Any other ordinal
            // prints a question mark followed by the mode's value.
            if (sevenPar.getUse()) {
                switch (sevenPar.getMode().ordinal()) {
                    case 0:
                        displayName = "Bursa-Wolf";
                        break;
                    case 1:
                        displayName = "Bursa-Wolf (strict)";
                        break;
                    case 2:
                        displayName = "Helmert";
                        break;
                    default:
                        displayName = "? " + sevenPar.getMode().getValue();
                        break;
                }

                szParaInfo = szParaInfo + "<tr>\r\n";
                szParaInfo = szParaInfo + "<th rowspan=\"8\">Seven Parameter</th>\r\n";

                // 转换模式
                szParaInfo = szParaInfo + "<th>Mode</th>\r\n";
                szParaInfo = szParaInfo + "<td>" + displayName + "</td>";
                szParaInfo = szParaInfo + "</tr>\r\n";
                // The three translations are each formatted with three decimals through
                // formatLengthDigits, reusing the scratch strings from the projection block.
                xyDesc = UnitUtils.formatLengthDigits(sevenPar.getDX(), 3);
                szParaInfo = szParaInfo + "<tr>\r\n";
                szParaInfo = szParaInfo + "<th>ΔX</th>\r\n";
                szParaInfo = szParaInfo + "<td>" + xyDesc + "</td>\r\n";
                szParaInfo = szParaInfo + "</tr>\r\n";

                xxDesc = UnitUtils.formatLengthDigits(sevenPar.getDY(), 3);
                szParaInfo = szParaInfo + "<tr>\r\n";
                szParaInfo = szParaInfo + "<th>ΔY</th>\r\n";
                szParaInfo = szParaInfo + "<td>" + xxDesc + "</td>\r\n";
                szParaInfo = szParaInfo + "</tr>\r\n";

                kDesc = UnitUtils.formatLengthDigits(sevenPar.getDZ(), 3);
                szParaInfo = szParaInfo + "<tr>\r\n";
                szParaInfo = szParaInfo + "<th>ΔZ</th>\r\n";
                szParaInfo = szParaInfo + "<td>" + kDesc + "</td>\r\n";
                szParaInfo = szParaInfo + "</tr>\r\n";

                // 绕X轴旋转角度
                kDesc = UnitUtils.formatValue(sevenPar.getRX() * 3600.0, 10);
                szParaInfo = szParaInfo + "<tr>\r\n";
                szParaInfo = szParaInfo + "<th>Δα(s)</th>\r\n";
                szParaInfo = szParaInfo + "<td>" + kDesc + "</td>\r\n";
                szParaInfo = szParaInfo + "</tr>\r\n";

                // 绕Y轴旋转角度
                kDesc = UnitUtils.formatValue(sevenPar.getRY() * 3600.0, 10);
                szParaInfo = szParaInfo + "<tr>\r\n";
                szParaInfo = szParaInfo + "<th>Δβ(s)</th>\r\n";
                szParaInfo = szParaInfo + "<td>" + kDesc + "</td>\r\n";
                szParaInfo = szParaInfo + "</tr>\r\n";

                // 绕Z轴旋转角度
                kDesc = UnitUtils.formatValue(sevenPar.getRZ() * 3600.0, 10);
                szParaInfo = szParaInfo + "<tr>\r\n";
                szParaInfo = szParaInfo + "<th>Δγ(s)</th>\r\n";
                szParaInfo = szParaInfo + "<td>" + kDesc + "</td>\r\n";
                szParaInfo = szParaInfo + "</tr>\r\n";

                // 尺度因子
                kDesc = UnitUtils.formatValue(sevenPar.getScale() * 1000000.0, 6);
                szParaInfo = szParaInfo + "<tr>\r\n";
                szParaInfo = szParaInfo + "<th>Scale(ppm)</th>\r\n";
                szParaInfo = szParaInfo + "<td>" + kDesc + "</td>\r\n";
                szParaInfo = szParaInfo + "</tr>\r\n";

                szParaInfo = szParaInfo + "<tr>";
            } else {
                // With the transform disabled, the string stays empty. The geoid rows are appended
                // to it next in either case.
                szParaInfo = "";
            }

            String geoidFile, geoidMode;
            // The geoid interpolation label comes from an integer mode: 1 is biquadratic, 2 is
            // double spline, and any other value, including 0, is shown as bilinear. The geoid
            // file name is printed as the settings return it.
            if (geoidPar.getBUse()) {
                switch (geoidPar.getNGeoidMode()) {
                    case 1:
                        geoidMode = appContext.getString(R.string.spinner_item_geoid_mode_biquadratic);
                        break;
                    case 2:
                        geoidMode = appContext.getString(R.string.spinner_item_geoid_mode_double_spline);
                        break;
                    default:
                        geoidMode = appContext.getString(R.string.spinner_item_geoid_mode_bilinear);
                        break;
                }
                geoidFile = geoidPar.getSzGeoidFile();
            } else {
                // When no geoid is used, both cells read "(none)". The two geoid rows are written
                // in every case, even when the projection and seven-parameter blocks are empty.
                geoidFile = "(none)";
                geoidMode = "(none)";
            }
            szParaInfo = szParaInfo + "<tr>\r\n";
            szParaInfo = szParaInfo + "<th rowspan=\"2\">Geoid File</th>\r\n";
            szParaInfo = szParaInfo + "<th>Mode</th>\r\n";
            szParaInfo = szParaInfo + "<td>" + geoidMode + "</td></tr>\r\n";
            szParaInfo = szParaInfo + "<tr>\r\n";
            szParaInfo = szParaInfo + "<th>File</th>\r\n";
            szParaInfo = szParaInfo + "<td>" + geoidFile + "</td>\r\n";
            szParaInfo = szParaInfo + "</tr>\r\n";

            // ===============================================================
            // html header
            String szFileDescript = "";

            // The head declares UTF-8 because later chunks contain non-ASCII symbols such as the Δ
            // and Greek letters in the seven-parameter headers. STYLE5 colours the title and
            // STYLE_CAPTION formats the table captions.
            szFileDescript = szFileDescript + "<head>\r\n";
            szFileDescript = szFileDescript + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n";
            szFileDescript = szFileDescript + "<title>GPS measurement report</title>\r\n";
            szFileDescript = szFileDescript + "<style type=\"text/css\">\r\n";
            szFileDescript = szFileDescript + "<!--\n";
            szFileDescript = szFileDescript + ".STYLE4 {color: #FF0000}\r\n";
            szFileDescript = szFileDescript + ".STYLE5 {color: #225AD9}\r\n";
            szFileDescript = szFileDescript + ".STYLE_CAPTION {font-size:18;color:#225AD9;}\r\n";
            szFileDescript = szFileDescript + "-->\r\n";
            szFileDescript = szFileDescript + "</style>\r\n";
            szFileDescript = szFileDescript + "</head>\r\n";
            szFileDescript = szFileDescript + "\r\n";

            // write html header
            addQuoted(szFileDescript);
            // Every chunk follows the same pattern: the finished string goes to addQuoted, then
            // commitCurrent runs before the next string is built. The head is therefore written
            // before any body markup.
            commitCurrent();

            // ===============================================================
            // Report header
            szFileDescript = "";
            // The body opens with the centred title and the Basic Information table, all built
            // into one string and written as a single chunk.
            szFileDescript = szFileDescript + "<body>\r\n";
            szFileDescript = szFileDescript + "<h3 align=\"center\" class=\"STYLE5\">DOL file format(html)</h2>\r\n";
            szFileDescript = szFileDescript + "<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
            szFileDescript = szFileDescript + "<caption class=\"STYLE_CAPTION\">Basic Information</caption>\r\n";
            szFileDescript = szFileDescript + "<tr>\r\n";
            szFileDescript = szFileDescript + "<th >Project Name</th>\r\n";
            // The project name is the source database file name without its extension. The next
            // row shows the full file name, so a source file job.db yields "job" and "job.db".
            String szProject = PathUtils.getFileNameWithoutExtension(dbPath);
            szFileDescript = szFileDescript + "<td>" + szProject + "</td>\r\n";
            szFileDescript = szFileDescript + "</tr>\r\n";
            szFileDescript = szFileDescript + "<tr>\r\n";
            szFileDescript = szFileDescript + "<th >Current Data File:</th>\r\n";
            File fDb = new File(dbPath);
            szFileDescript = szFileDescript + "<td>" + fDb.getName() + "</td>\r\n";
            szFileDescript = szFileDescript + "</tr>\r\n";

            szFileDescript = szFileDescript + "<tr>\r\n";
            szFileDescript = szFileDescript + "<th >Operator</th>\r\n";
            // The operator name from the ProjectManager singleton is inserted into the cell
            // unchanged.
            String szOperator = ProjectManager.getInstance().getOperator();
            szFileDescript = szFileDescript + "<td>" + szOperator + "</td>\r\n";
            szFileDescript = szFileDescript + "</tr>\r\n";
            szFileDescript = szFileDescript + "<tr>\r\n";
            szFileDescript = szFileDescript + "<th >Report Time</th>\r\n";
            szFileDescript = szFileDescript + "<td>" + sysTime + "</td>\r\n";
            szFileDescript = szFileDescript + "</tr>\r\n";
            szFileDescript = szFileDescript + "</table>\r\n";
            szFileDescript = szFileDescript + "</br>\r\n";

            // write header
            addQuoted(szFileDescript + "</br>\r\n");

            // This chunk ends with two line breaks: one appended to the string above and one added
            // in the addQuoted call. That spaces it from the next table.
            commitCurrent();

            // ===============================================================
            // project part description
            szFileDescript = "";

            // The Coordinate System table is assembled as one chunk: the name row, three ellipsoid
            // rows, then the projection block and the seven-parameter and geoid block that were
            // built earlier.
            szFileDescript = szFileDescript + "<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
            szFileDescript = szFileDescript + "<caption class=\"STYLE_CAPTION\">Coordinate System</caption>\r\n";

            szFileDescript = szFileDescript + "<tr>\r\n";
            szFileDescript = szFileDescript + "<th>Coordinate system name</th>\r\n";
            // The value cell spans two columns, so this single-level row lines up with the rows
            // below that use a section header, a sub-header and a value.
            szFileDescript = szFileDescript + "<td colspan=\"2\">" + parameterName + "</td></tr>\r\n";

            szFileDescript = szFileDescript + "<tr>\r\n";
            // The ellipsoid section header spans three rows: name, semimajor axis and 1/f.
            szFileDescript = szFileDescript + "<th rowspan=\"3\">Ellipsoid Parameter</th>\r\n";
            szFileDescript = szFileDescript + "<th>Ellipsoid Name</th>\r\n";
            szFileDescript = szFileDescript + "<td>" + ellipsoid + "</td></tr>\r\n";

            szFileDescript = szFileDescript + "<tr>\r\n";
            szFileDescript = szFileDescript + "<th>Semimajor axis</th>\r\n";
            szFileDescript = szFileDescript + "<td>" + majorAxiusDesc + "</td>\r\n";
            szFileDescript = szFileDescript + "</tr>\r\n";

            szFileDescript = szFileDescript + "<tr>\r\n";
            szFileDescript = szFileDescript + "<th>1/f</th>\r\n";
            szFileDescript = szFileDescript + "<td>" + flat + "</td>\r\n";
            szFileDescript = szFileDescript + "</tr>\r\n";

            // Either pre-built block may be an empty string. In that case the table goes straight
            // from the ellipsoid rows to whatever follows, and the geoid rows are always present
            // at the end.
            szFileDescript = szFileDescript + strProjectionBlock;

            szFileDescript = szFileDescript + szParaInfo;

            szFileDescript = szFileDescript + "</table>\r\n";

            // write projection parameter
            addQuoted(szFileDescript + "</br></br>\r\n");
            commitCurrent();
            // ===================================================================
            // 先写入标题行
            szFileDescript = "";
            // The Survey Point table header has 36 column headings. Each data row written in the
            // loop also has 36 cells, so adding or removing a column needs a matching change in
            // both places.
            szFileDescript = szFileDescript + "<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
            szFileDescript = szFileDescript + "<caption class=\"STYLE_CAPTION\">Survey Point</caption>\r\n";
            szFileDescript = szFileDescript + "<tr>\r\n";
            szFileDescript = szFileDescript + "<th>No.</th>\r\n";
            szFileDescript = szFileDescript + "<th>PointName</th>\r\n";
            szFileDescript = szFileDescript + "<th>Code</th>\r\n";
            szFileDescript = szFileDescript + "<th>Data Type</th>\r\n";
            szFileDescript = szFileDescript + "<th>Northing</th>\r\n";
            szFileDescript = szFileDescript + "<th>Easting</th>\r\n";
            szFileDescript = szFileDescript + "<th>Elevation</th>\r\n";
            szFileDescript = szFileDescript + "<th>Latitude</th>\r\n";
            szFileDescript = szFileDescript + "<th>Longitude</th>\r\n";
            szFileDescript = szFileDescript + "<th>Altitude</th>\r\n";
            szFileDescript = szFileDescript + "<th>Base ID</th>\r\n";

            szFileDescript = szFileDescript + "<th>Base Latitude</th>\r\n";
            szFileDescript = szFileDescript + "<th>Base Longitude</th>\r\n";
            szFileDescript = szFileDescript + "<th>Base Altitude</th>\r\n";
            szFileDescript = szFileDescript + "<th>Base Northing</th>\r\n";
            szFileDescript = szFileDescript + "<th>Base Easting</th>\r\n";
            szFileDescript = szFileDescript + "<th>Base Height</th>\r\n";
            szFileDescript = szFileDescript + "<th>Base Distance</th>\r\n";

            szFileDescript = szFileDescript + "<th>Receiver S/N</th>\r\n";
            szFileDescript = szFileDescript + "<th>Measured Height</th>\r\n";
            szFileDescript = szFileDescript + "<th>Measurement Type</th>\r\n";
            szFileDescript = szFileDescript + "<th>Antenna Height</th>\r\n";

            szFileDescript = szFileDescript + "<th>Epoch</th>\r\n";
            szFileDescript = szFileDescript + "<th>Start Time</th>\r\n";
            szFileDescript = szFileDescript + "<th>End Time</th>\r\n";
            szFileDescript = szFileDescript + "<th>Solution State</th>\r\n";
            szFileDescript = szFileDescript + "<th>PDOP</th>\r\n";
            szFileDescript = szFileDescript + "<th>HDOP</th>\r\n";
            szFileDescript = szFileDescript + "<th>VDOP</th>\r\n";
            szFileDescript = szFileDescript + "<th>Satellites tracked</th>\r\n";
            szFileDescript = szFileDescript + "<th>Satellites in solution</th>\r\n";
            szFileDescript = szFileDescript + "<th>HRMS</th>\r\n";
            szFileDescript = szFileDescript + "<th>VRMS</th>\r\n";

            szFileDescript = szFileDescript + "<th>Elevation Mask</th>\r\n";
            szFileDescript = szFileDescript + "<th>AGE(Best)</th>\r\n";
            szFileDescript = szFileDescript + "<th>AGE(Worst)</th>\r\n";

            szFileDescript = szFileDescript + "</tr>\r\n";

            // write the table header
            addQuoted(szFileDescript);
            commitCurrent();
            // ===================================================================

            String szValueLine;

            // iterate through the point records
            Cursor cursor = null;
            // The inner try wraps the query and all row writing. On failure it closes the output
            // and then deletes it, before the outer handler is ever reached.
            try {
                // queryCursor comes from the base class. A null cursor skips both the loop and the
                // closing markup and goes straight to close(context), and the export still
                // continues to the viewer launch.
                cursor = queryCursor(sqliteHelper);
                if (cursor != null) {
                    int iIndex = 0;
                    // Column positions are resolved once for this cursor and reused for every row
                    // loaded in the loop.
                    CursorColumns cursorColumns = CursorCache.getPositionCursor(cursor);
                    while (cursor.moveToNext()) {
                        // The counter advances for every cursor row before any filtering, so the
                        // No. column shows gaps where records were skipped. If the second row is
                        // not a survey point, the table rows are numbered 1 and 3.
                        iIndex++;

                        PointRecord point = new PointRecord();
                        point.loadFromCursor(cursor, cursorColumns);

                        // Only survey-type points with a non-empty gpsId produce a row. The gpsId
                        // is the key for the survey record, the epoch count and the delay range
                        // queried below.
                        if (point.pointType != PointType.POINT_TYPE_SURVEY || point.gpsId.isEmpty())
                            // 只处理有效记录
                            continue;

                        // A point whose survey record cannot be loaded is skipped with no row, but
                        // its position is still counted in the numbering.
                        SurveyRecord srr = loadRecord(sqliteHelper, point.gpsId);
                        if (srr == null)
                            continue;

                        // The base station information comes from the survey record's point data.
                        // It supplies the base coordinates and one end of the distance computed
                        // below.
                        BaseStation mInfo = srr.pointData.getAntennaModel();

                        // Both queries are keyed by gpsId. The epoch count fills the Epoch column,
                        // and the minimum and maximum of the DelayRange fill the two AGE columns.
                        int iEpoch = GpsBackupQueries.countBackupEpochs(sqliteHelper, point.gpsId);
                        GpsBackupQueries.DelayRange di = GpsBackupQueries.queryDelayRange(sqliteHelper, point.gpsId);

                        // point type
                        displayName = point.pointType.getDisplayName();

                        // local coords
                        String northing = StringFormat.format("%.4f", UnitUtils.toDisplayLength(point.localOffset.getDx()));
                        String easting = StringFormat.format("%.4f", UnitUtils.toDisplayLength(point.localOffset.getDy()));
                        String height = StringFormat.format("%.4f", UnitUtils.toDisplayLength(point.localOffset.getDh()));

                        // 经纬度
                        String Latitude = AngleConverter.formatAngle(point.latitude, AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 10);
                        Latitude = Latitude.replace("°", "d");
                        Latitude = Latitude.replace("′", "m");
                        Latitude = Latitude.replace("'", "m");
                        Latitude = Latitude.replace("″", "s");
                        Latitude = Latitude.replace("\"", "s");
                        // Longitude goes through the same five substitutions. Keep this list in
                        // step with the latitude list so both columns use the same letters.
                        String Longitude = AngleConverter.formatAngle(point.longitude, AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 10);
                        Longitude = Longitude.replace("°", "d");
                        Longitude = Longitude.replace("′", "m");
                        Longitude = Longitude.replace("'", "m");
                        Longitude = Longitude.replace("″", "s");
                        Longitude = Longitude.replace("\"", "s");

                        // altitude
                        String altitude = UnitUtils.formatLengthDigits(point.altitude, 3);

                        // base station id
                        String baseid = String.valueOf(srr.pointData.getAntennaModel().getBaseId());

                        // The base station's latitude and longitude use the same formatting and
                        // symbol replacement as the rover point, so both sets of columns read
                        // alike.
                        String Latitude2_temp = AngleConverter.formatAngle(mInfo.getBaseLatitude(), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 10);
                        Latitude2_temp = Latitude2_temp.replace("°", "d");
                        Latitude2_temp = Latitude2_temp.replace("′", "m");
                        Latitude2_temp = Latitude2_temp.replace("'", "m");
                        Latitude2_temp = Latitude2_temp.replace("″", "s");
                        Latitude2_temp = Latitude2_temp.replace("\"", "s");
                        String Longitude2_temp = AngleConverter.formatAngle(mInfo.getBaseLongitude(), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 10);
                        Longitude2_temp = Longitude2_temp.replace("°", "d");
                        Longitude2_temp = Longitude2_temp.replace("′", "m");
                        Longitude2_temp = Longitude2_temp.replace("'", "m");
                        Longitude2_temp = Longitude2_temp.replace("″", "s");
                        Longitude2_temp = Longitude2_temp.replace("\"", "s");
                        String altitude2_temp = UnitUtils.formatLengthDigits(mInfo.getBaseAltitude(), 3);
                        // The CoordHolder receives the base station's latitude, longitude and
                        // height converted to grid coordinates by the project's current system.
                        // The trailing argument is passed as null.
                        CoordHolder cc = new CoordHolder();
                        coordinateProjectInstance.convertBlhToXyh(mInfo.getBaseLatitude(), mInfo.getBaseLongitude(), mInfo.getBaseAltitude(), cc, null);
                        String baseNorthing = StringFormat.format("%.4f", UnitUtils.toDisplayLength(cc.getX()));
                        String baseEasting = StringFormat.format("%.4f", UnitUtils.toDisplayLength(cc.getY()));
                        String baseHeight = StringFormat.format("%.4f", UnitUtils.toDisplayLength(cc.getH()));

                        // Distance is the 3D separation between the rover's and the base's
                        // latitude, longitude and height, printed with three decimals through
                        // formatLengthDigits.
                        String szDistance = UnitUtils.formatLengthDigits(UnitUtils.distance3d(point.latitude, point.longitude, point.altitude, mInfo.getBaseLatitude(),
                                mInfo.getBaseLongitude(), mInfo.getBaseAltitude()), 3);

                        // The survey record's memo text is written into its cell unchanged.
                        String antennaFile = srr.memo;

                        // 天线高
                        String szAntennaHigh = UnitUtils.formatLengthDigits(srr.orientation.getDefaultHeight(), 3);
                        // 测量高
                        String szMeasureHeight = UnitUtils.formatLengthDigits(srr.orientation.getMeasuredHeight(), 3);

                        // 测量方式
                        String accuracy;
                        // The measure type is mapped to an index. Values 0 to 3 pick a label, and
                        // any other value, including a code the mapper does not know, is shown as
                        // Upright, the same label as index 1.
                        int measureMethod = AntennaCodes.toIndex(srr.orientation.getMeasureType());

                        switch (measureMethod) {
                            case 0:
                                accuracy = "Pole";
                                break;
                            case 1:
                                accuracy = "Upright";
                                break;
                            case 2:
                                accuracy = "Slant";
                                break;
                            case 3:
                                accuracy = "Slant to altimetry piece";
                                break;
                            default:
                                accuracy = "Upright";
                                break;
                        }

                        String szEpoch = String.valueOf(iEpoch);

                        // Start and end times are copied as the stored strings, with no
                        // reformatting.
                        String szStartTime = point.startTime;
                        String szFinishedTime = point.endTime;
                        // The solution state mark is printed as stored. PDOP, HDOP and VDOP are
                        // printed with three decimals each.
                        String szSolutionState = srr.pointData.getStatusMark();
                        String szPerSolutionState = StringFormat.format("%.3f", srr.pointData.getPdop());
                        String szHdop = StringFormat.format("%.3f", srr.pointData.getHdop());
                        String szVdop = StringFormat.format("%.3f", srr.pointData.getVdop());
                        // Tracked and in-solution satellite counts are printed as integers. The
                        // horizontal and vertical errors use four decimals through
                        // formatLengthDigits.
                        String szSatelliteInView = String.valueOf(srr.pointData.getTrackedCount());
                        String szSatelliteInSolution = String.valueOf(srr.pointData.getSatelliteCount());
                        String szHrms = UnitUtils.formatLengthDigits(srr.pointData.getHorizontalError(), 4);
                        String szVrms = UnitUtils.formatLengthDigits(srr.pointData.getVerticalError(), 4);

                        String szElevMask = String.valueOf(point.elevMask);
                        // Correction age is printed with one decimal and an explicit English
                        // locale, so 2.46 appears as 2.5. Unlike the StringFormat.format calls
                        // above, the locale here is fixed.
                        String szAgeBest = StringFormat.formatWithLocale(Locale.ENGLISH,"%.1f", di.minDelay);
                        String szAgeWorst = StringFormat.formatWithLocale(Locale.ENGLISH,"%.1f", di.maxDelay);

                        // The whole row is built as one string and committed once per point.
                        // Values are inserted into the cells as they come from the records.
                        szValueLine = "";
                        szValueLine = szValueLine + "<tr>\r\n";
                        // 序号
                        szValueLine = szValueLine + "<td>" + String.valueOf(iIndex) + "</td>\r\n";
                        // 点名
                        szValueLine = szValueLine + "<td>" + point.name + "</td>\r\n";
                        // 属性字符串
                        szValueLine = szValueLine + "<td>" + point.code + "</td>\r\n";

                        szValueLine = szValueLine + "<td>" + displayName + "</td>\r\n";

                        // 北坐标(m)
                        szValueLine = szValueLine + "<td>" + northing + "</td>\r\n";

                        // 东坐标(m)
                        szValueLine = szValueLine + "<td>" + easting + "</td>\r\n";

                        // 高程(m)
                        szValueLine = szValueLine + "<td>" + height + "</td>\r\n";

                        // 纬度
                        szValueLine = szValueLine + "<td>" + Latitude + "</td>\r\n";

                        // 经度
                        szValueLine = szValueLine + "<td>" + Longitude + "</td>\r\n";

                        // 大地高
                        szValueLine = szValueLine + "<td>" + altitude + "</td>\r\n";

                        // 基站站号
                        szValueLine = szValueLine + "<td>" + String.valueOf(baseid) + "</td>\r\n";

                        szValueLine = szValueLine + "<td>" + Latitude2_temp + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + Longitude2_temp + "</td>\r\n";
                        // 基站大地高
                        szValueLine = szValueLine + "<td>" + altitude2_temp + "</td>\r\n";
                        // 基站北坐标(m)
                        szValueLine = szValueLine + "<td>" + baseNorthing + "</td>\r\n";
                        // 基站东坐标(m)
                        szValueLine = szValueLine + "<td>" + baseEasting + "</td>\r\n";
                        // 基站高程(m)
                        szValueLine = szValueLine + "<td>" + baseHeight + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szDistance + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + antennaFile + "</td>\r\n";

                        szValueLine = szValueLine + "<td>" + szAntennaHigh + "</td>\r\n";
                        // 测量方式
                        szValueLine = szValueLine + "<td>" + accuracy + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szMeasureHeight + "</td>\r\n";

                        szValueLine = szValueLine + "<td>" + szEpoch + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szStartTime + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szFinishedTime + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szSolutionState + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szPerSolutionState + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szHdop + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szVdop + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szSatelliteInView + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szSatelliteInSolution + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szHrms + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szVrms + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szElevMask + "</td>\r\n";

                        szValueLine = szValueLine + "<td>" + szAgeBest + "</td>\r\n";
                        szValueLine = szValueLine + "<td>" + szAgeWorst + "</td>\r\n";

                        szValueLine = szValueLine + "</tr>\r\n";

                        addQuoted(szValueLine);

                        // Committing inside the loop writes each row before the next record is
                        // loaded, instead of holding all rows in memory.
                        commitCurrent();
                    }

                    // Closes the points table, body and document. This is written only when a
                    // cursor was obtained.
                    szValueLine = "";
                    szValueLine = szValueLine + "</table><p> &nbsp; </p>\r\n";
                    szValueLine = szValueLine + "</body>\r\n";
                    szValueLine = szValueLine + "</html>" + "\r\n";

                    addQuoted(szValueLine);
                    commitCurrent();

                    // close Query Record Collection
                    cursor.close();
                    // Clearing the reference after the normal close stops the finally block from
                    // closing the cursor a second time.
                    cursor = null;
                }
                // write final code block
                close(context);
            } catch (SQLiteException exception) {
                // On a database error, the output is closed first and then the partial file is
                // deleted. No stack trace is printed on this path.
                close(context);
                FileUtils.deleteFile(savePath);
                return false;
            } catch (Exception e) {
                // Any other failure during the query or writing prints the stack trace, then
                // closes and deletes the output the same way.
                e.printStackTrace();
                close(context);
                FileUtils.deleteFile(savePath);
                return false;
            } finally {
                // The cursor is still non-null here only when an exception interrupted the loop.
                // This close runs after the matching catch block has finished.
                if (cursor != null)
                    cursor.close();
            }

            // Reached only after the inner try completed. From here on, any exception goes to the
            // outer catch, which deletes the finished report.
            AppHelper.copyDatabase(savePath);

            // Before Android N, a plain file URI is passed to the viewer. From N onward, exposing
            // a file URI to another app throws FileUriExposedException, so a FileProvider content
            // URI is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // With an absolute savePath beginning with a slash, this produces the three-slash
                // file URI form.
                String fileLocation = "file://" + savePath.toString();
                intent.setDataAndType(Uri.parse(fileLocation), "text/html");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            } else {

                // The authority must match a FileProvider declared in the app manifest.
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths, and the outer catch then deletes the report.
                String authority = "com.bratania.cube.v5.provider";

                Uri contentUri = FileProvider.getUriForFile(appContext, authority, new File(savePath));
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(contentUri, "text/html");
                // The read grant lets the receiving viewer open the content URI. NEW_TASK is
                // required because the activity is started from the application context rather
                // than from an activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no installed app handles text/html, startActivity throws
                // ActivityNotFoundException. The outer catch then deletes the completed report and
                // returns false.
                appContext.startActivity(intent);
            }

            // Reached after the output was closed and the viewer intent was sent, including the
            // case where the query returned no cursor.
            return true;
        }
        catch (Exception e)
        {
            // delete the incomplete report file
            FileUtils.deleteFile(savePath);
            // This handler covers building the header blocks, the copy step and the viewer launch.
            // Whichever of these fails, the report file at savePath is removed.
            return false;
        }
    }

}
