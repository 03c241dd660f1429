/*
 * Builds one shared list of import and export formats and imports point files into the current
 * project database. getInstance fills the list once with six built-in formats. It then appends any
 * formats saved in ImportFormatConfig.ded, which is the same file saveToDefaultFile writes.
 * importFile takes a format identifier and picks one of three paths: a project database whose
 * Point rows are copied, a COT text file read by fixed column positions, or a user-defined
 * delimited file read through the matching format's field list. Each path inserts into the
 * database held by MainController, and only the user-defined path wraps its inserts in a
 * transaction.
 */
package com.bratania.project.dataexport;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.record.PointTypeFilter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import angle.AngleConverter;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import encoding.Charsets;
import app.project.BaseSurveyController;
import app.project.MainController;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.SqliteHelper;
import geodesy2.SettingsStore;
import paths.PathKey;
import paths.PathManager;
import app.survey.db.PointQueries;
import project.store.ExportFormat;

public class DefaultExportFormatList extends ExportFormatList {
    /**
     * Created on the first getInstance call and kept for the life of the process; later calls
     * return the same list with any formats added or loaded since.
     */
    private static DefaultExportFormatList instance;

    /**
     * Returns the shared list, building it on first use. Built-ins are added before loadFromFile,
     * so saved formats follow them in list order, and a saved format whose uid matches one already
     * listed is not added again.
     */
    public static DefaultExportFormatList getInstance() {
        if (instance == null) {
            instance = new DefaultExportFormatList();

            //清空现有格式
            instance.formats.clear();

            // The first built-in stands for a whole project database: importFile recognizes it by
            // type and copies rows directly, so its separator stays empty and its extension comes
            // from AppHelper.getPdName instead of a fixed string.
            ExportFormat formatDef = new ExportFormat(ExportFormatType.FormatType_PD.getFormatName());
            formatDef.tableName = AppHelper.getString(R.string.textview_measure_data_file);//名称
            formatDef.defineFormat = AppHelper.getString(R.string.textview_measure_data_file);//定义格式
            formatDef.listSeparator = "";//分隔符
            formatDef.extension = AppHelper.getPdName(false);//文件扩展名
            instance.formats.add(formatDef);

            formatDef = new ExportFormat(ExportFormatType.FormatType_CASS.getFormatName());
            formatDef.tableName = AppHelper.getString(R.string.label_format_export_name_cass);
            // defineFormat is an index list in the same text form that saveToFile writes under
            // DefineFormatIndexList. The delimited built-ins below differ only in column order and
            // share a comma separator and the dat extension.
            formatDef.defineFormat = "0,1,6,5,7";
            formatDef.listSeparator = ",";
            formatDef.extension = "dat";
            instance.formats.add(formatDef);

            formatDef = new ExportFormat(ExportFormatType.FormatType_SURVEY_NEH.getFormatName());
            formatDef.tableName = AppHelper.getString(R.string.label_format_export_name_xyh);
            formatDef.defineFormat = "0,5,6,7,1";
            formatDef.listSeparator = ",";
            formatDef.extension = "dat";
            instance.formats.add(formatDef);

            formatDef = new ExportFormat(ExportFormatType.FormatType_SURVEY_ENH.getFormatName());
            formatDef.tableName = AppHelper.getString(R.string.label_format_export_name_yxh);
            formatDef.defineFormat = "0,6,5,7,1";
            formatDef.listSeparator = ",";
            formatDef.extension = "dat";
            instance.formats.add(formatDef);

            formatDef = new ExportFormat(ExportFormatType.FormatType_SURVEY_BLH.getFormatName());
            formatDef.tableName = AppHelper.getString(R.string.label_format_export_name_blh);
            formatDef.defineFormat = "0,2,3,4,1";
            formatDef.listSeparator = ",";
            formatDef.extension = "dat";
            instance.formats.add(formatDef);

            formatDef = new ExportFormat(ExportFormatType.FormatType_COT.getFormatName());
            formatDef.tableName = AppHelper.getString(R.string.label_format_export_name_cot);
            // COT files are read by importFile with fixed column positions, so this format carries
            // no index list.
            formatDef.defineFormat = "";
            formatDef.listSeparator = ",";
            formatDef.extension = "cot";
            instance.formats.add(formatDef);

            //尝试读取
            instance.loadFromFile(PathManager.getInstance().resolve(PathKey.Folder_Config, "ImportFormatConfig.ded"));
        }

        return instance;
    }

    @Override
    public void saveToDefaultFile() {
        this.saveToFile(PathManager.getInstance().resolve(PathKey.Folder_Config, "ImportFormatConfig.ded"));
    }

    @SuppressWarnings("deprecation")
    public boolean importFile(String pointTable, String filePath, PointType pointType) {
        ExportFormatType type = ExportFormatType.fromName(pointTable);
        if (type == ExportFormatType.FormatType_NULL) {
            return false;
        } else if (type == ExportFormatType.FormatType_PD) {//导入其他pd文件
            try {
                // The source is opened read-only and only read from; rows go into the project's
                // open database obtained from MainController.
                SqliteHelper database_source = SqliteHelper.openReadOnly(AppHelper.getAppContext(), filePath);
                SqliteHelper database_destDb = MainController.getInstance().getDatabase();

                PointTypeFilter filter = PointTypeFilter.getAllFilter();
                // Uses every type id from the all-types filter, so all non-deleted points are
                // copied whatever their type.
                String sql = buildPointQuery(filter.getVisibleTypeIds());
                Cursor cursor = database_source.rawQuery(sql, null);

                ContentValues values = new ContentValues();
                // The row count drives the loop, and moveToNext returning false ends it early; an
                // empty result skips the loop and still returns true.
                int rowCount = cursor.getCount();
                int columnCount = cursor.getColumnCount();

                cursor.moveToFirst();
                for (int i = 0; i < rowCount; i++) {
                    values.clear();
                    for (int j = 0; j < columnCount; j++) {
                        int fieldType = cursor.getType(j);
                        // Each column is copied under its source name with the getter that matches
                        // its stored type; NULL columns are left out of values, so no value is
                        // given for them.
                        switch (fieldType) {
                            case Cursor.FIELD_TYPE_STRING://字符串
                                values.put(cursor.getColumnName(j), cursor.getString(j));
                                break;
                            case Cursor.FIELD_TYPE_INTEGER://整数
                                values.put(cursor.getColumnName(j), cursor.getInt(j));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT://浮点数
                                values.put(cursor.getColumnName(j), cursor.getDouble(j));
                                break;
                            case Cursor.FIELD_TYPE_BLOB://二进制
                                values.put(cursor.getColumnName(j), cursor.getBlob(j));
                                break;
                            case Cursor.FIELD_TYPE_NULL:
                                break;
                        }

                        // Placed inside the column loop, this put runs after each column's own
                        // put, so a PointType column copied from the source is always overwritten
                        // and every copied row is stored as an input point.
                        values.put("PointType", PointType.POINT_TYPE_INPUT.getCode());
                    }
                    // Dropping the source row's ID keeps the source key from being written into
                    // the destination row.
                    if (values.containsKey("ID")) {
                        values.remove("ID");
                    }

                    database_destDb.insertRow("Point", null, values);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }

                return true;
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An error after the source opens is logged, and the method reports false.
            return false;
        } else if (type == ExportFormatType.FormatType_COT) {//导入COT文件
            // Unlike the database path, COT and user-defined imports trim the path and require an
            // existing file before reading.
            filePath = filePath.trim();
            if (filePath.isEmpty() || !ch.qos.logback.core.rolling.PathCheck.exists(filePath)) {
                return false;
            }

            try {
                FileInputStream inputStream = new FileInputStream(filePath);
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    byteStream.write(buffer, 0, count);
                }

                inputStream.close();
                byteStream.close();

                // The whole file is read into memory, decoded as UTF-8 and split only on CRLF line
                // ends.
                String[] lines = new String(byteStream.toByteArray(), Charsets.UTF_8).split("\r\n");
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    String[] fields = line.split(",");

                    // Lines with fewer than 11 comma-separated fields are skipped even though only
                    // the first seven are read; for example, a line with 7 fields is ignored.
                    if (fields.length < 11) {
                        continue;
                    }
                    String name = fields[0];
                    // Columns are fixed: a name, then three values parsed by
                    // UnitUtils.parseUnitInput, two DMS angles that fall back to 0.0 when they
                    // cannot be parsed, and one more unit value.
                    double easting = UnitUtils.parseUnitInput(fields[1]);
                    double northing = UnitUtils.parseUnitInput(fields[2]);
                    double elevation = UnitUtils.parseUnitInput(fields[3]);
                    double fixTime = AngleConverter.parseAngleOr(fields[4], AngleConverter.AngleFormat.DMS, 0.0);
                    double fixSate = AngleConverter.parseAngleOr(fields[5], AngleConverter.AngleFormat.DMS, 0.0);
                    double rmse = UnitUtils.parseUnitInput(fields[6]);

                    SurveyPoint point = new SurveyPoint();
                    point.setPointName(name);
                    point.setCoordEastingValue(easting);
                    // Field 2 is stored with setEasting and field 1 with setCoordEastingValue, the
                    // same setters the user-defined path uses for its EAST and NORTH fields.
                    point.setEasting(northing);
                    point.setCoordElevation(elevation);
                    // The two angles are stored through setAccuracyE and setAccuracyN, the setters
                    // the user-defined path uses for latitude and longitude.
                    point.setAccuracyE(fixTime);
                    point.setAccuracyN(fixSate);
                    point.setAccuracyU(rmse);
                    point.setPointType(pointType);
                    // A point whose two angles add up to under 0.0001 in magnitude is not
                    // inserted, for example one whose angle fields both failed to parse and became
                    // 0.0.
                    if (Math.abs(point.getAccuracyE()) + Math.abs(point.getAccuracyN()) < 0.0001) {
                        continue;
                    }
                    // These inserts run one at a time, with no transaction opened in this method.
                    PointQueries.insertPoint(MainController.getInstance().getDatabase(), point, true);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        //用户添加自定义格式
        ExportFormat formatDef = this.findFormatByUid(pointTable);

        filePath = filePath.trim();
        if (filePath.isEmpty() || !ch.qos.logback.core.rolling.PathCheck.exists(filePath)) {
            return false;
        }

        boolean exit = false;
        BaseSurveyController controller = MainController.getInstance();
        try {
            FileInputStream inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            int count;
            // Encodings are coded 0 to 3 as listed above the decode switch; 3, read as GB18030, is
            // the default for a file whose start matches none of the byte order marks checked.
            int fileEncodeFormat = 3;
            boolean getFileEncode = true;//根据文件头判断文件编码
            while ((count = inputStream.read(buffer)) != -1) {
                byteStream.write(buffer, 0, count);
                // Only the first chunk read with at least two bytes is examined, and only its
                // first two bytes, so for an ordinary file these are the file's opening bytes.
                if (getFileEncode && (count >= 2)) {
                    if ((buffer[0] & 0xff) == 0xff && (buffer[1] & 0xff) == 0xfe) {//Unicode
                        fileEncodeFormat = 1;
                    } else if ((buffer[0] & 0xff) == 0xfe && (buffer[1] & 0xff) == 0xff) {//大端unicode
                        fileEncodeFormat = 2;
                    } else if ((buffer[0] & 0xff) == 0xef && (buffer[1] & 0xff) == 0xbb) {//utf8
                        fileEncodeFormat = 0;
                    } else {
                        fileEncodeFormat = 3;
                    }

                    getFileEncode = false;//只判断一次
                }
            }

            inputStream.close();
            byteStream.close();

            //->0:utf8 Head，1：Unicode Head，2：Big Unicode，3：ANSI
            String result = "";
            switch (fileEncodeFormat) {
                case 0:
                    // With no charset given, the platform default is used, which is UTF-8 on
                    // Android; the decoded byte order mark is then dropped so it does not stick to
                    // the first field.
                    result = new String(byteStream.toByteArray());
                    if (result.startsWith("\uFEFF")) {
                        result = result.substring(1);
                    }
                    break;
                case 1:
                    result = new String(byteStream.toByteArray(), "UNICODE");
                    break;
                case 2:
                    result = new String(byteStream.toByteArray(), "UNICODE");
                    break;
                case 3:
                    result = new String(byteStream.toByteArray(), "GB18030");
                    break;
            }
            // Split only on CRLF, so a file using bare LF line ends becomes a single line.
            String[] data_lines = result.split("\r\n");//换行分割
            // The first line must contain the separator or nothing is imported and the method
            // returns false; an empty separator is contained in every string, so it always passes.
            if (data_lines[0].contains(formatDef.listSeparator)) {//确认是否是定形格式
                ArrayList<ExportFormatField> defineFormat = formatDef.getDefineValues();

                // All points from the file go into one transaction, committed only if the loop
                // finishes.
                controller.getDatabase().beginTransaction();

                try {
                    String separator = formatDef.listSeparator;
                    // String.split takes a regular expression, in which a bare | matches the empty
                    // string and would split between every character.
                    if (separator.equals("|")) {//正则表达式
                        separator = "\\|";
                    }

                    for (int i = 0; i < data_lines.length; i++) {
                        SurveyPoint point = new SurveyPoint();
                        String line = data_lines[i];
                        String[] elements = line.split(separator);
                        // Blank lines split into one empty element and are skipped here.
                        if (elements.length < 2) {//字段不足，跳过
                            continue;
                        }

                        // Columns map to defineFormat entries by position: columns beyond the list
                        // are ignored, and fields missing from a short line keep whatever a new
                        // SurveyPoint holds.
                        for (int j = 0; (j < elements.length) && (j < defineFormat.size()); j++) {//导入数据
                            ExportFormatField elementType = defineFormat.get(j);
                            switch (elementType) {
                                case FORMAT_FIELD_NAME:
                                    point.setPointName(elements[j]);
                                    break;
                                case FORMAT_FIELD_CODE:
                                    point.setComment(elements[j]);
                                    break;
                                case FORMAT_FIELD_LATITUDE:
                                    point.setAccuracyE(AngleConverter.parseAngle(elements[j], formatDef.angleFormat));
                                    break;
                                case FORMAT_FIELD_LONGITUDE:
                                    point.setAccuracyN(AngleConverter.parseAngle(elements[j], formatDef.angleFormat));
                                    break;
                                case FORMAT_FIELD_ALTITUDE:
                                    // Heights and plane coordinates are parsed and passed through
                                    // UnitUtils.fromMeters, while angles use the format's own
                                    // angleFormat.
                                    point.setAccuracyU(UnitUtils.fromMeters(UnitUtils.parseDouble(elements[j])));
                                    break;
                                case FORMAT_FIELD_NORTH:
                                    point.setCoordEastingValue(UnitUtils.fromMeters(UnitUtils.parseDouble(elements[j])));
                                    break;
                                case FORMAT_FIELD_EAST:
                                    point.setEasting(UnitUtils.fromMeters(UnitUtils.parseDouble(elements[j])));
                                    break;
                                case FORMAT_FIELD_ELEVATION:
                                    point.setCoordElevation(UnitUtils.fromMeters(UnitUtils.parseDouble(elements[j])));
                                    break;
                            }
                        }

                        //点类型
                        point.setPointType(pointType);

                        //填充缺失坐标信息
                        SettingsStore settings = new SettingsStore();
                        // Plane values near zero (both under 0.0001 in magnitude) mean the file
                        // gave none, so they are computed from the angles and height; failing
                        // that, near-zero angles are computed from the plane values. A line that
                        // gave both kinds falls to the else and is skipped, and one that gave
                        // neither takes the first branch with zero angles.
                        if (Math.abs(point.getCoordNorthing()) < 0.0001 && Math.abs(point.getCoordEasting()) < 0.0001) {
                            CoordHolder coord = CoordinateSystemManager.getInstance().blhToXyhResult(
                                    point.getAccuracyE(),
                                    point.getAccuracyN(),
                                    point.getAccuracyU(),
                                    settings);

                            point.setCoordEastingValue(coord.getX());
                            point.setEasting(coord.getY());
                            point.setCoordElevation(coord.getH());
                        } else if (Math.abs(point.getAccuracyE()) < 0.0001 && Math.abs(point.getAccuracyN()) < 0.0001) {
                            // The pooled coordinate receives the conversion result and is recycled
                            // only after its three values are copied into the point.
                            PooledBlhCoord coord = BlhCoordPool.getInstance().obtain();
                            CoordinateSystemManager.getInstance().convertXyhToBlh(
                                    point.getCoordNorthing(),
                                    point.getCoordEasting(),
                                    point.getCoordElevation(),
                                    coord,
                                    settings);

                            point.setAccuracyE(coord.getLatitude());
                            point.setAccuracyN(coord.getLongitude());
                            point.setAccuracyU(coord.getAltitude());
                            coord.recycle();
                        } else {
                            continue;
                        }

                        // Stored with the pointType argument set above, inside the open
                        // transaction.
                        PointQueries.insertPoint(controller.getDatabase(), point, true);
                    }

                    // Only reached when no line threw; endTransaction in the finally then commits.
                    controller.getDatabase().setTransactionSuccessful();
                    exit = true;
                } catch (Exception e) {//点导入失败
                    // An error part way through the file rolls back all of its points, and exit is
                    // false, so the caller sees failure.
                    exit = false;
                    e.printStackTrace();
                } finally {
                    // Runs on both outcomes, so the transaction begun above is always ended.
                    controller.getDatabase().endTransaction();
                }
            }
        } catch (Exception e) {//导入出错
            exit = false;
            e.printStackTrace();
        }

        // exit is true only after a committed transaction.
        return exit;
    }

    /**
     * Builds the Point query for the given type ids. The leading 1 = 0 gives the OR chain a false
     * start, so {1, 3} yields (1 = 0  or PointType = 1 or PointType = 3 ) and an empty array
     * matches no rows. Rows with a DeleteSign other than 0 are always excluded.
     */
    private String buildPointQuery(int[] pointTypes) {
        int typeCount = pointTypes.length;
        String sql = "Select * From Point Where DeleteSign=0 and (1 = 0 ";
        for (int i = 0; i < typeCount; i++) {
            sql = sql + " or PointType = " + pointTypes[i];
        }

        sql = sql + " )";
        return sql;
    }
}
