/*
 * Connects the residuals screen to its layout. The constructor finds the expandable list and three
 * buttons in the given root view. It stores the list on the target activity and sends each
 * button's clicks to the matching target method. unbind removes those three click listeners and
 * drops the held views.
 */
package com.bratania.CAD;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class ActivityGeoRefResiduals_ViewBinding implements Unbinder {
    private View viewClose;
    private View viewDelete;
    private View viewOk;

    public ActivityGeoRefResiduals_ViewBinding(final ActivityGeoRefResiduals target, View source) {
        // findRequiredView throws if the id is absent, and castView throws if the view is not an
        // ExpandableListView; the quoted text names the field in that error.
        target.m_oExpListView = Utils.castView(Utils.findRequiredView(source, R.id.expListView, "field 'm_oExpListView'"), R.id.expListView, "field 'm_oExpListView'", ExpandableListView.class);
        View view = Utils.findRequiredView(source, R.id.btn_Close, "method 'onButtonReturn'");
        this.viewClose = view;
        // A debouncing listener ignores further clicks until the main thread has handled the
        // current one, so a quick double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButtonReturn();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.btn_Delete, "method 'onButtonDelete'");
        this.viewDelete = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButtonDelete();
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.btn_OK, "method 'onButtonOK'");
        this.viewOk = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButtonOK();
            }
        });
    }

    @Override
    public void unbind() {
        // Each listener is removed before its reference is cleared, so the buttons stop calling
        // into the target.
        this.viewClose.setOnClickListener(null);
        this.viewClose = null;
        this.viewDelete.setOnClickListener(null);
        this.viewDelete = null;
        this.viewOk.setOnClickListener(null);
        this.viewOk = null;
    }
}
