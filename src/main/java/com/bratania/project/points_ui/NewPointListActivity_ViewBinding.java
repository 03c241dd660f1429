/*
 * Binds the point-list activity's layout to its fields and click handlers. The constructor follows
 * a fixed pattern: four views become plain fields, eleven become both a field and a click target,
 * and thirteen are click targets only. Every click target is also stored in a private field of
 * this binding, so that unbind can later remove its listener. Each lookup throws when the layout
 * lacks the ID or the view has the wrong class, so the activity's content view must already be set
 * before construction.
 */
package com.bratania.project.points_ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class NewPointListActivity_ViewBinding implements Unbinder {
    /**
     * view is the root searched for every ID below, and target receives the fields and handlers.
     */
    public NewPointListActivity_ViewBinding(final NewPointListActivity target, View view) {
        // castView checks the class; EditText_new is required here, so a view of another class
        // under this ID throws.
        target.edSearchFilter = Utils.castView(Utils.findRequiredView(view, R.id.editText_select, "field 'edSearchFilter'"), R.id.editText_select, "field 'edSearchFilter'", EditText_new.class);
        // The four plain fields are assigned once and never cleared by unbind, so the activity
        // keeps them after unbinding.
        target.mDataListView = Utils.castView(Utils.findRequiredView(view, R.id.listViewData, "field 'mDataListView'"), R.id.listViewData, "field 'mDataListView'", ListView.class);
        target.llGridHeaderRow = Utils.castView(Utils.findRequiredView(view, R.id.ll_gridheaderrow, "field 'llGridHeaderRow'"), R.id.ll_gridheaderrow, "field 'llGridHeaderRow'", LinearLayout.class);
        target.mListHead = Utils.castView(Utils.findRequiredView(view, R.id.listHeaderTitle, "field 'mListHead'"), R.id.listHeaderTitle, "field 'mListHead'", RelativeLayout.class);
        // From here on, one view serves as both a field and a click target: it is looked up once
        // and view1 is reused for both.
        View view1 = Utils.findRequiredView(view, R.id.button_viewmode, "field 'btnViewMode' and method 'OnBtnViewMode'");
        // The same view object is cast and stored in the target, so the field and the click target
        // are one instance.
        target.btnViewMode = Utils.castView(view1, R.id.button_viewmode, "field 'btnViewMode'", ImageButton.class);
        // The binding keeps its own reference, so unbind can still detach the listener if the
        // activity's field is later reassigned.
        viewButtonViewMode = view1;
        // Each handler is wrapped in ButterKnife's debouncing listener, which ignores a click that
        // arrives before clicks are re-enabled on the main thread; this gate is shared by all such
        // listeners, so two fast taps on different buttons run only the first handler.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The anonymous class captures the final target, so the activity stays reachable
                // from this view's listener until unbind clears it.
                target.OnBtnViewMode();
            }
        });
        // view1 is overwritten for each new button; the previous view is already held in its own
        // field, so nothing is lost.
        view1 = Utils.findRequiredView(view, R.id.btn_select, "field 'mBtnSelect' and method 'OnBtnSelectClick'");
        target.mBtnSelect = Utils.castView(view1, R.id.btn_select, "field 'mBtnSelect'", Button.class);
        viewBtnSelect = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnSelectClick();
            }
        });
        // The six sort buttons follow in pairs, each bound to its own handler; their order does
        // not matter because every lookup is independent.
        view1 = Utils.findRequiredView(view, R.id.iv_sort_az1, "field 'btnSortAZ1' and method 'OnClickSortAZ1'");
        target.btnSortAZ1 = Utils.castView(view1, R.id.iv_sort_az1, "field 'btnSortAZ1'", ImageButton.class);
        viewSortAZ1 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickSortAZ1();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.iv_sort_az2, "field 'btnSortAZ2' and method 'OnClickSortAZ2'");
        target.btnSortAZ2 = Utils.castView(view1, R.id.iv_sort_az2, "field 'btnSortAZ2'", ImageButton.class);
        viewSortAZ2 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickSortAZ2();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.iv_sort_date1, "field 'btnSortDt1' and method 'OnClickSortDate1'");
        target.btnSortDt1 = Utils.castView(view1, R.id.iv_sort_date1, "field 'btnSortDt1'", ImageButton.class);
        viewSortDate1 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickSortDate1();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.iv_sort_date2, "field 'btnSortDt2' and method 'OnClickSortDate2'");
        target.btnSortDt2 = Utils.castView(view1, R.id.iv_sort_date2, "field 'btnSortDt2'", ImageButton.class);
        viewSortDate2 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickSortDate2();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.iv_sort_z1, "field 'btnSortZ1' and method 'OnClickSortZ1'");
        target.btnSortZ1 = Utils.castView(view1, R.id.iv_sort_z1, "field 'btnSortZ1'", ImageButton.class);
        viewSortZ1 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickSortZ1();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.iv_sort_z2, "field 'btnSortZ2' and method 'OnClickSortZ2'");
        target.btnSortZ2 = Utils.castView(view1, R.id.iv_sort_z2, "field 'btnSortZ2'", ImageButton.class);
        viewSortZ2 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickSortZ2();
            }
        });
        // The description text passed to findRequiredView names both the field and the method, so
        // an error message points at both bindings.
        view1 = Utils.findRequiredView(view, R.id.button_pickfromcad, "field 'btnPickFromCAD' and method 'OnPickPtFromCADClicked'");
        target.btnPickFromCAD = Utils.castView(view1, R.id.button_pickfromcad, "field 'btnPickFromCAD'", ImageButton.class);
        viewPickFromCad = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnPickPtFromCADClicked();
            }
        });
        // The two buttons whose IDs end in 1 and 2 are bound separately, each to its own handler.
        view1 = Utils.findRequiredView(view, R.id.button_runold_ptlist1, "field 'btnRunOlderUI1' and method 'OnBtnRunOlderUI1Clicked'");
        target.btnRunOlderUI1 = Utils.castView(view1, R.id.button_runold_ptlist1, "field 'btnRunOlderUI1'", ImageButton.class);
        viewRunOldUI1 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnRunOlderUI1Clicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.button_runold_ptlist2, "field 'btnRunOlderUI2' and method 'OnBtnRunOlderUI2Clicked'");
        target.btnRunOlderUI2 = Utils.castView(view1, R.id.button_runold_ptlist2, "field 'btnRunOlderUI2'", ImageButton.class);
        viewRunOldUI2 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnRunOlderUI2Clicked();
            }
        });
        // From here on, views are click targets only: the activity gets no field for them, so this
        // binding holds the only reference.
        view1 = Utils.findRequiredView(view, R.id.btn_search, "method 'OnBtnSearch'");
        this.viewSearch = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnSearch();
            }
        });
        // This handler runs only on a click of this button; the binding does not route the system
        // Back key.
        view1 = Utils.findRequiredView(view, R.id.button_back, "method 'OnBtnBackClicked'");
        this.viewBack = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnBackClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btn_add, "method 'OnBtnAddClicked'");
        this.viewAdd = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnAddClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btn_details, "method 'OnBtnDetailsClick'");
        this.viewDetails = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnDetailsClick();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btn_edit, "method 'OnBtnEditClicked'");
        this.viewEdit = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnEditClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btn_delete, "method 'OnBtnDeleteClicked'");
        this.viewDelete = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnDeleteClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btn_delete_all, "method 'OnBtnDeleteAllClicked'");
        this.viewDeleteAll = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnDeleteAllClicked();
            }
        });
        // button_ok uses an underscore ID style unlike its btn_ neighbours; the string must match
        // the layout exactly or the lookup throws.
        view1 = Utils.findRequiredView(view, R.id.button_ok, "method 'OnBtnOkClicked'");
        this.viewOk = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnOkClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btn_import, "method 'OnBtnImportClicked'");
        this.viewImport = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnImportClicked();
            }
        });
        // The three selection icons are bound the same way, each to a separate handler on the
        // target.
        view1 = Utils.findRequiredView(view, R.id.iv_selall, "method 'OnBtnSelAllClicked'");
        this.viewSelAll = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnSelAllClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.iv_selnone, "method 'OnBtnSelNoneClicked'");
        this.viewSelNone = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnSelNoneClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.iv_selinv, "method 'OnBtnSelInvClicked'");
        this.viewSelInv = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnSelInvClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btn_options, "method 'OnBtnOptionsClicked'");
        this.viewOptions = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnOptionsClicked();
            }
        });
    }

    /**
     * Detaches every listener stored by the constructor and drops the references; each one is
     * dereferenced without a null check, so unbind runs at most once per binding.
     */
    @Override
    public void unbind() {
        // The order of removal has no effect, since each listener is independent of the others.
        this.viewButtonViewMode.setOnClickListener(null);
        this.viewButtonViewMode = null;
        this.viewBtnSelect.setOnClickListener(null);
        this.viewBtnSelect = null;
        this.viewSortAZ1.setOnClickListener(null);
        this.viewSortAZ1 = null;
        this.viewSortAZ2.setOnClickListener(null);
        this.viewSortAZ2 = null;
        this.viewSortDate1.setOnClickListener(null);
        this.viewSortDate1 = null;
        this.viewSortDate2.setOnClickListener(null);
        this.viewSortDate2 = null;
        this.viewSortZ1.setOnClickListener(null);
        this.viewSortZ1 = null;
        this.viewSortZ2.setOnClickListener(null);
        this.viewSortZ2 = null;
        this.viewPickFromCad.setOnClickListener(null);
        this.viewPickFromCad = null;
        this.viewRunOldUI1.setOnClickListener(null);
        this.viewRunOldUI1 = null;
        this.viewRunOldUI2.setOnClickListener(null);
        this.viewRunOldUI2 = null;
        this.viewSearch.setOnClickListener(null);
        this.viewSearch = null;
        this.viewBack.setOnClickListener(null);
        this.viewBack = null;
        this.viewAdd.setOnClickListener(null);
        this.viewAdd = null;
        this.viewDetails.setOnClickListener(null);
        this.viewDetails = null;
        this.viewEdit.setOnClickListener(null);
        this.viewEdit = null;
        this.viewDelete.setOnClickListener(null);
        this.viewDelete = null;
        this.viewDeleteAll.setOnClickListener(null);
        this.viewDeleteAll = null;
        this.viewOk.setOnClickListener(null);
        this.viewOk = null;
        this.viewImport.setOnClickListener(null);
        this.viewImport = null;
        this.viewSelAll.setOnClickListener(null);
        this.viewSelAll = null;
        this.viewSelNone.setOnClickListener(null);
        this.viewSelNone = null;
        this.viewSelInv.setOnClickListener(null);
        this.viewSelInv = null;
        this.viewOptions.setOnClickListener(null);
        this.viewOptions = null;
    }

    /**
     * One reference per click target, twenty-four in all, matching the listeners attached in the
     * constructor; the four field-only views have no entry.
     */
    private View viewButtonViewMode;
    private View viewBtnSelect;
    private View viewSortAZ1;
    private View viewSortAZ2;
    private View viewSortDate1;
    private View viewSortDate2;
    private View viewSortZ1;
    private View viewSortZ2;
    private View viewPickFromCad;
    private View viewRunOldUI1;
    private View viewRunOldUI2;
    private View viewSearch;
    private View viewBack;
    private View viewAdd;
    private View viewDetails;
    private View viewEdit;
    private View viewDelete;
    private View viewDeleteAll;
    private View viewOk;
    private View viewImport;
    private View viewSelAll;
    private View viewSelNone;
    private View viewSelInv;
    private View viewOptions;
}
