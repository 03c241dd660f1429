/*
 * Connects ActivationInfoActivity's layout to the activity. The constructor looks up each view in
 * the given source view. It casts three edit texts, three info labels and three action buttons
 * into the target's fields, and gives seven buttons click listeners that call the matching target
 * method. The seven clickable views are also kept in this object's own fields. unbind() uses those
 * fields to detach the listeners, so it has nothing to clear until the constructor has run.
 */
package com.bratania.cube;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class ActivationInfoActivity_ViewBinding implements Unbinder {
    /**
     * Each of these seven fields holds a view whose click listener was set here. unbind() needs
     * them because the target keeps fields for only the three action buttons, and for none of the
     * other four.
     */
    private View pc1ActionView;
    private View pc2ActionView;
    private View pc3ActionView;
    private View deactivateAllView;
    private View backView;
    private View closeView;
    private View exportView;

    /**
     * Every lookup passes a text naming the field and/or method that the view serves. The cast
     * also gets the expected class, so a layout view of the wrong type is caught at this binding
     * step rather than at first use.
     */
    public ActivationInfoActivity_ViewBinding(final ActivationInfoActivity target, View source) {
        View view;
        target.editTextPC1 = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editTextPC1, "field 'editTextPC1'"), R.id.editTextPC1, "field 'editTextPC1'", EditText_new.class);
        target.editTextPC2 = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editTextPC2, "field 'editTextPC2'"), R.id.editTextPC2, "field 'editTextPC2'", EditText_new.class);
        target.editTextPC3 = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editTextPC3, "field 'editTextPC3'"), R.id.editTextPC3, "field 'editTextPC3'", EditText_new.class);
        target.tv_pc1_info = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_pc1_info, "field 'tv_pc1_info'"), R.id.tv_pc1_info, "field 'tv_pc1_info'", TextView.class);
        target.tv_pc2_info = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_pc2_info, "field 'tv_pc2_info'"), R.id.tv_pc2_info, "field 'tv_pc2_info'", TextView.class);
        target.tv_pc3_info = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_pc3_info, "field 'tv_pc3_info'"), R.id.tv_pc3_info, "field 'tv_pc3_info'", TextView.class);
        // The same looked-up view is used three times: it is cast into the target's button field,
        // kept here for unbind(), and given the click handler. The three PC action buttons all
        // follow this pattern.
        view = ViewFinder.findRequiredView(source, R.id.btn_pc1_action, "field 'btn_pc1_action' and method 'OnBtnPC1ActionClicked'");
        target.btn_pc1_action = ViewFinder.castView(view, R.id.btn_pc1_action, "field 'btn_pc1_action'", Button.class);
        pc1ActionView = view;
        // The listener captures the final target, so clicks call into the activity instance that
        // was passed to this constructor.
        pc1ActionView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnPC1ActionClicked();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.btn_pc2_action, "field 'btn_pc2_action' and method 'OnBtnPC2ActionClicked'");
        target.btn_pc2_action = ViewFinder.castView(view, R.id.btn_pc2_action, "field 'btn_pc2_action'", Button.class);
        pc2ActionView = view;
        pc2ActionView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnPC2ActionClicked();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.btn_pc3_action, "field 'btn_pc3_action' and method 'OnBtnPC3ActionClicked'");
        target.btn_pc3_action = ViewFinder.castView(view, R.id.btn_pc3_action, "field 'btn_pc3_action'", Button.class);
        pc3ActionView = view;
        pc3ActionView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnPC3ActionClicked();
            }
        });
        // Deactivate-all, back, close and export are bound only for clicks. No target field
        // receives them, so their description names only the method.
        view = ViewFinder.findRequiredView(source, R.id.btn_deactivateall, "method 'OnBtnDeactivateAllClicked'");
        deactivateAllView = view;
        deactivateAllView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnDeactivateAllClicked();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
        backView = view;
        backView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnBackClicked();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.button_close, "method 'OnBtnCloseClicked'");
        closeView = view;
        closeView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnCloseClicked();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.button_export, "method 'OnBtnExportClicked'");
        exportView = view;
        exportView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnExportClicked();
            }
        });
    }

    @Override
    public void unbind() {
        if (pc1ActionView != null) {
            pc1ActionView.setOnClickListener(null);
            pc1ActionView = null;
        }
        if (pc2ActionView != null) {
            pc2ActionView.setOnClickListener(null);
            pc2ActionView = null;
        }
        if (pc3ActionView != null) {
            pc3ActionView.setOnClickListener(null);
            pc3ActionView = null;
        }
        if (deactivateAllView != null) {
            deactivateAllView.setOnClickListener(null);
            deactivateAllView = null;
        }
        if (backView != null) {
            backView.setOnClickListener(null);
            backView = null;
        }
        if (closeView != null) {
            closeView.setOnClickListener(null);
            closeView = null;
        }
        if (exportView != null) {
            exportView.setOnClickListener(null);
            exportView = null;
        }
    }
}
