/*
 * Imports points from a delimited text file chosen on another screen, using the column layout held
 * in the activity's exportConfig. onOkResult reads the path from the RootPath extra and reads the
 * file as UTF-8. It turns the bracketed labels of exportConfig.label into a column-to-field table
 * by matching them against string resources. Each line then becomes a SurveyPoint whose missing
 * plane or geodetic coordinates are computed from the other set, and all points are inserted in
 * one transaction. A committed import closes the activity; any other outcome shows the same error
 * toast or does nothing, and leaves the screen open.
 */
package com.bratania.project.dataexport;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.SurveyPoint;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import angle.AngleConverter;
import app.activity.CoordHolder;
import encoding.Charsets;
import app.project.BaseSurveyController;
import app.project.MainController;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import geodesy2.SettingsStore;
import app.survey.db.PointQueries;

class FileImportHandler extends ActivityResultHandler {
    /**
     * The activity whose exportConfig supplies separator, label, angleFormat and pointType; toasts
     * are shown on it, and it is finished from here.
     */
    final unused_InputPointLibraryForDefineFormatActivity activity;

    FileImportHandler(unused_InputPointLibraryForDefineFormatActivity activity) {
        super();
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onOkResult(Intent data) {
        // A result with no Intent or without RootPath has no file to read; both return without any
        // message.
        if (data == null) {
            return;
        }

        String src = data.getStringExtra("RootPath");
        if (src == null) {
            return;
        }

        boolean exit = false;
        // A blank or missing path is ignored silently: exit stays false and nothing is shown.
        if (!src.isEmpty() && ch.qos.logback.core.rolling.PathCheck.exists(src)) {
            BaseSurveyController controller = MainController.getInstance();
            //读取文件
            try {
                FileInputStream inputStream = new FileInputStream(src);
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    byteStream.write(buffer, 0, count);
                }

                inputStream.close();
                byteStream.close();

                // The whole file is held in memory and always decoded as UTF-8.
                String data_all = new String(byteStream.toByteArray(), Charsets.UTF_8);

                // Both CRLF and bare LF line ends split lines.
                String[] data_lines = data_all.split("\r?\n");//换行分割
                // If the first line lacks the separator, the file is rejected with the error toast
                // before any insert.
                if (data_lines[0].contains(this.activity.exportConfig.separator)) {//确认是否是定形格式
                    // The label lists bracketed column names joined by the separator, so splitting
                    // on ] plus the separator, used as a regular expression, leaves each name with
                    // its opening bracket; for example, with separator , the label [A],[B],[C]
                    // splits into [A, [B and [C].
                    String separator = "]" + this.activity.exportConfig.separator;
                    String[] formatList = this.activity.exportConfig.label.split(separator);

                    int[] indexArray = new int[formatList.length];
                    for (int i = 0; i < formatList.length; i++) {
                        // A piece matches when it is contained in a bracketed resource string, so
                        // both [A and [A] match [A]. Checks run in this order and the first match
                        // wins, and a piece that matches none keeps the default 0 and is read as
                        // the point name.
                        if (this.activity.getString(R.string.string_bracket_point_name).contains(formatList[i])) {//点名
                            indexArray[i] = 0;
                        } else if (this.activity.getString(R.string.string_bracket_longitude).contains(formatList[i])) {//经度
                            indexArray[i] = 1;
                        } else if (this.activity.getString(R.string.string_bracket_latitude).contains(formatList[i])) {//纬度
                            indexArray[i] = 2;
                        } else if (this.activity.getString(R.string.string_bracket_altitude).contains(formatList[i])) {//高程
                            indexArray[i] = 3;
                        } else if (this.activity.getString(R.string.string_bracket_point_x).contains(formatList[i])) {//纵坐标
                            indexArray[i] = 4;
                        } else if (this.activity.getString(R.string.string_bracket_point_y).contains(formatList[i])) {//横坐标
                            indexArray[i] = 5;
                        } else if (this.activity.getString(R.string.string_bracket_point_h).contains(formatList[i])) {//高
                            indexArray[i] = 6;
                        } else if (this.activity.getString(R.string.string_bracket_encode).contains(formatList[i])) {//编码
                            indexArray[i] = 7;
                        }
                    }

                    controller.getDatabase().beginTransaction();
                    try {
                        for (int i = 0; i < data_lines.length; i++) {
                            SurveyPoint point = new SurveyPoint();
                            String line = data_lines[i];
                            // Unlike the label split above, the separator is used here without the
                            // ] prefix, again as a regular expression.
                            String[] elements = line.split(this.activity.exportConfig.separator);
                            // A line needs one element per label, except that when the last label
                            // maps to 7 it may have one fewer; since split drops trailing empty
                            // strings, with four labels ending in 7 the line P1,1,2, gives three
                            // elements and is accepted. Any other count stops the import with the
                            // error toast, and returning inside the try still runs the finally, so
                            // earlier lines are not committed.
                            if ((elements.length != formatList.length) && !(indexArray[formatList.length - 1] == 7 && elements.length == (formatList.length - 1))) {//文件解析出错
                                this.activity.showToastResource(R.string.project_file_export_format_define_analysis_ded_error, Toast.LENGTH_SHORT, false);
                                return;
                            }
                            for (int j = 0; j < elements.length; j++) {//导入数据
                                switch (indexArray[j]) {
                                    case 0:
                                        point.setPointName(elements[j]);
                                        break;
                                    case 1:
                                    case 2:
                                        switch (indexArray[j]) {
                                            case 1:
                                                // Angles that fail to parse become 0.0, which the
                                                // checks below treat as absent; index 1 goes to
                                                // setAccuracyN and index 2 to setAccuracyE.
                                                point.setAccuracyN(AngleConverter.parseAngleOr(elements[j], this.activity.exportConfig.angleFormat, 0.0));
                                                break;
                                            case 2:
                                                point.setAccuracyE(AngleConverter.parseAngleOr(elements[j], this.activity.exportConfig.angleFormat, 0.0));
                                                break;
                                        }
                                        break;
                                    case 3:
                                        // Heights and plane values go through
                                        // UnitUtils.parseUnitInput, unlike the angle columns.
                                        point.setAccuracyU(UnitUtils.parseUnitInput(elements[j]));
                                        break;
                                    case 4:
                                        point.setCoordEastingValue(UnitUtils.parseUnitInput(elements[j]));
                                        break;
                                    case 5:
                                        point.setEasting(UnitUtils.parseUnitInput(elements[j]));
                                        break;
                                    case 6:
                                        point.setCoordElevation(UnitUtils.parseUnitInput(elements[j]));
                                        break;
                                    case 7:
                                        point.setComment(elements[j]);
                                        break;
                                }
                            }
                            point.setPointType(this.activity.exportConfig.pointType);

                            //填充缺失坐标信息
                            if (Math.abs(point.getCoordNorthing()) < 0.0001 && Math.abs(point.getCoordEasting()) < 0.0001) {
                                SettingsStore settings = new SettingsStore();
                                CoordHolder coord = CoordinateSystemManager.getInstance().blhToXyhResult(
                                        point.getAccuracyE(),
                                        point.getAccuracyN(),
                                        point.getAccuracyU(),
                                        settings);

                                point.setCoordEastingValue(coord.getX());
                                point.setEasting(coord.getY());
                                point.setCoordElevation(coord.getH());
                            }
                            if (Math.abs(point.getAccuracyE()) < 0.0001 && Math.abs(point.getAccuracyN()) < 0.0001) {
                                SettingsStore settings = new SettingsStore();
                                // The pooled coordinate is recycled only after its three values
                                // are copied into the point.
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
                            }

                            // Inserted inside the transaction opened above, so nothing is
                            // committed until every line has been inserted.
                            PointQueries.insertPoint(controller.getDatabase(), point, true);
                        }

                        // This is reached only when every line succeeded. The catch below reports
                        // any insert or conversion error, and the finally then rolls the whole
                        // file back.
                        controller.getDatabase().setTransactionSuccessful();
                    } catch (Exception e) {
                        //出错时不提交事务
                        e.printStackTrace();
                        this.activity.showToastResource(R.string.project_file_export_format_define_analysis_ded_error, Toast.LENGTH_SHORT, false);
                        return;
                    } finally {
                        // Runs after success, after the error toast, and after the early return
                        // for a bad line alike, so the transaction is always ended.
                        controller.getDatabase().endTransaction();
                    }
                    // exit becomes true only when the import was committed; a rolled back import
                    // returns from that catch and the screen stays open.
                    exit = true;
                } else {//文件格式不正确
                    this.activity.showToastResource(R.string.project_file_export_format_define_analysis_ded_error, Toast.LENGTH_SHORT, false);
                }
            } catch (Exception e) {//导入出错
                // Read and decode errors are logged and reported. exit stays false and the screen
                // stays open.
                e.printStackTrace();
                this.activity.showToastResource(R.string.project_file_export_format_define_analysis_ded_error, Toast.LENGTH_SHORT, false);
            }
        }

        if (exit) {//导入完成，关闭界面
            Intent data_null = new Intent();
            // A completed import ends the screen with RESULT_CANCELED and an Intent carrying no
            // extras.
            activity.setResult(Activity.RESULT_CANCELED, data_null);
            activity.finish();
        }
    }

}
