/*
 * Connects the edit-point layout to EditCollectedPointActivity. The constructor looks up the three
 * edit boxes by id and assigns them into the activity's fields. It then finds eight clickable
 * views and gives each one a listener that forwards the click to the matching handler on the
 * activity. unbind detaches those listeners and drops the references. Every lookup uses
 * findRequiredView, so the source tree must already contain each id.
 */
package com.bratania.project.points_ui;

import android.view.View;

import butterknife.Unbinder;

import binding.ClickListener;
import binding.ViewFinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

/**
 * The button references are kept only so that unbind can detach their listeners; the edit boxes
 * are stored in the activity instead.
 */
public class EditCollectedPointActivity_ViewBinding implements Unbinder {

    private View btnOk;
    private View btnEditAntHeight;
    private View btnShowDetails;
    private View btnCancel;
    private View btnPhotoAndSketch;
    private View btnGisData;
    private View btnLayer;
    private View btnCodeLib;

    /**
     * target is captured by each listener, so clicks reach the activity until unbind runs.
     */
    public EditCollectedPointActivity_ViewBinding(final EditCollectedPointActivity target, View source) {
        target.edPointName = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.point_name, "field 'edPointName'"), R.id.point_name, "field 'edPointName'", EditText_new.class);
        target.edPointCode = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.code, "field 'edPointCode'"), R.id.code, "field 'edPointCode'", EditText_new.class);
        target.et_layer = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.et_layer, "field 'et_layer'"), R.id.et_layer, "field 'et_layer'", EditText_new.class);
        // OK is R.id.btn_l and cancel is R.id.btn_r. The text argument names the field or method
        // that the lookup is for.
        btnOk = ViewFinder.findRequiredView(source, R.id.btn_l, "method 'OnBtnOkClicked'");
        btnOk.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnOkClicked();
            }
        });
        // l_ah opens the antenna height screen and l_detail opens point details.
        btnEditAntHeight = ViewFinder.findRequiredView(source, R.id.l_ah, "method 'OnEditAntHeightClicked'");
        btnEditAntHeight.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnEditAntHeightClicked();
            }
        });
        btnShowDetails = ViewFinder.findRequiredView(source, R.id.l_detail, "method 'OnShowPtDetailsClicked'");
        btnShowDetails.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnShowPtDetailsClicked();
            }
        });
        btnCancel = ViewFinder.findRequiredView(source, R.id.btn_r, "method 'OnBtnCancelClicled'");
        btnCancel.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnCancelClicled();
            }
        });
        // Views that onCreate hides with GONE, such as l_photoandsketch, l_gis and
        // btn_open_codeinput, still get listeners here.
        btnPhotoAndSketch = ViewFinder.findRequiredView(source, R.id.l_photoandsketch, "method 'OnBtnPhotoAndSketchClicked'");
        btnPhotoAndSketch.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnPhotoAndSketchClicked();
            }
        });
        btnGisData = ViewFinder.findRequiredView(source, R.id.l_gis, "method 'OnBtnGISDataClicked'");
        btnGisData.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnGISDataClicked();
            }
        });
        // btn_layer opens the layer picker and btn_open_codeinput opens the code library.
        btnLayer = ViewFinder.findRequiredView(source, R.id.btn_layer, "method 'onBtnLayer'");
        btnLayer.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onBtnLayer();
            }
        });
        btnCodeLib = ViewFinder.findRequiredView(source, R.id.btn_open_codeinput, "method 'OnBtnCodeLib'");
        btnCodeLib.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnCodeLib();
            }
        });
    }

    /**
     * Each field is null-checked and then cleared, so a second call does nothing. The edit box
     * fields in the activity are not cleared.
     */
    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (btnOk != null) {
            btnOk.setOnClickListener(null);
            btnOk = null;
        }
        if (btnEditAntHeight != null) {
            btnEditAntHeight.setOnClickListener(null);
            btnEditAntHeight = null;
        }
        if (btnShowDetails != null) {
            btnShowDetails.setOnClickListener(null);
            btnShowDetails = null;
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(null);
            btnCancel = null;
        }
        if (btnPhotoAndSketch != null) {
            btnPhotoAndSketch.setOnClickListener(null);
            btnPhotoAndSketch = null;
        }
        if (btnGisData != null) {
            btnGisData.setOnClickListener(null);
            btnGisData = null;
        }
        if (btnLayer != null) {
            btnLayer.setOnClickListener(null);
            btnLayer = null;
        }
        if (btnCodeLib != null) {
            btnCodeLib.setOnClickListener(null);
            btnCodeLib = null;
        }
    }
}
