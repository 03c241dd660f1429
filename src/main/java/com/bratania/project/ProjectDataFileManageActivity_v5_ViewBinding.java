/*
 * Connects the views of ProjectDataFileManageActivity_v5 to its annotated fields and links the
 * four sort buttons to their handler methods. The constructor looks up each view by id in the
 * given root view through ViewFinder and casts it to the field's type. The four sort buttons also
 * get ClickListeners that call the matching OnClickSort method on the target. Those four views are
 * kept so that unbind can later detach the listeners; unbind leaves the target's fields set.
 */
package com.bratania.project;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class ProjectDataFileManageActivity_v5_ViewBinding implements Unbinder {
    private View sortAZ1View;
    private View sortAZ2View;
    private View sortDt1View;
    private View sortDt2View;

    /**
     * Nine ids are looked up: the two space texts, the bars' parent, the two bars and the four
     * sort buttons. The text passed with each lookup names the field, and for a button also the
     * handler method, that the view serves.
     */
    public ProjectDataFileManageActivity_v5_ViewBinding(final ProjectDataFileManageActivity_v5 target, View view) {
        target.Sd_space1 = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.SD_space1, "field 'Sd_space1'"), R.id.SD_space1, "field 'Sd_space1'", TextView.class);
        target.Sd_space2 = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.SD_space2, "field 'Sd_space2'"), R.id.SD_space2, "field 'Sd_space2'", TextView.class);
        target.Sd_spaceBarsParent = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.SD_spaceBarsParent, "field 'Sd_spaceBarsParent'"), R.id.SD_spaceBarsParent, "field 'Sd_spaceBarsParent'", LinearLayout.class);
        target.Sd_spaceBar1 = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.SD_spaceBar1, "field 'Sd_spaceBar1'"), R.id.SD_spaceBar1, "field 'Sd_spaceBar1'", ProgressBar.class);
        target.Sd_spaceBar2 = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.SD_spaceBar2, "field 'Sd_spaceBar2'"), R.id.SD_spaceBar2, "field 'Sd_spaceBar2'", ProgressBar.class);
        // view2 is reused for each button: it is cast into the target field, kept in this
        // binding's own field for unbind, and then given its listener.
        View view2 = ViewFinder.findRequiredView(view, R.id.iv_sort_az1, "field 'btnSortAZ1' and method 'OnClickSortAZ1'");
        target.btnSortAZ1 = ViewFinder.castView(view2, R.id.iv_sort_az1, "field 'btnSortAZ1'", ImageButton.class);
        this.sortAZ1View = view2;
        // The listener only forwards the click, so the handler runs on the activity instance
        // captured as the final target.
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickSortAZ1();
            }
        });
        view2 = ViewFinder.findRequiredView(view, R.id.iv_sort_az2, "field 'btnSortAZ2' and method 'OnClickSortAZ2'");
        target.btnSortAZ2 = ViewFinder.castView(view2, R.id.iv_sort_az2, "field 'btnSortAZ2'", ImageButton.class);
        this.sortAZ2View = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickSortAZ2();
            }
        });
        view2 = ViewFinder.findRequiredView(view, R.id.iv_sort_date1, "field 'btnSortDt1' and method 'OnClickSortDate1'");
        target.btnSortDt1 = ViewFinder.castView(view2, R.id.iv_sort_date1, "field 'btnSortDt1'", ImageButton.class);
        this.sortDt1View = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickSortDate1();
            }
        });
        view2 = ViewFinder.findRequiredView(view, R.id.iv_sort_date2, "field 'btnSortDt2' and method 'OnClickSortDate2'");
        target.btnSortDt2 = ViewFinder.castView(view2, R.id.iv_sort_date2, "field 'btnSortDt2'", ImageButton.class);
        this.sortDt2View = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickSortDate2();
            }
        });
    }

    /**
     * Each reference is nulled after its listener is removed, so a second call finds nothing left
     * to do.
     */
    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (sortAZ1View != null) {
            sortAZ1View.setOnClickListener(null);
            sortAZ1View = null;
        }
        if (sortAZ2View != null) {
            sortAZ2View.setOnClickListener(null);
            sortAZ2View = null;
        }
        if (sortDt1View != null) {
            sortDt1View.setOnClickListener(null);
            sortDt1View = null;
        }
        if (sortDt2View != null) {
            sortDt2View.setOnClickListener(null);
            sortDt2View = null;
        }
    }
}
