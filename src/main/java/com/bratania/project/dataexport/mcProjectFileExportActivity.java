/*
 * Lets the user export a chosen project data file to one of many file formats, or to a
 * user-defined column layout stored in a config file. onCreate builds the format list, trims it
 * according to the licence and restores or picks a default format. The spinner listener then shows
 * only the options that format needs. The export button opens the data file and picks a file
 * extension. It then either launches a parameters activity that continues the export, or goes
 * through confirmOverwriteAndExport to startExportTask, which runs an ExportTask under a wait
 * dialog. The handler given to the task turns result codes into a toast and closes the screen, and
 * the format type, lat/lon style and fly TS flag sit in static fields shared by every instance in
 * the process.
 */
package com.bratania.project.dataexport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.GsonBuilder;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.BrowseForFolderActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.SpinnerUtils;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.custom.PagesButtonsVerticalLayout;
import com.bratania.gis.exp.GISExportActivity;
import com.bratania.gis.exp.GISNoDBFExportActivity;
import com.bratania.gis.ui.SelectGISFeaturesRepoAndSetToExportActivity;
import com.bratania.importexport.dxf.ActivityDXFExportParams;
import com.bratania.importexport.dxf.DxfExportSettings;
import com.bratania.importexport.pregeo.ActivityPregeoExportParams;
import com.bratania.importexport.pregeo.PregeoHeaderInfo;
import com.bratania.importexport.rw5.exp.ActivityRW5ExportParams;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointType;
import com.bratania.survey.record.PointTypeFilter;

import angle.AngleConverter.AngleFormat;
import app.activity.AppHelper;
import app.activity.License;
import app.config.PrefixedMap;
import app.survey.db.CursorColumns;
import app.survey.db.CursorCache;
import app.export2.JobExportSettings;
import app.files.FileUtils;
import paths.PathKey;
import paths.PathManager;
import settings.xml.XmlSettings;
import project.store.ExportFormat;
import project.store.FormatFileStore;
import project.store.PointDatabase;
import text.StringUtils;
import app.util2.ThreadUtils;
import version.VersionInfo;
import xml.HeaderParser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class mcProjectFileExportActivity extends GeoBaseActivity
{
    public static final int DEFAULT_VALUE = 0;
    
    /**
     * Static, so the last chosen type outlives this activity instance within the process. onCreate
     * replaces it from SystemConfig only when the licence version is at least 5. FormatType_NULL
     * means nothing chosen yet and makes onCreate pick a default.
     */
    private static ExportFormatType exportFormatType = ExportFormatType.FormatType_NULL;
    /**
     * Applies to the BLH survey export. It is DEG unless the DMS radio button was clicked, and
     * selecting the fly format resets it to DEG.
     */
    private static AngleFormat latLonFormat = AngleFormat.DEG;
    /**
     * Backs the fly export's TS data check box. It is forced to false when fly is selected below
     * licence version 5, and startExportTask passes it to the task as params.useDegrees.
     */
    private static boolean flyExportTsData = true;
    
    /**
     * Display names for the format spinner, kept parallel by index with fileTypeIds. onCreate
     * removes entries from both arrays at the same index, so spinner position N names the id
     * stored at N.
     */
    private String[] fileTypeNames = null;
    @BindView(R.id.spinner_datafile)
    Spinner spnDataFile;
    /**
     * Backs spnDataFile by index. An entry without a "/" is treated as a bare name and joined to
     * the project data path when exporting.
     */
    private List<String> dataFileNames = null;
    @BindView(R.id.spinner_filetype)
    Spinner spnFileType;
    /**
     * ExportFormatType values stored as strings, parsed with Integer.parseInt when a spinner item
     * is selected.
     */
    private String[] fileTypeIds = null;
    private ListView formatDefineList = null;
    /**
     * User-defined formats loaded from configPath and handed to formatAdapter. Each add, remove or
     * replace in onClick is followed by notifyDataSetChanged and saveConfigFile, so the list, the
     * screen and the file move together.
     */
    private ArrayList<ExportFormat> customFormats = null;
    /**
     * Path of Config.ded in the config folder, set in onCreate and read by saveConfigFile.
     */
    private String configPath = null;
    ItemListAdapter<ExportFormat> formatAdapter = null;
    @BindView(R.id.editText_project_exportname)
    EditText_new edExportName;
    @BindView(R.id.checkboxshareafterexport)
    CheckBox mCheckboxShareAfterExport;

    /**
     * Opened on each export click with the selected data file, before any export branch runs, and
     * closed in onDestroy.
     */
    private PointDatabase exportDatabase = null;
    /**
     * Holds an empty placeholder from onCreate until a custom export replaces it with the chosen
     * entry of customFormats. It is passed as params.options to every task.
     */
    private ExportFormat selectedFormat = null;
    /**
     * Filled each time the filter dialog is opened, from PointTypeFilter.getFilter(1).
     */
    public PointTypeFilter pointFilter;

    CheckBox filterCheckBox1;
    CheckBox filterCheckBox2;
    CheckBox filterCheckBox3;
    CheckBox filterCheckBox4;
    CheckBox filterCheckBox5;
    CheckBox filterCheckBox6;
    CheckBox filterCheckBox7;

    /**
     * Each selection first hides the custom-format box, the define buttons, the lat/lon row and
     * the TS options, and shows the target-name row. It then re-shows only what the new format
     * uses, so switching away from a format never leaves its panels on screen.
     */
    AdapterView.OnItemSelectedListener formatTypeSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            setViewVisibility(R.id.format_define_linearbox, View.GONE);
            setDefineButtonsVisible(false);
            setViewVisibility(R.id.ll_targetfilename, View.VISIBLE);
            setViewVisibility(R.id.ll_format_latlon, View.GONE);
            setViewVisibility(R.id.ll_ts_options, View.GONE); // Fly export extra information
            // position indexes the filtered fileTypeIds, so it maps to the right id even after
            // onCreate removed formats. For example, if fileTypeIds[2] is "5", fromValue receives
            // 5.
            exportFormatType = ExportFormatType.fromValue(Integer.parseInt(fileTypeIds[position]));
            
            if (exportFormatType == ExportFormatType.FormatType_CUSTOM)
            {
                setDefineButtonsVisible(true);
                setViewVisibility(R.id.format_define_linearbox, View.VISIBLE);
            }
            else
                if (exportFormatType == ExportFormatType.FormatType_CubeOnly_GISDataToShapefile || exportFormatType == ExportFormatType.FormatType_CubeOnly_EntitiesToShapefile)
                {
                    // For these formats, targetfile is not used
                    setViewVisibility(R.id.ll_targetfilename, View.GONE);
                }
                else
                    if (exportFormatType == ExportFormatType.FormatType_SURVEY_BLH)
                    {
                        // Below licence version 5 the lat/lon row stays hidden and latLonFormat
                        // keeps whatever value it already had.
                        if (License.isVersionAtLeast(5))
                        {
                           setViewVisibility(R.id.ll_format_latlon,View.VISIBLE);
                           // Both radios are set from the static field, so exactly one is checked
                           // and returning to BLH shows the last choice.
                           setRadioButtonChecked(R.id.rb_latlon_deg, latLonFormat == AngleFormat.DEG );
                           setRadioButtonChecked(R.id.rb_latlon_dms, latLonFormat == AngleFormat.DEG ? false : true );
                            
                        }
                    }
                    else // extra fly options.
                    if (exportFormatType == ExportFormatType.FormatType_CubeOnly_Cubefly_FLY)
                    {
                        if (License.isVersionAtLeast(5))
                        {
                            setViewVisibility(R.id.ll_format_latlon,View.GONE);
    
                            // Fly export forces degrees. Resetting the static field here also
                            // means a later switch to BLH shows DEG checked.
                            latLonFormat = AngleFormat.DEG;
                            setRadioButtonChecked(R.id.rb_latlon_deg, true);
                            setRadioButtonChecked(R.id.rb_latlon_dms, false);
        
                            // This is only added to fly export.
                            setViewVisibility(R.id.ll_ts_options,View.VISIBLE);
                            setCheckBoxChecked(R.id.cb_fly_export_tsdata,flyExportTsData);
                        } else {
                            // Below version 5 the TS options row stays hidden, yet the flag is
                            // still forced to false, so the task receives false for this format.
                            flyExportTsData = false;
                            setCheckBoxChecked(R.id.cb_fly_export_tsdata,flyExportTsData);
                        }
                    }
            
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0)
        {}
    };

    /**
     * Static and given the activity explicitly, so the anonymous result handlers in onClick call
     * it with mcProjectFileExportActivity.this. It hands the whole customFormats list to a
     * FormatFileStore for configPath and saves it. Any exception is only printed, so the in-memory
     * list keeps its change even when the file was not written, and the next onCreate loads
     * whatever the file holds.
     */
    static void saveConfigFile(mcProjectFileExportActivity activity)
    {
        Log.d("mcProjectFileExportActivity", "SaveConfig() - In");
        try
        {
            FormatFileStore store = new FormatFileStore(activity.configPath);
            store.setFormats(activity.customFormats);
            store.save();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Log.d("mcProjectFileExportActivity", "SaveConfig() - Out");
    }

    /**
     * Used with true only for the custom format. The define buttons live in one of two layouts,
     * chosen by isCubeApplicationReady.
     */
    protected void setDefineButtonsVisible(boolean blVisible)
    {
        if (isCubeApplicationReady())
        {
            setViewVisibility(R.id.panelButtonsExtended, blVisible ? View.VISIBLE : View.GONE);
        }
        else
        {
            // In the paged layout each of the four buttons is toggled on its own, and rebuildPages
            // runs after all four changes. When no paged layout is found, nothing changes.
            final PagesButtonsVerticalLayout pl = getPagesButtonsLayout();

            if (pl != null)
            {
                pl.setVisibilityById(R.id.btn_format_define_import, blVisible ? View.VISIBLE : View.GONE);
                pl.setVisibilityById(R.id.btn_format_define_new, blVisible ? View.VISIBLE : View.GONE);
                pl.setVisibilityById(R.id.btn_format_define_edit, blVisible ? View.VISIBLE : View.GONE);
                pl.setVisibilityById(R.id.btn_format_define_delete, blVisible ? View.VISIBLE : View.GONE);
                pl.rebuildPages();
            }
        }
    }

    /**
     * Static nested class holding only a WeakReference, so a pending message does not keep a
     * closed activity reachable. It is bound to the main looper, so handleMessage runs on the UI
     * thread, where toasts and finish are allowed.
     */
    private static class ExportResultHandler extends Handler
    {
        private final WeakReference<mcProjectFileExportActivity> activityRef;

        public ExportResultHandler(mcProjectFileExportActivity activity)
        {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<mcProjectFileExportActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            mcProjectFileExportActivity activity = activityRef.get();

            // The activity may be collected or destroyed before the message arrives. Dropping the
            // message then avoids showing a toast for, or finishing, a dead screen.
            if (activity == null || AppHelper.isActivityDestroyed(activity))
            {
                return;
            }

            try
            {
                // Code 1 shows the success toast and 2 the failure toast, while 99 carries a
                // string resource id in arg1. Each of the three closes the activity, and any other
                // code is ignored.
                switch (msg.what)
                {
                case 1:
                {
                    activity.showToastResource(R.string.toast_export_file_succeeded, Toast.LENGTH_SHORT, false);
                    activity.finish();
                    break;
                }

                case 2:
                {
                    activity.showToastResource(R.string.toast_export_file_failed, Toast.LENGTH_SHORT, false);
                    activity.finish();
                    break;
                }

                case 99:
                {
                    activity.showToastResource(msg.arg1, Toast.LENGTH_SHORT, true);
                    activity.finish();
                    break;
                }

                default:
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Created in onCreate before any export can start, and handed to each ExportTask through
     * params.handler.
     */
    private ExportResultHandler resultHandler = null;

    /**
     * Builds the destination from the export folder text, the name box and the extension, and asks
     * before replacing an existing file. For example, folder "out", name "site1" and extension
     * "csv" give "out/site1.csv" on Android, where File.separator is "/".
     */
    protected void confirmOverwriteAndExport(final String dataPath, final String tagExtensionName, final Object config)
    {
        String tagExtension = tagExtensionName;

        // Normalises the extension: "csv" becomes ".csv", while ".dxf" is kept as given.
        if (!tagExtension.startsWith("."))
        {
            tagExtension = StringUtils.concat(".", tagExtension);
        }

        String destFolder = readText(R.id.route_exportpath);

        // A folder already ending with the separator is used unchanged, so "out/" and "out" both
        // end up as "out/".
        if (!destFolder.endsWith(File.separator))
        {
            destFolder = StringUtils.concat(destFolder, File.separator);
        }

        final String destPath = StringUtils.concat(destFolder, edExportName.getTextString() + tagExtension);

        // When the file exists, the export starts only from the OK button. Cancel just closes the
        // dialog, nothing is written, and the opened database stays open until onDestroy.
        if (ch.qos.logback.core.rolling.PathCheck.exists(destPath))
        {
            new AlertDialog.Builder(this).setCancelable(true).setIcon(R.drawable.menu_icon_3_pressed).setTitle(R.string.dialog_prompt).setMessage(getString(R.string.prompt_overwriteexistingfile)).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    startExportTask(dataPath, destPath, config);
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                }
            }).show();
        }
        else
        {
            startExportTask(dataPath, destPath, config);
        }
    }

    /**
     * Runs once the destination is settled. It saves the format type first, so that type is stored
     * even if the export then fails.
     */
    protected void startExportTask(String dataPath, String destPath, Object config)
    {
        saveExportFormat();

        ArrayList<ExportFormatField> configs = null;

        // The column list is filled only for the custom format. An ExportConfig gives its columns,
        // any other non-null config is taken as the column list itself, and a null config falls
        // back to selectedFormat's columns.
        if (exportFormatType == ExportFormatType.FormatType_CUSTOM)
        {
            if (config != null)
            {
                if (config instanceof export3.PointExporter.ExportConfig)
                {
                    configs = ((export3.PointExporter.ExportConfig)config).columns;
                }
                else
                {
                    configs = (ArrayList<ExportFormatField>)config;
                }
            }
            else
            {
                configs = selectedFormat.getDefineValues();
            }
        }

        // For the other formats pointList stays null and payload is whatever the caller passed,
        // which is null on the plain extension path.
        final ExportTask.ExportParams params = new ExportTask.ExportParams();
        params.activity = this;
        params.project = exportDatabase;
        params.formatType = exportFormatType;
        params.dataSource = dataPath;
        params.filePath = destPath;
        params.payload = config;
        params.options = selectedFormat;
        params.pointList = configs;
        params.shareAfterExport = mCheckboxShareAfterExport != null && mCheckboxShareAfterExport.isChecked();
        params.handler = resultHandler;
        params.angleFormat = latLonFormat;
        params.useDegrees = flyExportTsData;

        final ExportTask task = new ExportTask(params);
        // The task runs under the wait dialog. Closing the screen afterwards is left to
        // resultHandler.
        LongOpDialog.showMessage(this, getString(R.string.longop_waitdlg_wait), task, false, true);
    }

    /**
     * Stores the type only at licence version 5 or above, matching onCreate, which restores it
     * only under the same check.
     */
    final void saveExportFormat()
    {
        if (License.isVersionAtLeast(5))
        {
            final SystemConfig cfg = SystemConfig.getInstance();
            cfg.setExportFormat(exportFormatType);
            cfg.save(true);
        }
    }

    /**
     * Single click dispatcher. The view id is compared against each known control in turn, and ids
     * that match none of them do nothing.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
        {
            return;
        }

        Intent intent;

        // Opens the folder browser starting at the current export path. The result arrives through
        // request code 10.
        if (R.id.linearout_fileexportpath == view.getId())
        {
            intent = new Intent();
            intent.putExtra("DefaultFolderPath", readText(R.id.route_exportpath));
            intent.setClass(this, BrowseForFolderActivity.class);
            startTrackedActivity(intent, 10, new ActivityResultHandler()
            {
                @Override
                public void dispatchResult(int resultCode, Intent data)
                {
                    // Only result code 2 with a "ReturnedFolderPath" string updates the path. Any
                    // other result leaves the displayed folder as it was.
                    if (resultCode == 2 && data != null)
                    {
                        Bundle bundle = data.getExtras();

                        if (bundle != null)
                        {
                            String output = bundle.getString("ReturnedFolderPath");

                            if (output != null)
                            {
                                setTextOrButtonText(R.id.route_exportpath, output);
                            }
                        }
                    }
                }
            });
            return;
        }
        else if (R.id.button_export == view.getId())
        {
            // A file name is required except for the two shapefile formats, which write into the
            // folder itself. Otherwise the final else shows the filename error toast.
            if ((exportFormatType == ExportFormatType.FormatType_CubeOnly_GISDataToShapefile || exportFormatType == ExportFormatType.FormatType_CubeOnly_EntitiesToShapefile) || !edExportName.getTextString().isEmpty())
            {
                int number = spnDataFile.getSelectedItemPosition();
                // Guards against no selection (-1) or a position beyond dataFileNames, and in
                // either case nothing happens.
                if ((number < 0) || (number >= dataFileNames.size()))
                {
                    return;
                }

                String dataPath = dataFileNames.get(number);
                // A bare name such as "job1" is joined to the project data path, while an entry
                // already holding a "/" is used as it stands.
                if (!dataPath.contains("/"))
                {
                    dataPath = ThreadUtils.joinPath(ProjectManager.getInstance().getDataPath(), dataPath, false);
                }

                // The database is opened before any format branch, so the parameter activities and
                // the task all work on an opened file. A failed open stops the export with a
                // toast.
                if (!exportDatabase.open(dataPath))
                {
                    showToastResource(R.string.errorCouldNotOpenProject, Toast.LENGTH_SHORT, false);
                    return;
                }

                if (exportFormatType == ExportFormatType.FormatType_CUSTOM)
                {
                    // A custom export needs a selected row in the format list. A negative position
                    // means none was chosen.
                    int columnDefinitionIndex = formatAdapter.getSelectedPosition();
                    
                    if (columnDefinitionIndex < 0)
                    {
                        showToastResourceAutoLength(R.string.project_file_export_format_define_select_null, Toast.LENGTH_SHORT, false, false);
                        return;
                    }

                    selectedFormat = customFormats.get(columnDefinitionIndex);
                    final String tagExtensionName = selectedFormat.extension;
                    final ArrayList<ExportFormatField> pointList = selectedFormat.getDefineValues();

                    // A GIS attributes column takes one of two paths. Without licence version 5
                    // and a GIS project it is dropped, otherwise the user must pick a feature
                    // repository first.
                    if (pointList.indexOf(ExportFormatField.FORMAT_FIELD_GISATTRIBUTES) >= 0)
                    {
                        boolean blAllowed = License.isVersionAtLeast(5) && ProjectManager.getInstance().isGisProject();
                        if (!blAllowed)
                        {
                            // The export then goes on below without that column.
                            pointList.remove(ExportFormatField.FORMAT_FIELD_GISATTRIBUTES);
                        }
                        else
                        {
                            // The export continues in RepoExportResultHandler, which receives the
                            // column list, data path and extension once the repository screen
                            // returns (request 65532), so this click ends here.
                            intent = new Intent(this, SelectGISFeaturesRepoAndSetToExportActivity.class);
                            intent.putExtra("ptsonly", true);
                            startTrackedActivity(intent, 65532, new RepoExportResultHandler(this, pointList, dataPath, tagExtensionName));
                            return;
                        }
                    }

                    // The columns are wrapped in an ExportConfig so startExportTask takes its
                    // first branch. Layer and field names are empty on this path, which skips the
                    // repository selection.
                    final export3.PointExporter.ExportConfig exportParams = new export3.PointExporter.ExportConfig();

                    exportParams.columns = pointList;
                    exportParams.layerName = "";
                    exportParams.fieldName = "";
                    confirmOverwriteAndExport(dataPath, tagExtensionName, exportParams);
                }
                else
                {
                    // The extension is chosen by format, with ".txt" as the default. Branches that
                    // open a parameters screen return early, and a format with no branch shows a
                    // toast and stops.
                    String tagExtensionName = ".txt";

                    if (exportFormatType == ExportFormatType.FormatType_SURVEY_NEH || exportFormatType == ExportFormatType.FormatType_SURVEY_ENH || exportFormatType == ExportFormatType.FormatType_SURVEY_BLH)
                    {
                        tagExtensionName = ".csv";
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_CubeOnly_Cubefly_FLY)
                    {
                        tagExtensionName = ".fly";
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_CASS)
                    {
                        tagExtensionName = ".dat";
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_DXF || exportFormatType == ExportFormatType.FormatType_DXF_HEIGHT || exportFormatType == ExportFormatType.FormatType_DXF_HEIGHT2)
                    {
                        tagExtensionName = ".dxf";
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_KML)
                    {
                        tagExtensionName = ".kml";
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_SURVEY_POINT_CSV || exportFormatType == ExportFormatType.FormatType_CubeOnly_ALRO || exportFormatType == ExportFormatType.FormatType_CubeOnly_ALRO1)
                    {
                        tagExtensionName = ".csv";
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_GPX)
                    {
                        tagExtensionName = ".gpx";
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_SURVEY_NEH_MILEAGE)
                    {
                        // Set explicitly, though it is the same value as the default.
                        tagExtensionName = ".txt";
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_CubeOnly_PregeoDAT)
                    {
                        // The X values of survey points only are averaged into userLineNum (Avg X) and
                        // the heights into userPointNum (Avg Z). For example, X values 10.4 and 11.9 average
                        // to 11.15, which is floored to 11. If there are no survey points or the
                        // query fails, both stay 0. Math.floor rounds negatives down, so -2.5
                        // becomes -3.
                        double avgTotale = 0;
                        double avgEst = 0;

                        // Header fields are prefilled from Pregeo.cfg when parse returns 1.
                        // Otherwise they keep PregeoHeaderInfo's own defaults.
                        PregeoHeaderInfo lastParms = new PregeoHeaderInfo();
                        final PathManager paths = PathManager.getInstance();
                        String userCfg = paths.getFileInFolder(PathKey.Folder_Config, "Pregeo.cfg");
                        
                        HeaderParser hp = new HeaderParser();
                        int cfgReadOK = hp.parse(userCfg);
                        if (cfgReadOK == 1)
                        {
                            PrefixedMap prefs = hp.getValues();
                            prefs.setPrefix("pregeoexportparams");
                            prefs.getString("ver");
                            
                            // The user fields that follow are read under this section prefix.
                            prefs.setPrefix("pregeoexportparams/user");
                            lastParms.surveyorName    = prefs.getString("technician");
                            lastParms.profession = prefs.getString("tech_qualification");
                            lastParms.city    = prefs.getString("tech_provice");
                            lastParms.office  = prefs.getString("cadastid_province");
                            lastParms.cityNote = prefs.getString("cadastid_comune");
                        }

                        // Average the X value and the height over the survey points only
                        Cursor cursor = null;
                        try
                        {
                            // All points are queried, and the loop below skips every row whose
                            // type code is not POINT_TYPE_SURVEY.
                            cursor = exportDatabase.queryAllPoints();
                            if (cursor != null)
                            {
                                CursorColumns columns = CursorCache.getPositionCursor(cursor);
                                int countTotale = 0;
                                int countEst = 0;

                                while (cursor.moveToNext())
                                {
                                    if (PointType.fromCode(cursor.getInt(columns.pointTypeColumn)) != PointType.POINT_TYPE_SURVEY)
                                    {
                                        continue;
                                    }
                                    avgTotale += cursor.getDouble(columns.northColumn);
                                    countTotale++;
                                    avgEst += cursor.getDouble(columns.heightColumn);
                                    countEst++;
                                }

                                // The count checks avoid dividing by zero. With no survey points
                                // the sums stay 0.
                                if (countTotale > 0)
                                {
                                    avgTotale = avgTotale / countTotale;
                                }
                                if (countEst > 0)
                                {
                                    avgEst = avgEst / countEst;
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        finally
                        {
                            if (cursor != null)
                            {
                                cursor.close();
                            }
                        }

                        avgTotale = Math.floor(avgTotale);
                        avgEst = Math.floor(avgEst);
                        // The floored averages reach the header through lineCount and pointCount,
                        // which then go into the JSON below.
                        lastParms.lineCount =  (int) avgTotale;
                        lastParms.pointCount =  (int) avgEst;

                        // The parameters screen receives the database path, the extension and the
                        // prefilled header as JSON, and the export continues from its result.
                        Context ctx = getBaseContext();
                        intent = new Intent(ctx, ActivityPregeoExportParams.class);
                        intent.putExtra("dbfile", dataPath);

                        // The uppercase ".DAT" is only sent as an extra here.
                        // confirmOverwriteAndExport is not reached on this path.
                        tagExtensionName = ".DAT"; 

                        intent.putExtra("file_extension", tagExtensionName);

                        // Gson writes only fields marked @Expose. serializeNulls keeps unset
                        // fields as explicit nulls, so every exposed key appears in the JSON.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                        gsonBuilder.serializeNulls();
                        gsonBuilder.setPrettyPrinting();
                        String parmsJson = gsonBuilder.create().toJson(lastParms);
                        intent.putExtra("pregeo_params_json", parmsJson);
                        // Request 1000. PregeoExportResultHandler gets the config path and the
                        // data path to finish the export after the screen returns.
                        startTrackedActivity(intent, 1000, new PregeoExportResultHandler(this,userCfg,dataPath));
                        return;
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_CubeOnly_RW5)
                    {
                        // Params.
                        Context ctx = getBaseContext();
                        intent = new Intent(ctx, ActivityRW5ExportParams.class);

                        getBaseContext();
                        VersionInfo.Version version = VersionInfo.current();
                        // The RW5 settings start from the running app's version. They are
                        // serialised with the same Gson options as the Pregeo header.
                        JobExportSettings jes = new JobExportSettings(version);

                        tagExtensionName = ".rw5";
                        intent.putExtra("file_extension", tagExtensionName);

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                        gsonBuilder.serializeNulls();
                        gsonBuilder.setPrettyPrinting();
                        String parmsJson = gsonBuilder.create().toJson(jes);
                        intent.putExtra("rw5_params_json", parmsJson);
                        intent.putExtra("dbfile", dataPath);
                        // Request 1001. Rw5ExportResultHandler continues the export with the data
                        // path.
                        startTrackedActivity(intent, 1001, new Rw5ExportResultHandler(this,dataPath));
                        return;
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_CubeOnly_NEWDXF)
                    {
                        Context ctx = getBaseContext();
                        intent = new Intent(ctx, ActivityDXFExportParams.class);

                        DxfExportSettings dxfParms = new DxfExportSettings();
                        
                        getBaseContext();
                        final PathManager paths = PathManager.getInstance();
                        String userCfg =  paths.getPath(PathKey.File_DXFExportConfig_VX);
                        // Defaults are set first, then values saved in the DXF config file are
                        // laid over them.
                        dxfParms.reset();
                        XmlSettings pparser = new DxfExportSettings.OptionTask("DXFExportParams", userCfg);
                        int cfgReadOK = pparser.load();
                        // load is treated as successful only when it returns 1. Each getter gets
                        // the current value as its fallback, so a key missing from the file, for
                        // example "textSize", keeps the default set by reset.
                        if (cfgReadOK == 1)
                        {
                            dxfParms.acadVersion                          = pparser.getInt("acadVer", dxfParms.acadVersion);
                            dxfParms.distanceUnit                     = pparser.getInt("distanceUnit", dxfParms.distanceUnit);
                            dxfParms.exportDontExportHiddenEntities      = pparser.getBoolean("flgDontExportHiddenEntities", dxfParms.exportDontExportHiddenEntities);
                            dxfParms.force2D                       = pparser.getBoolean("flgForce2D", dxfParms.force2D);
                            dxfParms.exportPtSymbolsAsBlocks       = pparser.getBoolean("flgExportPtSymbolsAsBlocks", dxfParms.exportPtSymbolsAsBlocks);
                            dxfParms.exportPtTextsInsideBlock     = pparser.getBoolean("flgExportPtTextsInsideBlocks", dxfParms.exportPtTextsInsideBlock);
                            dxfParms.exportPtTextsAsAttributes     = pparser.getBoolean("flgExportPtTextsAsAttributes", dxfParms.exportPtTextsAsAttributes);
                            dxfParms.exportPtNames                 = pparser.getBoolean("flgExportPtNames", dxfParms.exportPtNames);
                            dxfParms.layerNameForPtNames              = pparser.getString("layerNameForPtNames", dxfParms.layerNameForPtNames);
                            dxfParms.exportPtCodes                 = pparser.getBoolean("flgExportPtCodes", dxfParms.exportPtCodes);
                            dxfParms.layerNameForPtCodes              = pparser.getString("layerNameForPtCodes", dxfParms.layerNameForPtCodes);
                            dxfParms.exportPtHeights               = pparser.getBoolean("flgExportPtHeights", dxfParms.exportPtHeights);
                            dxfParms.layerNameForPtHeights            = pparser.getString("layerNameForPtHeights", dxfParms.layerNameForPtHeights);
                            dxfParms.ptHeightDecimals             = pparser.getInt("decCountForPtHeights", dxfParms.ptHeightDecimals);
                            dxfParms.textSize                         = pparser.getDouble("textSize", dxfParms.textSize);
                            dxfParms.ptSymbolSize                     = pparser.getDouble("ptSymbolSize", dxfParms.ptSymbolSize);
                        }

                        tagExtensionName = ".dxf";
                        intent.putExtra("file_extension", tagExtensionName);

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                        gsonBuilder.serializeNulls();
                        gsonBuilder.setPrettyPrinting();
                        String parmsJson = gsonBuilder.create().toJson(dxfParms);
                        intent.putExtra("dxf_params_json", parmsJson);
                        // Request 1002. DxfExportResultHandler continues the export with the data
                        // path.
                        startTrackedActivity(intent, 1002, new DxfExportResultHandler(this,dataPath));
                        return;
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_CubeOnly_GISDataToShapefile)
                    {
                        // A destination folder is passed here, not a file.
                        String targetpath = readText(R.id.route_exportpath);

                        // The folder always gets a trailing separator, so "out" is sent as "out/".
                        if (!targetpath.endsWith(File.separator))
                        {
                            targetpath = StringUtils.concat(targetpath, File.separator);
                        }

                        Context ctx = getBaseContext();
                        intent = new Intent(ctx, GISExportActivity.class);
                        intent.putExtra("dbfile", dataPath);
                        intent.putExtra("destfolder",targetpath);

                        // Passed to GISExportActivity, which runs the export itself. This activity
                        // only reacts to the result.
                        intent.putExtra("shareafterexport",mCheckboxShareAfterExport.isChecked());

                        // Request 1003, with ExportResultCloseHandler handling the result.
                        startTrackedActivity(intent, 1003, new ExportResultCloseHandler(this));
                        return;
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_CubeOnly_EntitiesToShapefile)
                    {
                        // A destination folder is passed here, not a file.
                        String targetpath = readText(R.id.route_exportpath);

                        if (!targetpath.endsWith(File.separator))
                        {
                            targetpath = StringUtils.concat(targetpath, File.separator);
                        }

                        Context ctx = getBaseContext();
                        intent = new Intent(ctx, GISNoDBFExportActivity.class);
                        intent.putExtra("dbfile", dataPath);
                        intent.putExtra("destfolder",targetpath);

                        intent.putExtra("shareafterexport",mCheckboxShareAfterExport.isChecked());

                        // Same request code 1003 as the GIS data path. Each launch registers its
                        // own handler, here ExportResultFinishHandler.
                        startTrackedActivity(intent, 1003, new ExportResultFinishHandler(this));
                        return;
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_DOL_CSV)
                    {
                        tagExtensionName = ".csv";
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_DOL_HTML)
                    {
                        tagExtensionName = ".html";
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_CubeOnly_NCN_NETCAD)
                    {
                        tagExtensionName = ".ncn";
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_TeltanexReport)
                    {
                        tagExtensionName = ".csv";
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_BackupConfig)
                    {
                        tagExtensionName = ".zip";
                    }
                    else if (exportFormatType == ExportFormatType.FormatType_CubeOnly_MUC)
                    {
                        tagExtensionName = ".muc";
                    }
                    else
                    {
                        // Any format type without a branch here stops with a toast and exports
                        // nothing.
                        showToastResourceAutoLength(R.string.project_file_export_unhandled_format, Toast.LENGTH_SHORT, false, false);
                        return;
                    }

                    // Normal processing.
                    confirmOverwriteAndExport(dataPath, tagExtensionName, null);
                }
            }
            else
            {
                // Reached when the name box is empty and the format is not a shapefile export.
                showToastResourceAutoLength(R.string.project_file_export_format_define_filename_error, Toast.LENGTH_SHORT, false, false);
            }
        }
        else if (R.id.button_fileliter == view.getId())
        {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // The filter layout is inflated fresh on each click, and the seven fields are pointed
            // at this dialog's boxes.
            View layout = inflater.inflate(R.layout.point_filter, null, false);
            filterCheckBox1 = (CheckBox)layout.findViewById(R.id.checkBox1);
            filterCheckBox2 = (CheckBox)layout.findViewById(R.id.checkBox2);
            filterCheckBox3 = (CheckBox)layout.findViewById(R.id.checkBox3);
            filterCheckBox4 = (CheckBox)layout.findViewById(R.id.checkBox4);
            filterCheckBox5 = (CheckBox)layout.findViewById(R.id.checkBox5);
            filterCheckBox6 = (CheckBox)layout.findViewById(R.id.checkBox6);
            filterCheckBox7 = (CheckBox)layout.findViewById(R.id.checkBox7);
            // The seven check boxes map in order to aux, survey, control, input, calculate,
            // teltanex and screen, so their order must match the point_filter layout. They are
            // kept in fields while the dialog is open.
            pointFilter = PointTypeFilter.getFilter(1);
            filterCheckBox1.setChecked(pointFilter.showAux);
            filterCheckBox2.setChecked(pointFilter.showSurvey);
            filterCheckBox3.setChecked(pointFilter.showControl);
            filterCheckBox4.setChecked(pointFilter.showInput);
            filterCheckBox5.setChecked(pointFilter.showCalculate);
            filterCheckBox6.setChecked(pointFilter.showTeltanex);
            filterCheckBox7.setChecked(pointFilter.showScreen);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_filter_operation).setView(layout);
            // OK hands the result to ExportOptionsDialogListener with this activity. Cancel has no
            // listener, so it only closes the dialog.
            builder.setPositiveButton(R.string.button_ok, new ExportOptionsDialogListener(this)).setNegativeButton(R.string.button_cancel, null);
            AlertDialog d = builder.create();
            d.show();
            return;
        }
        else if (R.id.btn_format_define_import == view.getId())
        {
            // Import new formats.
            intent = new Intent(this, BrowseForFileActivity.class);
            // Only .ded files are offered, browsing from the project's input path. The result
            // comes back through request code 11.
            ArrayList<String> formatList = new ArrayList<String>();
            formatList.add("*.ded");
            intent.putStringArrayListExtra("FileFormatList", formatList);
            intent.putExtra("RootPath", ProjectManager.getInstance().getInputPath());
            startTrackedActivity(intent, 11, new ActivityResultHandler()
            {
                @Override
                public void onOkResult(Intent data)
                {
                    if (data != null)
                    {
                        // The chosen file's path comes back as "RootPath". Its formats are
                        // appended after the existing ones. A load failure throws before addAll,
                        // so the list stays unchanged and a parse error toast is shown.
                        String path = data.getStringExtra("RootPath");

                        try
                        {
                            FormatFileStore lstFormats = new FormatFileStore(path);
                            lstFormats.load();
                            customFormats.addAll(lstFormats.getFormats());
                            formatAdapter.notifyDataSetChanged();
                            saveConfigFile(mcProjectFileExportActivity.this);
                        }
                        catch (Exception ex)
                        {
                            showToastResource(R.string.project_file_export_format_define_analysis_ded_error, Toast.LENGTH_SHORT, false);
                        }
                    }
                }
            });
        }
        else if (R.id.btn_format_define_new == view.getId())
        {
            // Opens the format editor with no existing format. A returned "result_format" is
            // appended to the list and saved.
            intent = new Intent(this, UserCustomFileFormatActivity.class);

            startTrackedActivity(intent, 13, new ActivityResultHandler()
            {
                @Override
                public void onOkResult(Intent data)
                {
                    if (data != null)
                    {
                        Bundle bundle = data.getExtras();
                        if (bundle != null)
                        {
                            ExportFormat format = (ExportFormat)bundle.getSerializable("result_format");
                            customFormats.add(format);
                            formatAdapter.notifyDataSetChanged();
                            saveConfigFile(mcProjectFileExportActivity.this);
                        }
                    }
                }
            });
        }
        else if (R.id.btn_format_define_delete == view.getId())
        {
            // The deletion runs inside the Runnable handed to the confirm dialog.
            DialogHelper.showConfirm(this, R.string.toast_select_item_delete, new Runnable()
            {
                @Override
                public void run()
                {
                    // AdapterView.getItemAtPosition returns null for a negative position, so with
                    // no selection nothing is removed. remove(Object) drops the first matching
                    // entry.
                    ExportFormat format = (ExportFormat)formatDefineList.getItemAtPosition(formatAdapter.getSelectedPosition());
                    if (format != null)
                    {
                        customFormats.remove(format);
                        formatAdapter.notifyDataSetChanged();
                        saveConfigFile(mcProjectFileExportActivity.this);
                    }
                }
            });
        }
        else if (R.id.btn_format_define_edit == view.getId())
        {
            // Editing needs a selected row. With no selection the click does nothing.
            ExportFormat format = (ExportFormat)formatDefineList.getItemAtPosition(formatAdapter.getSelectedPosition());
            if (format == null)
                return;

            intent = new Intent(this, UserCustomFileFormatActivity.class);
            // The index is sent as the string "format_uid" and is expected back in the result, so
            // the edited format can be written to the same slot.
            intent.putExtra("existing_format", format);
            intent.putExtra("format_uid", String.valueOf(formatAdapter.getSelectedPosition()));
            startTrackedActivity(intent, 15, new ActivityResultHandler()
            {
                @Override
                public void onOkResult(Intent data)
                {
                    if (data != null)
                    {
                        Bundle bundle = data.getExtras();
                        if (bundle != null)
                        {
                            ExportFormat format = (ExportFormat)bundle.getSerializable("result_format");
                            String uidString = data.getStringExtra("format_uid");
                            // A missing or empty uid becomes -1, which fails the range check below
                            // and shows the edit error toast.
                            if ((uidString == null) || (uidString.isEmpty()))
                            {
                                uidString = "-1";
                            }
                            int uid = Integer.parseInt(uidString);

                            // The bounds check guards against a list that changed in the meantime.
                            // With 3 formats, uid 1 replaces entry 1 and reselects it, while uid 3
                            // shows the error toast.
                            if ((uid >= 0) && (uid < customFormats.size()))
                            {
                                formatAdapter.setSelectedPosition(uid);
                                customFormats.set(uid, format);
                                formatAdapter.notifyDataSetChanged();
                                saveConfigFile(mcProjectFileExportActivity.this);
                            }
                            else
                            {
                                showToastResource(R.string.project_file_export_format_define_edit_define_error, Toast.LENGTH_SHORT, false);
                            }
                        }
                    }
                }
            });
        }
        else if (R.id.btn_exit == view.getId())
        {
            finish();
        }
        else
        if (R.id.rb_latlon_deg == view.getId())
        {
            // The radio buttons and the TS check box update the static fields. They are only bound
            // at licence version 5 and above.
            latLonFormat = AngleFormat.DEG;
        } else
            if (R.id.rb_latlon_dms == view.getId())
            {
                latLonFormat = AngleFormat.DMS;
            } else 
                if (R.id.cb_fly_export_tsdata == view.getId())
                {
                    // The check box has already toggled when the click arrives, so its current
                    // state is read.
                    flyExportTsData = isCheckBoxChecked(R.id.cb_fly_export_tsdata);
                }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_export);

        // Binding must come before any use of spnDataFile, spnFileType, edExportName or the share
        // check box.
        ButterKnife.bind(this, getWindow().getDecorView());

        resultHandler = new ExportResultHandler(this);

        // Restores the last exported type, which saveExportFormat stored under the same licence
        // check.
        if (License.isVersionAtLeast(5))
        {
            final SystemConfig cfg = SystemConfig.getInstance();
            exportFormatType = cfg.getExportFormat();
        }
        
        // Pick a default format when none is stored
        if (exportFormatType == ExportFormatType.FormatType_NULL)
        {
            // The first matching rule wins. An expired licence gets the teltanex report, a pro
            // licence with a GIS project gets GIS shapefile export, version 4 or above gets RW5,
            // and anything else gets the custom format.
            if (License.isExpired())
            {
                exportFormatType = ExportFormatType.FormatType_TeltanexReport;
            }
            else
                if (License.isProLicense() && ProjectManager.getInstance().isGisProject())
            {
                exportFormatType = ExportFormatType.FormatType_CubeOnly_GISDataToShapefile;
            }
            else
            if (License.isVersionAtLeast(4))
            {
                exportFormatType = ExportFormatType.FormatType_CubeOnly_RW5;
            }
            else
            {
                exportFormatType = ExportFormatType.FormatType_CUSTOM;
            }
        }

        exportDatabase = new PointDatabase();
        // An empty placeholder, so startExportTask has a non-null options value for formats other
        // than custom.
        selectedFormat = new ExportFormat(null);
        final PathManager paths = PathManager.getInstance();
        configPath = paths.getFileInFolder(PathKey.Folder_Config, "Config.ded");
        // The default export name is the project name with its extension replaced by an empty one.
        edExportName.setText(FileUtils.changeExtension(ProjectManager.getInstance().getName(), ""));
        setTextOrButtonText(R.id.route_exportpath, ProjectManager.getInstance().getExportPath());

        formatDefineList = (ListView)findViewById(R.id.format_define_list);
        try
        {
            FormatFileStore store = new FormatFileStore(configPath);
            store.load();
            customFormats = store.getFormats();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Falls back to an empty list when the file is missing or unreadable, so the adapter and
        // the define handlers always have a list to work on.
        if (customFormats == null)
        {
            customFormats = new ArrayList<ExportFormat>();
        }
        formatAdapter = new ItemListAdapter<ExportFormat>(this, customFormats);
        formatDefineList.setAdapter(formatAdapter);

        dataFileNames = ProjectManager.getInstance().listDataFileNames();
        spnDataFile.setAdapter(new StringListAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, dataFileNames));

        // Two resource arrays read in parallel: display names and ids at matching indices.
        fileTypeNames = getResources().getStringArray(R.array.project_filetype);
        fileTypeIds = getResources().getStringArray(R.array.project_filetype_ids);

        // Collects the format types to hide for the current licence. Types that already appear
        // earlier in this list are simply not found again, so nothing is removed twice.
        List<ExportFormatType> removedTypes = new ArrayList<ExportFormatType>();

        if (License.isExpired())
        {
            removedTypes.add(ExportFormatType.FormatType_DOL_HTML);
            removedTypes.add(ExportFormatType.FormatType_DOL_CSV);
            removedTypes.add(ExportFormatType.FormatType_CubeOnly_PregeoDAT);
            removedTypes.add(ExportFormatType.FormatType_DXF);
            removedTypes.add(ExportFormatType.FormatType_DXF_HEIGHT);
            removedTypes.add(ExportFormatType.FormatType_DXF_HEIGHT2);
            removedTypes.add(ExportFormatType.FormatType_CubeOnly_NCN_NETCAD);
            removedTypes.add(ExportFormatType.FormatType_CASS);
            removedTypes.add(ExportFormatType.FormatType_SURVEY_POINT_CSV);
            removedTypes.add(ExportFormatType.FormatType_GPX);
            removedTypes.add(ExportFormatType.FormatType_SURVEY_NEH_MILEAGE);
            removedTypes.add(ExportFormatType.FormatType_CubeOnly_ALRO);
            removedTypes.add(ExportFormatType.FormatType_CubeOnly_ALRO1);
            removedTypes.add(ExportFormatType.FormatType_CubeOnly_Cubefly_FLY);
        }
        if( !License.isProLicense() )
        {
            removedTypes.add(ExportFormatType.FormatType_CubeOnly_GISDataToShapefile);
        }
        // The teltanex report is removed below version two unless the licence has expired, which
        // keeps it available as the expired-licence default.
        if( !License.isAtLeastVersion(License.versionTwo) &&  !License.isExpired())
        {
            removedTypes.add(ExportFormatType.FormatType_TeltanexReport);
        }
        // The configuration backup is offered only when the licence has expired.
        if (!License.isExpired())
        {
            removedTypes.add(ExportFormatType.FormatType_BackupConfig);
        }
        if (!License.isVersionAtLeast(5))
        {
            removedTypes.add(ExportFormatType.FormatType_CubeOnly_EntitiesToShapefile);
            removedTypes.add(ExportFormatType.FormatType_CubeOnly_MUC);
        }

        if (!removedTypes.isEmpty())
        {
            // Copied into LinkedLists because the fixed-size lists from Arrays.asList do not
            // support remove.
            List<String> typeNames = new LinkedList<String>(Arrays.asList(fileTypeNames));
            List<String> typeIds = new LinkedList<String>(Arrays.asList(fileTypeIds));

            for (int i = 0; i < removedTypes.size(); ++i)
            {
                // This local hides the static exportFormatType, so the loop leaves the selected
                // type untouched.
                ExportFormatType exportFormatType = removedTypes.get(i);
                // The index is found by id string and the same index is removed from both lists.
                // For example, ids ["0","3","7"] with type value 3 removed become ["0","7"], and
                // the name list loses its second entry too.
                int idx = typeIds.indexOf(String.valueOf(exportFormatType.getValue()));

                if (idx >= 0)
                {
                    typeIds.remove(idx);
                    typeNames.remove(idx);
                }
            }

            fileTypeNames = typeNames.toArray(new String[0]);
            fileTypeIds = typeIds.toArray(new String[0]);
        }

        spnFileType.setAdapter(new StringArrayAdapter2(this, this, android.R.layout.simple_spinner_dropdown_item, fileTypeNames));
        spnFileType.setOnItemSelectedListener(formatTypeSelectedListener);
        // The restored or default type is looked up in the filtered ids. If it was removed,
        // indexOf gives -1 and the first entry is selected instead.
        int defaultFileType = Arrays.asList(fileTypeIds).indexOf(String.valueOf(exportFormatType.getValue()));

        if (defaultFileType < 0)
        {
            defaultFileType = 0;
        }

        SpinnerUtils.selectPosition(spnFileType, defaultFileType);
        // Routes the clicks of these views to onClick.
        bindClickListener(R.id.linearout_fileexportpath);
        bindClickListener(R.id.btn_exit);
        bindClickListener(R.id.button_fileliter);
        bindClickListener(R.id.button_export);
        bindClickListener(R.id.btn_format_define_import);
        bindClickListener(R.id.btn_format_define_new);
        bindClickListener(R.id.btn_format_define_delete);
        bindClickListener(R.id.btn_format_define_edit);
        bindClickListener(R.id.checkboxshareafterexport);
        // The lat/lon radios and the TS check box get click routing only at licence version 5 and
        // above, matching the listener, which only shows them then.
        if (License.isVersionAtLeast(5))
        {
            bindClickListener(R.id.rb_latlon_deg);
            bindClickListener(R.id.rb_latlon_dms);
            bindClickListener(R.id.cb_fly_export_tsdata);
        }

        // Row clicks in the custom format list go to ListItemClickListener with this activity.
        formatDefineList.setOnItemClickListener(new ListItemClickListener(this));
        
        // When the teltanex screen opens this activity, the format is locked and the filter button
        // and data file chooser are hidden. Any exception here is swallowed so that a missing view
        // does not abort onCreate.
        String stktgt ="";
        // Handle teltanex target and adapt gui
        try
        {
            // Set only when the teltanex screen opens this activity. A null or different value
            // leaves the screen unchanged.
            stktgt = getIntent().getStringExtra("TeltanexExportCallerName");
            if (stktgt != null)
                if (stktgt.equals("TeltanexExport"))
                {
                    spnFileType.setEnabled(false);
                    
                    // Hide the filter button.
                    Button btn = (Button)findViewById(R.id.button_fileliter);
                    btn.setVisibility(View.GONE);
                    
                    View buttonsLayout = findViewById(R.id.layoutPagesButtons);
                    final PagesButtonsVerticalLayout pl = buttonsLayout instanceof PagesButtonsVerticalLayout ? (PagesButtonsVerticalLayout)buttonsLayout : null;
                    if (pl != null)
                    {
                        pl.rebuildPages();
                    }
                    
                    View v = findViewById(R.id.dataFileLayout);
                    if (v != null)
                    {
                        v.setVisibility(View.GONE);
                    }
                }
        } catch (Exception ex)
        {
            
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Closes the database opened by the last export click and clears the field.
        if (exportDatabase != null)
        {
            exportDatabase.close();
            exportDatabase = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Each time the screen resumes, the spinner is moved to the project's current data file
        // name.
        if (spnDataFile != null)
        {
            String currentName = ProjectManager.getInstance().getDataFileName();
            int index = dataFileNames.indexOf(currentName);
            spnDataFile.setSelection(index);
        }
    }
}
