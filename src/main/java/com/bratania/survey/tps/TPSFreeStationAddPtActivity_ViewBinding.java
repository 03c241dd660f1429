/*
 * Binds TPSFreeStationAddPtActivity's annotated views and click handlers. The constructor finds
 * each view by id in the source view, assigns seven views to the activity's fields and routes
 * clicks on seven views to the matching activity methods. The clickable views are kept in this
 * object's fields so unbind can detach their listeners. The pick-from-CAD and known-point buttons
 * are both an activity field and a click source; the other five clickable buttons are click
 * sources only. The activity's ButterKnife.bind call in onCreate uses this class.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import binding.ClickListener;
import binding.ViewFinder;

public class TPSFreeStationAddPtActivity_ViewBinding implements Unbinder {

    /**
     * Each lookup passes a description naming the field or method the view serves. Every click
     * listener forwards to the activity passed in as target.
     */
    public TPSFreeStationAddPtActivity_ViewBinding(final TPSFreeStationAddPtActivity target, View source) {
        target.edRefPointName = ViewFinder.findRequiredViewAsType(
                ViewFinder.findRequiredView(source, R.id.edRefPointName, "field 'edRefPointName'"),
                R.id.edRefPointName, "field 'edRefPointName'", EditText_new.class);

        //btnPickPtFromCAD
        View btnPickPtFromCADView = ViewFinder.findRequiredView(source, R.id.button_pickfromcad,
                "field 'btnPickPtFromCAD' and method 'OnBtnPickFromCADClicked'");

        // The view found once is cast to ImageButton for the activity field and is also kept as
        // the click source, so both refer to the same button.
        target.btnPickPtFromCAD =  ViewFinder.findRequiredViewAsType(btnPickPtFromCADView,
                R.id.button_pickfromcad, "field 'btnPickPtFromCAD'", ImageButton.class);

        this.pickFromCadView = btnPickPtFromCADView;
        pickFromCadView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnPickFromCADClicked();
            }
        });

        View buttonKnowPointView = ViewFinder.findRequiredView(source, R.id.button_knownPoint,
                "field 'button_knownPoint' and method 'OnBtnKnownPointClicked'");

        target.button_knownPoint =  ViewFinder.findRequiredViewAsType(buttonKnowPointView,
                R.id.button_knownPoint, "field 'button_knownPoint'", ImageButton.class);

        this.knownPointView = buttonKnowPointView;
        this.knownPointView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnKnownPointClicked();
            }
        });

        target.edTgtHeight = ViewFinder.findRequiredViewAsType(
                ViewFinder.findRequiredView(source, R.id.edTgtHeight, "field 'edTgtHeight'"),
                R.id.edTgtHeight, "field 'edTgtHeight'", EditText_new.class);

        target.edPtCoord1 = ViewFinder.findRequiredViewAsType(
                ViewFinder.findRequiredView(source, R.id.edPtCoord1, "field 'edPtCoord1'"),
                R.id.edPtCoord1, "field 'edPtCoord1'", EditText_new.class);

        target.edPtCoord2 = ViewFinder.findRequiredViewAsType(
                ViewFinder.findRequiredView(source, R.id.edPtCoord2, "field 'edPtCoord2'"),
                R.id.edPtCoord2, "field 'edPtCoord2'", EditText_new.class);

        target.edPtCoord3 = ViewFinder.findRequiredViewAsType(
                ViewFinder.findRequiredView(source, R.id.edPtCoord3, "field 'edPtCoord3'"),
                R.id.edPtCoord3, "field 'edPtCoord3'", EditText_new.class);

        // The GPS, measure, exit, cancel and OK buttons have no activity field. They are found
        // only so their click listener can be attached.
        this.gpsView = ViewFinder.findRequiredView(source, R.id.btn_from_gps,
                "method 'OnClickGetGPSPoint'");
        this.gpsView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickGetGPSPoint();
            }
        });

        this.measureView = ViewFinder.findRequiredView(source, R.id.button_measure,
                "method 'OnBtnMeasureClick'");
        this.measureView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnMeasureClick();
            }
        });

        this.exitView = ViewFinder.findRequiredView(source, R.id.button_exit, "method 'OnBtnExitClicked'");
        this.exitView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnExitClicked();
            }
        });

        this.cancelView = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
        this.cancelView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnCancelClicked();
            }
        });

        this.okView = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
        this.okView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnOkClicked();
            }
        });
    }

    /**
     * References to every view given a listener, held only so that unbind can remove those
     * listeners.
     */
    private View pickFromCadView;
    private View knownPointView;
    private View gpsView;
    private View measureView;
    private View exitView;
    private View cancelView;
    private View okView;

    /**
     * Clears each listener and drops the reference. The null checks make a second call do nothing.
     * The activity's view fields stay assigned.
     */
    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (pickFromCadView != null) {
            pickFromCadView.setOnClickListener(null);
            pickFromCadView = null;
        }
        if (knownPointView != null) {
            knownPointView.setOnClickListener(null);
            knownPointView = null;
        }
        if (gpsView != null) {
            gpsView.setOnClickListener(null);
            gpsView = null;
        }
        if (measureView != null) {
            measureView.setOnClickListener(null);
            measureView = null;
        }
        if (exitView != null) {
            exitView.setOnClickListener(null);
            exitView = null;
        }
        if (cancelView != null) {
            cancelView.setOnClickListener(null);
            cancelView = null;
        }
        if (okView != null) {
            okView.setOnClickListener(null);
            okView = null;
        }
    }
}
