/*
 * Binds the to-do button of the field-preparation layout to the fragment's field and forwards its
 * debounced clicks to onButtonOpenTodoList; unbind detaches the listener again.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class CubeSP_SFS_FieldPreparationFragment_ViewBinding implements Unbinder {
    private View view;

    public CubeSP_SFS_FieldPreparationFragment_ViewBinding( final CubeSP_SFS_FieldPreparationFragment fragment, View source )
    {
        // Fails with a message naming the field and the method if the layout has no view with this
        // id.
        View view = Utils.findRequiredView(source, R.id.btn_opentodolist, "field 'btnOpenTodoList' and method 'onButtonOpenTodoList'");
        fragment.btnOpenTodoList = Utils.castView(view, R.id.btn_opentodolist, "field 'btnOpenTodoList'", Button.class);
        // Kept so unbind can reach the button; the fragment's field itself is left set.
        this.view = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onButtonOpenTodoList();
            }
        });
    }

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (view != null) {
            view.setOnClickListener(null);
            view = null;
        }
    }
}
