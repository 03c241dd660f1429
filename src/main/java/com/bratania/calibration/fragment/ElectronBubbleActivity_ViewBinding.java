package com.bratania.calibration.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;
import binding.ClickListener;
import binding.ViewFinder;

public class ElectronBubbleActivity_ViewBinding implements Unbinder {
    private ElectronBubbleActivity target;

    private View view7f08018d;

    private View view7f080165;

    private View view7f0800a1;

    public ElectronBubbleActivity_ViewBinding(ElectronBubbleActivity target, View source) {
        this.target = target;

        View view;
        target.iv_target = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.iv_target, "field 'iv_target'"), R.id.iv_target, "field 'iv_target'", ElectronBubbleView.class);
        target.tv_h = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_h, "field 'tv_h'"), R.id.tv_h, "field 'tv_h'", TextView.class);
        target.tv_v = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_v, "field 'tv_v'"), R.id.tv_v, "field 'tv_v'", TextView.class);
        view = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
        view7f08018d = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(
                View p0) {
                target.OnBtnCancelClicked();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.button_Cannel, "method 'OnBtnCancelClicked'");
        view7f080165 = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(
                View p0) {
                target.OnBtnCancelClicked();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.btn_force, "method 'OnBtnForceAcqClicked'");
        view7f0800a1 = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(
                View p0) {
                target.OnBtnForceAcqClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ElectronBubbleActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.iv_target = null;
        target.tv_h = null;
        target.tv_v = null;
        view7f08018d.setOnClickListener(null);
        view7f08018d = null;
        view7f080165.setOnClickListener(null);
        view7f080165 = null;
        view7f0800a1.setOnClickListener(null);
        view7f0800a1 = null;
    }
}
