/*
 * Binds three buttons of HouseCornerPointMeasureActivity to its stop, back and help handlers, and
 * releases them again. The constructor looks up each required view in source, keeps it in a field,
 * and installs a debouncing listener that forwards to the target's method. unbind later detaches
 * those listeners and drops the activity reference.
 */
package com.bratania.survey.record;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class HouseCornerPointMeasureActivity_ViewBinding implements Unbinder {
    private HouseCornerPointMeasureActivity target;
    private View view2131296269;
    private View view2131296270;
    private View view2131296274;

    public HouseCornerPointMeasureActivity_ViewBinding(final HouseCornerPointMeasureActivity target, View source) {
        // Listeners call through this reference, so every click needs a bound target.
        this.target = target;

        View view;
        // Butter Knife's findRequiredView fails when the view is absent, using the given
        // description in its message.
        view = Utils.findRequiredView(source, R.id.btn_stop, "method 'OnBtnStop'");
        this.view2131296269 = view;
        // DebouncingOnClickListener suppresses repeat clicks that arrive before the previous click
        // has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnStop();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBack'");
        this.view2131296270 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_help, "method 'OnBtnHelp'");
        this.view2131296274 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnHelp();
            }
        });
    }

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (view2131296269 != null) {
            view2131296269.setOnClickListener(null);
            view2131296269 = null;
        }
        if (view2131296270 != null) {
            view2131296270.setOnClickListener(null);
            view2131296270 = null;
        }
        if (view2131296274 != null) {
            view2131296274.setOnClickListener(null);
            view2131296274 = null;
        }
        // Dropping the activity reference lets the binding outlive the activity without holding on
        // to it.
        target = null;
    }
}
