/*
 * Connects the activity's views to its handler methods by hand. The constructor looks up each view
 * in the given root. It attaches a checked-change listener to the four height radio buttons and a
 * click listener to the eight buttons, and each listener forwards to the matching method on the
 * target activity. Views and target are kept in fields so that unbind can detach every listener
 * and drop the references.
 */
package com.bratania.tools;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;

import binding.ClickListener;
import binding.ViewFinder;

import com.bratania.cube.v5.R;

public class PolarPointCalculateActivity_ViewBinding implements Unbinder
{
    /**
     * Each lookup passes a description naming the handler method the view is bound to, alongside
     * the view id.
     */
    public PolarPointCalculateActivity_ViewBinding(final PolarPointCalculateActivity target, View source) {
        this.target = target;
        // The radio buttons are cast to CompoundButton so they can take a checked-change listener;
        // it fires on uncheck as well and passes the new state through.
        viewHeightAvgAB = ViewFinder.findRequiredView(source, R.id.rb_height_avgab, "method 'OnRBHeightAvgAB'");
        ((CompoundButton) viewHeightAvgAB).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.OnRBHeightAvgAB(checked);
            }
        });

        viewHeightFromA = ViewFinder.findRequiredView(source, R.id.rb_height_froma, "method 'OnRBHeightFromA'");
        ((CompoundButton) viewHeightFromA).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.OnRBHeightFromA(checked);
            }
        });

        viewHeightFromB = ViewFinder.findRequiredView(source, R.id.rb_height_fromb, "method 'OnRBHeightFromB'");
        ((CompoundButton) viewHeightFromB).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.OnRBHeightFromB(checked);
            }
        });

        viewHeightGivenValue = ViewFinder.findRequiredView(source, R.id.rb_height_givenvalue, "method 'OnRBHeightGivenValue'");
        ((CompoundButton) viewHeightGivenValue).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.OnRBHeightGivenValue(checked);
            }
        });

        viewFromLib1 = ViewFinder.findRequiredView(source, R.id.btn_from_lib1, "method 'OnPtFromLib1'");
        // The plain buttons use the ClickListener type, whose doClick forwards to the target.
        viewFromLib1.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnPtFromLib1();
            }

        });

        viewFromLib2 = ViewFinder.findRequiredView(source, R.id.btn_from_lib2, "method 'OnPtFromLib2'");
        viewFromLib2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnPtFromLib2();
            }

        });

        viewDst1FromDisto = ViewFinder.findRequiredView(source, R.id.btn_dst1_fromdisto, "method 'OnDstFromDisto1'");
        viewDst1FromDisto.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnDstFromDisto1();
            }

        });

        viewFromGps1 = ViewFinder.findRequiredView(source, R.id.btn_from_gps1, "method 'OnPtFromGPS1'");
        viewFromGps1.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnPtFromGPS1();
            }

        });

        viewFromGps2 = ViewFinder.findRequiredView(source, R.id.btn_from_gps2, "method 'OnPtFromGPS2'");
        viewFromGps2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnPtFromGPS2();
            }

        });

        viewBack = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
        viewBack.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnBackClicked();
            }

        });

        // OK triggers the two-stage validation and the computation in OnBtnOkClicked.
        viewOk = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
        viewOk.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnOkClicked();
            }

        });

        // The height Disto button is bound even while it is disabled; the target's handler checks
        // its enabled state again before starting a reading.
        viewHgtFromDisto = ViewFinder.findRequiredView(source, R.id.btn_hgtvalfornewpt_fromdisto, "method 'OnBtnHgtValForNewPtFromDisto'");
        viewHgtFromDisto.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnHgtValForNewPtFromDisto();
            }

        });

    }

    /**
     * Detaches the listeners set in the constructor.
     */
    @Override
    public void unbind() {
        // A null target means unbind has already run, so a second call returns here instead of
        // dereferencing the view fields it has already set to null.
        if (target == null) {
            return;
        }
        // target is cleared first; then each listener is removed before its field is nulled, so
        // none of these views calls back into the activity afterwards.
        target = null;

        ((CompoundButton) viewHeightAvgAB).setOnCheckedChangeListener(null);
        viewHeightAvgAB = null;
        ((CompoundButton) viewHeightFromA).setOnCheckedChangeListener(null);
        viewHeightFromA = null;
        ((CompoundButton) viewHeightFromB).setOnCheckedChangeListener(null);
        viewHeightFromB = null;
        ((CompoundButton) viewHeightGivenValue).setOnCheckedChangeListener(null);
        viewHeightGivenValue = null;
        viewFromLib1.setOnClickListener(null);
        viewFromLib1 = null;
        viewFromLib2.setOnClickListener(null);
        viewFromLib2 = null;
        viewDst1FromDisto.setOnClickListener(null);
        viewDst1FromDisto = null;
        viewFromGps1.setOnClickListener(null);
        viewFromGps1 = null;
        viewFromGps2.setOnClickListener(null);
        viewFromGps2 = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewOk.setOnClickListener(null);
        viewOk = null;
        viewHgtFromDisto.setOnClickListener(null);
        viewHgtFromDisto = null;
    }

    /**
     * Views kept from the constructor so unbind can remove the listeners set on them.
     */
    private View viewHeightAvgAB;

    private View viewHeightFromA;

    private View viewHeightFromB;

    private View viewHeightGivenValue;

    private View viewFromLib1;

    private View viewFromLib2;

    private View viewDst1FromDisto;

    private View viewFromGps1;

    private View viewFromGps2;

    private View viewBack;

    private View viewOk;

    private View viewHgtFromDisto;

    /**
     * Activity that receives the forwarded calls; null marks the binding as already unbound.
     */
    private PolarPointCalculateActivity target;

}
