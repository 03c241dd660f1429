/*
 * Wires the entity list screen's back, edit and delete buttons to the matching handlers of a
 * CADEntityListActivity. Each button is kept so unbind() can detach its listener, and no view is
 * stored in an activity field.
 */
package com.bratania.cube;

import android.view.View;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class CADEntityListActivity_ViewBinding implements Unbinder {
    private View backButton;

    private View editButton;

    private View deleteButton;

    /**
     * The description string for each lookup names the handler method that view is bound to.
     */
    public CADEntityListActivity_ViewBinding(final CADEntityListActivity target, View source) {
        backButton = ViewFinder.requireView(source, R.id.button_back, "method 'OnBtnBackClicked'");
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnBackClicked();
            }
        });
        editButton = ViewFinder.requireView(source, R.id.btn_Edit, "method 'OnBtnEditClicked'");
        editButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnEditClicked();
            }
        });
        deleteButton = ViewFinder.requireView(source, R.id.btn_Delete, "method 'OnBtnDeleteClicked'");
        deleteButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnDeleteClicked();
            }
        });
    }

    /**
     * Each listener is cleared and its reference dropped. The fields are null afterwards, so
     * unbind runs at most once per binding.
     */
    @Override
    public void unbind() {
        backButton.setOnClickListener(null);
        backButton = null;
        editButton.setOnClickListener(null);
        editButton = null;
        deleteButton.setOnClickListener(null);
        deleteButton = null;
    }
}
