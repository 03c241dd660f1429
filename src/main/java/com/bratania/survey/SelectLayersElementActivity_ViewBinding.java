/*
 * Connects the five buttons of the element screen to their handlers on
 * SelectLayersElementActivity. The constructor finds each view by id in source, failing if one is
 * missing. It then sets a debouncing click listener on each view that calls the matching method on
 * target. unbind removes every listener and drops the view references, so it is meant to run once,
 * after the constructor.
 */
package com.bratania.survey;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class SelectLayersElementActivity_ViewBinding implements Unbinder {
	private View buttonBackView;
	private View teltanexView;
	private View saveView;
	private View propertyView;
	private View teltanexEntityView;

	public SelectLayersElementActivity_ViewBinding(final SelectLayersElementActivity target, View source) {
		// The description string names the handler and appears in the error when the view is
		// absent.
		buttonBackView = Utils.findRequiredView(source, R.id.button_back, "method 'OnButtonBackClicked'");
		buttonBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.OnButtonBackClicked();
            }
        });
		teltanexView = Utils.findRequiredView(source, R.id.btn_stakout, "method 'OnBtnTeltanexClicked'");
		teltanexView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnTeltanexClicked();
            }
        });
		saveView = Utils.findRequiredView(source, R.id.btn_save, "method 'OnBtnSaveClicked'");
		saveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnSaveClicked();
            }
        });
		propertyView = Utils.findRequiredView(source, R.id.btn_property, "method 'OnBtnPropertyClicked'");
		propertyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnPropertyClicked();
            }
        });
		// This button triggers edge stake-out; onCreate sets its label.
		teltanexEntityView = Utils.findRequiredView(source, R.id.btn_stkout_stkasfullentity, "method 'OnBtnTeltanexEdgesAsLines'");
		teltanexEntityView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnTeltanexEdgesAsLines();
            }
        });
	}

	@Override
	public void unbind() {
		buttonBackView.setOnClickListener(null);
		buttonBackView = null;
		teltanexView.setOnClickListener(null);
		teltanexView = null;
		saveView.setOnClickListener(null);
		saveView = null;
		propertyView.setOnClickListener(null);
		propertyView = null;
		teltanexEntityView.setOnClickListener(null);
		teltanexEntityView = null;
	}
}
