/*
 * Binds ScanAndGoSurveyConfigActivity's views and handlers in the form ButterKnife.bind expects,
 * and is invoked from the activity's onCreate after setContentView. It stores the three
 * EditText_new fields the activity reads in onCreate and OK. It then forwards the back, defaults
 * and OK buttons to their handler methods.
 */
package com.bratania.setting;

import android.view.View;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class ScanAndGoSurveyConfigActivity_ViewBinding implements Unbinder
{
    private View viewButtonBack;
    private View viewDefaultSettings;
    private View viewButtonOk;

    public ScanAndGoSurveyConfigActivity_ViewBinding(final ScanAndGoSurveyConfigActivity target, View source)
    {
        // The ids must match the @BindView annotations and the layout. onCreate sets text on these
        // fields right after binding.
        target.edSGRadius = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ed_scanandgo_radius, "field 'edSGRadius'"),
                R.id.ed_scanandgo_radius, "field 'edSGRadius'", EditText_new.class);

        target.edSGScanPtPfx = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ed_scanandgo_scanptpfx,
                "field 'edSGScanPtPfx'"),
                R.id.ed_scanandgo_scanptpfx, "field 'edSGScanPtPfx'", EditText_new.class);

        target.edSGTgtPtPfx = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ed_scanandgo_tgtptpfx,
                "field 'edSGTgtPtPfx'"),
                R.id.ed_scanandgo_tgtptpfx, "field 'edSGTgtPtPfx'", EditText_new.class);

        viewButtonBack = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClick'");
        viewButtonBack.setOnClickListener(new ClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.OnBtnBackClick();
            }
        });

        // The defaults button only refills the fields and saves nothing; only OK saves.
        viewDefaultSettings = ViewFinder.findRequiredView(source, R.id.btn_Default_Settings, "method 'OnBtnDefaultSettings'");
        viewDefaultSettings.setOnClickListener(new ClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.OnBtnDefaultSettings();
            }
        });

        viewButtonOk = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
        viewButtonOk.setOnClickListener(new ClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.OnBtnOkClicked();
            }
        });
    }

    /**
     * Does nothing, so the fields and listeners set above stay in place.
     */
    @Override
    public void unbind() {}
}
