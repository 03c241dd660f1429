/*
 * Connects the repository picker's layout to its activity. The constructor finds each required
 * view by id and stores the four display views and three buttons in the activity's fields. It
 * attaches click listeners to seven buttons, each forwarding to the matching onBtn…Clicked method.
 * It keeps its own reference to every clickable view so unbind can detach the listeners and drop
 * those references.
 */
package com.bratania.gis.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class SelectGISFeatureSetRepositoryActivity_ViewBinding implements Unbinder {
    /**
     * These references are used only by unbind. The activity has no fields for the edit, add,
     * clone and delete buttons.
     */
    private View viewBtnBack;
    private View viewBtnOk;
    private View viewBtnCancel;
    private View viewBtnEdit;
    private View viewBtnAdd;
    private View viewBtnClone;
    private View viewBtnDelete;

    public SelectGISFeatureSetRepositoryActivity_ViewBinding(final SelectGISFeatureSetRepositoryActivity target, View source) {
        // findRequiredView fails with an error naming the field and method given in this
        // description if the layout has no view with this id.
        View view = Utils.findRequiredView(source, R.id.button_back, "field 'btnBack' and method 'onBtnBackClicked'");
        target.btnBack = Utils.castView(view, R.id.button_back, "field 'btnBack'", Button.class);
        this.viewBtnBack = view;
        // DebouncingOnClickListener drops a tap that follows an earlier one too quickly, so one
        // fast double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnBackClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_ok, "field 'btnOk' and method 'onBtnOkClicked'");
        target.btnOk = Utils.castView(view, R.id.button_ok, "field 'btnOk'", Button.class);
        this.viewBtnOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnOkClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_cancel, "field 'btnCancel' and method 'onBtnCancelClicked'");
        target.btnCancel = Utils.castView(view, R.id.button_cancel, "field 'btnCancel'", Button.class);
        this.viewBtnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnCancelClicked();
            }
        });
        // These four views get no click handlers; they are only cast and assigned to the
        // activity's fields.
        target.spinner_featureSetRepo = Utils.castView(Utils.findRequiredView(source, R.id.spinner_featuresetrepository, "field 'spinner_featureSetRepo'"), R.id.spinner_featuresetrepository, "field 'spinner_featureSetRepo'", GeoDropDownSpinner.class);
        target.llTopBtnPanel = Utils.castView(Utils.findRequiredView(source, R.id.top_btn_panel, "field 'llTopBtnPanel'"), R.id.top_btn_panel, "field 'llTopBtnPanel'", LinearLayout.class);
        target.tv_repoDescription = Utils.castView(Utils.findRequiredView(source, R.id.textview_gisrepodescription, "field 'tv_repoDescription'"), R.id.textview_gisrepodescription, "field 'tv_repoDescription'", TextView.class);
        target.lv_repoFeatSets = Utils.castView(Utils.findRequiredView(source, R.id.listview_repofeatsets, "field 'lv_repoFeatSets'"), R.id.listview_repofeatsets, "field 'lv_repoFeatSets'", ListView.class);
        // From here on, buttons are only wired to handlers and not assigned to activity fields.
        view = Utils.findRequiredView(source, R.id.btn_edit, "method 'onBtnEditClicked'");
        this.viewBtnEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnEditClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_add, "method 'onBtnAddClicked'");
        this.viewBtnAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnAddClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_Clone, "method 'onBtnCloneClicked'");
        this.viewBtnClone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnCloneClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onBtnDeleteClicked'");
        this.viewBtnDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnDeleteClicked();
            }
        });
    }

    /**
     * Each listener is cleared before its reference is dropped, so the views no longer call into
     * the activity. unbind must run at most once, because a second call would dereference the
     * nulled fields.
     */
    @Override
    public void unbind() {
        this.viewBtnBack.setOnClickListener(null);
        this.viewBtnBack = null;
        this.viewBtnOk.setOnClickListener(null);
        this.viewBtnOk = null;
        this.viewBtnCancel.setOnClickListener(null);
        this.viewBtnCancel = null;
        this.viewBtnEdit.setOnClickListener(null);
        this.viewBtnEdit = null;
        this.viewBtnAdd.setOnClickListener(null);
        this.viewBtnAdd = null;
        this.viewBtnClone.setOnClickListener(null);
        this.viewBtnClone = null;
        this.viewBtnDelete.setOnClickListener(null);
        this.viewBtnDelete = null;
    }
}
