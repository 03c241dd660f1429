/*
 * Shows the lines of one line library as a table and lets the user add, edit, import, export,
 * delete, pick from CAD and start staking a line. onCreate picks one of four singleton libraries
 * from the LineLibraryFlag extra and stores it in lineList, so every button handler reads and
 * changes that shared list, followed by refresh to redraw the rows. Child screens are started
 * through startTrackedActivity, and their result handlers rebuild TeltanexPolyline objects from
 * the same extra keys the editor is given. The stake button hands the selected row and the global
 * screen projection to the library, then opens a type-specific settings screen and, unless opened
 * from the main survey, the main survey screen before finishing.
 */
package com.bratania.survey.teltanex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.geo.roadlib.eMakeType;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.SelectLayersElementActivity;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.WorkMode;

import app.activity.AppHelper;
import app.activity.License;
import app.activity.MultiTemplateDialog;
import app.dxf.shapes.CacheRecord;
import app.dxf.shapes.ResultCache;
import app.map.overlay.ScreenProjection;
import app.refs.GlobalObjRefsMgr;
import angle.AngleConverter;
import text.StringFormat;
import teltanex.draw.ElectricLineStakeDrawer;

import filter.FileFilterUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AntennaCodes;

/**
 * A list screen over one TeltanexPointList; the base class supplies selection, row drawing and
 * delete prompts, and this class fills rows and handles the buttons.
 */
public class TeltanexLineLibraryActivity extends CommonListActivity {

    /**
     * Chosen once in onCreate from the intent; Invalid means no type was passed, and it still
     * selects the general LineTeltanex library.
     */
    private TeltanexType libraryFlag = TeltanexType.Invalid;
    /**
     * True when the caller is the main survey screen; staking then only finishes this screen
     * instead of starting a new survey screen.
     */
    private boolean fromMainSurvey = false;
    /**
     * Package-private so the static appendLines helper can append to it; onCreate assigns it in
     * every branch, so it is non-null after creation.
     */
    TeltanexPointList lineList = null;

    private Spinner typeSpinner;
    /**
     * Projection taken from the global registry under "srvsmc"; passed to every stakeAt,
     * locateMileage and insertPointAt call.
     */
    private ScreenProjection teltanexService;
    /**
     * Created in onCreate and used by the import and option dialogs to inflate their layouts.
     */
    private LayoutInflater inflater;

    // 将导入的线逐条加入当前线库
    static void appendLines(TeltanexLineLibraryActivity activity, TeltanexPointList source) {
        // The count is read once, so the loop walks the source as it was when the call began; an
        // empty source still shows the success toast and refreshes.
        int count = source.size();
        for (int i = 0; i < count; i++) {
            TeltanexPolyline line = new TeltanexPolyline();
            // A fresh polyline per index is filled by copyPointTo, so each appended line is a
            // separate object from the one the source holds.
            source.copyPointTo(i, line);
            activity.lineList.addPoint(line);
        }
        activity.showToastResource(R.string.toast_input_line_success, Gravity.CENTER, false);
        activity.refresh();
    }

    /**
     * Sets the dialog's inherited mShowing field to bShowing by reflection on the dialog class's
     * superclass; any failure, such as the field not existing there, is printed and otherwise
     * ignored.
     */
    protected void setDialogShowing(boolean bShowing, DialogInterface dialog) {
        try {
            Field field = dialog.getClass()
                    .getSuperclass().getDeclaredField(
                            "mShowing");
            field.setAccessible(true);
            // 通过反射设置对话框的 mShowing 字段
            field.set(dialog, bShowing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the two-choice dialog shown for GeophysicalTeltanex; position 0 adds a straight line
     * through the editor and position 1 derives parallel lines from the selected row.
     */
    private final class DataTypeChoiceListener implements MultiTemplateDialog.OnTemplateSelectedListener {

        @Override
        public void onTemplateSelected(int id, int position, ArrayList<String> selectedItems) {
            // The id matches the 1 passed to MultiTemplateDialog.newInstance in OnBtnAddClick; any
            // other id is ignored.
            if(id == 1){
                if (position == 0) {
                    Intent intent = new Intent();
                    intent.setClass(TeltanexLineLibraryActivity.this, EditLineItemActivity.class);
                    // False opens the editor empty, in add mode, as opposed to OnBtnEditClick
                    // which passes true with the row's values.
                    intent.putExtra("bol_edit_mode", false);
                    startTrackedActivity(intent, 65532, new ActivityResultHandler() {
                        @Override
                        public void onOkResult(Intent intent) {
                            if (intent != null) {
                                TeltanexPolyline line = new TeltanexPolyline();

                                // Each field is read under the same key the editor is given; a
                                // missing double comes back as 0 and a missing string as null.
                                String pLineName = intent.getStringExtra("PolylineName");
                                line.setName(pLineName);

                                double pLineAzimuth = intent.getDoubleExtra("PolylineAzimuth", 0);
                                line.setAzimuth(pLineAzimuth);

                                double pLineLength = intent.getDoubleExtra("PolylineLength", 0);
                                line.setLength(pLineLength);

                                double pLineMileage = intent.getDoubleExtra("PolylineMileage", 0);
                                line.setMileage(pLineMileage);

                                String pStartName = intent.getStringExtra("PolylineStartName");
                                line.setStartName(pStartName);

                                double pStartNorth = intent.getDoubleExtra("PolylineStartNorth", 0);
                                line.setStartNorth(pStartNorth);

                                double pStartEast = intent.getDoubleExtra("PolylineStartEast", 0);
                                line.setStartEast(pStartEast);

                                double pStartHeight = intent.getDoubleExtra("PolylineStartHeight", 0);
                                line.setStartHeight(pStartHeight);

                                String pEndName = intent.getStringExtra("PolylineEndName");
                                line.setEndName(pEndName);

                                double pEndNorth = intent.getDoubleExtra("PolylineEndNorth", 0);
                                line.setEndNorth(pEndNorth);

                                double pEndEast = intent.getDoubleExtra("PolylineEndEast", 0);
                                line.setEndEast(pEndEast);

                                double pEndHeight = intent.getDoubleExtra("PolylineEndHeight", 0);
                                line.setEndHeight(pEndHeight);

                                lineList.addPoint(line);
                                // Mileages are recomputed after the append, so the new line's
                                // stored mileage may be replaced by the recalculated one.
                                lineList.recalcMileage();
                                refresh();
                            }
                        }
                    });
                } else if (position == 1) {
                    // A parallel set needs a base line; with no selected row the toast is shown
                    // and no screen is started.
                    if (getSelectedPosition() < 0) {
                        showToastResource(R.string.toast_please_select_line, Gravity.NO_GRAVITY, false);
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setClass(TeltanexLineLibraryActivity.this, AddParallelLineActivity.class);
                    startTrackedActivity(intent, 65532, new ActivityResultHandler() {
                        @Override
                        public void onOkResult(Intent intent) {
                            if (intent != null) {
                                // The base line is looked up by the selection at the time the
                                // result arrives, not when the button was pressed.
                                TeltanexPolyline prevLine = lineList.getPoint(getSelectedPosition());
                                double lineInterval = intent.getDoubleExtra("LineInterval", 0);
                                int lineRightNum = intent.getIntExtra("LineRightNum", 0);
                                int lineLeftNum = intent.getIntExtra("LineLeftNum", 0);
                                // 平行线入库
                                TeltanexPointList parallelLineLibrary = GeologyLineTeltanex.getInstance();
                                // An interval below 0.0001, including zero or a negative value,
                                // creates no lines at all, but the list is still refreshed.
                                if (!(lineInterval < 1e-4)) {
                                    // Converts the base azimuth from degrees to radians for sin
                                    // and cos below.
                                    final double deg = prevLine.getAzimuth() * 3.141592653589793 / 180.0;
                                    // 右边线
                                    int i;
                                    // Right line k sits k times the interval from the base: north
                                    // minus k*d*sin(az), east plus k*d*cos(az). With azimuth 0 and
                                    // d = 5, R1 keeps its north values and moves 5 east; with
                                    // azimuth 90 it moves 5 south instead.
                                    for (i = 0; i < lineRightNum; i++) {
                                        TeltanexPolyline parallelLine = new TeltanexPolyline();
                                        // Names follow the base name plus _R and a 1-based
                                        // counter, e.g. base "A" gives "A_R1", "A_R2"; English
                                        // locale keeps the digits ASCII.
                                        parallelLine.setName(StringFormat.formatWithLocale(Locale.ENGLISH, "%s_R%d", prevLine.getName(), i + 1));
                                        // Mileage, azimuth and heights are copied unchanged, so
                                        // only the plan position differs from the base line.
                                        parallelLine.setMileage(prevLine.getMileage());
                                        parallelLine.setAzimuth(prevLine.getAzimuth());
                                        parallelLine.setStartNorth(prevLine.getStartNorth() - (i + 1) * lineInterval * Math.sin(deg));
                                        parallelLine.setStartEast(prevLine.getStartEast() + (i + 1) * lineInterval * Math.cos(deg));
                                        parallelLine.setStartHeight(prevLine.getStartHeight());
                                        parallelLine.setEndNorth(prevLine.getEndNorth() - (i + 1) * lineInterval * Math.sin(deg));
                                        parallelLine.setEndEast(prevLine.getEndEast() + (i + 1) * lineInterval * Math.cos(deg));
                                        parallelLine.setEndHeight(prevLine.getEndHeight());
                                        parallelLineLibrary.addPoint(parallelLine);
                                    }
                                    // 左边线
                                    for (i = 0; i < lineLeftNum; i++) {
                                        TeltanexPolyline parallelLine = new TeltanexPolyline();
                                        parallelLine.setName(StringFormat.formatWithLocale(Locale.ENGLISH, "%s_L%d", prevLine.getName(), i + 1));
                                        parallelLine.setMileage(prevLine.getMileage());
                                        parallelLine.setAzimuth(prevLine.getAzimuth());
                                        parallelLine.setStartNorth(prevLine.getStartNorth() + (i + 1) * lineInterval * Math.sin(deg));
                                        parallelLine.setStartEast(prevLine.getStartEast() - (i + 1) * lineInterval * Math.cos(deg));
                                        parallelLine.setStartHeight(prevLine.getStartHeight());
                                        parallelLine.setEndNorth(prevLine.getEndNorth() + (i + 1) * lineInterval * Math.sin(deg));
                                        parallelLine.setEndEast(prevLine.getEndEast() - (i + 1) * lineInterval * Math.cos(deg));
                                        parallelLine.setEndHeight(prevLine.getEndHeight());
                                        parallelLineLibrary.addPoint(parallelLine);
                                    }
                                }
                                refresh();
                            }
                        }
                    });
                }
            }
        }
    }

    @OnClick
    void OnBtnTeltanexClick() {
        // The index is captured here and reused by the case 1 result handler, even if the
        // selection changes meanwhile.
        int lineIndex = getSelectedPosition();
        if (lineIndex < 0) {
            showToastResource(R.string.toast_stake_line_select_null, Gravity.NO_GRAVITY, false);
            return;
        }

        // The selected row is staked in the library before any settings screen opens; Invalid
        // skips this but still reaches the switch.
        if (libraryFlag != TeltanexType.Invalid)
            lineList.stakeAt(lineIndex, teltanexService);

        // 按放样类型的枚举序号分派
        switch (libraryFlag.ordinal()) {
            case 2: {
                // This case reads the row through getSelectedPosition rather than the captured
                // lineIndex.
                TeltanexPolyline line = lineList.getPoint(getSelectedPosition());

                Intent intent = new Intent(TeltanexLineLibraryActivity.this, GeologyTeltanexSettingActivity.class);
                intent.putExtra("StakeMileage", line.getMileage());    // 当前里程
                intent.putExtra("MinMileage", line.getMileage());    // 最小里程
                // The allowed range runs from the line's start mileage to start plus length, e.g.
                // mileage 100 and length 250 give 100 to 350.
                intent.putExtra("MaxMileage", line.getMileage() + line.getLength()); // 最大里程

                startTrackedActivity(intent, RC_GEOLOGY_TELTANEX_SETTING_ACTIVITY, new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        if (data != null) {
                            // 获取里程
                            double mileage = data.getDoubleExtra("StakeMileage", 0);
                            int markType = data.getIntExtra("MakeType", 0);
                            double markInterval = data.getDoubleExtra("StakeInterval", 0);
                            // Interval and mark type are set on the maker singleton before
                            // generatePoints, which builds the points from them; locateMileage
                            // then runs on the generated points.
                            LineTeltanexMaker.getInstance().setInterval(markInterval);
                            LineTeltanexMaker.getInstance().setMakeType(eMakeType.swigToEnum(markType));

                            LineTeltanexMaker.getInstance().generatePoints();
                            LineTeltanexMaker.getInstance().locateMileage(teltanexService, mileage);

                            // Opened from elsewhere, the survey screen is started in the geology
                            // line mode; from the main survey this screen just closes and that
                            // screen stays below.
                            if (!fromMainSurvey) {
                                Intent intent = new Intent(TeltanexLineLibraryActivity.this, MainSurveyActivity.class);
                                intent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_TELTANEX_GEOLOGYLINE.getCode());
                                startActivity(intent);
                            }
                            // Called only on an OK result with data; a cancelled settings screen
                            // leaves this list open.
                            finish();
                        }
                    }
                });
            }
            break;
            case 3: {
                // This case opens no settings screen; it moves straight to the survey screen, or
                // just closes when called from it.
                if (!fromMainSurvey) {
                    Intent intent = new Intent(TeltanexLineLibraryActivity.this, MainSurveyActivity.class);
                    intent.putExtra("SurveyWorkModeId", WorkMode.unused_WORK_MODE_TELTANEX_EXISTINGLINE.getCode());
                    startActivity(intent);
                }
                finish();
            }
            break;
            case 1: {
                TeltanexPolyline line = lineList.getPoint(lineIndex);

                Intent intent = new Intent();
                intent.setClass(this, LineTeltanexSettingActivity.class);

                intent.putExtra("StakeMileage", line.getMileage());  // 当前里程
                intent.putExtra("MinMileage", line.getMileage());    // 最小里程
                intent.putExtra("MaxMileage", line.getMileage() + line.getLength()); // 最大里程
                // The stored offset is sent so the settings screen starts from the line's current
                // value.
                intent.putExtra("Offset", line.getOffset());    // 偏距

                // The offset field is requested only when License.isVersionAtLeast(5) returns
                // true.
                intent.putExtra("ShowOffset", License.isVersionAtLeast(5));
                intent.setClass(this, LineTeltanexSettingActivity.class);
                startTrackedActivity(intent, RC_LINESTAKE_ACTIVITY, new ActivityResultHandler() {
                    @Override
                    public void dispatchResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK && data != null) {
                            LineTeltanex lineTeltanex = LineTeltanex.getInstance();
                            // 获取里程
                            boolean bStakePoint = data.getBooleanExtra("StakePoint", false);
                            double mileage = data.getDoubleExtra("StakeMileage", 0);
                            int markType = data.getIntExtra("MakeType", 0);
                            double markInterval = data.getDoubleExtra("StakeInterval", 0);
                            double offset = data.getDoubleExtra("Offset", 0);

                            // The line is fetched from the LineTeltanex instance by the row index
                            // captured at click time. A null result skips storing the offset.
                            TeltanexPolyline line = lineTeltanex.getPoint(lineIndex);
                            if (line != null)    // 管线偏距
                                line.setOffset(offset);

                            // Record mode follows the StakePoint choice; when it is false no mark
                            // type, interval or inserted point is set, and only buildPoints runs.
                            lineTeltanex.setRecordMode(bStakePoint);
                            if (bStakePoint) {
                                lineTeltanex.setMarkType(eMakeType.swigToEnum(markType));
                                lineTeltanex.setInterval(markInterval);
                                lineTeltanex.insertPointAt(teltanexService, mileage);
                            }
                            lineTeltanex.buildPoints();
                            // After building points with staking on, stakeAt(0) is applied only
                            // when no record item exists.
                            if (bStakePoint && lineTeltanex.getRecordItem() == null)
                                lineTeltanex.stakeAt(0, teltanexService);

                            if (!fromMainSurvey) {
                                Intent intent = new Intent(TeltanexLineLibraryActivity.this, MainSurveyActivity.class);
                                intent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_TELTANEX_LINE.getCode());
                                startActivity(intent);
                            }
                            finish();
                        }
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    @OnClick
    void OnBtnAddClick() {

        // This library type first asks whether to add a straight line or a parallel set; other
        // types go straight to the editor.
        if (libraryFlag == TeltanexType.GeophysicalTeltanex) {
            ArrayList<String> choices = new ArrayList<>();
            choices.add(getString(R.string.string_straight_line));
            choices.add(getString(R.string.ParallelLine));

            MultiTemplateDialog dlg = MultiTemplateDialog.newInstance(AppHelper.getString(R.string.string_data_type), choices, 1);
            dlg.setListener(new DataTypeChoiceListener());
            dlg.show(getSupportFragmentManager(), "Dialog");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, EditLineItemActivity.class);
        intent.putExtra("bol_edit_mode", false);

        // 带入前导线
        if (libraryFlag == TeltanexType.ElectricLineTeltanex && lineList.size() > 0) {
            TeltanexPolyline prevLine = lineList.getPoint(lineList.size() - 1);
            // This flag accompanies the preloaded start values; it is not sent for other library
            // types.
            intent.putExtra("StartPoint", true);
            intent.putExtra("PolylineStartName", prevLine.getEndName());
            intent.putExtra("PolylineStartNorth", prevLine.getEndNorth());
            intent.putExtra("PolylineStartEast", prevLine.getEndEast());
            intent.putExtra("PolylineStartHeight", prevLine.getEndHeight());
        }

        // The result is turned into a new line, appended, and mileages are recomputed before the
        // table is redrawn.
        startTrackedActivity(intent, 65532, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent intent) {
                if (intent != null) {
                    TeltanexPolyline line = new TeltanexPolyline();

                    String polylineName = intent.getStringExtra("PolylineName");
                    line.setName(polylineName);

                    double polylineAzimuth = intent.getDoubleExtra("PolylineAzimuth", 0);
                    line.setAzimuth(polylineAzimuth);

                    double polylineLength = intent.getDoubleExtra("PolylineLength", 0);
                    line.setLength(polylineLength);

                    double polylineMileage = intent.getDoubleExtra("PolylineMileage", 0);
                    line.setMileage(polylineMileage);

                    String resolvedStartName;
                    double startN;
                    double startE;
                    double startH;
                    resolvedStartName = intent.getStringExtra("PolylineStartName");
                    line.setStartName(resolvedStartName);

                    startN = intent.getDoubleExtra("PolylineStartNorth", 0);
                    line.setStartNorth(startN);

                    startE = intent.getDoubleExtra("PolylineStartEast", 0);
                    line.setStartEast(startE);

                    startH = intent.getDoubleExtra("PolylineStartHeight", 0);
                    line.setStartHeight(startH);

                    String polylineEndName = intent.getStringExtra("PolylineEndName");
                    line.setEndName(polylineEndName);

                    double polylineEndNorth = intent.getDoubleExtra("PolylineEndNorth", 0);
                    line.setEndNorth(polylineEndNorth);

                    double polylineEndEast = intent.getDoubleExtra("PolylineEndEast", 0);
                    line.setEndEast(polylineEndEast);

                    double polylineEndHeight = intent.getDoubleExtra("PolylineEndHeight", 0);
                    line.setEndHeight(polylineEndHeight);

                    lineList.addPoint(line);
                    lineList.recalcMileage();
                    refresh();
                }
            }
        });
    }

    @OnClick
    void OnBtnEditClick() {
        int lineIndex = getSelectedPosition();
        // Only -1 is treated as no selection here, unlike the < 0 checks in other handlers.
        if (lineIndex == -1) {
            showToastResource(R.string.toast_please_select_line, Gravity.NO_GRAVITY, false);
            return;
        }

        TeltanexPolyline line = lineList.getPoint(lineIndex);
        // Lines holding points are refused; only lines made of start, end and the scalar fields
        // are sent to the editor.
        if (line.hasPoints()) {
            showToastResource(R.string.err_noteditable_pline, Gravity.NO_GRAVITY, false);
            return;
        }

        Intent intent = new Intent(this, EditLineItemActivity.class);
        // True opens the editor in edit mode, prefilled with every field sent below under the same
        // keys the result uses.
        intent.putExtra("bol_edit_mode", true);

        String resolvedName;
        resolvedName = line.getName();
        intent.putExtra("PolylineName", resolvedName);

        double polylineAzimuth = line.getAzimuth();
        intent.putExtra("PolylineAzimuth", polylineAzimuth);

        double polylineLength = line.getLength();
        intent.putExtra("PolylineLength", polylineLength);

        double polylineMileage = line.getMileage();
        intent.putExtra("PolylineMileage", polylineMileage);

        String resolvedStartName;
        double startN;
        double startE;
        double startH;
        resolvedStartName = line.getStartName();
        intent.putExtra("PolylineStartName", resolvedStartName);

        startN = line.getStartNorth();
        intent.putExtra("PolylineStartNorth", startN);

        startE = line.getStartEast();
        intent.putExtra("PolylineStartEast", startE);

        startH = line.getStartHeight();
        intent.putExtra("PolylineStartHeight", startH);

        String polylineEndName = line.getEndName();
        intent.putExtra("PolylineEndName", polylineEndName);

        double polylineEndNorth = line.getEndNorth();
        intent.putExtra("PolylineEndNorth", polylineEndNorth);

        double polylineEndEast = line.getEndEast();
        intent.putExtra("PolylineEndEast", polylineEndEast);

        double polylineEndHeight = line.getEndHeight();
        intent.putExtra("PolylineEndHeight", polylineEndHeight);

        startTrackedActivity(intent, 65532, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent intent) {
                if (intent != null) {
                    // A new polyline is built from the result and replaces the stored one, so only
                    // the fields read from the result are carried over.
                    TeltanexPolyline line = new TeltanexPolyline();

                    String resolvedName;
                    resolvedName = intent.getStringExtra("PolylineName");
                    line.setName(resolvedName);

                    double polylineAzimuth = intent.getDoubleExtra("PolylineAzimuth", 0);
                    line.setAzimuth(polylineAzimuth);

                    double polylineLength = intent.getDoubleExtra("PolylineLength", 0);
                    line.setLength(polylineLength);

                    double polylineMileage = intent.getDoubleExtra("PolylineMileage", 0);
                    line.setMileage(polylineMileage);

                    String resolvedStartName;
                    double startN;
                    double startE;
                    double startH;
                    resolvedStartName = intent.getStringExtra("PolylineStartName");
                    line.setStartName(resolvedStartName);

                    startN = intent.getDoubleExtra("PolylineStartNorth", 0);
                    line.setStartNorth(startN);

                    startE = intent.getDoubleExtra("PolylineStartEast", 0);
                    line.setStartEast(startE);

                    startH = intent.getDoubleExtra("PolylineStartHeight", 0);
                    line.setStartHeight(startH);

                    String polylineEndName = intent.getStringExtra("PolylineEndName");
                    line.setEndName(polylineEndName);

                    double polylineEndNorth = intent.getDoubleExtra("PolylineEndNorth", 0);
                    line.setEndNorth(polylineEndNorth);

                    double polylineEndEast = intent.getDoubleExtra("PolylineEndEast", 0);
                    line.setEndEast(polylineEndEast);

                    double polylineEndHeight = intent.getDoubleExtra("PolylineEndHeight", 0);
                    line.setEndHeight(polylineEndHeight);

                    // The row is replaced at the selection current when the result arrives, then
                    // all mileages are recomputed.
                    lineList.setPoint(getSelectedPosition(), line);
                    lineList.recalcMileage();
                    refresh();
                }
            }
        });
    }

    /**
     * Request code for picking a line from the CAD view.
     */
    private static final int RC_IMPORT_LINE_ACTIVITY = 1;

    @OnClick
    void OnBtnSelLineFromCAD() {
        SelectPtOnCADViewActivity.EntityFilter filter = new SelectPtOnCADViewActivity.EntityFilter();

        // Plain lines and polylines, open or closed, can be picked.
        filter.allowLines = true;
        filter.allowOpenPlines = true;
        filter.allowClosedPlines = true;

        SelectPtOnCADViewActivity.startForEntity(this, RC_IMPORT_LINE_ACTIVITY, filter, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                if (data != null) {
                    CacheRecord anchor = new CacheRecord();

                    // parse and unpack the result data
                    boolean result = false;
                    {
                        // All four extras must be present; if any is missing nothing is cached and
                        // the list is left unchanged.
                        if (data.hasExtra("dataType") && data.hasExtra("idOfRecord") &&
                                data.hasExtra("idOfEntity") && data.hasExtra("idOfVtx")) {
                            result = true;
                        }
                    }

                    if (result) {
                        // A missing value would fall back to -1, but this block only runs when
                        // every key was found above.
                        anchor.kind = AntennaCodes.fromCode(data.getIntExtra("dataType", -1));
                        anchor.key = data.getLongExtra("idOfRecord", -1);
                        anchor.layerIndex = data.getIntExtra("idOfEntity", -1);
                        anchor.subIndex = data.getIntExtra("idOfVtx", -1);
                    }

                    if (result) {
                        ResultCache history = ResultCache.getInstance();
                        // The shared result cache is cleared so the picked entity is the only
                        // record it holds.
                        history.clear();

                        ArrayList<Long> keys = new ArrayList<>();

                        history.add(anchor);
                        keys.add(anchor.key);

                        // The single picked key is stored, with -1 as the first argument, before
                        // resolveSelected reads it back.
                        history.putValues(-1, keys);

                        Object payload = ResultCache.getInstance().resolveSelected();

                        if (payload != null) {
                            // A null payload skips adding and refreshing; otherwise the resolved
                            // elements are added with the second argument false.
                            SelectLayersElementActivity.addElementsToTeltanex(payload, false);
                            refresh();
                        }
                    }
                }
            }
        });
    }

    @OnClick
    void OnBtnImportClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = inflater.inflate(R.layout.line_import_data, null, false);
        // Kept in a field because the OK button handler reads its selection after this method
        // returns.
        typeSpinner = (Spinner) dialogView.findViewById(R.id.spinner_type);

        // Set the entries of the spinner
        String[] strAdapter = {getString(R.string.spinner_item_line_import_library_file),
                getString(R.string.spinner_item_line_import_coordinate_file)};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strAdapter) {
        };
        typeSpinner.setAdapter(typeAdapter);

        // Position 0 is the library file, so the dialog opens with that choice; the listener below
        // enables the mileage field only for position 1.
        typeSpinner.setSelection(0);    // Set the initial state
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // 切换数据类型
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The start mileage applies only to coordinate files, so it is greyed out
                        // for library files.
                        EditText editText0 = (EditText) dialogView.findViewById(R.id.editText1);
                        if (editText0 != null) {
                            editText0.setEnabled(false);
                        }
                        break;
                    case 1:
                        EditText editText1 = (EditText) dialogView.findViewById(R.id.editText1);
                        if (editText1 != null) {
                            editText1.setEnabled(true);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 初始化起始里程
        double existLineLen = 0;
        // The default start mileage is where the last line ends, e.g. mileage 200 and length 50
        // give 250; an empty list gives 0.
        if (lineList.size() > 0) {
            TeltanexPolyline line = lineList.getPoint(lineList.size() - 1);
            existLineLen = line.getMileage() + line.getLength();
        }

        EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
        editText.setText(UnitUtils.formatLength(existLineLen));

        builder.setIcon(R.drawable.menu_icon_3_pressed);
        builder.setTitle(R.string.button_import);
        builder.setView(dialogView);
        // Not cancelable, so the dialog closes only through its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 loads an .SL library file; any other position reads the start mileage
                // and loads a .dat coordinate file from the project input folder.
                if (typeSpinner.getSelectedItemPosition() == 0) {
                    ArrayList<String> fileTypes = new ArrayList<>();
                    fileTypes.add("*.SL");
                    Intent intent = new Intent(TeltanexLineLibraryActivity.this, BrowseForFileActivity.class);
                    intent.putExtra("RootPath", ProjectManager.getInstance().getInputPath());
                    intent.putStringArrayListExtra("FileFormatList", fileTypes);
                    startTrackedActivity(intent, 65532, new LoadSlLibraryCallback(TeltanexLineLibraryActivity.this));
                } else {
                    EditText lineMile = (EditText) dialogView.findViewById(R.id.editText1);
                    // The parsed mileage is kept in the importMileage field and also handed to the
                    // callback that loads the file.
                    importMileage = UnitUtils.parseUnitInput(lineMile.getText().toString());

                    ArrayList<String> fileTypes = new ArrayList<>();
                    fileTypes.add("*.dat");
                    Intent intent = new Intent(TeltanexLineLibraryActivity.this, BrowseForFileActivity.class);
                    intent.putExtra("RootPath", ProjectManager.getInstance().getInputPath());
                    intent.putStringArrayListExtra("FileFormatList", fileTypes);
                    startTrackedActivity(intent, 65532, new LoadLibraryWithDistanceCallback(TeltanexLineLibraryActivity.this, importMileage));
                }
                // Both buttons set the dialog's mShowing field to true through setDialogShowing
                // after their work.
                setDialogShowing(true, dialog);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDialogShowing(true, dialog);
            }
        });
        builder.create().show();
    }

    @OnClick
    void OnBtnDeleteClick() {
        onButtonDelete();
    }

    @OnClick
    void OnBtnExportClick() {
        ArrayList<String> fileTypes = FileFilterUtils.buildFilterList("*.SL");
        Intent intent = new Intent(TeltanexLineLibraryActivity.this, BrowseForFileActivity.class);
        // Lets the user type a new file name, since an export usually writes a file that does not
        // exist yet.
        intent.putExtra("InputNameEnable", true);
        intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
        intent.putStringArrayListExtra("FileFormatList", fileTypes);
        startTrackedActivity(intent, 65532, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent intent) {
                if (intent != null) {
                    // The chosen path comes back under RootPath; a null or empty path writes
                    // nothing.
                    String pathFile = intent.getStringExtra("RootPath");
                    if (pathFile != null && !pathFile.isEmpty()) {
                        // A toast appears only when saveFile reports success; a failed save gives
                        // no message.
                        if (lineList.saveFile(pathFile)) {
                            showToastResource(R.string.toast_export_line_success, Gravity.CENTER, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Kept in a field so it outlives OnBtn4Click; the option listeners are given this activity.
     */
    CheckBox startMileCheckBox;
    /**
     * Start mileage entered in the import dialog; stays 0 until a coordinate-file import is
     * confirmed.
     */
    double importMileage = 0;

    @OnClick
    void OnBtn4Click() {
        View optView = inflater.inflate(R.layout.point_line_option, null);
        startMileCheckBox = (CheckBox) optView.findViewById(R.id.checkBox_startmile);
        // The box shows the library's current mileageOption each time the dialog opens.
        startMileCheckBox.setChecked(lineList.mileageOption);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.button_option)
                .setView(optView)
                .setPositiveButton(R.string.button_ok, new MileageOptionListener(this))
                .setNegativeButton(R.string.button_cancel, new DismissDialogListener(this));
        builder.show();
    }

    @OnClick
    void OnBtnBack1Click() {
        // Both back buttons share one path, so they behave the same.
        OnBtnBack2Click();
    }

    @OnClick
    void OnBtnBack2Click() {
        // Index -1 is passed instead of a row. As with the teltanex button, this is done only for
        // a valid library type.
        if (libraryFlag != TeltanexType.Invalid)
            lineList.stakeAt(-1, teltanexService);

        finish();
    }

    /**
     * Request codes for the two staking settings screens; each is passed with its own result
     * handler.
     */
    private static final int RC_GEOLOGY_TELTANEX_SETTING_ACTIVITY = 3;
    private static final int RC_LINESTAKE_ACTIVITY = 0;

    @Override
    public void finish() {
        // The list is refreshed on every exit path. The result is always RESULT_CANCELED, even
        // after a teltanex was set up.
        lineList.refresh();

        setResult(RESULT_CANCELED);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The row and list layouts are filled in before super.onCreate runs; ButterKnife binds the
        // button handlers after that.
        itemLayoutId = R.layout.point_line_filetitle;
        listLayoutId = R.layout.point_line_activity_main;
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this, getWindow().getDecorView());
        inflater = LayoutInflater.from(this);

        // The screen projection comes from the global registry under this key. stakeAt and the
        // teltanex calls on this screen all take it.
        teltanexService = (ScreenProjection) GlobalObjRefsMgr.requireInstance().get("srvsmc");
        // The survey map's projection is registered by the survey screen; before it first opens, made here under its key as ProjectReferences.getOrCreate makes one.
        if (teltanexService == null) GlobalObjRefsMgr.requireInstance().put("srvsmc", teltanexService = new ScreenProjection("srvsmc"));

        final Intent intent = getIntent();
        // A missing extra gives Invalid. Any type not matched below, Invalid included, uses the
        // LineTeltanex library.
        libraryFlag = TeltanexType.fromCode(intent.getIntExtra("LineLibraryFlag", TeltanexType.Invalid.getCode()));

        // 调入来自哪里的数据
        fromMainSurvey = intent.getBooleanExtra("LineBooleanFlag", false);

        // Each branch picks the library singleton and the header text; the final else covers
        // Invalid and any other type.
        if (libraryFlag == TeltanexType.GeophysicalTeltanex) { // 地质点线放样
            lineList = GeologyLineTeltanex.getInstance();
            setTextOrButtonText(R.id.mheader_text_view, getString(R.string.GeologyLine_Teltanex));
        } else if (libraryFlag == TeltanexType.ExistingLineTeltanex) {    // 已知管线
            lineList = ExistingLineTeltanex.getInstance();
            setTextOrButtonText(R.id.mheader_text_view, getString(R.string.ExistingLine_Teltanex));
        } else if (libraryFlag == TeltanexType.ElectricLineTeltanex) { // 电力线放样
            lineList = ElectricLineStakeDrawer.getInstance();
            setTextOrButtonText(R.id.mheader_text_view, getString(R.string.string_function_electric_survey));
        } else {    // 放样工程·管线库
            lineList = LineTeltanex.getInstance();
            setTextOrButtonText(R.id.mheader_text_view, getString(R.string.tool_data_input_line_lib));
        }
    }

    @Override
    protected void deleteAll() {
        // Clears the whole library, then redraws the empty table.
        lineList.clear();
        refresh();
    }

    @Override
    protected void deleteRow(int rowId) {
        // Removes one line by row index; later rows shift up, so indexes shown in the first column
        // change after refresh.
        lineList.removePoint(rowId);
        refresh();
    }

    @Override
    protected ArrayList<String> getRowValues(int rowId) {
        ArrayList<String> values = new ArrayList<>();
        // An out-of-range row still yields five values, the index and four blanks, so each of the
        // five text views gets a value.
        if (rowId < 0 || rowId >= getRowCount()) {
            values.add("" + rowId);
            values.add("");    // Name
            values.add("");    // Mile
            values.add("");    // Length
            values.add("");    // Azimuth
            return values;
        }
        TeltanexPolyline line = lineList.getPoint(rowId);

        values.add("" + rowId);
        values.add(line.getName());
        // Mileage is converted to display units and formatted by the configured mileage style;
        // length uses 3 decimals and azimuth DMS with 4 digits.
        values.add(SystemConfig.getInstance().getMileageType().format(UnitUtils.toDisplayLength(line.getMileage())));
        values.add(UnitUtils.formatLengthDigits(line.getLength(), 3));
        values.add(AngleConverter.formatAngle(line.getAzimuth(), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 4));
        return values;
    }

    @Override
    protected int getRowCount() {
        // Returns 0 while lineList is still null, before onCreate has picked a library.
        return lineList == null ? 0 : lineList.size();
    }

    @Override
    protected ArrayList<TextView> findRowTextViews(View rowView) {
        // The order here, number, name, mileage, length and the fangwei view for azimuth, must
        // match the order of values in getRowValues.
        ArrayList<TextView> tvList = new ArrayList<>();
        tvList.add((TextView) rowView.findViewById(R.id.line_number));
        tvList.add((TextView) rowView.findViewById(R.id.line_name));
        tvList.add((TextView) rowView.findViewById(R.id.startmile));
        tvList.add((TextView) rowView.findViewById(R.id.miles));
        tvList.add((TextView) rowView.findViewById(R.id.fangwei));
        return tvList;
    }
}
