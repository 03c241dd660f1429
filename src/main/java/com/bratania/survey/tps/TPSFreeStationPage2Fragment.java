/*
 * Runs the second page of a free-station setup. The page holds a list of reference points that the
 * user adds, edits, deletes and switches on or off for horizontal and vertical use, plus a text
 * view that shows the computed station. Each change to the list ends in computeResection. That
 * method builds a NetworkAdjuster network from the sorted reference points, seeds the station from
 * their mean and an intersection estimate, and adjusts it. It then copies the adjusted
 * observations into a SurveyBook and solves that book to get per-point residuals. Results go back
 * onto the shared FreeStationConfig and onto each PointRecord, and the adapter redraws its rows
 * from those records.
 */
package com.bratania.survey.tps;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import app.activity.DialogUtils;
import app.files.GeoMath;
import app.files.Point3D;
import app.refs.GlobalObjRefsMgr;
import cube.survey.MeasureFloatAttribute;
import cube.survey.MeasureIntAttribute;
import cube.survey.PointFloatAttribute;
import cube.survey.PointIntAttribute;
import cube.survey.PointTextAttribute;
import cube.survey.SolverParams;
import cube.survey.StationFloatAttribute;
import cube.survey.SurveyBook;
import cube.survey.SurveyPoint;
import cube.survey.SurveyStation;
import survey.network.AdjustmentSettings;
import survey.network.Azimuth;
import survey.network.BacksightAngle;
import survey.network.ConstraintType;
import survey.network.Distance;
import survey.network.HeightDifference;
import survey.network.IntersectionSolver;
import survey.network.NetworkAdjuster;
import survey.network.Observation;
import survey.network.ParameterId;
import survey.network.Point2;
import survey.network.Point3;
import survey.network.QuasiDistance;
import survey.network.ReportWriter;
import survey.network.RightAngle;
import survey.network.StationType;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.util.List;
import java.util.Locale;

/**
 * The fragment keeps only view bindings, format masks and the adapter. All data comes from
 * getFreeStationData, so each handler reads the config again and returns early when it is null.
 */
public class TPSFreeStationPage2Fragment extends TPSFreeStationFragmentBase {

    @BindView(R.id.listview_refpointlist)
    ListView mDataListView;
    @BindView(R.id.textview_resultmessage)
    TextView tvResMsg;

    /**
     * Masks for each row's horizontal and vertical residual text; they are loaded in onCreateView
     * and filled in by the adapter's getView.
     */
    private String hMask, vMask;
    /**
     * Mask for the row info line, filled with target height, prism height offset, distance offset
     * and prism name, in that order.
     */
    private String msInfoMask;
    /**
     * Placeholder put into hMask or vMask when a residual cannot be shown.
     */
    private String noValueText;

    /**
     * Created in onCreateView, so it is null before the view exists; refreshAdapter checks for
     * that.
     */
    private RefPointAdapter refPointAdapter;
    /**
     * Index handed to OnRefPointClicked by the list's selection listener, whatever position the
     * listener reports.
     */
    public static final int INITIAL_SELECTION = 0;

    public TPSFreeStationPage2Fragment() {
        // Required empty public constructor
    }

    /**
     * The forceRedraw flag is ignored; each refresh reruns the full computation, and that
     * computation also refreshes the adapter.
     */
    @Override
    protected void refresh(boolean forceRedraw) {
        // A failed computation still returns here normally; its message has already replaced the
        // result text.
        computeResection();
    }

    /**
     * Opens the add-point screen with an empty parameter object; the point is applied only if that
     * screen returns OK.
     */
    @OnClick(R.id.btnAddPoint)
    void OnButtonAddClicked() {
        FreeStationConfig freeStnData = getFreeStationData();
        if (freeStnData == null) return;

        // A config carrying a station record id of zero or more refuses new reference points and
        // shows a message instead; deletion has the same guard.
        if (freeStnData.getStnPtRecordId()>=0) {
            sendActivityCommand(R.string.ts_cannotaddrefptstoexistingfreestation, false);
            return;
        }

        GeoBaseActivity activity = (GeoBaseActivity) getActivity();
        if (activity!=null) {
            GlobalObjRefsMgr globals = GlobalObjRefsMgr.requireInstance();
            Intent intent = new Intent(activity,TPSFreeStationAddPtActivity.class);
            TPSFreeStationAddPtActivity.PointParams params = new TPSFreeStationAddPtActivity.PointParams();
            // recordIndex -1 tells applyRefPointParams to create and append a new record instead
            // of overwriting one.
            params.recordIndex = -1;
            // Parameters travel through the global registry under a fixed key that the add screen
            // reads; the cancel path removes the entry and the OK path takes it.
            globals.put("TPSFreeStationAddPtActivityParams",params);
            // Request code 1 marks an add; the edit flow uses 2 with the same key and handlers.
            activity.startTrackedActivity(intent, 1, new ActivityResultHandler() {
                @Override
                public void onCancelResult(Intent intent) {
                    GlobalObjRefsMgr globals = GlobalObjRefsMgr.requireInstance();
                    globals.removeEntry("TPSFreeStationAddPtActivityParams");
                }

                @Override
                public void onOkResult(Intent intent) {
                    GlobalObjRefsMgr globals = GlobalObjRefsMgr.requireInstance();
                    // If the registry no longer holds the parameters, the result is dropped and
                    // nothing is recomputed.
                    TPSFreeStationAddPtActivity.PointParams params = (TPSFreeStationAddPtActivity.PointParams) globals.take("TPSFreeStationAddPtActivityParams");
                    if (params!=null) {
                        applyRefPointParams(TPSFreeStationPage2Fragment.this,params);
                    }
                }
            });
        }
    }

    /**
     * Deletes the selected reference point after a yes/no confirmation.
     */
    @OnClick(R.id.btnDelPoint)
    void OnButtonDeleteClicked() {
        FreeStationConfig freeStnData = getFreeStationData();
        if (freeStnData == null) return;

        if (freeStnData.getStnPtRecordId()>=0) {
            sendActivityCommand(R.string.ts_cannotdelrefptofexistingfreestation, false);
            return;
        }

        GeoBaseActivity activity = (GeoBaseActivity) getActivity();

        // The selection is -1 when no row is chosen; the bounds check uses getCount, which reads
        // the same getRefPoints list that the index is applied to.
        final int selectedItemIndex = refPointAdapter.getSelectedPosition();
        if (selectedItemIndex<0 || selectedItemIndex>= refPointAdapter.getCount()) {
            sendActivityCommand(R.string.tsfreestn_selrefptthenretry, false);
            return;
        }
        final PointRecord selectedItem = freeStnData.getRefPoints().get(selectedItemIndex);

        // The confirmation text adds a second line saying the action cannot be undone.
        String msg = getString(R.string.tsfreestn_askdelrefpt)+"\n"+getString(R.string.tsfreestn_actionisnotundoable);
        DialogUtils.showYesNoDialog(msg,getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only on Yes and uses the index captured when the button was pressed;
                // recomputing afterwards also redraws the list.
                freeStnData.getRefPoints().remove(selectedItemIndex);
                computeResection();
            }
        },null);
    }

    /**
     * Unlike add and delete, editing is allowed even when the config already has a station record
     * id.
     */
    @OnClick(R.id.btnEditPoint)
    void OnButtonEditClicked() {
        FreeStationConfig freeStnData = getFreeStationData();
        if (freeStnData == null) return;

        GeoBaseActivity activity = (GeoBaseActivity) getActivity();
        if (activity!=null) {
            final int selectedItemIndex = refPointAdapter.getSelectedPosition();
            if (selectedItemIndex<0 || selectedItemIndex>= refPointAdapter.getCount()) {
                sendActivityCommand(R.string.tsfreestn_selrefptthenretry, false);
                return;
            }

            final PointRecord selectedItem = freeStnData.getRefPoints().get(selectedItemIndex);

            GlobalObjRefsMgr globals = GlobalObjRefsMgr.requireInstance();
            Intent intent = new Intent(activity,TPSFreeStationAddPtActivity.class);
            TPSFreeStationAddPtActivity.PointParams params = new TPSFreeStationAddPtActivity.PointParams();
            // Keeping the real index makes applyRefPointParams overwrite this same record in
            // place.
            params.recordIndex = selectedItemIndex;
            params.pointName = selectedItem.ptName;
            params.pointId = selectedItem.ptID;
            params.targetHeight = selectedItem.targetHeight;
            // Coordinates are copied field by field into the params' own coords object.
            params.coords.xCoord = selectedItem.ptCoords.xCoord;
            params.coords.yCoord = selectedItem.ptCoords.yCoord;
            params.coords.zCoord = selectedItem.ptCoords.zCoord;
            // This assigns the record's msData object itself, so both refer to the same
            // measurement data.
            params.measureParams = selectedItem.msData;
            globals.put("TPSFreeStationAddPtActivityParams",params);
            activity.startTrackedActivity(intent, 2, new ActivityResultHandler() {
                @Override
                public void onCancelResult(Intent intent) {
                    GlobalObjRefsMgr globals = GlobalObjRefsMgr.requireInstance();
                    globals.removeEntry("TPSFreeStationAddPtActivityParams");
                }

                @Override
                public void onOkResult(Intent intent) {
                    GlobalObjRefsMgr globals = GlobalObjRefsMgr.requireInstance();
                    TPSFreeStationAddPtActivity.PointParams params = (TPSFreeStationAddPtActivity.PointParams) globals.take("TPSFreeStationAddPtActivityParams");
                    if (params!=null) {
                        applyRefPointParams(TPSFreeStationPage2Fragment.this,params);
                    }
                }
            });
        }
    }

    /**
     * Static so the result handlers can pass the page explicitly; it copies the edit screen's
     * values onto a record and recomputes.
     */
    static void applyRefPointParams(TPSFreeStationPage2Fragment page, TPSFreeStationAddPtActivity.PointParams params) {
        FreeStationConfig freeStnData = page.getFreeStationData();
        if (freeStnData == null) return;

        PointRecord rec = null;

        // A negative index means a new record that starts with both horizontal and vertical use
        // switched on; any other index selects the existing record in getRefPoints order.
        if (params.recordIndex<0) {
            rec = new PointRecord();
            rec.flgUseH = true;
            rec.flgUseV = true;
        }
        else {
            rec = freeStnData.getRefPoints().get(params.recordIndex);
        }
        rec.ptName = params.pointName;
        rec.ptID = params.pointId;
        rec.targetHeight = params.targetHeight;
        rec.ptCoords.xCoord = params.coords.xCoord;
        rec.ptCoords.yCoord = params.coords.yCoord;
        rec.ptCoords.zCoord = params.coords.zCoord;
        rec.msData = params.measureParams;
        // Residuals are reset to NaN so the row shows the placeholder until the recomputation
        // fills them again.
        rec.residualXY = Double.NaN;
        rec.residualZ = Double.NaN;

        // A new record is appended only after all its fields are set, so the list never holds a
        // half-filled entry.
        if (params.recordIndex<0)
            freeStnData.getRefPoints().add(rec);

        page.computeResection();
    }

    /**
     * Toggles horizontal use of the selected point and recomputes; the row image buttons do the
     * same for their own row.
     */
    @OnClick(R.id.button_h)
    void OnUseHOnOffClicked() {
        FreeStationConfig freeStnData = getFreeStationData();
        if (freeStnData == null) return;

        GeoBaseActivity activity = (GeoBaseActivity) getActivity();
        final int selectedItemIndex = refPointAdapter.getSelectedPosition();
        if (selectedItemIndex<0 || selectedItemIndex>= refPointAdapter.getCount()) {
            sendActivityCommand(R.string.tsfreestn_selrefptthenretry, false);
            return;
        }
        final PointRecord selectedItem = freeStnData.getRefPoints().get(selectedItemIndex);

        // Flipping the flag changes how the point enters the network on the next run: whether it
        // gets distances and azimuths and whether it is marked valid.
        selectedItem.flgUseH = !selectedItem.flgUseH;

        computeResection();
    }

    /**
     * Same as the horizontal toggle, but for flgUseV, which controls height differences and the
     * marked state.
     */
    @OnClick(R.id.button_v)
    void OnUseVOnOffClicked() {
        FreeStationConfig freeStnData = getFreeStationData();
        if (freeStnData == null) return;

        GeoBaseActivity activity = (GeoBaseActivity) getActivity();
        final int selectedItemIndex = refPointAdapter.getSelectedPosition();
        if (selectedItemIndex<0 || selectedItemIndex>= refPointAdapter.getCount()) {
            sendActivityCommand(R.string.tsfreestn_selrefptthenretry, false);
            return;
        }
        final PointRecord selectedItem = freeStnData.getRefPoints().get(selectedItemIndex);

        selectedItem.flgUseV = !selectedItem.flgUseV;

        computeResection();
    }

    /**
     * Rebuilds the resection from scratch and returns true only when no error message was
     * produced. The stages run in a fixed order: points, distances, azimuths and angles, height
     * differences, intersection seed, adjustment, survey book. Each stage is skipped once errMsg
     * is non-empty.
     */
    public boolean computeResection() {
        FreeStationConfig freeStnData = getFreeStationData();
        if (freeStnData == null) {
            // With no config the list is still refreshed, and getCount then reports zero rows.
            refreshAdapter(false);
            return false;
        }

        boolean okFlg = false;

        GeoBaseActivity activity = (GeoBaseActivity) getActivity();

        String errMsg = "";

        try {
            // The computation uses the sorted list while the adapter and buttons index
            // getRefPoints, so positions in one list do not apply to the other.
            List<PointRecord> recList = freeStnData.getSortedRefPoints();
            int recCount = recList.size();

            Point2 fsp = null;
            BacksightAngle firstAzmLine = null;
            // Earlier results on the config are cleared to NaN first, so a failed run leaves no
            // stale station coordinates, deviations or azimuth correction behind.
            freeStnData.getFreeStnCoords().setNaN3D();
            freeStnData.getFreeStnCoordsStdDevs().setNaN3D();
            freeStnData.setAzmCorrection(Double.NaN);
            PointRecord rec;
            for (int i=0;i<recCount;i++) {
                rec = recList.get(i);
                rec.residualXY = Double.NaN;
                rec.residualZ = Double.NaN;
            }
            // This residual is added to every corrected heading below, both for the lines and for
            // the angle bounds.
            double azmRes = freeStnData.getHdResidual();

            NetworkAdjuster adj = new NetworkAdjuster();

            // A priori angle variance: four seconds converted to radians, then squared.
            double vTHigh = Math.pow(GeoMath.secondsToRadians(4.0),2.0);
            // 0.0009 is 0.03 squared; it serves as the a priori distance variance and as each of
            // the three entries of cov.
            double vD = 0.0009;
            adj.setParameter(ParameterId.fpVarianceOfUnitWeightAPrioriForDistances,vD);
            adj.setParameter(ParameterId.fpVarianceOfUnitWeightAPrioriForAngles,vTHigh);
            // The same array instance is given to every reference point.
            double[] cov = new double[]{vD,vD,vD};

            String stationName = freeStnData.getStnPtName();
            // A null or empty station name falls back to a default resource string.
            if (stationName==null || stationName.isEmpty()) stationName = getString(R.string.tsfreestn_defstnptname);
            // The count covers all sorted records, including those with both flags off, so two
            // records pass this check even if neither is used.
            if (recCount<2) {
                errMsg = getString(R.string.tsfreestn_twoofsrefptsneeded);
            }
            else {
                boolean validHFound = false;
                Point2 pt;
                for (int i=0;i<recCount;i++) {
                    rec = recList.get(i);
                    // Records with both flags off never enter the network; the later findPoint
                    // lookups only occur for records with flgUseH or flgUseV, so they find added
                    // points.
                    if (rec.flgUseH || rec.flgUseV) {
                        pt = adj.addPointAt(rec.ptCoords.xCoord, rec.ptCoords.yCoord, rec.ptCoords.zCoord,
                                ConstraintType.ctFixed, ConstraintType.ctFixed);
                        pt.setName(rec.ptName);
                        // The point's valid state follows flgUseH and its marked state follows
                        // flgUseV.
                        pt.setValid(rec.flgUseH);
                        pt.setMarked(rec.flgUseV);
                        // Becomes true as soon as any record has flgUseV; it then decides whether
                        // the station point is marked.
                        validHFound |= rec.flgUseV;
                        pt.setCovariance(cov);
                        pt.setData(0, rec);
                    }
                }

                // The mean of the fixed points seeds the station coordinates, and the unknown
                // constraint tells the adjuster to solve X, Y and Z.
                Point3D means = adj.computeMeans(true,true);
                fsp = adj.addPoint();
                fsp.setName(stationName);
                fsp.getCoords().setXY(means.xCoord,means.yCoord, ConstraintType.ctUnknown);
                fsp.getCoords().setZ(means.zCoord, ConstraintType.ctUnknown);
                fsp.setValid(true);
                fsp.setMarked(validHFound);
            }

            // Defensive guard: every later stage dereferences fsp.
            if (errMsg.isEmpty() && fsp==null) errMsg = "Stn element not initialized!";

            // horizontal distances to the reference points
            if (errMsg.isEmpty() && freeStnData.isSelected()) {
                // Without ground-to-grid scaling, distances are added with addDirection from the
                // stored value, which defaults to NaN. With scaling, addDistance takes the
                // computed value, and the adjuster can then estimate a scale factor.
                if (!freeStnData.isAdjustGroundToGridScale()) {
                    for (int i = 0; i < recCount; i++) {
                        rec = recList.get(i);
                        // Only horizontally used records with calibrated measurement data and a
                        // non-NaN distance contribute.
                        if (rec.flgUseH) {
                            if (rec.msData != null && rec.msData.isCalibrated(true)) {
                                double gd = rec.msData.getDouble("dbl.hd.org", Double.NaN);
                                if (!Double.isNaN(gd)){
                                    Distance pd = adj.addDirection(fsp, adj.findPoint(rec.ptName), gd);
                                    pd.setDistance(0.000025);
                                    pd.setValid(true);
                                    pd.setMarked(false);
                                }
                            }
                        }
                    }
                }
                else {
                    for (int i = 0; i < recCount; i++) {
                        rec = recList.get(i);
                        if (rec.flgUseH) {
                            if (rec.msData != null && rec.msData.isCalibrated(true)) {
                                double gd = rec.msData.getComputedDouble("dbl.hd.org");
                                if (!Double.isNaN(gd)){
                                    QuasiDistance pd = adj.addDistance(fsp, adj.findPoint(rec.ptName), gd);
                                    pd.setDistance(0.000025);
                                    pd.setValid(true);
                                    pd.setMarked(false);
                                }
                            }
                        }
                    }
                }
            }

            // azimuths to the reference points and angles between consecutive ones
            if (errMsg.isEmpty() && freeStnData.isUsed()) {
                PointRecord firstRec = null, prevRec = null;
                Point2 prevPoint = null;
                for (int i = 0; i < recCount; i++) {
                    rec = recList.get(i);
                    if (rec.flgUseH) {
                        if (rec.msData != null && rec.msData.isReady(true)) {
                            double rawAzm = rec.msData.getHeading();
                            if (!Double.isNaN(rawAzm)) {
                                // The raw heading goes through the config's correction before
                                // azmRes is added.
                                double azm = freeStnData.toCorrectedAzimuth(rawAzm);
                                Point2 rp = adj.findPoint(rec.ptName);
                                // add Angle
                                if (prevRec != null) {
                                    double stmnAzm1, stmnAzm2;
                                    stmnAzm1 = GeoMath.wrapRadians(freeStnData.toCorrectedAzimuth(prevRec.msData.getHeading()) + azmRes);
                                    stmnAzm2 = GeoMath.wrapRadians(azm + azmRes);

                                    // angle
                                    RightAngle a = adj.addAngle(prevPoint, fsp, rp, GeoMath.wrapRadiansSigned(stmnAzm2 - stmnAzm1));
                                    a.setAngleAt(0, stmnAzm1);
                                    a.setAngleAt(1, stmnAzm2);
                                    a.setValid(true);
                                    a.setMarked(false);
                                    // Both angle variances are set to the same
                                    // four-seconds-squared value used for the a priori angle
                                    // weight.
                                    a.setSecondAngle(Math.pow(GeoMath.secondsToRadians(4.0), 2.0));
                                    a.setFirstAngle(Math.pow(GeoMath.secondsToRadians(4.0), 2.0));
                                }
                                adj.addLine(fsp,rp,freeStnData.toCorrectedAzimuth(rec.msData.getHeading())+azmRes,0.0);
                                if (firstRec == null) {
                                    firstRec = rec;
                                }
                                prevRec = rec;
                                prevPoint = rp;
                            }
                        }
                    }
                }

                // The first line is kept so that its value and residual can give the station's
                // azimuth correction after adjustment.
                if (firstRec != null && adj.getLineCount() > 0) {
                    firstAzmLine = adj.getLine(0);
                }
            }

            // height differences to the reference points
            int validHVCount = 0;
            if (errMsg.isEmpty()) {
                for (int i = 0; i < recCount; i++) {
                    rec = recList.get(i);
                    if (rec.flgUseV) {
                        if (rec.msData != null && rec.msData.isCalibrated(true)) {
                            double hv = rec.msData.getHorizontalOffset();
                            if (!Double.isNaN(hv)) {
                                // The prism height offset is stored in thousandths; for example 15
                                // becomes 0.015.
                                double heightOffset = rec.msData.getDouble("dbl.psm.hgtofs", 0.0)/1000.0;
                                // Example: instrument height 1.5, horizontal offset 2.0, target
                                // 1.6 and offset 0.015 give 1.5 + 2.0 - 1.615 = 1.885.
                                double deltaH = freeStnData.getInstrHeight() + hv - (rec.targetHeight + heightOffset);
                                HeightDifference ha = adj.addAzimuth(fsp, adj.findPoint(rec.ptName), deltaH);
                                // The height difference is flagged not valid and marked, and the
                                // intersection step uses only valid observations.
                                ha.setValid(false);
                                ha.setMarked(true);
                                ha.setHeightDiff(0.0016);
                                validHVCount++;
                            }
                        }
                    }
                }
            }

            // precomputing station position with intersection algorithm
            if (errMsg.isEmpty()) {
                // An intersection over the valid observations gives a better starting position
                // than the mean, which helps the adjustment converge.
                IntersectionSolver.SolverState cs = new IntersectionSolver.SolverState();
                cs.network = adj;
                cs.point = fsp;
                cs.computeError = true;
                cs.onlyValid = true;
                IntersectionSolver.calculate(cs);
                if (cs.success) {
                    // On success only X and Y are overwritten; Z keeps the mean seed, while
                    // cs.error goes to updateHeights and, when an azimuth line exists, to
                    // setPointHeight.
                    Point3D stnCoords = fsp.getCoords().coords;
                    stnCoords.xCoord = cs.coords.xCoord;
                    stnCoords.yCoord = cs.coords.yCoord;
                    if (!Double.isNaN(cs.error)) {
                        adj.updateHeights(fsp, cs.error);
                        if (firstAzmLine != null)
                            adj.setPointHeight(fsp, cs.error);
                    }
                }
            }

            // T2 solve
            if (errMsg.isEmpty()) {
                // create setting
                AdjustmentSettings settings = new AdjustmentSettings();
                // A 2D network with at most 5 iterations and 25 steps; weights use the a priori
                // variances set earlier.
                settings.name = "";
                settings.stationType = StationType.stNet2D;
                settings.maxIterations = 5;
                settings.maxSteps = 25;
                settings.degree = 4;
                settings.convergenceLimit = 0.0001;
                settings.tolerance = GeoMath.secondsToRadians(0.0001); // Angle tolerance in RAD = 0.0001 sec
                settings.useWeights = true;
                settings.useDefaults = true;
                // solve
                if (adj.adjust(settings)) {
                    // success, apply results
                    boolean gridDistanceFlag = adj.getDistanceCount()>0 && freeStnData.isAdjustGroundToGridScale();
                    double gridScale = 1.0;
                    freeStnData.setAdjustedGridScaleFactor(1.0);
                    if (gridDistanceFlag) {
                        // The first distance's height term is read as the scale offset; for
                        // example 0.00012 gives 1.00012.
                        gridScale = 1.0+adj.getDistance(0).getHeight();
                        freeStnData.setAdjustedGridScaleFactor(gridScale);
                    }

                    // station coords
                    Point3D stn = fsp.getCoords().coords;
                    // With no height differences the station has no meaningful height, so 0 is
                    // stored.
                    if (validHVCount==0) stn.zCoord = 0.0;
                    freeStnData.setFreeStnCoords(stn);
                    // getLatLon on the station holds the standard deviations stored on the config.
                    Point3D stnStdDevs = fsp.getLatLon();
                    freeStnData.setFreeStnCoordsStdDevs(stnStdDevs);

                    // get first reference HA and correction
                    double firstAzm = 0.0, firstAzmCorr = 0.0;
                    // With no azimuth line both values stay 0, so later azimuths get no
                    // correction.
                    if (firstAzmLine!=null) {
                        firstAzm = firstAzmLine.getValue();
                        firstAzmCorr = firstAzmLine.getResidual();
                    }

                    // result message
                    String stmnaNovalueMask = getString(R.string.tsfreestn_novalueplaceholder);

                    // Each value keeps the placeholder when it is NaN.
                    String stnaCor1 = stmnaNovalueMask, stnaCor2 = stmnaNovalueMask, stnaCor3 = stmnaNovalueMask;
                    String stnaCorAz = stmnaNovalueMask;
                    String stnaStdDN = stmnaNovalueMask, stnaStdDE = stmnaNovalueMask;
                    String stnaStdDZ = stmnaNovalueMask;
                    if (!Double.isNaN(stn.xCoord))
                        stnaCor1 = UnitUtils.formatLength(stn.xCoord);
                    if (!Double.isNaN(stn.yCoord))
                        stnaCor2 = UnitUtils.formatLength(stn.yCoord);
                    if (!Double.isNaN(stn.zCoord))
                        stnaCor3 = UnitUtils.formatLength(stn.zCoord);
                    if (!Double.isNaN(stnStdDevs.xCoord))
                        stnaStdDN = UnitUtils.formatLength(stnStdDevs.xCoord);
                    if (!Double.isNaN(stnStdDevs.yCoord))
                        stnaStdDE = UnitUtils.formatLength(stnStdDevs.yCoord);
                    if (!Double.isNaN(stnStdDevs.zCoord))
                        stnaStdDZ = UnitUtils.formatLength(stnStdDevs.zCoord);
                    if (!Double.isNaN(firstAzmCorr))
                        stnaCorAz = UnitUtils.formatAngle(firstAzmCorr, 3);

                    String stmnaCoordsMask = getString(R.string.tsfreestn_stncoordsmask);
                    String stmnaStdDMask = getString(R.string.tsfreestn_stncoordsstddevmask);
                    String stmnaAzmMask = getString(R.string.tsfreestn_azmcorrmask);
                    String stnCoordsInfo1 = StringFormat.format(stmnaCoordsMask, stnaCor1, stnaCor2, stnaCor3);
                    String stnStdDevInfo1 = StringFormat.format(stmnaStdDMask,
                            stnaStdDN, stnaStdDE, stnaStdDZ);
                    String stnAzmCorrInfo1 = StringFormat.format(stmnaAzmMask, stnaCorAz);
                    String stnScaleFactorInfo1 = "";
                    // The scale line appears only in scale mode: either the factor with five
                    // decimals or a not-computable text.
                    if (freeStnData.isAdjustGroundToGridScale()) {
                        if (gridDistanceFlag) {
                            String strScale = stmnaNovalueMask;
                            if (!Double.isNaN(gridScale))
                                strScale = StringFormat.formatWithLocale(Locale.ENGLISH,"%.5f", gridScale);
                            stnScaleFactorInfo1 = StringFormat.format(getString(R.string.tsfreestn_scalemask), strScale);
                        } else {
                            stnScaleFactorInfo1 = getString(R.string.tsfreestn_scaleisnotcomputable);
                        }
                    }

                    // Non-empty parts are joined with newlines in a fixed order: coordinates,
                    // deviations, scale, azimuth correction.
                    String statusInfo = "";
                    if (!stnCoordsInfo1.isEmpty()) statusInfo += stnCoordsInfo1;
                    if (!stnStdDevInfo1.isEmpty())
                        statusInfo += (statusInfo.isEmpty() ? "" : "\n") + stnStdDevInfo1;
                    if (!stnScaleFactorInfo1.isEmpty())
                        statusInfo += (statusInfo.isEmpty() ? "" : "\n") + stnScaleFactorInfo1;
                    if (!stnAzmCorrInfo1.isEmpty())
                        statusInfo += (statusInfo.isEmpty() ? "" : "\n") + stnAzmCorrInfo1;

                    tvResMsg.setText(statusInfo);

                    // The SurveyBook mirrors the network: one SurveyPoint per network point,
                    // linked through data slot 1, while slot 0 holds the PointRecord for reference
                    // points.
                    SurveyBook sb = new SurveyBook();
                    int pointCount = adj.getPointCount();
                    if (ReportWriter.isOpen())
                        ReportWriter.writeLine(StringFormat.format("Adding %d points", pointCount), true);
                    for (int i=0;i<pointCount;i++) {
                        Point2 p = adj.getPoint(i);
                        SurveyPoint sp = sb.addPoint();
                        if (ReportWriter.isOpen())
                            ReportWriter.writeLine("    Adding point : " + p.getName(), true);
                        p.setData(1, sp);
                        sp.setTextAttribute(PointTextAttribute.Name,p.getName());
                        if (p == fsp) {
                            sp.setFloatAttribute(PointFloatAttribute.XNoPostElab, stn.xCoord);
                            sp.setFloatAttribute(PointFloatAttribute.YNoPostElab, stn.yCoord);
                            sp.setFloatAttribute(PointFloatAttribute.ZNoPostElab, stn.zCoord);
                            // Only the station point gets the two constant masks ORed onto its
                            // existing Flags; reference points keep the defaults.
                            sp.setIntAttribute(PointIntAttribute.Flags, sp.getIntAttribute(PointIntAttribute.Flags)
                                    | 0xb | 0x14);
                            if (ReportWriter.isOpen())
                                ReportWriter.writeLine(StringFormat.format("  Point is the station : coords(%.3f,%.3f,%.3f)", stn.xCoord, stn.yCoord, stn.zCoord), true);
                        }
                        else if (ReportWriter.isOpen())
                            ReportWriter.writeLine(StringFormat.format("  Point is a ref. point",
                                    stn.xCoord, stn.yCoord, stn.zCoord), true);
                    }
                    // The station sits on the station point's SurveyPoint, which exists because
                    // the loop above set slot 1 on every point.
                    SurveyStation station = sb.addStation();
                    station.setPoint((SurveyPoint) fsp.getData(1));
                    station.setStationFloatAttribute(StationFloatAttribute.FBST_FA_INSTRHEIGHT, freeStnData.getInstrHeight(), AntennaCodes.attrFlag(1));
                    if (ReportWriter.isOpen()) ReportWriter.writeLine(StringFormat.format("Station hi : %.3f", freeStnData.getInstrHeight()), true);

                    if (ReportWriter.isOpen()) {
                        // Report values are printed in grads; firstAzm plus the correction gives
                        // the corrected first azimuth.
                        ReportWriter.writeLine(StringFormat.format("First azimuth  : %.5f", GeoMath.radiansToGrads(firstAzm)), true);
                        ReportWriter.writeLine(StringFormat.format("Azm correction : %.5f", GeoMath.radiansToGrads(firstAzmCorr)), true);
                        ReportWriter.writeLine(StringFormat.format("Corrected first azm : %.5f", GeoMath.radiansToGrads(firstAzm + firstAzmCorr)), true);
                    }

                    // compute observations
                    for (int i=0;i<pointCount;i++) {
                        Point2 rp = adj.getPoint(i);
                        if (rp == fsp) continue;
                        PointRecord refPointRecord = (PointRecord) rp.getData(0);
                        if (ReportWriter.isOpen()) {
                            ReportWriter.writeLine(StringFormat.format("Examining LS element : %s", rp.getName()), true);
                            ReportWriter.writeLine(StringFormat.format("Element corresponds to ref. point : %s", refPointRecord.ptName), true);
                        }
                        SurveyPoint pt = (SurveyPoint) rp.getData(1);
                        if (refPointRecord!=null && pt!=null) {
                            List<Observation> msList = adj.findObservations(fsp, rp);
                            if (ReportWriter.isOpen())ReportWriter.writeLine(StringFormat.format("LS elements referring %s-%s : #%d", fsp.getName(), rp.getName(), msList.size()), true);
                            for (Observation ls : msList) {
                                // look for an existing measure of the station on this point
                                SurveyStation stm = null;
                                int dataFlags = 0;
                                // Looks for an existing measure on the same point by handle; stm
                                // stays null when none matches.
                                if (station.hasStmsOnPoint(pt, 0)) {
                                    int msCount = station.getMeasureCount();
                                    for (int msIndex = 0; msIndex < msCount; msIndex++) {
                                        stm = station.getMeasureByIndex(msIndex);
                                        if (stm.getPoint().getHandle() == pt.getHandle())
                                            break;
                                        stm = null;
                                    }
                                }

                                if (stm != null)
                                    dataFlags = stm.getMeasureIntAttribute(MeasureIntAttribute.FBMS_IA_DATAFLAGS);

                                double dist, az;

                                // add actual MS
                                switch (ls.getType().ordinal()) {
                                    case 4:
                                        // distance
                                        dist = ((Distance) ls).getValue();
                                        // Distances are multiplied by the grid scale, for example
                                        // 100 m times 1.00012 gives 100.012 m; without a scale the
                                        // factor is 1.
                                        dist = dist * gridScale;
                                        if (stm == null) {
                                            stm = station.addMeasure();
                                            stm.setPoint(pt);
                                        }
                                        stm.setMeasureFloatAttribute(MeasureFloatAttribute.HorzDist, dist);
                                        dataFlags |= AntennaCodes.dataFlag(7);
                                        break;
                                    case 5:
                                        // quasi distance
                                        dist = ((QuasiDistance) ls).getValue();
                                        dist = dist * gridScale;
                                        if (stm == null) {
                                            stm = station.addMeasure();
                                            stm.setPoint(pt);
                                        }
                                        stm.setMeasureFloatAttribute(MeasureFloatAttribute.HorzDist, dist);
                                        dataFlags |= AntennaCodes.dataFlag(7);
                                        break;
                                    case 6:
                                        // azimuth
                                        az = ((Azimuth) ls).getAzimuth();
                                        // Every azimuth written into the book gets the first-line
                                        // correction and is wrapped.
                                        az = GeoMath.wrapRadians(az + firstAzmCorr);
                                        if (stm == null) {
                                            stm = station.addMeasure();
                                            stm.setPoint(pt);
                                        }
                                        stm.setMeasureFloatAttribute(MeasureFloatAttribute.AzimutF1, az);
                                        dataFlags |= AntennaCodes.dataFlag(2);
                                        break;
                                    case 7:
                                        // angle between two reference points
                                        RightAngle ra = (RightAngle) ls;
                                        // The angle's bound at index 0 is used when this point is
                                        // its from point, index 1 when it is the to point;
                                        // otherwise the angle is ignored.
                                        int ai = -1;
                                        if (ra.getFromPoint() == rp) ai = 0;
                                        else if (ra.getToPoint() == rp) ai = 1;
                                        if (ai != -1) {
                                            az = ra.getAngleAt(ai);
                                            az = GeoMath.wrapRadians(az + firstAzmCorr);
                                            if (stm == null) {
                                                stm = station.addMeasure();
                                                stm.setPoint(pt);
                                            }
                                            stm.setMeasureFloatAttribute(MeasureFloatAttribute.AzimutF1, az);
                                            dataFlags |= AntennaCodes.dataFlag(2);
                                        }
                                        break;
                                    case 8:
                                        // first reference point
                                        az = ((BacksightAngle) ls).getValue();
                                        az = GeoMath.wrapRadians(az + firstAzmCorr);
                                        if (stm == null) {
                                            stm = station.addMeasure();
                                            stm.setPoint(pt);
                                        }
                                        stm.setMeasureFloatAttribute(MeasureFloatAttribute.AzimutF1, az);
                                        dataFlags |= AntennaCodes.dataFlag(2);
                                        break;
                                    case 9:
                                        // height difference
                                        double zdiff = ((HeightDifference) ls).getValue();
                                        // add point and generate data flags
                                        if (stm == null) {
                                            stm = station.addMeasure();
                                            stm.setPoint(pt);
                                        }
                                        // The target height written here includes the same
                                        // thousandths offset used when the height difference was
                                        // built.
                                        double heightOffset = refPointRecord.msData.getDouble("dbl.psm.hgtofs", 0.0)/1000.0;
                                        stm.setMeasureFloatAttribute(MeasureFloatAttribute.TargetHeight, refPointRecord.targetHeight + heightOffset);
                                        dataFlags |= AntennaCodes.dataFlag(1);
                                        // add ZDiff
                                        stm.setMeasureFloatAttribute(MeasureFloatAttribute.ZDiff, zdiff);
                                        dataFlags |= AntennaCodes.dataFlag(8);
                                        break;
                                    default:
                                        break;
                                }

                                // Writing the flags back lets the fill-in loop see what this
                                // measure already observed.
                                if (stm != null) {
                                    stm.setMeasureIntAttribute(MeasureIntAttribute.FBMS_IA_DATAFLAGS, dataFlags);
                                }

                            }
                        }
                    }

                    // fill in the values not observed from the known coordinates
                    int msCount = sb.getMeasureCount();
                    for (int i=0;i<msCount;i++) {
                        SurveyStation stn2 = sb.getMeasureByIndex(i);
                        SurveyPoint stp2 = stn2.getPoint();
                        Point2 rp = adj.findPoint(stp2.getTextAttribute(PointTextAttribute.Name));
                        int dataFlags = stn2.getMeasureIntAttribute(MeasureIntAttribute.FBMS_IA_DATAFLAGS);
                        // The bearing runs from the adjusted station to the point's known
                        // coordinates, and only for XY that is valid and fixed or constrained.
                        if ((AntennaCodes.dataFlag(2) & dataFlags)==0) {
                            // azimuth managing
                            Point3 nor = rp.getCoords();
                            if (nor.xyValid && (nor.xyFixed || nor.xyConstraint)) {
                                // bearing is from station to point
                                double mA = GeoMath.bearing(fsp.getCoords().coords, nor.coords);
                                stn2.setMeasureFloatAttribute(MeasureFloatAttribute.AzimutF1,mA);
                                dataFlags |= AntennaCodes.dataFlag(2);
                            }
                        }
                        // The missing horizontal distance is the 2D distance between the known
                        // point and the adjusted station.
                        if ((AntennaCodes.dataFlag(7) & dataFlags)==0) {
                            Point3 nor = rp.getCoords();
                            if (nor.xyValid && (nor.xyFixed || nor.xyConstraint)) {
                                double mD = nor.coords.distanceTo2D(fsp.getCoords().coords);
                                stn2.setMeasureFloatAttribute(MeasureFloatAttribute.HorzDist,mD);
                                dataFlags |= AntennaCodes.dataFlag(7);
                            }
                        }
                        // The missing height is filled as target height plus offset, with ZDiff
                        // being the known Z minus the station Z.
                        if ((AntennaCodes.dataFlag(8) & dataFlags)==0) {
                            Point3 nor = rp.getCoords();
                            if (nor.zValid && (nor.zFixed || nor.zConstraint)) {
                                PointRecord rp2 = (PointRecord) rp.getData(0);
                                double heightOffset = rp2.msData.getDouble("dbl.psm.hgtofs", 0.0)/1000.0;
                                stn2.setMeasureFloatAttribute(MeasureFloatAttribute.TargetHeight,rp2.targetHeight+heightOffset);
                                dataFlags |= AntennaCodes.dataFlag(1);
                                stn2.setMeasureFloatAttribute(MeasureFloatAttribute.ZDiff,nor.coords.zCoord-fsp.getCoords().coords.zCoord);
                                dataFlags |= AntennaCodes.dataFlag(8);
                            }
                        }
                        stn2.setMeasureIntAttribute(MeasureIntAttribute.FBMS_IA_DATAFLAGS,dataFlags);
                        if (ReportWriter.isOpen()) {
                            ReportWriter.writeLine(StringFormat.format("MS %d/%d", i + 1, msCount), true);
                            ReportWriter.writeLine(StringFormat.format("  MS to %s", stn2.getPoint().getTextAttribute(PointTextAttribute.Name)), true);
                            ReportWriter.writeLine(StringFormat.format("      HA : %.11fgon (%.11frad)", GeoMath.radiansToGrads(stn2.getMeasureFloatAttribute(MeasureFloatAttribute.AzimutF1)), stn2.getMeasureFloatAttribute(MeasureFloatAttribute.AzimutF1)), true);
                            ReportWriter.writeLine(StringFormat.format("      VA : %.11fgon (%.11frad)", GeoMath.radiansToGrads(stn2.getMeasureFloatAttribute(MeasureFloatAttribute.ZenitF1)), stn2.getMeasureFloatAttribute(MeasureFloatAttribute.ZenitF1)), true);
                            ReportWriter.writeLine(StringFormat.format("      SD : %.7fm", stn2.getMeasureFloatAttribute(MeasureFloatAttribute.SlopeDist)), true);
                            ReportWriter.writeLine(StringFormat.format("      HD : %.7fm", stn2.getMeasureFloatAttribute(MeasureFloatAttribute.HorzDist)), true);
                            ReportWriter.writeLine(StringFormat.format("   ZDIFF : %.7fm",stn2.getMeasureFloatAttribute(MeasureFloatAttribute.ZDiff)),true);
                        }
                    }

                    // solve the survey book
                    SolverParams solverParams = new SolverParams();
                    // If the book fails to solve, residuals stay NaN from the start of the method,
                    // while station results are already stored.
                    if (sb.solveSurvey(solverParams)) {
                        Point3D solverCoords = new Point3D();
                        // residuals of the reference points
                        for (int i=0;i<pointCount;i++) {
                            Point2 p = adj.getPoint(i);
                            Point2 p2 = adj.findPoint(p.getName());
                            if (p!=p2)
                                Log.d("Resection","Bug: different points!");
                            // Only reference points get residuals; the station is skipped.
                            if (p==fsp) continue;
                            Point3 nor = p.getCoords();
                            if (nor.xyValid && (nor.xyFixed || nor.xyConstraint)) {
                                SurveyPoint sp = (SurveyPoint) p.getData(1);
                                double corrX = sp.getFloatAttribute(PointFloatAttribute.XNoPostElab);
                                double corrY = sp.getFloatAttribute(PointFloatAttribute.YNoPostElab);
                                double corrZ = sp.getFloatAttribute(PointFloatAttribute.ZNoPostElab);
                                // fill error
                                solverCoords.xCoord = corrX - nor.coords.xCoord;
                                solverCoords.yCoord = corrY - nor.coords.yCoord;
                                solverCoords.zCoord = corrZ - nor.coords.zCoord;
                                p.setLatLon(solverCoords);
                                rec = (PointRecord) p.getData(0);
                                // find residual
                                if (solverCoords.isValidCoords()) {
                                    // The horizontal residual is the planar length, for example
                                    // errors 0.003 and 0.004 give 0.005.
                                    rec.residualXY = Math.sqrt(solverCoords.xCoord * solverCoords.xCoord + solverCoords.yCoord * solverCoords.yCoord);
                                }
                                else rec.residualXY = Double.NaN;
                                if (solverCoords.hasValidZ())
                                    rec.residualZ = Math.abs(solverCoords.zCoord);
                                else rec.residualZ = Double.NaN;

                                if (ReportWriter.isOpen()) {
                                    ReportWriter.writeLine(StringFormat.format("Point %s: CALC  X(%.7f), Y(%.7f), Z(%.7f)", p.getName(), corrX, corrY, corrZ), true);
                                    ReportWriter.writeLine(StringFormat.format("Point %s: KNOWN X(%.7f), Y(%.7f), Z(%.7f)", p.getName(), nor.coords.xCoord, nor.coords.yCoord, nor.coords.zCoord), true);
                                    ReportWriter.writeLine(StringFormat.format("Point %s: ERR   X(%.7f), Y(%.7f), Z(%.7f)", p.getName(), solverCoords.xCoord, solverCoords.yCoord, solverCoords.zCoord), true);
                                }
                            }
                        }
                    }

                    // The azimuth correction is stored after every successful adjustment, whether
                    // or not the book solved.
                    freeStnData.setAzmCorrection(firstAzmCorr);
                }
                else {
                    // Adjustment failure codes 2 to 6 map to specific messages; any other code
                    // shows its enum name.
                    switch (settings.resultCode.ordinal()) {
                        case 2:
                            errMsg = getString(R.string.tsfreestn_error_calculationfailed);
                            break;
                        case 3:
                            errMsg = getString(R.string.tsfreestn_error_nounknowns);
                            break;
                        case 4:
                            errMsg = getString(R.string.tsfreestn_error_moreobsneeded);
                            break;
                        case 5:
                            errMsg = getString(R.string.tsfreestn_error_nosolution);
                            break;
                        case 6:
                            errMsg = getString(R.string.tsfreestn_error_solutiosaredivergent);
                            break;
                        default:
                            errMsg = settings.resultCode.toString();
                            break;
                    }
                }
            }

            // Redraws rows with the new residuals; an exception jumps past this, leaving the list
            // undrawn for this run.
            refreshAdapter(false);
        }
        catch (Exception ex) {
            // Any exception inside the stages becomes a generic error text, with the stack trace
            // printed.
            errMsg = getString(R.string.tsfreestn_error_exception);
            ex.printStackTrace();
        }

        // An error text replaces the result text; on success the text was already set during
        // result formatting.
        if (!errMsg.isEmpty()) {
            tvResMsg.setText(errMsg);
        }
        else {
            okFlg = true;
        }

        return okFlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_tpsfree_station_page2,container,false);
        // Views must be bound before the masks, adapter and listeners below use them.
        ButterKnife.bind(this,root);

        Resources res = getResources();
        hMask = res.getString(R.string.tsfreestn_hmask);
        vMask = res.getString(R.string.tsfreestn_vmask);
        msInfoMask = res.getString(R.string.tsfreestn_msinfo1);
        noValueText = res.getString(R.string.tsfreestn_novalue);

        refPointAdapter = new RefPointAdapter();
        mDataListView.setAdapter(refPointAdapter);
        // Both selection callbacks pass INITIAL_SELECTION instead of the reported position.
        mDataListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                OnRefPointClicked(INITIAL_SELECTION);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                OnRefPointClicked(INITIAL_SELECTION);
            }
        });
        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row selects it, redraws the highlight and calls OnRefPointClicked.
                refPointAdapter.setSelectedPosition(position);
            }
        });
        // Tapping the result text reruns the full computation.
        tvResMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                computeResection();
            }
        });
        return root;
    }

    /**
     * Empty here; it is called whenever the selection changes.
     */
    protected void OnRefPointClicked(int ptIndex) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A hard reset invalidates the data and clears the selection; otherwise rows are only redrawn.
     */
    protected void refreshAdapter(boolean hardReset) {
        if (refPointAdapter!=null) {
            if (hardReset)
            {
                refPointAdapter.notifyDataSetInvalidated();
            }
            else
                refPointAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows are read straight from getRefPoints on every call; the adapter itself keeps only the
     * selected position.
     */
    protected final class RefPointAdapter extends BaseAdapter {

        private int selectedPosition;
        private final LayoutInflater inflater;

        final class ViewHolder {
            public ImageView useHImageView, useVImageView;
            public TextView nameView, info1View;
            public TextView errHView, errVView;
        }

        RefPointAdapter() {
            // -1 means no selection, which the delete, edit and toggle buttons reject.
            selectedPosition = -1;
            inflater = LayoutInflater.from(getContext());
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
            // The hook runs after the redraw, so the new highlight is already visible.
            OnRefPointClicked(this.selectedPosition);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // invalidateViews forces visible rows to rebind, so the highlight follows the
            // selection.
            mDataListView.invalidateViews();
        }

        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();

            // Clearing the selection before redrawing keeps a stale index from surviving a reset.
            selectedPosition = -1;
            notifyDataSetChanged();

            mDataListView.invalidateViews();
        }

        @Override
        public int getCount() {
            FreeStationConfig freeStnData = getFreeStationData();
            // Reports zero rows when there is no config.
            return freeStnData==null ? 0 : freeStnData.getRefPoints().size();
        }

        @Override
        public android.view.View getView(final int position, android.view.View view, android.view.ViewGroup parent)
        {
            ViewHolder holder;
            View fullView;

            // A new row inflates the layout and caches its child views in a holder; recycled rows
            // reuse that holder.
            if (view == null) {
                holder = new ViewHolder();
                fullView = inflater.inflate(R.layout.layout_freestation_refpt_item, parent, false);
                holder.useHImageView = fullView.findViewById(R.id.imageview_useh);
                holder.useVImageView = fullView.findViewById(R.id.imageview_usev);
                holder.nameView = fullView.findViewById(R.id.textview_name);
                holder.info1View = fullView.findViewById(R.id.textview_info1);
                holder.errHView = fullView.findViewById(R.id.textview_errh);
                holder.errVView = fullView.findViewById(R.id.textview_errv);
                fullView.setTag(holder);
            }
            else {
                holder = (ViewHolder)view.getTag();
                fullView = view;
            }

            int itemCount = getCount();
            // If the list shrank, for example after a delete, an out-of-range selection is
            // cleared.
            if (selectedPosition>=itemCount)
                selectedPosition = -1;

            // Listeners are rebound on each call because a recycled row may now show a different
            // position.
            holder.useHImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FreeStationConfig freeStnData = getFreeStationData();
                    if (freeStnData==null)
                        return;

                    PointRecord rec = freeStnData.getRefPoints().get(position);
                    if (rec!=null) {
                        rec.flgUseH = !rec.flgUseH;
                        computeResection();
                    }
                    // Toggling a flag also selects that row if it was not selected.
                    if (selectedPosition!=position) {
                        setSelectedPosition(position);
                    }
                }
            });
            holder.useVImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FreeStationConfig freeStnData = getFreeStationData();
                    if (freeStnData==null)
                        return;

                    PointRecord rec = freeStnData.getRefPoints().get(position);
                    if (rec!=null) {
                        rec.flgUseV = !rec.flgUseV;
                        computeResection();
                    }
                    if (selectedPosition!=position) {
                        setSelectedPosition(position);
                    }
                }
            });


            PointRecord item = getFreeStationData().getRefPoints().get(position);

            // set data
            int useHImageId = item.flgUseH ? R.drawable.ts_freestn_useh_on : R.drawable.ts_freestn_useh_off;
            int useVImageId = item.flgUseV ? R.drawable.ts_freestn_usev_on : R.drawable.ts_freestn_usev_off;
            holder.useHImageView.setBackgroundResource(useHImageId);
            holder.useVImageView.setBackgroundResource(useVImageId);
            holder.nameView.setText(item.ptName);

            // Residuals are shown only when msData is calibrated, the matching flag is on and the
            // value is not NaN.
            boolean validInfo1 = item.msData.isCalibrated(true);
            String targetHeight = UnitUtils.formatLengthDigits(item.msData.getDouble("dbl.tgthgt", 0.0), 2);
            // Offsets are stored in thousandths and shown with three digits, for example 15 shows
            // as 0.015.
            String heightOffset = UnitUtils.formatLengthDigits(item.msData.getDouble("dbl.psm.hgtofs", 0.0)/1000.0, 3);
            String distOffset = UnitUtils.formatLengthDigits(item.msData.getDouble("dbl.psm.dstofs", 0.0)/1000.0, 3);
            String prismName = item.msData.getString("str.psm.name","----");
            // English locale keeps the decimal separator stable in the info line.
            String infoMsg = StringFormat.formatWithLocale(Locale.ENGLISH,msInfoMask,
                    targetHeight, heightOffset, distOffset, prismName);
            holder.info1View.setText(infoMsg);
            if (validInfo1 && item.flgUseH && !Double.isNaN(item.residualXY))
                infoMsg = StringFormat.formatWithLocale(Locale.ENGLISH,hMask, UnitUtils.formatLengthDigits(item.residualXY, 3));
            else
                infoMsg = StringFormat.formatWithLocale(Locale.ENGLISH,hMask,noValueText);
            holder.errHView.setText(infoMsg);

            if (validInfo1 && item.flgUseV && !Double.isNaN(item.residualZ))
                infoMsg = StringFormat.formatWithLocale(Locale.ENGLISH,vMask, UnitUtils.formatLengthDigits(item.residualZ, 3));
            else
                infoMsg = StringFormat.formatWithLocale(Locale.ENGLISH,vMask,noValueText);
            holder.errVView.setText(infoMsg);

            // The selected row is yellow and all others are white.
            if (selectedPosition == position) {
                // selected item
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                    fullView.setBackgroundColor(getResources().getColor(R.color.yellow,null));
                else
                    fullView.setBackgroundColor(getResources().getColor(R.color.yellow));
            }
            else {
                // nonselected item
                fullView.setBackgroundColor(Color.WHITE);
            }

            // return view
            return fullView;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item, so row data must be read from getRefPoints by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0.
            return 0;
        }

    }
}
