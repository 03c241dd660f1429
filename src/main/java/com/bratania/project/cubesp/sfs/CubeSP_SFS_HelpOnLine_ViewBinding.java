/*
 * Binds the help activity's list view and close button, which must both exist, and the back button
 * only if the layout has one; clicks are debounced and forwarded to onButtonClose or onButtonBack,
 * and unbind removes both listeners.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class CubeSP_SFS_HelpOnLine_ViewBinding implements Unbinder {
    private View cancelButtonView;
    private View backButtonView;

    public CubeSP_SFS_HelpOnLine_ViewBinding( final CubeSP_SFS_HelpOnLine target, View source )
    {
        // Fails with a message naming explv_UserManual if the layout lacks the list view.
        target.explv_UserManual = Utils.castView(Utils.findRequiredView(source, R.id.expListView, "field 'explv_UserManual'"),
                R.id.expListView, "field 'explv_UserManual'", ExpandableListView.class);

        // The close button is required and its debounced click calls onButtonClose.
        View view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onButtonClose'");
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButtonClose();
            }
        });

        // findViewById returns null when the layout has no back button, and then backButtonView
        // stays null so unbind skips it.
        View back_btn = source.findViewById(R.id.button_back);
        if (back_btn != null){
            backButtonView = back_btn;
            backButtonView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onButtonBack();
                }
            });
        }

    }

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (cancelButtonView != null) {
            cancelButtonView.setOnClickListener(null);
            cancelButtonView = null;
        }
        if (backButtonView != null) {
            backButtonView.setOnClickListener(null);
            backButtonView = null;
        }
    }
}
