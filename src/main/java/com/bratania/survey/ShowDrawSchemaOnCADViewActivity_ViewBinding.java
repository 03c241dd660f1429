/*
 * Binds the title, back and OK views of ShowDrawSchemaOnCADViewActivity and wires the two buttons
 * to its click handlers. unbind() reverses all of it.
 */
package com.bratania.survey;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import ch.leica.sdk.R;

import binding.ClickListener;
import binding.ViewFinder;

public class ShowDrawSchemaOnCADViewActivity_ViewBinding implements Unbinder {

    private ShowDrawSchemaOnCADViewActivity target;

    private View backButtonView;

    private View okButtonView;

    public ShowDrawSchemaOnCADViewActivity_ViewBinding(final ShowDrawSchemaOnCADViewActivity target, View source) {
        this.target = target;
        target.tvTitle = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.title, "field 'tvTitle'"), R.id.title, "field 'tvTitle'", TextView.class);

        View view;
        view = ViewFinder.findRequiredView(source, com.bratania.cube.v5.R.id.button_back, "field 'btnBack' and method 'OnBtnBackClicked'");
        target.btnBack = ViewFinder.castView(view, com.bratania.cube.v5.R.id.button_back, "field 'btnBack'", Button.class);
        backButtonView = view;
        // The listener calls the activity's handler, so the back button sets RESULT_CANCELED and
        // the OK button sets RESULT_OK before the screen finishes.
        backButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnBackClicked();
            }
        });

        view = ViewFinder.findRequiredView(source, com.bratania.cube.v5.R.id.button_ok, "field 'btnOk' and method 'OnBtnOkClicked'");
        target.btnOk = ViewFinder.castView(view, com.bratania.cube.v5.R.id.button_ok, "field 'btnOk'", Button.class);
        okButtonView = view;
        okButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnOkClicked();
            }
        });
    }

    /**
     * A second call returns at once because target is already null. The listeners are cleared
     * before the view references are dropped, so the buttons no longer call into the activity or
     * keep it reachable through their listeners.
     */
    @Override
    public void unbind() {
        ShowDrawSchemaOnCADViewActivity target = this.target;
        // already unbound
        if (target == null) {
            return;
        }
        this.target = null;
        target.tvTitle = null;
        target.btnBack = null;
        target.btnOk = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        okButtonView.setOnClickListener(null);
        okButtonView = null;
    }

}
