/*
 * Wires the project screen's views and click handlers for ProjectManageActivity_v5 in place of
 * reflection. The constructor looks up each required view in the given root, casts it to the
 * field's type and assigns it to the target, and for clickable views sets a ClickListener that
 * forwards to the matching handler on the target. It keeps a reference to each view that got a
 * listener so unbind can detach them all later.
 */
package com.bratania.project;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

/**
 * One instance serves one target; it holds no state besides the views it gave listeners to.
 */
public class ProjectManageActivity_v5_ViewBinding implements Unbinder {
    /**
     * One reference per view with a click listener, kept only so unbind can clear it; views that
     * are just assigned to fields are not stored here.
     */
    private View viewSortAZ1;
    private View viewSortAZ2;
    private View viewSortDate1;
    private View viewSortDate2;
    private View viewModeList;
    private View viewModeGrid;
    private View viewBack;
    private View viewCancel;
    private View viewPath;
    private View viewNew;
    private View viewDel;
    private View viewShare;
    private View viewOpen;
    private View viewSelect;
    private View viewSearch;
    private View viewClone;

    /**
     * Every lookup uses findRequiredView, so the layout must contain every id used here; the
     * string passed names the field or method the view belongs to.
     */
    public ProjectManageActivity_v5_ViewBinding(final ProjectManageActivity_v5 target, View source) {
        View view;
        // Plain bound fields: found, cast to the declared widget type and stored in the target,
        // without a listener.
        target.mProjectRootPath = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.route1, "field 'mProjectRootPath'"), R.id.route1, "field 'mProjectRootPath'", TextView.class);
        target.Sd_space1 = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.SD_space1, "field 'Sd_space1'"), R.id.SD_space1, "field 'Sd_space1'", TextView.class);
        target.Sd_space2 = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.SD_space2, "field 'Sd_space2'"), R.id.SD_space2, "field 'Sd_space2'", TextView.class);
        target.Sd_spaceBarsParent = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.SD_spaceBarsParent, "field 'Sd_spaceBarsParent'"), R.id.SD_spaceBarsParent, "field 'Sd_spaceBarsParent'", LinearLayout.class);
        target.Sd_spaceBar1 = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.SD_spaceBar1, "field 'Sd_spaceBar1'"), R.id.SD_spaceBar1, "field 'Sd_spaceBar1'", ProgressBar.class);
        target.Sd_spaceBar2 = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.SD_spaceBar2, "field 'Sd_spaceBar2'"), R.id.SD_spaceBar2, "field 'Sd_spaceBar2'", ProgressBar.class);
        target.mGridView = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.grid, "field 'mGridView'"), R.id.grid, "field 'mGridView'", GridView.class);
        target.mTextSelect = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editText_select, "field 'mTextSelect'"), R.id.editText_select, "field 'mTextSelect'", EditText_new.class);
        // The sort and view-mode buttons are both a field and a click source, so the same found
        // view is cast into the field, remembered for unbind and given a listener.
        view = ViewFinder.findRequiredView(source, R.id.iv_sort_az1, "field 'btnSortAZ1' and method 'OnClickSortAZ1'");
        target.btnSortAZ1 = ViewFinder.castView(view, R.id.iv_sort_az1, "field 'btnSortAZ1'", ImageButton.class);
        viewSortAZ1 = view;
        // Forwards the click to the handler, which sets the sort mode and reloads the list.
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickSortAZ1();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.iv_sort_az2, "field 'btnSortAZ2' and method 'OnClickSortAZ2'");
        target.btnSortAZ2 = ViewFinder.castView(view, R.id.iv_sort_az2, "field 'btnSortAZ2'", ImageButton.class);
        viewSortAZ2 = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickSortAZ2();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.iv_sort_date1, "field 'btnSortDt1' and method 'OnClickSortDate1'");
        target.btnSortDt1 = ViewFinder.castView(view, R.id.iv_sort_date1, "field 'btnSortDt1'", ImageButton.class);
        viewSortDate1 = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickSortDate1();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.iv_sort_date2, "field 'btnSortDt2' and method 'OnClickSortDate2'");
        target.btnSortDt2 = ViewFinder.castView(view, R.id.iv_sort_date2, "field 'btnSortDt2'", ImageButton.class);
        viewSortDate2 = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickSortDate2();
            }
        });
        // The two view-mode buttons call handlers that only change the layout of the list, not its
        // content.
        view = ViewFinder.findRequiredView(source, R.id.iv_view_list, "field 'btnModeList' and method 'OnClickModeList'");
        target.btnModeList = ViewFinder.castView(view, R.id.iv_view_list, "field 'btnModeList'", ImageButton.class);
        viewModeList = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickModeList();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.iv_view_grid, "field 'btnModeGrid' and method 'OnClickModeGrid'");
        target.btnModeGrid = ViewFinder.castView(view, R.id.iv_view_grid, "field 'btnModeGrid'", ImageButton.class);
        viewModeGrid = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickModeGrid();
            }
        });
        // The back button and the cancel button both end in OnBtnBackClick, so either closes the
        // screen with a cancelled result.
        view = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClick'");
        viewBack = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnBackClick();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnBtnBackClick'");
        viewCancel = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnBackClick();
            }
        });
        // The path row opens the folder browser; a chosen folder then becomes the root and the
        // list is reloaded.
        view = ViewFinder.findRequiredView(source, R.id.linearout_path, "method 'OnProjectPathClick'");
        viewPath = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnProjectPathClick();
            }
        });
        // New, Delete and Share each have a single handler that acts on the target's current root
        // path and selection.
        view = ViewFinder.findRequiredView(source, R.id.btn_New, "method 'OnBtnNewClick'");
        viewNew = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnNewClick();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.btn_Del, "method 'OnBtnDelClick'");
        viewDel = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnDelClick();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.btn_share, "method 'onBtnShareClick'");
        viewShare = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnShareClick();
            }
        });
        // Open and Select share OnBtnOpenClick, which branches on the target's launch mode; only
        // one of the two buttons is shown in each mode.
        view = ViewFinder.findRequiredView(source, R.id.btn_Open, "method 'OnBtnOpenClick'");
        viewOpen = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnOpenClick();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.btn_select, "method 'OnBtnOpenClick'");
        viewSelect = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnOpenClick();
            }
        });
        // Search stores the typed text in the target and reloads the list from the projects
        // folder.
        view = ViewFinder.findRequiredView(source, R.id.btn_search, "method 'OnBtnSearchClick'");
        viewSearch = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnSearchClick();
            }
        });
        // Clone is the last binding; once the constructor returns, every handler in the target has
        // exactly one listener per bound view.
        view = ViewFinder.findRequiredView(source, R.id.btn_Clone, "method 'OnBtnCloneClick'");
        viewClone = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnCloneClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (viewSortAZ1 != null) {
            viewSortAZ1.setOnClickListener(null);
            viewSortAZ1 = null;
        }
        if (viewSortAZ2 != null) {
            viewSortAZ2.setOnClickListener(null);
            viewSortAZ2 = null;
        }
        if (viewSortDate1 != null) {
            viewSortDate1.setOnClickListener(null);
            viewSortDate1 = null;
        }
        if (viewSortDate2 != null) {
            viewSortDate2.setOnClickListener(null);
            viewSortDate2 = null;
        }
        if (viewModeList != null) {
            viewModeList.setOnClickListener(null);
            viewModeList = null;
        }
        if (viewModeGrid != null) {
            viewModeGrid.setOnClickListener(null);
            viewModeGrid = null;
        }
        if (viewBack != null) {
            viewBack.setOnClickListener(null);
            viewBack = null;
        }
        if (viewCancel != null) {
            viewCancel.setOnClickListener(null);
            viewCancel = null;
        }
        if (viewPath != null) {
            viewPath.setOnClickListener(null);
            viewPath = null;
        }
        if (viewNew != null) {
            viewNew.setOnClickListener(null);
            viewNew = null;
        }
        if (viewDel != null) {
            viewDel.setOnClickListener(null);
            viewDel = null;
        }
        if (viewShare != null) {
            viewShare.setOnClickListener(null);
            viewShare = null;
        }
        if (viewOpen != null) {
            viewOpen.setOnClickListener(null);
            viewOpen = null;
        }
        if (viewSelect != null) {
            viewSelect.setOnClickListener(null);
            viewSelect = null;
        }
        if (viewSearch != null) {
            viewSearch.setOnClickListener(null);
            viewSearch = null;
        }
        // The bound fields in the target are left set; only the listeners and the references held
        // here are cleared.
        if (viewClone != null) {
            viewClone.setOnClickListener(null);
            viewClone = null;
        }
    }
}
