/*
 * Edits the orientation part of a total-station setup on a known point. The user picks no
 * orientation, orientation to a known point, or orientation by azimuth, and only the matching
 * input block is shown. The shared OnPointState from getOnPointData is the model: refresh copies
 * it into the views and resets the edit guards, and collectInputs copies back only the fields
 * whose guard reports a user edit. Known-point data can come from the point library, from a CAD
 * pick or from a GPS recording; each path writes the model and then calls refresh. A picked point
 * stays linked through refPtId only while its label and coordinates still match what was picked.
 */
package com.bratania.survey.tps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.custom.EditFieldGuard;
import com.bratania.cube.v5.R;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.CorrectBundleHelper;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.record.GpsRecordLauncher;
import com.bratania.survey.record.PointRecordBase;

import app.activity.AppHelper;
import app.activity.License;
import app.project.MainController;
import project.store.PointRecord;
import app.refs.GlobalObjRefsMgr;

import java.util.List;

// Second page of the station setup on a known point: orientation options
public class TPSStnOnPointPage2Fragment extends BasePointFragment
{
    // view members
    @BindView(R.id.edOriPointName) EditText_new edOriPointName;
    @BindView(R.id.edTgtHeight) EditText_new edTgtHeight;
    @BindView(R.id.edPtCoord1) EditText_new edPtCoord1;
    @BindView(R.id.edPtCoord2) EditText_new edPtCoord2;
    @BindView(R.id.edPtCoord3) EditText_new edPtCoord3;
    @BindView(R.id.edOriAzimuth) EditText_new edOriAzimuth;
    
    // containers shown per orientation option
    @BindView(R.id.layout_toknownpoint) LinearLayout layoutToKnwonPt;
    @BindView(R.id.layout_byazimuth) LinearLayout layoutByAzimuth;
    
    // origin and orientation option (radio button)
    @BindView(R.id.rbOriNone) RadioButton rbOriNone;
    @BindView(R.id.rbOriToKnownPt) RadioButton rbOriToKnownPt;
    @BindView(R.id.rbOriByAzm) RadioButton rbOriByAzm;
    
    // known point select options (button)
    @BindView(R.id.button_knownPoint) ImageButton button_knownPoint;
    @BindView(R.id.button_pickfromcad) ImageButton btnPickPtFromCAD;
    
    // scale calculation option
    @BindView(R.id.ll_calcscaleopt) LinearLayout llCalcScaleOpt;
    @BindView(R.id.cb_calcscaleopt) CheckBox cbCalcScaleOpt;
    
    // utility: change trackers of the input fields
    private EditFieldGuard ptNameGuard;
    /**
     * Each guard wraps one field and is created in onCreateView. refresh resets all five to
     * unchanged, so isChanged in collectInputs means the user edited that field after the last
     * refresh.
     */
    private EditFieldGuard coordEastGuard;
    private EditFieldGuard coordNorthGuard;
    private EditFieldGuard coordElevGuard;
    private EditFieldGuard azimuthGuard;
    
    
    /**
     * Empty public constructor, which Android needs to re-create the fragment.
     */
    public TPSStnOnPointPage2Fragment() { }
    
    
    // helper: from current UI options to Origin method
    private void updateOriginMode()
    {
        // The radio buttons are read in the order ToKnownPt, then ByAzimuth. When neither is
        // checked, the mode falls back to None.
        OnPointState data = getOnPointData();
        if (rbOriToKnownPt.isChecked())
            data.method = OnPointState.Orientation.ToKnownPt;
        else if (rbOriByAzm.isChecked())
            data.method = OnPointState.Orientation.ByAzimuth;
        else
            data.method = OnPointState.Orientation.None;
    }
    
    
    // events callback (UI events)
    @OnClick(R.id.button_knownPoint)
    void OnBtnKnownPointClicked()
    {
        FragmentActivity owner = getActivity();
        // Both picker paths need a GeoBaseActivity host; with any other host the click does
        // nothing.
        if (!(owner instanceof GeoBaseActivity)) return;
    
        // AppHelper.isModeAlt chooses between NewPointListActivity and Old_PointLibraryActivity.
        // Both are started with request code 2, and onActivityResult handles their results the
        // same way.
        if (AppHelper.isModeAlt())
        {
            GeoBaseActivity modernOwner = (GeoBaseActivity)owner;
            PointSelectMode selMode = PointSelectMode.SelectPtRetENZAndLLH;
            MainController mainCtl = MainController.getInstance();
            // The active MainController reaches the picker as a string reference from
            // GlobalObjRefsMgr, because Intent extras carry only primitive, string or parcelable
            // data.
            String guardRef = GlobalObjRefsMgr.requireInstance().referenceOf(mainCtl);
            try
            {
                Intent intent = new Intent(modernOwner, NewPointListActivity.class);
                intent.putExtra("GlobalObjRefOfActivePrj", guardRef);
                intent.putExtra("PointLibraryFlag", selMode.getCode());
                intent.putExtra("HideSelFromCAD", false);
                intent.putExtra("ExtraParam", "");
                startActivityForResult(intent, 2);
            }
            catch (Exception ex)
            {
                // If the picker cannot be started, the error is logged with the reference and no
                // picker opens.
                ExceptionLogger.logError(ex, guardRef);
            }
        }
        else
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The select mode is handed to CorrectBundleHelper under the PointLibraryFlag key, the
            // same key the other branch puts on its intent.
            CorrectBundleHelper.putIndexAndExtras(
                    PointSelectMode.SelectPtRetENZAndLLH,
                    bundle, "PointLibraryFlag", intent, bundle);
            intent.setClass(owner, Old_PointLibraryActivity.class);
            startActivityForResult(intent, 2);
        }
    }

    @OnClick(R.id.button_pickfromcad)
    void OnBtnPickFromCADClicked()
    {
        // Request code 1 returns the CAD pick through onActivityResult, which reads the same
        // extras as the library path.
        SelectPtOnCADViewActivity.startPointListFromFragment(this, 1, null);
    }
    
    // get point from GPS
    @OnClick(R.id.btn_from_gps)
    void OnClickGetGPSPoint()
    {
        // collectInputs runs before recording so that typed values reach the model first;
        // otherwise the refresh in the listener would overwrite the user's unsaved edits with
        // older model values.
        FragmentActivity owner = getActivity();
        if (!(owner instanceof GeoBaseActivity)) return;
        
        // first update data model
        collectInputs();
    
        // now call record with GPS data
        GpsRecordLauncher gpsRecord = new GpsRecordLauncher((GeoBaseActivity)owner,
                2,
                new PointRecordBase.RecordListener()
                {
                    @Override
                    public void onPointRecorded(PointRecordBase record)
                    {
                        // The recorded point's local offset replaces the reference coordinates:
                        // xCoord takes getDy, yCoord takes getDx and zCoord takes getDh. refPtId
                        // becomes -1 because these values no longer belong to a stored point.
                        OnPointState data = getOnPointData();
                        data.refCoords.xCoord = record.recordedPoint.localOffset.getDy();
                        data.refCoords.yCoord = record.recordedPoint.localOffset.getDx();
                        data.refCoords.zCoord = record.recordedPoint.localOffset.getDh();
                        data.refPtId = -1L;
                        refresh();
                    }
                    
                    @Override
                    public List<String> getInfoList(PointRecordBase record)
                    {
                        // No extra info lines are supplied for this recording.
                        return null;
                    }
                });
        // The launcher was given request code 2, but its result comes back through the listener
        // above rather than through onActivityResult.
        gpsRecord.startRecording();
    }
    
    // events: options choice changes
    @OnClick(R.id.rbOriByAzm)
    void OnRadioOriByAzmClicked()
    {
        // All three radio handlers do the same thing: store the checked button in data.method,
        // then let refresh show the matching block.
        updateOriginMode();
        refresh();
    }
    
    @OnClick(R.id.rbOriNone)
    void OnRadioOriNoneClicked()
    {
        updateOriginMode();
        refresh();
    }
    
    @OnClick(R.id.rbOriToKnownPt)
    void OnRadioOriToKnownPtClicked()
    {
        updateOriginMode();
        refresh();
    }
    
    
    // utility: refresh UI based MODEL
    @Override
    protected void refresh()
    {
        OnPointState data = getOnPointData();
        // refresh does nothing while no model is available.
        if (data == null) return;
    
        // Each radio button is checked only when it matches data.method. Because of this, radio
        // state is rebuilt from the model and not kept by the group.
        rbOriByAzm.setChecked(data.method == OnPointState.Orientation.ByAzimuth);
        rbOriNone.setChecked(data.method == OnPointState.Orientation.None);
        rbOriToKnownPt.setChecked(data.method == OnPointState.Orientation.ToKnownPt);
        
        // The guard reset below follows every setText, so collectInputs sees only edits made after
        // this refresh.
        edOriPointName.setText(data.ptLabel);
        // The target height field is filled from data.refAzimuth and the azimuth field from
        // data.refDistance. collectInputs writes them back into the same two fields, so a change
        // on one side needs the matching change on the other.
        edTgtHeight.setText(UnitUtils.formatLength(data.refAzimuth));
        edPtCoord1.setText(UnitUtils.formatLength(data.refCoords.xCoord));
        edPtCoord2.setText(UnitUtils.formatLength(data.refCoords.yCoord));
        edPtCoord3.setText(UnitUtils.formatLength(data.refCoords.zCoord));
        edOriAzimuth.setText(UnitUtils.formatAngle(data.refDistance, -1));
    
        // reset changed states
        ptNameGuard.setChanged(false);
        coordEastGuard.setChanged(false);
        coordNorthGuard.setChanged(false);
        coordElevGuard.setChanged(false);
        azimuthGuard.setChanged(false);
    
        // visible state
        switch (data.method)
        {
        // Only the block of the active method is visible; None hides both blocks.
        case ByAzimuth:
            layoutToKnwonPt.setVisibility(View.GONE);
            layoutByAzimuth.setVisibility(View.VISIBLE);
            break;
        case None:
            layoutToKnwonPt.setVisibility(View.GONE);
            layoutByAzimuth.setVisibility(View.GONE);
            break;
        case ToKnownPt:
            layoutToKnwonPt.setVisibility(View.VISIBLE);
            layoutByAzimuth.setVisibility(View.GONE);
            break;
        }
    
        // update menu bar and hard-key bar
        BasePointFragment.Host host = this.host;
        // The host comes from the inherited host field and receives req:adjustbuttons; when no
        // host is attached, only the views change.
        if (host != null)
            ((TSStnOnPointActivity) host).onRequest("req:adjustbuttons", null);
    }
    
    /**
     * Copies user edits into the model for the active method only, and fields of the other methods
     * keep their model values. updateOriginMode runs first so the switch sees the current radio
     * choice.
     */
    protected void collectInputs()
    {
        OnPointState data = getOnPointData();
        updateOriginMode();
        switch (data.method)
        {
        case None:  // nothing to collect
            break;
    
        case ByAzimuth:
            
            // The azimuth is re-parsed only when it was edited, and unparsable text gives NaN. The
            // value goes to data.refDistance, the field refresh shows in this box.
            if (azimuthGuard.isChanged())
                data.refDistance = UnitUtils.parseAngleInput(edOriAzimuth.getTextString(), Double.NaN);
            // no scale calculation
            data.refUsed = false;
            break;
    
        case ToKnownPt:
            // The do-while(false) runs exactly once and only groups the known-point steps.
            do
            {
                // get config input:
                // 1. (Known point label)
                // 2. Point known coordinates
                // 3. Target height
                if (ptNameGuard.isChanged())
                {
                    String value = edOriPointName.getTextString().trim();
                    // A change only in letter case is ignored, so editing a1 to A1 keeps the link.
                    // Any other change stores the trimmed label and drops refPtId to -1.
                    if (!data.ptLabel.equalsIgnoreCase(value))
                    {
                        data.ptLabel = value;
                        data.refPtId = -1L; // set broken reference to known point when point label is changed
                    }
                }
                
                // get target height
                data.refAzimuth = UnitUtils.parseUnitInputOr(edTgtHeight.getTextString(), Double.NaN);
                
                // now get the coordinate input
                if (coordEastGuard.isChanged() || coordNorthGuard.isChanged() || coordElevGuard.isChanged())
                {
                    // The target height above is parsed on every call with no guard check, so
                    // blank or bad text yields NaN. The three coordinates here are parsed together
                    // as soon as any one of their guards reports an edit.
                    double newX = UnitUtils.parseUnitInputOr(edPtCoord1.getTextString(), Double.NaN);
                    double newY = UnitUtils.parseUnitInputOr(edPtCoord2.getTextString(), Double.NaN);
                    double newZ = UnitUtils.parseUnitInputOr(edPtCoord3.getTextString(), Double.NaN);
                    // A linked point stays linked only when all three new values and all three
                    // stored values are numbers, and each difference is at most 0.0001. For
                    // example, with stored east 100.0, typing 100.00005 keeps the id, while 100.01
                    // or an empty field sets it to -1.
                    if (data.refPtId >= 0)
                    {
                        // keep the known point reference only while its coordinates are unchanged
                        {
                            double diffX = Double.NaN;
                            double diffY = Double.NaN;
                            double diffZ = Double.NaN;
                            
                            if (!Double.isNaN(newX) && !Double.isNaN(data.refCoords.xCoord))
                                diffX = Math.abs(newX - data.refCoords.xCoord);
                            
                            if (!Double.isNaN(newY) && !Double.isNaN(data.refCoords.yCoord))
                                diffY = Math.abs(newY - data.refCoords.yCoord);
                            
                            if (!Double.isNaN(newZ) && !Double.isNaN(data.refCoords.zCoord))
                                diffZ = Math.abs(newZ - data.refCoords.zCoord);
                            
                            if (Double.isNaN(diffX) || Double.isNaN(diffY) || Double.isNaN(diffZ))
                                data.refPtId = -1L;
                            else if (diffX > 0.0001 || diffY > 0.0001 || diffZ > 0.0001)
                                data.refPtId = -1L;
                        }
                    }
                    // New coordinates are written only for an unlinked point. A linked point
                    // therefore keeps its exact stored values even when the typed text differs
                    // within tolerance.
                    if (data.refPtId < 0)
                    {
                        data.refCoords.xCoord = newX;
                        data.refCoords.yCoord = newY;
                        data.refCoords.zCoord = newZ;
                    }
                }

                // save flag for scale calc
                data.refUsed = cbCalcScaleOpt.isChecked();
            }
            while (false);
            break;
            
        default:
            // Any other method value leaves the model untouched.
            return;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Codes 1 and 2 share one branch. Other codes, cancelled results and results with no data
        // are ignored.
        switch (requestCode)
        {
            case 1: // point picked from CAD
            case 2: // point picked from the point library
                if (data != null && resultCode == Activity.RESULT_OK)
                {
                    OnPointState onPointData = getOnPointData();
                    // getStringExtra returns null when the label extra is missing, and missing
                    // coordinate extras become NaN.
                    onPointData.ptLabel = data.getStringExtra("str_point_name");
                    
                    onPointData.refCoords.xCoord = data.getDoubleExtra("dbl_point_east", Double.NaN);
                    onPointData.refCoords.yCoord = data.getDoubleExtra("dbl_point_north", Double.NaN);
                    onPointData.refCoords.zCoord = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);
                    // The point id is kept only when the returned origin's ordinal is 1; a missing
                    // int_ptorigin falls back to poUnknown's code. Any other origin leaves refPtId
                    // at -1, so later coordinate edits are taken as typed.
                    PointRecord.ObjectType ptOrigin = PointRecord.ObjectType.fromCode(data.getIntExtra("int_ptorigin", PointRecord.ObjectType.poUnknown.getCode()));
                    if (ptOrigin.ordinal() == 1)
                    {
                        // origin with a point id
                        onPointData.refPtId = data.getLongExtra("lng_point_id", (long) -1);
                    }
                    else
                    {
                        onPointData.refPtId = (long) -1;
                    }
                    
                    refresh();
                }
        }
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tpsstn_on_point_page2, container, false);
        // bind must run before the guards are built, since each guard wraps a field that bind
        // assigns.
        ButterKnife.bind(this, rootView);
    
        // track user edits of the input fields
        ptNameGuard = new EditFieldGuard(edOriPointName);
        coordEastGuard = new EditFieldGuard(edPtCoord1);
        coordNorthGuard = new EditFieldGuard(edPtCoord2);
        coordElevGuard = new EditFieldGuard(edPtCoord3);
        azimuthGuard = new EditFieldGuard(edOriAzimuth);
    
        // scale calculation option: always on and hidden below version 5
        if (License.isVersionBelow(5))
        {
            // Below version 5, refUsed is therefore true for every known-point setup, because
            // collectInputs copies this hidden, checked box.
            cbCalcScaleOpt.setChecked(true);
            llCalcScaleOpt.setVisibility(View.GONE);
        }
        else
        {
            cbCalcScaleOpt.setChecked(false);
            llCalcScaleOpt.setVisibility(View.VISIBLE);
        }
    
        return rootView;
    }
    
}
