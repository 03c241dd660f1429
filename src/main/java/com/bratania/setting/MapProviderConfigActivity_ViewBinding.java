/*
 * Binds MapProviderConfigActivity's views and handlers in the shape ButterKnife expects.
 * ButterKnife.bind in the activity finds this class by its _ViewBinding name and calls the
 * constructor with the activity and its decor view. The constructor looks up each required view in
 * source, casts it and stores it in the activity's package-private fields. It then attaches
 * listeners that forward to the activity's handler methods. It runs inside onCreate, after
 * setContentView, so the listeners are in place before updateWmsLayerViews sets any widget.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class MapProviderConfigActivity_ViewBinding implements Unbinder
{
    private View viewEnableWmsIta;
    private View viewButtonOk;
    private View viewButtonCancel;
    private View viewButtonBack;

    public MapProviderConfigActivity_ViewBinding(final MapProviderConfigActivity target, View source)
    {
        // The ids and types must match the @BindView declarations and the layout. A mismatch
        // surfaces here at bind time rather than later in onCreate.
        target.spinner_mapsprovider = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.spinner_maps_provider,
                "field 'spinner_mapsprovider'"),
                R.id.spinner_maps_provider, "field 'spinner_mapsprovider'", GeoDropDownSpinner.class);

        target.llMapOpacity = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ll_mapopacity,
                "field 'llMapOpacity'"),
                R.id.ll_mapopacity, "field 'llMapOpacity'", LinearLayout.class);

        target.sbMapOpacity = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.sb_opacitylevel, "field 'sbMapOpacity'" ), R.id.sb_opacitylevel, "field 'sbMapOpacity'", SeekBar.class);

        target.llMapRotation = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ll_maprotation, "field 'llMapRotation'" ), R.id.ll_maprotation, "field 'llMapRotation'", LinearLayout.class);

        target.cbRotateMapByCompass = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_rotmapbycompass, "field 'cbRotateMapByCompass'" ), R.id.cb_rotmapbycompass, "field 'cbRotateMapByCompass'", CheckBox.class);

        // A checked-change listener on a CompoundButton also fires on setChecked calls that change
        // the state. That is why the handler compares against the stored WmsConfig value.
        viewEnableWmsIta = ViewFinder.findRequiredView(source, R.id.cb_enable_wms_ita, "method 'OnCheckedChangedEnableWMSIta'");
        ((CompoundButton) viewEnableWmsIta).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                target.OnCheckedChangedEnableWMSIta(isChecked);
            }
        });

        // OK, Cancel and Back each forward straight to the handler named in their description
        // string.
        viewButtonOk = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
        viewButtonOk.setOnClickListener(new ClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.OnBtnOkClicked();
            }
        });

        viewButtonCancel = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
        viewButtonCancel.setOnClickListener(new ClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.OnBtnCancelClicked();
            }
        });

        // The id here is button_Back, spelled differently from the ScanAndGo screen's button_back,
        // and it must match this screen's layout.
        viewButtonBack = ViewFinder.findRequiredView(source, R.id.button_Back, "method 'OnBtnBackClicked'");
        viewButtonBack.setOnClickListener(new ClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.OnBtnBackClicked();
            }
        });
    }

    /**
     * Does nothing, so the fields and listeners stay attached after unbind.
     */
    @Override
    public void unbind() {}
}
