/*
 * Binds the preview title field and wires the back and confirm buttons to the activity's handlers,
 * keeping both buttons so that unbind can detach them.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

public class CubeSP_SFS_ProjectPreview_ViewBinding implements Unbinder {
    private CubeSP_SFS_ProjectPreview target;
    /**
     * Held until unbind clears it; a null button is skipped there.
     */
    private View backButton;
    private View confirmButton;

    /**
     * Each button lookup is described by the handler it serves, and each click forwards to
     * OnButtonBack or OnButtonContinue on the captured activity.
     */
    public CubeSP_SFS_ProjectPreview_ViewBinding(final CubeSP_SFS_ProjectPreview activity, View view) {
        target = activity;
        activity.mTV_previewTitle = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.tv_preview_title, "field 'mTV_previewTitle'"), R.id.tv_preview_title, "field 'mTV_previewTitle'", TextView.class);
        View findRequiredView = binding.ViewFinder.findRequiredView(view, R.id.button_back, "method 'OnButtonBack'");
        backButton = findRequiredView;
        findRequiredView.setOnClickListener(new binding.ClickListener() {
            @Override
            public void doClick(View view) {
                activity.OnButtonBack();
            }
        });
        View findRequiredView2 = binding.ViewFinder.findRequiredView(view, R.id.button_confirm, "method 'OnButtonContinue'");
        confirmButton = findRequiredView2;
        findRequiredView2.setOnClickListener(new binding.ClickListener() {
            @Override
            public void doClick(View view) {
                activity.OnButtonContinue();
            }
        });
    }

    /**
     * The title field on the activity stays assigned; repeated calls do nothing once both buttons
     * are null.
     */
    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (backButton != null) {
            backButton.setOnClickListener(null);
            backButton = null;
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(null);
            confirmButton = null;
        }
    }
}
