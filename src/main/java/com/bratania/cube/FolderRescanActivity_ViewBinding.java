/*
 * Connects a FolderRescanActivity to its inflated layout. The constructor looks up the progress
 * bar, the info text and three radio buttons as required views, casts each to its widget type and
 * stores it in the activity's fields. The stop, back and ok buttons are optional. Each one that is
 * found gets a click listener that forwards to the matching activity method, and is remembered so
 * that unbind can detach the listener later. Only unbind clears these remembered buttons.
 */
package com.bratania.cube;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import binding.ClickListener;
import binding.ViewFinder;
import butterknife.Unbinder;

import com.bratania.cube.v5.R;

public class FolderRescanActivity_ViewBinding implements Unbinder {
    /**
     * Set only when the view was found, so unbind knows which listeners to clear; null means the
     * layout had no such button.
     */
    private View viewButtonStop;
    private View viewButtonBack;
    private View viewButtonOk;

    public FolderRescanActivity_ViewBinding(final FolderRescanActivity target, View source) {
        // Required views go through ViewFinder, which gets the id and a field description along
        // with the source; the view it returns is cast to the declared widget class before
        // assignment.
        target.progressBar = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.progressBar, "field 'progressBar'"), R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.infoText = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.infoText, "field 'infoText'"), R.id.infoText, "field 'infoText'", TextView.class);
        target.rbRescanCurrPrj = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.radio_rescan_currproject, "field 'rbRescanCurrPrj'"), R.id.radio_rescan_currproject, "field 'rbRescanCurrPrj'", RadioButton.class);
        target.rbRescanAllPrjs = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.radio_rescan_allprojects, "field 'rbRescanAllPrjs'"), R.id.radio_rescan_allprojects, "field 'rbRescanAllPrjs'", RadioButton.class);
        target.rbRescanAll = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.radio_rescan_all, "field 'rbRescanAll'"), R.id.radio_rescan_all, "field 'rbRescanAll'", RadioButton.class);
        // Unlike the fields above, buttons are looked up with plain findViewById. A layout without
        // button_stop leaves viewButtonStop null and sets no listener.
        View button = source.findViewById(R.id.button_stop);
        if (button != null) {
            this.viewButtonStop = button;
            button.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnButtonStartStopClicked();
                }
            });
        }

        button = source.findViewById(R.id.button_back);
        if (button != null) {
            this.viewButtonBack = button;
            button.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnBtnBackClick();
                }
            });
        }

        button = source.findViewById(R.id.button_ok);
        if (button != null) {
            this.viewButtonOk = button;
            button.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnOkClick();
                }
            });
        }

    }

    @Override
    public void unbind() {
        // Each listener is cleared and its reference dropped, so the views no longer hold the
        // anonymous listeners that capture the activity. The null checks make a second call to
        // unbind do nothing.
        if (viewButtonStop != null) {
            viewButtonStop.setOnClickListener(null);
            viewButtonStop = null;
        }
        if (viewButtonBack != null) {
            viewButtonBack.setOnClickListener(null);
            viewButtonBack = null;
        }
        if (viewButtonOk != null) {
            viewButtonOk.setOnClickListener(null);
            viewButtonOk = null;
        }
    }
}
