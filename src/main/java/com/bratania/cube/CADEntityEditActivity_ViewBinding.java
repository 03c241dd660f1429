/*
 * Wires the entity edit screen's views to a CADEntityEditActivity. The constructor looks up each
 * view by id in the given source view, stores the typed ones in the activity's fields and attaches
 * click listeners that forward to the activity's handler methods. The seven clickable views are
 * also kept here so that unbind() can detach their listeners later. unbind() undoes only the
 * listener half and leaves the activity's fields as they are.
 */
package com.bratania.cube;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class CADEntityEditActivity_ViewBinding implements Unbinder {
    /**
     * These clickable views are held only so unbind() can remove their listeners. The layer,
     * colour and line type ones are the same objects as the activity's tvLayer, tvColor and
     * tvLineType fields.
     */
    private View layerView;

    private View colorView;

    private View lineTypeView;

    private View cancelButton;

    private View backButton;

    private View okButton;

    private View gisButton;

    public CADEntityEditActivity_ViewBinding(final CADEntityEditActivity target, View source) {
        target.etName = ViewFinder.castView(ViewFinder.requireView(source, R.id.editText_Name, "field 'etName'"),
                R.id.editText_Name, "field 'etName'", EditText.class);
        // The layer text view is both a field and a click target, so it is looked up once. That
        // same View is cast for the field and kept for the listener; colour and line type below
        // follow the same pattern.
        View viewLayer = ViewFinder.requireView(source, R.id.textViewLayer,
                "field 'tvLayer' and method 'OnLayerClicked'");
        target.tvLayer = ViewFinder.castView(viewLayer, R.id.textViewLayer, "field 'tvLayer'", TextView.class);
        this.layerView = viewLayer;
        this.layerView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnLayerClicked();
            }
        });
        View viewColor = ViewFinder.requireView(source, R.id.textViewColor,
                "field 'tvColor' and method 'OnColorClicked'");
        target.tvColor = ViewFinder.castView(viewColor, R.id.textViewColor, "field 'tvColor'", TextView.class);
        this.colorView = viewColor;
        this.colorView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnColorClicked();
            }
        });
        View viewLineType = ViewFinder.requireView(source, R.id.textViewLineType,
                "field 'tvLineType' and method 'OnLineTypeClicked'");
        target.tvLineType = ViewFinder.castView(viewLineType, R.id.textViewLineType, "field 'tvLineType'",
                TextView.class);
        this.lineTypeView = viewLineType;
        this.lineTypeView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnLineTypeClicked();
            }
        });
        target.cbPlineClosed = ViewFinder.castView(
                ViewFinder.requireView(source, R.id.plineopt_closed, "field 'cbPlineClosed'"),
                R.id.plineopt_closed, "field 'cbPlineClosed'", CheckBox.class);
        target.llMapOpacity = ViewFinder.castView(
                ViewFinder.requireView(source, R.id.ll_mapopacity, "field 'llMapOpacity'"),
                R.id.ll_mapopacity, "field 'llMapOpacity'", LinearLayout.class);
        target.sbMapOpacity = ViewFinder.castView(
                ViewFinder.requireView(source, R.id.sb_opacitylevel, "field 'sbMapOpacity'"),
                R.id.sb_opacitylevel, "field 'sbMapOpacity'", SeekBar.class);
        cancelButton = ViewFinder.requireView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
        cancelButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnCancelClicked();
            }
        });
        // The back button is bound to OnBtnOkClicked, the same handler as the OK button below, so
        // leaving by back takes the same path as confirming.
        backButton = ViewFinder.requireView(source, R.id.button_back, "method 'OnBtnOkClicked'");
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnOkClicked();
            }
        });
        okButton = ViewFinder.requireView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
        okButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnOkClicked();
            }
        });
        // The GIS view is only a click target; no activity field receives it.
        gisButton = ViewFinder.requireView(source, R.id.l_gis, "method 'OnBtnGISDataClicked'");
        gisButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnGISDataClicked();
            }
        });
    }

    /**
     * Each listener is detached before its reference is dropped, so the views no longer call into
     * the activity. A second call would dereference the nulled fields, so this runs at most once
     * per binding.
     */
    @Override
    public void unbind() {
        layerView.setOnClickListener(null);
        layerView = null;
        colorView.setOnClickListener(null);
        colorView = null;
        lineTypeView.setOnClickListener(null);
        lineTypeView = null;
        cancelButton.setOnClickListener(null);
        cancelButton = null;
        backButton.setOnClickListener(null);
        backButton = null;
        okButton.setOnClickListener(null);
        okButton = null;
        gisButton.setOnClickListener(null);
        gisButton = null;
    }
}
