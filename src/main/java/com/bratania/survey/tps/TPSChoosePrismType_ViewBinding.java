/*
 * Wires TPSChoosePrismType's views to its fields and click handlers. The single constructor finds
 * each view by id in the source view, casts it to the field's type and stores it in the target's
 * package-private field. Views that need a handler get a ClickListener that forwards to the
 * target's method. ButterKnife.bind in onCreate builds this object right after setContentView, so
 * the fields are set before onCreate reads them.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import binding.ClickListener;
import binding.ViewFinder;

public class TPSChoosePrismType_ViewBinding implements Unbinder {
    /**
     * Holds only the ten views that get listeners: seven radio buttons and three buttons. The
     * label, the container and the edit fields are stored only on the target.
     */
    private View stdF1View;
    private View stdF2View;
    private View bratania360View;
    private View myzox220View;
    private View miniF1View;
    private View miniF2View;
    private View customView;
    private View backButtonView;
    private View cancelButtonView;
    private View okButtonView;

    /**
     * source must already contain the inflated activity layout, because every view is looked up by
     * id from it.
     */
    public TPSChoosePrismType_ViewBinding(final TPSChoosePrismType target, View source) {
        // castView receives the expected class along with the id and a description naming the
        // field.
        target.tvPrismConstantUnitIs = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_prismconstunitis, "field 'tvPrismConstantUnitIs'"), R.id.tv_prismconstunitis, "field 'tvPrismConstantUnitIs'", TextView.class);
        // For views with handlers, the description passed to ViewFinder names both the field and
        // the method.
        View view = ViewFinder.findRequiredView(source, R.id.rb_psm_stonexstd_f1, "field 'rbBrataniaPrism_Std_f1' and method 'OnRadioPrismClicked_BrataniaStd1_F1'");
        target.rbBrataniaPrism_Std_f1 = ViewFinder.castView(view, R.id.rb_psm_stonexstd_f1, "field 'rbBrataniaPrism_Std_f1'", RadioButton.class);
        this.stdF1View = view;
        // The listener ignores the clicked view and calls the target's handler with no argument.
        view.setOnClickListener(new ClickListener() {
            @Override // binding.ClickListener
            public void doClick(View p0) {
                target.OnRadioPrismClicked_BrataniaStd1_F1();
            }
        });
        // Each remaining radio block repeats the same pattern with its own id, field and handler.
        View view2 = ViewFinder.findRequiredView(source, R.id.rb_psm_stonexstd_f2, "field 'rbBrataniaPrism_Std_f2' and method 'OnRadioPrismClicked_BrataniaStd1_F2'");
        target.rbBrataniaPrism_Std_f2 = ViewFinder.castView(view2, R.id.rb_psm_stonexstd_f2, "field 'rbBrataniaPrism_Std_f2'", RadioButton.class);
        this.stdF2View = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override // binding.ClickListener
            public void doClick(View p0) {
                target.OnRadioPrismClicked_BrataniaStd1_F2();
            }
        });
        View view3 = ViewFinder.findRequiredView(source, R.id.rb_psm_bratania360, "field 'rbBrataniaPrism_360' and method 'OnRadioPrismClicked_Bratania360'");
        target.rbBrataniaPrism_360 = ViewFinder.castView(view3, R.id.rb_psm_bratania360, "field 'rbBrataniaPrism_360'", RadioButton.class);
        this.bratania360View = view3;
        view3.setOnClickListener(new ClickListener() {
            @Override // binding.ClickListener
            public void doClick(View p0) {
                target.OnRadioPrismClicked_Bratania360();
            }
        });
        View view4 = ViewFinder.findRequiredView(source, R.id.rb_psm_myzox220, "field 'rbMyzox220Prism' and method 'OnRadioPrismClicked_Myzox220'");
        target.rbMyzox220Prism = ViewFinder.castView(view4, R.id.rb_psm_myzox220, "field 'rbMyzox220Prism'", RadioButton.class);
        this.myzox220View = view4;
        view4.setOnClickListener(new ClickListener() {
            @Override // binding.ClickListener
            public void doClick(View p0) {
                target.OnRadioPrismClicked_Myzox220();
            }
        });
        View view5 = ViewFinder.findRequiredView(source, R.id.rb_psm_stonexmini_f1, "field 'rbBrataniaPrism_Mini_f1' and method 'OnRadioPrismClicked_BrataniaMini_F1'");
        target.rbBrataniaPrism_Mini_f1 = ViewFinder.castView(view5, R.id.rb_psm_stonexmini_f1, "field 'rbBrataniaPrism_Mini_f1'", RadioButton.class);
        this.miniF1View = view5;
        view5.setOnClickListener(new ClickListener() {
            @Override // binding.ClickListener
            public void doClick(View p0) {
                target.OnRadioPrismClicked_BrataniaMini_F1();
            }
        });
        View view6 = ViewFinder.findRequiredView(source, R.id.rb_psm_stonexmini_f2, "field 'rbBrataniaPrism_Mini_f2' and method 'OnRadioPrismClicked_BrataniaMini_F2'");
        target.rbBrataniaPrism_Mini_f2 = ViewFinder.castView(view6, R.id.rb_psm_stonexmini_f2, "field 'rbBrataniaPrism_Mini_f2'", RadioButton.class);
        this.miniF2View = view6;
        view6.setOnClickListener(new ClickListener() {
            @Override // binding.ClickListener
            public void doClick(View p0) {
                target.OnRadioPrismClicked_BrataniaMini_F2();
            }
        });
        // A click here reaches OnRadioPrismClicked_Custom, which zeroes the values only when
        // leaving a preset.
        View view7 = ViewFinder.findRequiredView(source, R.id.rb_psm_custom, "field 'rbCustomPrism' and method 'OnRadioPrismClicked_Custom'");
        target.rbCustomPrism = ViewFinder.castView(view7, R.id.rb_psm_custom, "field 'rbCustomPrism'", RadioButton.class);
        this.customView = view7;
        view7.setOnClickListener(new ClickListener() {
            @Override // binding.ClickListener
            public void doClick(View p0) {
                target.OnRadioPrismClicked_Custom();
            }
        });
        // The container and both edit fields get no listeners; their values are read only when OK
        // is clicked.
        target.llPrismValues = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.layout_prismvalues, "field 'llPrismValues'"), R.id.layout_prismvalues, "field 'llPrismValues'", LinearLayout.class);
        target.edPrismDOfs = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edPrismDOfs, "field 'edPrismDOfs'"), R.id.edPrismDOfs, "field 'edPrismDOfs'", EditText_new.class);
        target.edPrismVOfs = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edPrismVOfs, "field 'edPrismVOfs'"), R.id.edPrismVOfs, "field 'edPrismVOfs'", EditText_new.class);
        // The three buttons have no target field; only the reference kept here and their listeners
        // tie them to the activity.
        View view8 = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
        this.backButtonView = view8;
        view8.setOnClickListener(new ClickListener() {
            @Override // binding.ClickListener
            public void doClick(View p0) {
                target.OnBtnBackClicked();
            }
        });
        View view9 = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
        this.cancelButtonView = view9;
        view9.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnCancelClicked();
            }
        });
        // The OK button forwards to OnBtnOkClicked, the only handler that saves to TsConfig.
        View view10 = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
        this.okButtonView = view10;
        view10.setOnClickListener(new ClickListener() {
            @Override // binding.ClickListener
            public void doClick(View p0) {
                target.OnBtnOkClicked();
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
    }
}
