/*
 * Binds an EditGISFeatureActivity to its layout. The constructor finds each widget in the given
 * source view by resource id, casts it to the type the activity's field expects and stores it on
 * the activity. It then attaches debounced click listeners that forward to the activity's handler
 * methods. The four views that get listeners are also kept in this object so that unbind can
 * detach those listeners later. The constructor must run before the activity reads any bound
 * field, and unbind runs once click callbacks are no longer wanted.
 */
package com.bratania.gis.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.v5.R;

/**
 * Only the views that received click listeners are held here. Every other widget is written
 * straight onto the target and is not tracked.
 */
public class EditGISFeatureActivity_ViewBinding implements Unbinder {
    /**
     * Also stored as target.ibEditLookupListSrc, but this copy is the one unbind uses to clear the
     * listener.
     */
    private View viewEditLookupListSrc;

    private View viewBack;

    private View viewCancel;

    private View viewOk;

    /**
     * Each lookup fails with an exception if the id is missing from source, and each cast fails if
     * the widget's class differs. The string passed alongside names the field for that message, so
     * the layout must contain every id used below.
     */
    public EditGISFeatureActivity_ViewBinding(final EditGISFeatureActivity target, View source) {
        target.etName = Utils.castView(Utils.findRequiredView(source, R.id.et_name, "field 'etName'"), R.id.et_name, "field 'etName'", EditText_new.class);
        target.etPrompt = Utils.castView(Utils.findRequiredView(source, R.id.et_prompt, "field 'etPrompt'"), R.id.et_prompt, "field 'etPrompt'", EditText_new.class);
        target.spDataType = Utils.castView(Utils.findRequiredView(source, R.id.sp_datatype, "field 'spDataType'"), R.id.sp_datatype, "field 'spDataType'", GeoDropDownSpinner.class);
        target.spFieldWidth = Utils.castView(Utils.findRequiredView(source, R.id.sp_width, "field 'spFieldWidth'"), R.id.sp_width, "field 'spFieldWidth'", GeoEditDropdownSpinner.class);
        target.spFieldNumDecs = Utils.castView(Utils.findRequiredView(source, R.id.sp_numdecs, "field 'spFieldNumDecs'"), R.id.sp_numdecs, "field 'spFieldNumDecs'", GeoEditDropdownSpinner.class);
        target.spDataInterpretation = Utils.castView(Utils.findRequiredView(source, R.id.sp_datainterpretation, "field 'spDataInterpretation'"), R.id.sp_datainterpretation, "field 'spDataInterpretation'", GeoDropDownSpinner.class);
        target.spLookupListSrc = Utils.castView(Utils.findRequiredView(source, R.id.sp_lookuplistsrc, "field 'spLookupListSrc'"), R.id.sp_lookuplistsrc, "field 'spLookupListSrc'", GeoDropDownSpinner.class);
        // This view is both a bound field and a click target, so it is looked up once and the
        // description names both the field and the method.
        View editLookupListSrcView = Utils.findRequiredView(source, R.id.btn_editlookuplistsrc, "field 'ibEditLookupListSrc' and method 'OnEditLookupListSrc'");
        target.ibEditLookupListSrc = Utils.castView(editLookupListSrcView, R.id.btn_editlookuplistsrc, "field 'ibEditLookupListSrc'", ImageButton.class);
        viewEditLookupListSrc = editLookupListSrcView;
        // After a click, the debouncing listener ignores further clicks until it re-enables, so a
        // quick double tap calls OnEditLookupListSrc only once.
        viewEditLookupListSrc.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View clickedView) {
                target.OnEditLookupListSrc();
            }
        });
        target.etDefValue = Utils.castView(Utils.findRequiredView(source, R.id.et_defvalue, "field 'etDefValue'"), R.id.et_defvalue, "field 'etDefValue'", EditText_new.class);
        target.spDefValue = Utils.castView(Utils.findRequiredView(source, R.id.sp_defvalue, "field 'spDefValue'"), R.id.sp_defvalue, "field 'spDefValue'", GeoDropDownSpinner.class);
        target.cbVisible = Utils.castView(Utils.findRequiredView(source, R.id.cb_visible, "field 'cbVisible'"), R.id.cb_visible, "field 'cbVisible'", CheckBox.class);
        target.cbMandatory = Utils.castView(Utils.findRequiredView(source, R.id.cb_mandatory, "field 'cbMandatory'"), R.id.cb_mandatory, "field 'cbMandatory'", CheckBox.class);
        target.cbEditable = Utils.castView(Utils.findRequiredView(source, R.id.cb_editable, "field 'cbEditable'"), R.id.cb_editable, "field 'cbEditable'", CheckBox.class);
        target.cbAllowCustomValue = Utils.castView(Utils.findRequiredView(source, R.id.cb_allowcustvalue, "field 'cbAllowCustomValue'"), R.id.cb_allowcustvalue, "field 'cbAllowCustomValue'", CheckBox.class);
        target.cbAutoIncremental = Utils.castView(Utils.findRequiredView(source, R.id.cb_autoincremental, "field 'cbAutoIncremental'"), R.id.cb_autoincremental, "field 'cbAutoIncremental'", CheckBox.class);
        // Back, cancel and ok are looked up only to attach click handlers. The activity has no
        // fields for them.
        viewBack = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClick'");
        viewBack.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View clickedView) {
                target.OnBtnBackClick();
            }
        });
        viewCancel = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClick'");
        viewCancel.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View clickedView) {
                target.OnBtnCancelClick();
            }
        });
        // Ok gets the same debouncing as the other buttons, which keeps a double tap from calling
        // OnBtnOkClick twice in a row.
        viewOk = Utils.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClick'");
        viewOk.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View clickedView) {
                target.OnBtnOkClick();
            }
        });
    }

    /**
     * Removes the four click listeners so these views no longer call into the activity, then drops
     * this object's references to them. The widget fields already set on the target are left
     * unchanged.
     */
    public void unbind() {
        viewEditLookupListSrc.setOnClickListener(null);
        viewEditLookupListSrc = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewOk.setOnClickListener(null);
        viewOk = null;
    }
}
