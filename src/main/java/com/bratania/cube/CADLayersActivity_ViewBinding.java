/*
 * Connects the six buttons of the layer screen to the matching CADLayersActivity handlers and
 * keeps each button so unbind() can detach it; no view is stored in an activity field. Back goes
 * to OnBtnBackClick, which ends in the same OK result as the OK button.
 */
package com.bratania.cube;

import android.view.View;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class CADLayersActivity_ViewBinding implements Unbinder {
    private View addButton;

    private View infoButton;

    private View renameButton;

    private View trashButton;

    private View backButton;

    private View okButton;

    /**
     * The source view is the root searched for every id. Each listener captures target, so the
     * listeners keep the activity reachable until unbind() clears them.
     */
    public CADLayersActivity_ViewBinding(final CADLayersActivity target, View source) {
        addButton = ViewFinder.requireView(source, R.id.btn_Add, "method 'OnBtnAddClick'");
        addButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnAddClick();
            }
        });
        // The description strings record which handler each lookup is for, such as OnBtnAddInfo
        // here for the info button.
        infoButton = ViewFinder.requireView(source, R.id.btn_Info, "method 'OnBtnAddInfo'");
        infoButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnAddInfo();
            }
        });
        renameButton = ViewFinder.requireView(source, R.id.btn_Rename, "method 'OnBtnRenameClick'");
        renameButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnRenameClick();
            }
        });
        trashButton = ViewFinder.requireView(source, R.id.btn_Trash, "method 'OnBtnTrashClick'");
        trashButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnTrashClick();
            }
        });
        backButton = ViewFinder.requireView(source, R.id.button_back, "method 'OnBtnBackClick'");
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnBackClick();
            }
        });
        okButton = ViewFinder.requireView(source, R.id.button_ok, "method 'OnBtnOkClick'");
        okButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnOkClick();
            }
        });
    }

    /**
     * Each click listener is removed before its field is nulled, in the order they were bound.
     * Because the fields end up null, unbind must be called at most once.
     */
    @Override
    public void unbind() {
        addButton.setOnClickListener(null);
        addButton = null;
        infoButton.setOnClickListener(null);
        infoButton = null;
        renameButton.setOnClickListener(null);
        renameButton = null;
        trashButton.setOnClickListener(null);
        trashButton = null;
        backButton.setOnClickListener(null);
        backButton = null;
        okButton.setOnClickListener(null);
        okButton = null;
    }
}
