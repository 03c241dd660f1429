/*
 * Hooks the CAD pick button into EditParameterPointActivity: the constructor finds the required
 * view, casts it into the activity's btnPickPtFromCAD field, and attaches a listener that calls
 * OnBtnPickFromCADClicked. The view is kept so unbind can detach that listener.
 */
package com.bratania.setting.correct;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class EditParameterPointActivity_ViewBinding implements Unbinder {
    private View pickFromCadView;

    public EditParameterPointActivity_ViewBinding(final EditParameterPointActivity target, View source) {
        View view;
        // findRequiredView throws with this description if the layout lacks the button.
        view = Utils.findRequiredView(source, R.id.button_pickfromcad, "field 'btnPickPtFromCAD' and method 'OnBtnPickFromCADClicked'");
        target.btnPickPtFromCAD = Utils.castView(view, R.id.button_pickfromcad, "field 'btnPickPtFromCAD'", ImageButton.class);
        pickFromCadView = view;
        // The debouncing listener drops a repeat click that arrives before the previous one is
        // handled.
        pickFromCadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnPickFromCADClicked();
            }

        });
    }

    /** Removes the click listeners that the constructor set; the bound fields stay. */
    @Override
    public void unbind() {
        if (pickFromCadView != null) {
            pickFromCadView.setOnClickListener(null);
            pickFromCadView = null;
        }
    }
}
