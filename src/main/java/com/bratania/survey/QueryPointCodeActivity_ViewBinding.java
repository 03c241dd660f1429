/*
 * Binds the point-code query screen's views to a QueryPointCodeActivity and routes their clicks to
 * its handler methods. The constructor looks up each view in the given root, stores some on the
 * target's fields and keeps the clickable ones here. It attaches a debouncing listener to each of
 * them, so the target must already exist when its fields are written. The two search radio buttons
 * share one handler, and so do the two store buttons.
 */
package com.bratania.survey;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class QueryPointCodeActivity_ViewBinding implements Unbinder {

    /**
     * Kept only so the binding holds a reference to each clickable view; unbind does not clear
     * them.
     */
    private View btnSearchCodes;
    private View btnSearchNames;
    private View btnStoreCode;
    private View btnStoreName;
    private View btnOk;
    private View btnCancel;
    private View btnOpenCodeMgr;
    private View btnSearch;

    public QueryPointCodeActivity_ViewBinding(final QueryPointCodeActivity target, View source) {
        View view;
        // findRequiredView throws if the layout lacks the id, and castView fails if the view is
        // not an EditText_new, so a layout change surfaces here at bind time rather than later as
        // a null field.
        target.codeEdit = Utils.castView(Utils.findRequiredView(source, R.id.editText_code, "field 'codeEdit'"), R.id.editText_code, "field 'codeEdit'", EditText_new.class);
        // The description string names both the field and the method, because a missing view
        // breaks both the field assignment and the click binding.
        view = Utils.findRequiredView(source, R.id.btn_editfeatcode_searchcodes, "field 'rbSearchTheCodes' and method 'OnBtnEditFeatCode_SearchXXXClicked'");
        target.rbSearchTheCodes = Utils.castView(view, R.id.btn_editfeatcode_searchcodes, "field 'rbSearchTheCodes'", RadioButton.class);
        this.btnSearchCodes = view;
        // DebouncingOnClickListener drops a click that comes too soon after the previous one it
        // handled, so a double tap calls the handler only once.
        this.btnSearchCodes.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnEditFeatCode_SearchXXXClicked();
            }
        });
        // Shares the searchcodes handler, so OnBtnEditFeatCode_SearchXXXClicked must read which
        // radio button is checked rather than rely on the caller.
        view = Utils.findRequiredView(source, R.id.btn_editfeatcode_searchnames, "field 'rbSearchTheNames' and method 'OnBtnEditFeatCode_SearchXXXClicked'");
        target.rbSearchTheNames = Utils.castView(view, R.id.btn_editfeatcode_searchnames, "field 'rbSearchTheNames'", RadioButton.class);
        this.btnSearchNames = view;
        this.btnSearchNames.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnEditFeatCode_SearchXXXClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_editfeatcode_storecode, "field 'rbStoreTheCode' and method 'OnBtnEditFeatCode_StoreXXXClicked'");
        target.rbStoreTheCode = Utils.castView(view, R.id.btn_editfeatcode_storecode, "field 'rbStoreTheCode'", RadioButton.class);
        this.btnStoreCode = view;
        this.btnStoreCode.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnEditFeatCode_StoreXXXClicked();
            }
        });
        // Like the search pair, both store buttons reach the same method and are told apart only
        // through the target's radio-button fields.
        view = Utils.findRequiredView(source, R.id.btn_editfeatcode_storename, "field 'rbStoreTheName' and method 'OnBtnEditFeatCode_StoreXXXClicked'");
        target.rbStoreTheName = Utils.castView(view, R.id.btn_editfeatcode_storename, "field 'rbStoreTheName'", RadioButton.class);
        this.btnStoreName = view;
        this.btnStoreName.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnEditFeatCode_StoreXXXClicked();
            }
        });
        // OK, Cancel, code manager and search are bound for clicks only and assign no target
        // field.
        this.btnOk = Utils.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
        this.btnOk.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnOkClicked();
            }
        });
        this.btnCancel = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
        this.btnCancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnCancelClicked();
            }
        });
        this.btnOpenCodeMgr = Utils.findRequiredView(source, R.id.btn_open_codemgr, "method 'OnBtnOpenCodeMgrClicked'");
        this.btnOpenCodeMgr.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnOpenCodeMgrClicked();
            }
        });
        this.btnSearch = Utils.findRequiredView(source, R.id.btn_search, "method 'OnBtnSearchClicked'");
        this.btnSearch.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnSearchClicked();
            }
        });
    }

    /**
     * Target fields and listeners stay set after this call, and calling it again has no other
     * effect.
     */
    @Override
    public void unbind() {
        // Nothing is released here.
    }
}
