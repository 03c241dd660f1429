package com.bratania.CAD;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.bratania.base.ProjectReferences;
import com.bratania.cube.config.DisplayConfig;
import com.bratania.cube.config.PtLabelMode;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.record.PointRecord;

import cad.model.CadDocument;
import cad.model.ImageObject;
import cad.model.PointItem;

import app.cad.storage.GeoRefImageTable;
import app.cad.storage.GeoRefPointTable;
import app.files.FileUtils;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.graphics.LoadStatus;
import app.activity.AppHelper;
import app.refs.GlobalObjRefsMgr;
import app.rotation.TransformFitter;
import app.rotation.TransformOptions;
import app.survey.db.PointQueries;
import app.transform.AffineMap;
import survey.network.MatrixHolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * @Class ActivityGeoRefImage
 *
 * This task works in this way:
 *  - It has as parameter an opened Image, taken from the global references
 *  - It allows to select a point and link it to another point from point archive
 *  - Then it can compute a "screen - points" transformation matrix
 *  - On Escape, this task simply return back;
 *  - On Accept, the computed transform is stored with the image and written to a world file
 *
 */

public class ActivityGeoRefImage extends ActivityNewCAD {
    public static final int DEFAULT_FLAGS = 0x000000;

    protected ImageObject imageRef = null;              ///< Image to Geo-Ref

    protected ProjectReferences parentDataSource = null;    ///< Reference to parent "Data Source" (needed for accessing Project DB)
    protected GeoRefImageTable pointAdder = null;           ///< Stores the computed transform of the image
    protected GeoRefPointTable residualCalculator = null;   ///< Stores the reference point pairs

    protected PointItem selectedImage = null;               ///< Selected image point, when displayed in Add Point Panel!
    protected final GeoRefPointList residuals = new GeoRefPointList();  ///< List of Point Correspondence

    /**
     * This is captured when the activity is constructed. onStart forces name labels and onStop
     * puts this value back.
     */
    protected final PtLabelMode labelMode = DisplayConfig.getInstance().getPtLabelMode();  ///< Label mode restored on stop
    protected GeoRefPointPanel geoRefTask = null;       ///< Panel for pairing the selected image point

    /**
     * Hides the buttons not used while geo-referencing an image.
     */
    @Override
    protected void bindButtons(){
        super.bindButtons();

        setViewVisibility(R.id.btn_add_survey_point_also, View.GONE);
        setViewVisibility(R.id.btn_pointlist, View.GONE);
        setViewVisibility(R.id.btnPointInfo, View.GONE);
        setViewVisibility(R.id.btnShowSymbols, View.GONE);
    }

    /**
     * Only points inside the image's spatial index can be paired. Each accepted point opens a new
     * pairing panel.
     */
    public void setReferenceImage( PointItem selImage ){
        Point2D point = selImage.getPoint();
        if(  imageRef.getBounds().contains( point.xCoord, point.yCoord )){
            selectedImage = selImage;
            geoRefTask = new GeoRefPointPanel(this);
            geoRefTask.enableBackPress();
        } else {
            showToastResourceAutoLength(R.string.msg_geo_ref_points_inner_image, 0, true, true);
        }
    }

    /**
     * Pairs the selected image point with the given survey point, after checking it against the pairs already collected.
     *
     * @param pointInfo: Point info and coords
     */
    protected void addReferencePoint( PointRecord pointInfo ){
        // Checks against every collected pair, stopping at the first conflict. Error codes: 1
        // means the image point is too close, 2 means the same record is already paired, and 3
        // means the survey point is too close. Only code 0 creates a pair.
        int errCode = 0;
        Point2D ptA = selectedImage.getPoint().copy();
        ptA.yCoord = -ptA.yCoord;      // the pairs hold the image point with Y flipped (see below)
        long ptId = pointInfo.id;
        Point2D ptB = pointInfo.toProjectPoint().getPlanarCoordinates();

        for( GeoRefPoint grpd : residuals ){
            TransformOptions.PointPair pair = (TransformOptions.PointPair)grpd.options;
            long associateId = -1;
            if( grpd.extra instanceof PointRecord ){
                associateId = ((PointRecord)grpd.extra).id;
            }
            // The distance is squared: 3.0 means closer than about 1.73 units.
            if( ptA.distanceSquaredTo( pair.first ) < 3.0 ){
                errCode = 1;       // Duplicate (or too close) SCREEN point
                break;
            }if( ptId == associateId && ptId != -1 ) {
                errCode = 2;       // THIS RECORD ALREADY CONTAINED into the list!
                break;
            }else if( ptB.distanceSquaredTo( pair.second ) < 0.1 ){
                errCode = 3;       // Survey point too close to an existing one
                break;
            }
        }
        // If NO ERROR, then we can create a pair!
        switch (errCode){
            case 1:
                showToastResourceAutoLength(R.string.msg_geo_ref_point_screen_duplicate, 0, true, true);
                break;
            case 2:
                showToastResourceAutoLength(R.string.msg_geo_ref_point_survey_duplicate, 0, true, true);
                break;
            case 3:
                showToastResourceAutoLength(R.string.msg_geo_ref_point_too_close, 0, true, true);
                break;
            case 0:
                // Requires drawPanel to be a DrawPanelViewCAD.
                DrawPanelViewCAD pnNowCAD = (DrawPanelViewCAD)drawPanel;
                String strNewId = pnNowCAD.getCurrentPointName();

                // Screen Y axis is opposite to the CAD Y axis, so it is flipped first
                Point2D ptScreen = selectedImage.getPoint().copy();
                ptScreen.yCoord = -ptScreen.yCoord;
                GeoRefPoint grfd = new GeoRefPoint();
                TransformOptions.PointPair pair = (TransformOptions.PointPair)grfd.options;
                pair.first = ptScreen;          // Source (image)
                pair.second = new Point3D(pointInfo.localOffset.getDy(), pointInfo.localOffset.getDx(), pointInfo.localOffset.getDh());   // Target (geo coordinates)
                grfd.label = strNewId;        // Identifier of the point
                // The cast to int truncates ids beyond the int range.
                grfd.index = (int)pointInfo.id;     // This is the DB row of source point
                grfd.extra = pointInfo;  // To bring around additional informations
                grfd.graphic = selectedImage;
                // Add this point to the main point table
                SurveyPoint newSurveyPoint = new SurveyPoint(grfd.graphic.getPoint());
                newSurveyPoint.setPointName(grfd.label);
                ProjectReferences dataSource = getActiveProjectDataSource();
                SqliteHelper projectDB = dataSource.getViewport();
                PointLayer pointTable = dataSource.getProjectData();
                // The point is inserted first so pointId is set before the pair is stored. The
                // residuals screen deletes this record by pointId.
                grfd.pointId = pointTable.insertPoint(projectDB, newSurveyPoint, false, false);

                // Now I can add it to residual list
                residualCalculator.insertPoint(grfd);

                // Add point to list
                residuals.add(grfd);

                // Toast! Point has been inserted
                showToastResourceAutoLength(R.string.msg_geo_ref_point_added_successfully, 0, true, true);
                break;
            default:
                break;
        }
    }

    /**
     * Saves a record for the screen position in the parent data source's DB, then pairs it. Does
     * nothing when drawPanel is null, and throws if the data source or its DB is missing.
     */
    public void addScreenPoint( Point2D screenPos){
        // First I need convert it into DATA + create "PointRecord"
        PointRecord newPt;
        DrawPanelViewCAD drawPanelCAD = (DrawPanelViewCAD)drawPanel;
        if( drawPanelCAD != null ) {
            Point3D refPt = screenPos.toPoint3D();
            newPt = drawPanelCAD.buildInputRecord(refPt);
            if (parentDataSource == null){
                throw new RuntimeException("Invalid parent DataSource!");
            }
            SqliteHelper project = parentDataSource.getViewport();
            if (project == null) {
                throw new RuntimeException("Invalid ProjectDB from parent DataSource!");
            }
            drawPanelCAD.saveRecord(project, newPt);

            // After saving it, add the point pair to the list
            addReferencePoint( newPt );  // newly generated point
        }
    }

    @SuppressWarnings("unused")
    @OnClick
    protected void onClickCompute(){
        if( bubbleHelper.showHintForView(R.id.btn_compute)) return;

        // Now transform list into GLOBAL REF
        GlobalObjRefsMgr objRefs = GlobalObjRefsMgr.requireInstance();
        // The residuals screen reads the list under this key. Its result comes back as request
        // 200.
        objRefs.put("RESIDUALS_LIST", residuals);
        Intent intO = new Intent( this, ActivityGeoRefResiduals.class);
        // Forwards the active refs key so the residuals screen works on the same project.
        intO.putExtra("$_ACTIVE_REFS_$", getIntent().getStringExtra("$_ACTIVE_REFS_$"));
        startActivityForResult(intO, 200);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which may end the activity.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClickBegin(View view) {
        int curBtnId = view.getId();
        if( curBtnId == R.id.btn_cogo_cancel ){
            hideMessagePanel();
            // Show the pairing panel again
            if( geoRefTask != null && geoRefTask.getView2() != null ){
                geoRefTask.getView2().setVisibility(View.VISIBLE);
            }
        }else{
            // Add base button (escape, navigate, accept, etc...)
            super.onClickBegin(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        drawMode = DrawPanelViewBase.DisplayMode.eGeoRef;
        titleText = getString(R.string.title_activity_raster_image_geo_ref);
        super.onCreate(savedInstanceState);
        GlobalObjRefsMgr objRefs = GlobalObjRefsMgr.requireInstance();

        // The caller must have stored the image under this key; otherwise the activity cannot
        // start.
        imageRef = (ImageObject)objRefs.take("IMAGE_GLOBAL_REFS_ID");
        if( imageRef == null ){
            throw new RuntimeException("Param Image not found!");
        }

        String strRefName = getIntent().getStringExtra("PARENT_REFS");
        if( strRefName != null && !strRefName.isEmpty() )
            parentDataSource = (ProjectReferences)objRefs.take( strRefName );

        // A missing or empty PARENT_REFS name also ends here with an exception.
        if( parentDataSource == null || !parentDataSource.isReady()){
            throw new RuntimeException("Invalid parent DataSource reference!");
        }

        // The tables use the active project's DB, while stored pairs are loaded through the parent
        // data source's DB.
        SqliteHelper projectDB = getActiveProjectDataSource().getViewport();
        pointAdder = new GeoRefImageTable( projectDB );
        residualCalculator = new GeoRefPointTable( projectDB );

        // Load the points already stored
        SqliteHelper cadDB = parentDataSource.getViewport();
        // Pairs saved earlier are loaded, so the duplicate checks in addReferencePoint include
        // them.
        residualCalculator.loadPoints(residuals, cadDB);

        if( !residuals.isEmpty() ){
            int pointCnt = residuals.size();
            showToastString(this.getResources().getString(R.string.msg_geo_ref_points_loaded, pointCnt), 0, true, true);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        DisplayConfig.getInstance().setPtLabelMode(PtLabelMode.PTLABEL_SHOWNAME);
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Restore desired Label mode
        DisplayConfig.getInstance().setPtLabelMode(labelMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageObject copyOf = null;
        switch (requestCode) {
            case 100: // Point selected from the archive
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing extra gives -1, and negative ids are ignored. A valid id with no
                    // record throws.
                    long idPt = data.getLongExtra("lng_point_id", -1);
                    if (idPt >= 0) {
                        PointRecord ptRecord;
                        SqliteHelper projectDB = parentDataSource.getViewport();
                        ptRecord = PointQueries.loadPoint(projectDB, idPt, null);

                        if( ptRecord == null )
                            throw new RuntimeException("Point_General not found into DB!");
                        addReferencePoint(ptRecord);
                    }
                }
                break;
            case 200: // Residuals accepted
                if (resultCode == Activity.RESULT_OK) {
                    LoadStatus loadStatus;
                    // The transform is recomputed from the current list, which may have been
                    // edited on the residuals screen. A null fitter skips every update, but the
                    // result is still RESULT_OK.
                    TransformFitter fitter = residuals.computeTransform();
                    if( fitter != null ) {
                        CadDocument cadDocument = parentDataSource.getCadDocument();
                        String pathname = imageRef.getFileName();
                        ImageObject entIMG = ( ImageObject )cadDocument.findEntity(5, 0, "" );
                        if( entIMG != null){
                            loadStatus = entIMG.loadFile(pathname, true, true, false, false);
                            // A failed load removes the entity from the document.
                            if (loadStatus != LoadStatus.successful && loadStatus != LoadStatus.successfulButGeoRefNotFound) {
                                cadDocument.deleteEntity(entIMG);
                            } else {
                                entIMG.saveToDatabase();
                                copyOf = entIMG;
                            }
                        } else
                            loadStatus = LoadStatus.databaseError;

                        // copyOf is always set here, because this status comes only from the
                        // branch that saves the entity.
                        if( loadStatus == LoadStatus.successfulButGeoRefNotFound ) {
                            copyOf.setTransformFrom(fitter);
                        }

                        // The transform is stored whatever the load status was.
                        pointAdder.updateTransform(fitter);

                        // Also CREATE WORLDFILE
                        MatrixHolder fitResult = fitter.getResult();
                        AffineMap msthFited = (AffineMap) fitResult.data;

                        String source  = imageRef.getFileName();            // IMAGE!
                        File fileSource = new File( source );
                        // A world file is written only for an existing image file whose extension
                        // has at least 3 letters.
                        if( fileSource.exists() && !fileSource.isDirectory() ) {
                            try {
                                String sourceExt = FileUtils.getFileExtension(fileSource.getName(), false).toLowerCase();
                                if (sourceExt.length() >= 3) {
                                    // World file extension: first and last letter of the image extension, then 'w'
                                    sourceExt = sourceExt.charAt(0) + sourceExt.substring(sourceExt.length() - 1);
                                    sourceExt = sourceExt + "w";
                                    source = FileUtils.changeExtension(source, sourceExt);
                                    fileSource = new File(source);
                                    // An existing world file is replaced.
                                    if( fileSource.exists() ){
                                        fileSource.delete();
                                    }
                                    fileSource.createNewFile();
                                    FileWriter pF = new FileWriter( fileSource );
                                    try {
                                    // Four linear terms first, then the two translation terms
                                    pF.append(String.format(Locale.US, "%.12f\n", msthFited.scaleX ));
                                    pF.append(String.format(Locale.US, "%.12f\n", msthFited.skewY ));
                                    pF.append(String.format(Locale.US, "%.12f\n", msthFited.skewX ));
                                    pF.append(String.format(Locale.US, "%.12f\n", msthFited.scaleY ));
                                    pF.append(String.format(Locale.US, "%.6f\n", msthFited.offsetX ));
                                    pF.append(String.format(Locale.US, "%.6f\n", msthFited.offsetY ));

                                    pF.flush();
                                    } finally {
                                        pF.close();
                                    }

                                    AppHelper.copyDatabase(source);
                                }
                            } catch (IOException ex){
                            }
                        }
                    }

                    setResult(Activity.RESULT_OK);   // To say it is ok
                    finish();

                    // The image is released and GEO_REF_SMC is removed only on this accepted path.
                    if( imageRef != null ) imageRef.releaseImage();
                    GlobalObjRefsMgr objRefs = GlobalObjRefsMgr.requireInstance();
                    objRefs.removeEntry("GEO_REF_SMC");

                }

                break;
            default:
                break;
        }
    }

}
