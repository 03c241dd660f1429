/*
 * Fills the create-project fragment's project name field from a source view.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;

import binding.ViewFinder;
import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class CubeSP_SFS_CreateProjectFragment_ViewBinding implements Unbinder {

    /**
     * Called with the fragment's inflated root view, and the name field there must be an
     * EditText_new.
     */
    public CubeSP_SFS_CreateProjectFragment_ViewBinding(CubeSP_SFS_CreateProjectFragment target, View source) {
        // ViewFinder fails when the view is missing or of the wrong type.
        target.mTextPrjName = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editText_ProjectName, "field 'mTextPrjName'"), R.id.editText_ProjectName,
                "field 'mTextPrjName'", EditText_new.class);
    }

    /**
     * Does nothing, so the field stays set after unbinding.
     */
    @Override
    public void unbind() {
    }
}
