/*
 * Connects the five clickable views of EncryptParameterSaveActivity's layout to its @OnClick
 * methods, in the form ButterKnife generates. The constructor looks up each required view in the
 * given root and attaches a debouncing listener that forwards to the matching target method;
 * unbind later removes those listeners.
 */
package com.bratania.setting.coordsystem;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class EncryptParameterSaveActivity_ViewBinding implements Unbinder {
	private View filePathView;
	private View okButtonView;
	private View limitDateView;
	private View backButtonView;
	private View cancelButtonView;

	public EncryptParameterSaveActivity_ViewBinding(
			final EncryptParameterSaveActivity target, View source) {
		// findRequiredView throws if the id is absent, using the given description in its message,
		// so a layout without one of these views fails at binding time rather than on the first
		// click.
		filePathView = Utils.findRequiredView(source, R.id.linearout_FilePath,
				"method 'OnFilePathClick'");
		// DebouncingOnClickListener drops further clicks until the main thread has finished
		// handling the first one, so a double tap does not run the handler twice.
		filePathView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.OnFilePathClick();
			}
		});
		okButtonView = Utils.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClick'");
		okButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.OnBtnOkClick();
			}
		});
		limitDateView = Utils.findRequiredView(source, R.id.text_LimitDate,
				"method 'OnLimitDateClick'");
		limitDateView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.OnLimitDateClick();
			}
		});
		// Back and cancel both end in OnBtnCancelClick and so both return RESULT_CANCELED.
		backButtonView = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClick'");
		backButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.OnBtnBackClick();
			}
		});
		cancelButtonView = Utils.findRequiredView(source, R.id.button_cancel,
				"method 'OnBtnCancelClick'");
		cancelButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.OnBtnCancelClick();
			}
		});
	}

    /** Removes the click listeners that the constructor set; the bound fields stay. */
    @Override
    public void unbind() {
        // Each field is nulled after its listener is cleared, so calling unbind again finds
        // nothing to clear.
        if (filePathView != null) {
            filePathView.setOnClickListener(null);
            filePathView = null;
        }
        if (okButtonView != null) {
            okButtonView.setOnClickListener(null);
            okButtonView = null;
        }
        if (limitDateView != null) {
            limitDateView.setOnClickListener(null);
            limitDateView = null;
        }
        if (backButtonView != null) {
            backButtonView.setOnClickListener(null);
            backButtonView = null;
        }
        if (cancelButtonView != null) {
            cancelButtonView.setOnClickListener(null);
            cancelButtonView = null;
        }
    }
}
