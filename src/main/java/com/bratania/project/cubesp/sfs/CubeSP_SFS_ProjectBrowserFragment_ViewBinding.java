/*
 * Connects the browser fragment's five view fields to views found by id under a root view, and
 * makes the search button call OnBtnSearchClick. It keeps the button so that unbind can detach
 * that listener later.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class CubeSP_SFS_ProjectBrowserFragment_ViewBinding implements Unbinder {
    /**
     * Kept only so that unbind can remove its click listener; it is null after unbind.
     */
    private View searchButton;

    /**
     * Types each field with a class check after the id lookup. The button lookup carries the
     * handler's method name as its description instead of a field name.
     */
    public CubeSP_SFS_ProjectBrowserFragment_ViewBinding(final CubeSP_SFS_ProjectBrowserFragment target, View view) {
        target.mTextSelect = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.editText_select, "field 'mTextSelect'"), R.id.editText_select, "field 'mTextSelect'", EditText_new.class);
        target.mGridView = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.grid, "field 'mGridView'"), R.id.grid, "field 'mGridView'", GridView.class);
        target.mTextView_CurrPrjName = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.tv_currprj_name, "field 'mTextView_CurrPrjName'"), R.id.tv_currprj_name, "field 'mTextView_CurrPrjName'", TextView.class);
        target.mTextView_CurrPrjThumb = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.tv_currprj_thumb, "field 'mTextView_CurrPrjThumb'"), R.id.tv_currprj_thumb, "field 'mTextView_CurrPrjThumb'", ImageView.class);
        target.mListViewPrjs = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.listViewPrjs, "field 'mListViewPrjs'"), R.id.listViewPrjs, "field 'mListViewPrjs'", ListView.class);
        View findRequiredView = binding.ViewFinder.findRequiredView(view, R.id.btn_search, "method 'OnBtnSearchClick'");
        this.searchButton = findRequiredView;
        // Each click reaches doClick, which forwards to the captured fragment's OnBtnSearchClick.
        findRequiredView.setOnClickListener(new binding.ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnSearchClick();
            }
        });
    }

    /**
     * The five view fields on the target stay assigned. A second call finds searchButton null and
     * does nothing.
     */
    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (searchButton != null) {
            searchButton.setOnClickListener(null);
            searchButton = null;
        }
    }
}
