/*
 * Connects the activity's layout views. It looks up the required animation ImageView and cancel
 * button, throwing if either is missing, and routes debounced cancel clicks to OnBtnCancelClicked.
 * unbind clears the references it set and may run only once.
 */
package com.bratania.calibration.imu;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class IMUMagneticInitializationActivity_ViewBinding implements Unbinder {
    private IMUMagneticInitializationActivity target;

    private View buttonCancel;

    public IMUMagneticInitializationActivity_ViewBinding(final IMUMagneticInitializationActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_animation, "field 'ivAnimation'");
        target.ivAnimation = Utils.castView(view, R.id.iv_animation, "field 'ivAnimation'",
                ImageView.class);

        this.buttonCancel = Utils.findRequiredView(source, R.id.button_cancel,
                "method 'OnBtnCancelClicked'");
        // The debouncing listener ignores repeat clicks that arrive before the previous click has
        // been handled.
        this.buttonCancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnCancelClicked();
            }
        });
    }

    @Override
    public void unbind() {
        IMUMagneticInitializationActivity target = this.target;
        // A second unbind throws here, because the first call cleared target.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAnimation = null;

        // Only the reference is dropped; the click listener stays attached to the button.
        this.buttonCancel = null;
    }
}
