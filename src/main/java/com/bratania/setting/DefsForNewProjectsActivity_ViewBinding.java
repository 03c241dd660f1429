/*
 * Attaches click listeners to the eight buttons of DefsForNewProjectsActivity, each calling one
 * handler; no widget fields are bound. Back and cancel both route to OnBtnCancel, so they behave
 * the same. Every button view is kept in a field so unbind can detach its listener.
 */
package com.bratania.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class DefsForNewProjectsActivity_ViewBinding implements Unbinder {
    /**
     * One field per button, set by the constructor and cleared by unbind.
     */
    private View changeSymbLibView;
    private View editView;
    private View addView;
    private View cloneView;
    private View deleteView;
    private View backView;
    private View cancelView;
    private View okView;

    public DefsForNewProjectsActivity_ViewBinding(final DefsForNewProjectsActivity target, View source) {

        // findRequiredView fails when an id is missing and names the handler from the quoted text,
        // so the layout must contain all eight buttons.
        changeSymbLibView = Utils.findRequiredView(source, R.id.btn_change_symblib, "method 'OnBtnChangeSymbLib'");
        // Debouncing listeners drop a tap that comes too soon after the previous one, so a quick
        // double tap does not open the library chooser twice.
        changeSymbLibView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnBtnChangeSymbLib();
            }
        });
        editView = Utils.findRequiredView(source, R.id.btn_edit, "method 'OnBtnEditActiveCfgSet'");
        editView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnBtnEditActiveCfgSet();
            }
        });
        // Without debouncing, a double tap here would create two new config sets, since
        // OnBtnAddNewCfgSet creates one on each call.
        addView = Utils.findRequiredView(source, R.id.btn_add, "method 'OnBtnAddNewCfgSet'");
        addView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnBtnAddNewCfgSet();
            }
        });
        cloneView = Utils.findRequiredView(source, R.id.btn_Clone, "method 'OnBtnCloneCfgSet'");
        cloneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnBtnCloneCfgSet();
            }
        });
        // Deletion itself waits for the confirmation dialog that OnBtnDelCfgSet shows.
        deleteView = Utils.findRequiredView(source, R.id.btn_delete, "method 'OnBtnDelCfgSet'");
        deleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnBtnDelCfgSet();
            }
        });
        // Back and cancel are separate views but share OnBtnCancel, which asks before closing.
        backView = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnCancel'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnBtnCancel();
            }
        });
        cancelView = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancel'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnBtnCancel();
            }
        });
        // OK calls OnBtnOk, which checks the selection before saving through finish.
        okView = Utils.findRequiredView(source, R.id.button_ok, "method 'OnBtnOk'");
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnBtnOk();
            }
        });
    }

    /** Removes the click listeners that the constructor set; the bound fields stay. */
    @Override
    public void unbind() {
        // Each check makes a repeated unbind harmless and leaves already-cleared views alone.
        if (changeSymbLibView != null) {
            changeSymbLibView.setOnClickListener(null);
            changeSymbLibView = null;
        }
        if (editView != null) {
            editView.setOnClickListener(null);
            editView = null;
        }
        if (addView != null) {
            addView.setOnClickListener(null);
            addView = null;
        }
        if (cloneView != null) {
            cloneView.setOnClickListener(null);
            cloneView = null;
        }
        if (deleteView != null) {
            deleteView.setOnClickListener(null);
            deleteView = null;
        }
        if (backView != null) {
            backView.setOnClickListener(null);
            backView = null;
        }
        if (cancelView != null) {
            cancelView.setOnClickListener(null);
            cancelView = null;
        }
        if (okView != null) {
            okView.setOnClickListener(null);
            okView = null;
        }
    }
}
