/*
 * Binds the sounds screen. Both toggles are looked up as required views, cast to ToggleButton and
 * assigned straight into the activity's fields. The OK, Cancel and Back buttons are looked up with
 * findViewById and get listeners only when present. unbind clears those three listeners and their
 * fields.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.ToggleButton;

import binding.ClickListener;
import binding.ViewFinder;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

public class SoundsConfigActivity_ViewBinding implements Unbinder {
    public SoundsConfigActivity_ViewBinding(final SoundsConfigActivity target, View view) {
        // castView gets the id, the description and ToggleButton.class as the target type.
        target.mToggleBtnAppVoices = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.ToggleBtn_AppVoices, "field 'mToggleBtnAppVoices'"), R.id.ToggleBtn_AppVoices, "field 'mToggleBtnAppVoices'", ToggleButton.class);
        target.mToggleBtnEnableGPSTTS = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.CheckBox_EnableGPSTTS, "field 'mToggleBtnEnableGPSTTS'"), R.id.CheckBox_EnableGPSTTS, "field 'mToggleBtnEnableGPSTTS'", ToggleButton.class);
        View view2;
        if ((view2 = view.findViewById(R.id.button_ok)) != null) {
            okButtonView = view2;
            view2.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnBtnOkClicked();
                }
            });
        }
        if ((view2 = view.findViewById(R.id.button_cancel)) != null) {
            cancelButtonView = view2;
            view2.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnBtnCancelClicked();
                }
            });
        }
        // Unlike the shortcut-key screen, Back is optional here too, which fits the @Optional on
        // OnBtnBackClicked.
        if ((view2 = view.findViewById(R.id.button_Back)) != null) {
            backButtonView = view2;
            view2.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnBtnBackClicked();
                }
            });
        }
    }

    /**
     * Only the buttons are kept; the toggles live in the activity and unbind does not touch them.
     */
    private View okButtonView;
    private View cancelButtonView;
    private View backButtonView;

    /** Removes the click listeners that the constructor set; the bound fields stay. */
    @Override
    public void unbind() {
        // Null checks cover buttons absent from the layout and repeated unbind calls.
        if (okButtonView != null) {
            okButtonView.setOnClickListener(null);
            okButtonView = null;
        }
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
