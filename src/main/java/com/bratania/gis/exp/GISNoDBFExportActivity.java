/*
 * Lets the user pick which geometry types to export and a reference system, shows how many
 * entities of each type the opened point database holds, then runs an export and can share the
 * written files. onCreate binds the views, fills the reference-system spinner and starts a setup
 * task under a progress dialog. The static helpers work on the activity's shared fields:
 * loadExportArgs opens the database and sets the output folder; loadGeomTypes and countEntities
 * read that database; populateGeomSpinner, countEntities and runExport index geomTypes;
 * updateCounts shows entityCounts. The export button checks the counts and starts an export task;
 * its callback finishes the activity on the main thread once exportDone is true.
 */
package com.bratania.gis.exp;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.FileUtils;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointType;

import app.project.MainController;
import app.gis.util.GisFeatureSets;
import app.files.SqliteHelper;
import project.store.PointDatabase;
import app.survey.db.AttributeTable;
import app.survey.db.PointQueries;
import app.activity.ExtendedTaskCallbacks;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GISNoDBFExportActivity extends GeoBaseActivity
{
    /**
     * The export callback acts only when this is true; OnBtnExportClicked resets it to false
     * before each export starts, so a success from an earlier run cannot finish the activity.
     */
    boolean exportDone = false;
    /**
     * Passed to the share helper after a successful export; cleared together with exportDone
     * before each export.
     */
    List<String> exportedFiles = null;
    /**
     * Opened in loadExportArgs and closed in onDestroy; the same object provides the file path
     * that names the shared data.
     */
    private PointDatabase dbf;
    private SqliteHelper database;
    /**
     * Spinner item k (k >= 1) stands for geomTypes[k-1], so this list must not change order after
     * populateGeomSpinner has filled the spinner.
     */
    private List<ShapeType> geomTypes;
    /**
     * Null until countEntities runs, which makes updateCounts show zeros and the export button
     * refuse to start.
     */
    private AttributeTable.FeatureTally entityCounts;
    private String destFolder;
    private boolean shareAfterExport;

    @BindView(R.id.spn_geomtype_to_export)
    GeoDropDownSpinner spnGeomTypes;
    @BindView(R.id.tv_lbl_point_count)
    TextView tvLblPointCount;
    @BindView(R.id.tv_point_count)
    TextView tvPointCount;
    @BindView(R.id.tv_lbl_pline_count)
    TextView tvLblPolylineCount;
    @BindView(R.id.tv_pline_count)
    TextView tvPolylineCount;
    @BindView(R.id.tv_lbl_pgon_count)
    TextView tvLblPolygonCount;
    @BindView(R.id.tv_pgon_count)
    TextView tvPolygonCount;
    @BindView(R.id.tv_lbl_arc_count)
    TextView tvLblArcCount;
    @BindView(R.id.tv_arc_count)
    TextView tvArcCount;
    @BindView(R.id.tv_lbl_circle_count)
    TextView tvLblCircleCount;
    @BindView(R.id.tv_circle_count)
    TextView tvCircleCount;
    @BindView(R.id.spn_refsys)
    GeoDropDownSpinner spnRefSys;

    final static class ExportResult {
        public boolean success;
        public List<String> exportedFiles;
    }

    /**
     * Maps the spinner's code to a geomTypes index, since item 0 of the spinner is the "all"
     * entry. For example, code 3 gives index 2, while code 0 or an empty spinner gives -1.
     */
    private int getSelectedGeomIndex(){
        // index of the geometry type selected by the user, -1 when all types are selected
        int itemCount = spnGeomTypes.size();
        int selectedIndex = spnGeomTypes.getSelectedCodeInt();
        return (itemCount == 0 || selectedIndex <= 0) ? -1 : selectedIndex-1;
    }

    /**
     * Non-zero counts are shown bold and black and zero counts italic and gray. The current
     * typeface is passed back in so that only the style changes.
     */
    private void setCountViews(TextView lbl, TextView cnt, int count){
        cnt.setText(String.valueOf(count));
        lbl.setTypeface(lbl.getTypeface(), (count>0) ? Typeface.BOLD : Typeface.ITALIC);
        lbl.setTextColor((count>0) ? Color.BLACK : Color.GRAY);
        cnt.setTypeface(cnt.getTypeface(), (count>0) ? Typeface.BOLD : Typeface.ITALIC);
        cnt.setTextColor((count>0) ? Color.BLACK : Color.GRAY);
    }

    static void readShareFlag(GISNoDBFExportActivity activity){
        activity.shareAfterExport = activity.getIntent().getBooleanExtra("shareafterexport", false);
    }

    /**
     * An empty extra counts the same as a missing one, and either falls back to the project path
     * or the export path. Must run before loadGeomTypes and countEntities, which read the database
     * it opens.
     */
    static void loadExportArgs(GISNoDBFExportActivity activity) {
        Intent intent = activity.getIntent();
        String dbfile = intent.getStringExtra("dbfile");
        if( dbfile == null || dbfile.isEmpty() )
            dbfile = MainController.getInstance().getProjectPath();
        activity.dbf = new PointDatabase();
        activity.dbf.open(dbfile);
        activity.database = activity.dbf.getDatabase();
        activity.destFolder = intent.getStringExtra("destfolder");
        if( activity.destFolder == null || activity.destFolder.isEmpty() )
            activity.destFolder = ProjectManager.getInstance().getExportPath();
    }

    /**
     * Builds the geometry types from the distinct EntType/EntMode pairs of entities that are not
     * marked deleted, in type-then-mode order.
     */
    static void loadGeomTypes(GISNoDBFExportActivity activity) {
        SqliteHelper database = activity.database;
        List<ShapeType> geomTypes = new ArrayList<>();
        if (database != null) {
            int entIDIDX;
            int entTypeIDX;
            int entModeIDX;
            int entNameIDX;
            int entLayerIDIDX;
            int entColorIDIDX;
            int entLineTypeIDX;
            int entPtSymbolIDIDX;
            int entClosedIDX;
            int entDeletedIDX;
            int paramS1IDX;
            int paramS2IDX;
            int paramS3IDX;
            int paramS4IDX;
            int paramF1IDX;
            int paramF2IDX;
            int paramF3IDX;
            int paramF4IDX;
            int infoFlagsIDX;
            int paramI1IDX;
            int paramI2IDX;
            int paramI3IDX;
            int paramI4IDX;
            int opUUIDIDX;
            int recordType, recordMode;
            ShapeType shapeType;
            Cursor cursor = null;
            try {
                // Only EntType and EntMode are selected, so these are the only two columns the
                // loop reads.
                cursor = database.queryDistinct(true, "CADEntities",
                        new String[]{
                                "EntType",
                                "EntMode"
                        },
                        "Deleted=?", new String[]{"0"},
                        null, null,
                        "EntType, EntMode", null);
                if (cursor != null && !cursor.isAfterLast()) {
                    entIDIDX = cursor.getColumnIndex("ID");
                    entTypeIDX = cursor.getColumnIndex("EntType");
                    entModeIDX = cursor.getColumnIndex("EntMode");
                    entNameIDX = cursor.getColumnIndex("Name");
                    entLayerIDIDX = cursor.getColumnIndex("LayerID");
                    entColorIDIDX = cursor.getColumnIndex("ColorID");
                    entLineTypeIDX = cursor.getColumnIndex("LineTypeID");
                    entPtSymbolIDIDX = cursor.getColumnIndex("PtSymbolID");
                    entClosedIDX = cursor.getColumnIndex("Closed");
                    entDeletedIDX = cursor.getColumnIndex("Deleted");
                    paramS1IDX = cursor.getColumnIndex("ParamS1");
                    paramS2IDX = cursor.getColumnIndex("ParamS2");
                    paramS3IDX = cursor.getColumnIndex("ParamS3");
                    paramS4IDX = cursor.getColumnIndex("ParamS4");
                    paramF1IDX = cursor.getColumnIndex("ParamF1");
                    paramF2IDX = cursor.getColumnIndex("ParamF2");
                    paramF3IDX = cursor.getColumnIndex("ParamF3");
                    paramF4IDX = cursor.getColumnIndex("ParamF4");
                    infoFlagsIDX = cursor.getColumnIndex("InfoFlags");
                    paramI1IDX = cursor.getColumnIndex("ParamI1");
                    paramI2IDX = cursor.getColumnIndex("ParamI2");
                    paramI3IDX = cursor.getColumnIndex("ParamI3");
                    paramI4IDX = cursor.getColumnIndex("ParamI4");
                    opUUIDIDX = cursor.getColumnIndex("OpUUID");
                    while (cursor.moveToNext()) {
                        recordType = cursor.getInt(entTypeIDX);
                        recordMode = cursor.getInt(entModeIDX);
                        // The flag is true only for type 2 with a non-zero mode. Pairs that map to
                        // Invalid are dropped.
                        shapeType = GisFeatureSets.geometryTypeFromCode(recordType,
                                recordType == 2 && recordMode != 0);
                        if (shapeType != ShapeType.Invalid)
                            geomTypes.add(shapeType);
                    }
                }
            } catch (Exception ex) {
                // A failed query is only logged, and the list keeps whatever types were gathered
                // before the failure.
                ex.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        activity.geomTypes = geomTypes;
        // Point is added after the entity types even when there is no database, so the list always
        // ends up with at least one entry.
        geomTypes.add(ShapeType.Point);
    }

    static void populateGeomSpinner(GISNoDBFExportActivity activity) {
        activity.spnGeomTypes.clearAndRefresh();
        activity.spnGeomTypes.addItem(activity.getString(R.string.gis_geomtype_all));
        for (ShapeType geomType : activity.geomTypes)
            activity.spnGeomTypes.addItem(ShapeType.label(geomType));
        // With a single type (for example only Point), that type is selected directly instead of
        // "all". Code 1 is its spinner position.
        if (activity.geomTypes.size() == 1)
            activity.spnGeomTypes.selectByIntCode(1);
        else
            activity.spnGeomTypes.selectByIntCode(0);
    }

    /**
     * Counts entities of the selected type, or of all types, into a tally laid out as
     * ShapeType.drawableShapes().
     */
    static void countEntities(GISNoDBFExportActivity activity) {
        // collect the selected entity type, or all of them when none is selected
        List<ShapeType> types = new ArrayList<>();
        int typeIndex = activity.getSelectedGeomIndex();
        if( typeIndex<0 ){
            types.addAll(activity.geomTypes);
        } else {
            types.add(activity.geomTypes.get(typeIndex));
        }

        SqliteHelper database = activity.database;
        List<ShapeType> drawableTypes = ShapeType.drawableShapes();
        AttributeTable.FeatureTally tally = new AttributeTable.FeatureTally(drawableTypes);
        if (database != null) {
            int[] entType = new int[1];
            int[] entMode = new int[1];
            for(int i=0; i<drawableTypes.size(); i++) {
                ShapeType geomType = drawableTypes.get(i);
                // A drawable type is counted only if it was selected and fillShapeType can give
                // its EntType/EntMode codes. Those codes are returned through the one-element
                // arrays.
                if (types.contains(geomType) && GisFeatureSets.fillShapeType(geomType, entType, entMode)) {
                    String query;
                    Cursor cursor = null;
                    try {
                        query = StringFormat.format("SELECT * FROM CADEntities WHERE Deleted=0 and EntType=%d and EntMode=%d",
                                entType[0], entMode[0]);
                        cursor = database.rawQuery(query, null);
                        if (cursor != null && !cursor.isAfterLast()) {
                            // The row count of the whole result set is added to slot i, which is
                            // the same position as drawableTypes[i].
                            tally.counts[i] += cursor.getCount();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
            }
        }
        // Assigned before the point step, so the edits below change this same tally object.
        activity.entityCounts = tally;
        // now count the points using the PointQueries helper class
        ShapeType theType = ShapeType.Point;
        if( types.contains(theType) ){
            // Points come from PointQueries and not from CADEntities. Any count already held in
            // the Point slot is overwritten, not added to.
            int count = PointQueries.countPointsByType(activity.database, PointType.POINT_TYPE_ALL);
            AttributeTable.FeatureTally counts = activity.entityCounts;
            int index = counts.indexOf(theType);
            if( index>=0 ){
                counts.counts[index] = count;
            } else {
                // When Point is not among the drawable shapes, both arrays grow by one slot
                // together. For example, two entries [Polyline, Polygon] become three, with Point
                // and its count at index 2.
                counts.features = Arrays.copyOf(counts.features, counts.features.length+1);
                counts.counts = Arrays.copyOf(counts.counts, counts.counts.length+1);
                counts.features[counts.features.length-1] = theType;
                counts.counts[counts.counts.length-1] = count;
            }
        }
    }

    static void updateCounts(GISNoDBFExportActivity activity) {
        int pointCount = 0, polylineCount=0, polygonCount = 0, arcCount=0, circleCount=0;
        if( activity.entityCounts != null ){
            pointCount = activity.entityCounts.countOf(ShapeType.Point);
            polylineCount = activity.entityCounts.countOf(ShapeType.Polyline);
            polygonCount = activity.entityCounts.countOf(ShapeType.Polygon);
            arcCount = activity.entityCounts.countOf(ShapeType.Arc);
            circleCount = activity.entityCounts.countOf(ShapeType.Circle);
        }
        activity.setCountViews(activity.tvLblPointCount, activity.tvPointCount, pointCount);
        activity.setCountViews(activity.tvLblPolylineCount, activity.tvPolylineCount, polylineCount);
        activity.setCountViews(activity.tvLblPolygonCount, activity.tvPolygonCount, polygonCount);
        activity.setCountViews(activity.tvLblArcCount, activity.tvArcCount, arcCount);
        activity.setCountViews(activity.tvLblCircleCount, activity.tvCircleCount, circleCount);
    }

    /**
     * Copies the UI choices into the exporter's parameters and returns its success flag together
     * with the list of files it was given to fill.
     */
    static ExportResult runExport(GISNoDBFExportActivity fragment, ExtendedTaskCallbacks callbacks) {
        ShapefileExporter.ExportParams params = new ShapefileExporter.ExportParams();
        params.database = fragment.database;
        params.outputDir = fragment.destFolder;
        String chosenRefSys = fragment.spnRefSys.getSelectedCode();
        // The "job" reference system maps to the prefix "!", and WGS or any other code maps to an
        // empty prefix.
        params.coordPrefix = chosenRefSys.equals("****WGS****") ? "" :
                chosenRefSys.equals("****JOB****") ? "!" : "";
        params.types = fragment.geomTypes;
        // -1 means all of params.types should be exported; otherwise it is an index into that same
        // list.
        params.typeIndex = fragment.getSelectedGeomIndex();
        params.writtenFiles = new ArrayList<>();
        ExportResult result = new ExportResult();
        result.success = ShapefileExporter.export(params);
        result.exportedFiles = params.writtenFiles;
        return result;
    }

    @OnClick
    void OnBtnBackClicked(){
        OnBtnCancelClicked();
    }

    @OnClick
    void OnBtnCancelClicked(){
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnExportClicked(){

        int errorMsg = -1;
        // Both checks use the same message; a zero total also blocks export when every type has
        // zero entities.
        if( geomTypes.size() == 0 ) {
            errorMsg = R.string.gis_data_export_nodata;
        } else if( entityCounts == null || entityCounts.total()==0 ){
            errorMsg = R.string.gis_data_export_nodata;
        }
        if( errorMsg != -1 ){
            showToastText(getString(errorMsg), false);
            return;
        }

        // The task calls this runnable when it ends. It acts only if exportDone was set, and it
        // posts its work to the main looper because it shows a toast and finishes the activity.
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                if( exportDone ){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showToastResource(R.string.toast_export_succeeded, 0, false);
                            // check if the exported file must also be sent to the user...
                            if( shareAfterExport && exportedFiles != null ) {
                                // project name
                                String prjName = ProjectManager.getInstance().getName();
                                prjName = FileUtils.getFileNameWithoutExtension(prjName);
                                // Spaces in both names become underscores before they go to the
                                // share helper, so "My Job" becomes "My_Job".
                                prjName = prjName.replace(" ", "_");
                                // job name
                                String databaseName = FileUtils.getFileNameWithoutExtension(dbf.getDatabase().getPath());
                                databaseName = databaseName.replace(" ", "_");
                                // and share it
                                GISDataShareHelper.shareGISData(GISNoDBFExportActivity.this, destFolder,
                                        exportedFiles, "{53AE443D-4575-4C29-9AC7-BED18E7768DC}",
                                        prjName, databaseName);
                            }
                            // set the result and terminate this activity
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        };

        // The flags are reset before the task exists, so that the callback never sees results from
        // an earlier export.
        exportDone = false;
        exportedFiles = null;
        NoDBFExportLoadTask task = new NoDBFExportLoadTask(this, callback);
        LongOpDialog.showMessage(this, getString(R.string.string_exporting_data), task, false, true);
    }

    @Override
    public void onBackPressed() {
        // the behaviour is the same of the CANCEL button
        OnBtnCancelClicked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gis_nodbf_export);
        // ButterKnife binds through the generated GISNoDBFExportActivity_ViewBinding, which sets
        // the view fields and the button handlers.
        ButterKnife.bind(this, getWindow().getDecorView());

        spnGeomTypes.setListener(new NoDBFProjectSpinnerListener(this));
        spnRefSys.setListener(new NoDBFIgnoreSpinnerListener(this));

        // The setup task is started before the reference-system spinner below is filled. Of the
        // code here, only runExport reads that spinner.
        LongOpDialog.showMessage(this, getString(R.string.string_loading_data),
                new NoDBFExportSetupTask(this), false, true);

        spnRefSys.clearAndRefresh();
        spnRefSys.addItemWithCode(getString(R.string.gis_export_refsys_wgs84), "****WGS****");
        spnRefSys.addItemWithCode(getString(R.string.gis_export_refsys_asjob), "****JOB****");
        // "As job" is the default reference system, so runExport uses the "!" prefix unless the
        // user changes it.
        spnRefSys.selectByCode("****JOB****");
    }

    @Override
    protected void onDestroy() {
        // dbf stays null if loadExportArgs never ran, so the null check avoids closing nothing.
        if( dbf != null )
            dbf.close();

        super.onDestroy();
    }
}
