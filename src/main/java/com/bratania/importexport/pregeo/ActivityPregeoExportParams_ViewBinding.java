/*
 * Connects the activity's annotated fields and click handlers to the views of its layout. The
 * constructor looks up each view by id under the given root, checks its class and assigns it to
 * the matching activity field. It then attaches click listeners to the three buttons, and each
 * listener calls one of the activity's handlers. The button views are kept only so that unbind can
 * detach those listeners later, which assumes the constructor has already run.
 */
package com.bratania.importexport.pregeo;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.DatePicker_new;
import com.bratania.cube.v5.R;

public class ActivityPregeoExportParams_ViewBinding implements Unbinder {
    public ActivityPregeoExportParams_ViewBinding(ActivityPregeoExportParams target, View source) {
        // findRequiredView is used for every id, so a layout lacking any of them fails here at
        // bind time instead of leaving a null field; castView reports a view of the wrong class
        // using the field description passed in.
        target.ctrl_Date = Utils.castView(Utils.findRequiredView(source, R.id.datePicker, "field 'ctrl_Date'"), R.id.datePicker, "field 'ctrl_Date'", DatePicker_new.class);
        target.ctrl_Protocol = Utils.castView(Utils.findRequiredView(source, R.id.editText_Protocol, "field 'ctrl_Protocol'"), R.id.editText_Protocol, "field 'ctrl_Protocol'", EditText_new.class);
        target.ctrl_Technician = Utils.castView(Utils.findRequiredView(source, R.id.editText_Technician, "field 'ctrl_Technician'"), R.id.editText_Technician, "field 'ctrl_Technician'", EditText_new.class);
        target.ctrl_Tech_Qualification = Utils.castView(Utils.findRequiredView(source, R.id.geo_spinner_Qualification, "field 'ctrl_Tech_Qualification'"), R.id.geo_spinner_Qualification, "field 'ctrl_Tech_Qualification'", Spinner.class);
        target.ctrl_Tech_Province = Utils.castView(Utils.findRequiredView(source, R.id.geo_spinner_Province, "field 'ctrl_Tech_Province'"), R.id.geo_spinner_Province, "field 'ctrl_Tech_Province'", Spinner.class);
        target.spnProvince2 = Utils.castView(Utils.findRequiredView(source, R.id.geo_spinner_Province2, "field 'spnProvince2'"), R.id.geo_spinner_Province2, "field 'spnProvince2'", Spinner.class);
        target.ctrl_CatastID_Comune = Utils.castView(Utils.findRequiredView(source, R.id.geo_spinner_Comune, "field 'ctrl_CatastID_Comune'"), R.id.geo_spinner_Comune, "field 'ctrl_CatastID_Comune'", Spinner.class);
        target.ctrl_Sheet = Utils.castView(Utils.findRequiredView(source, R.id.editText_Sheet, "field 'ctrl_Sheet'"), R.id.editText_Sheet, "field 'ctrl_Sheet'", EditText_new.class);
        target.ctrl_Maps = Utils.castView(Utils.findRequiredView(source, R.id.editText_Maps, "field 'ctrl_Maps'"), R.id.editText_Maps, "field 'ctrl_Maps'", EditText_new.class);
        target.ctrl_AvgZ = Utils.castView(Utils.findRequiredView(source, R.id.editText_AvgZ, "field 'ctrl_AvgZ'"), R.id.editText_AvgZ, "field 'ctrl_AvgZ'", EditText_new.class);
        target.ctrl_AvgX = Utils.castView(Utils.findRequiredView(source, R.id.editText_AvgX, "field 'ctrl_AvgX'"), R.id.editText_AvgX, "field 'ctrl_AvgX'", EditText_new.class);
        target.spnPrecL = Utils.castView(Utils.findRequiredView(source, R.id.geo_spinner_PrecL, "field 'spnPrecL'"), R.id.geo_spinner_PrecL, "field 'spnPrecL'", Spinner.class);
        target.spnPrecA = Utils.castView(Utils.findRequiredView(source, R.id.geo_spinner_PrecA, "field 'spnPrecA'"), R.id.geo_spinner_PrecA, "field 'spnPrecA'", Spinner.class);
        target.spnUpdType = Utils.castView(Utils.findRequiredView(source, R.id.geo_spinner_UpdType, "field 'spnUpdType'"), R.id.geo_spinner_UpdType, "field 'spnUpdType'", Spinner.class);
        target.ctrl_Note = Utils.castView(Utils.findRequiredView(source, R.id.editText_Note, "field 'ctrl_Note'"), R.id.editText_Note, "field 'ctrl_Note'", EditText_new.class);
        target.ctrl_hiddenpt_as_artifact = Utils.castView(Utils.findRequiredView(source, R.id.cb_hiddenpt_as_artifact, "field 'ctrl_hiddenpt_as_artifact'"), R.id.cb_hiddenpt_as_artifact, "field 'ctrl_hiddenpt_as_artifact'", CheckBox.class);
        target.spnGNSSBaseMergingMode = Utils.castView(Utils.findRequiredView(source, R.id.geo_spinner_GNSSBaseMergingMode, "field 'spnGNSSBaseMergingMode'"), R.id.geo_spinner_GNSSBaseMergingMode, "field 'spnGNSSBaseMergingMode'", Spinner.class);
        // The cancel button calls OnBtnBack, which calls OnBtnCancel, so it ends the same way as
        // the back button.
        View view = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnBack'");
        this.cancelButton = view;
        // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a fast
        // double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnBack();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnCancel'");
        this.backButton = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnCancel();
            }
        });
        // OK runs the validation chain; the activity finishes only if every field passes.
        View view3 = Utils.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
        this.okButton = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnOkClicked();
            }
        });
    }

    @Override
    public void unbind() {
        cancelButton.setOnClickListener(null);
        cancelButton = null;
        backButton.setOnClickListener(null);
        backButton = null;
        okButton.setOnClickListener(null);
        okButton = null;
    }

    /**
     * The three button views are held only so that unbind can reach them.
     */
    private View backButton;
    private View cancelButton;
    private View okButton;
}
