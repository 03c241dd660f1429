/*
 * Connects the activity's views and click handlers by resource id. Three fields are looked up as
 * required views and cast to their declared types, and each button gets a debouncing listener that
 * calls the matching activity method. ButterKnife.bind in the activity's onCreate constructs this
 * with the decor view as source, so setContentView must have run first. Required lookups throw
 * when an id is missing, while button_back is looked up plainly and skipped when absent. Button
 * views are kept in fields so unbind can clear their listeners.
 */
package com.bratania.wms;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;
import com.bratania.custom.SearchableSpinner;

public class WMSServersActivity_ViewBinding implements Unbinder {
    public WMSServersActivity_ViewBinding(final WMSServersActivity target, View source) {
        View view;
        // The description string is used only in the exception message when the view is missing or
        // has the wrong type.
        view = Utils.findRequiredView(source, R.id.countrylist, "field 'spnCountryList'");
        target.spnCountryList = Utils.castView(view, R.id.countrylist, "field 'spnCountryList'", SearchableSpinner.class);
        view = Utils.findRequiredView(source, R.id.editText_select, "field 'edtKeyword'");
        target.edtKeyword = Utils.castView(view, R.id.editText_select, "field 'edtKeyword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_search, "field 'btnSearch'");
        target.btnSearch = Utils.castView(view, R.id.btn_search, "field 'btnSearch'", ImageButton.class);

        // ButterKnife's debouncing listener shares one gate across all its instances, so after a
        // handled click any further click on these buttons is ignored until the main looper has
        // run once more.
        view = Utils.findRequiredView(source, R.id.btn_add, "method 'OnBtnAddClicked'");
        // Kept so unbind can detach this listener.
        addButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnAddClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_Clone, "method 'OnBtnCloneClicked'");
        cloneButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnCloneClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_edit, "method 'OnBtnEditClicked'");
        editButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnEditClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_delete, "method 'OnBtnDeleteClicked'");
        deleteButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnDeleteClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_test, "method 'OnBtnTestClicked'");
        testButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnTestClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
        okButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnOkClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
        cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnCancelClicked();
            }
        });

        // Plain findViewById returns null when the layout lacks button_back; backButton then stays
        // null, which unbind skips.
        view = source.findViewById(R.id.button_back);
        if (view != null) {
            backButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnBtnBackClicked();
                }
            });
        }
    }

    @Override
    public void unbind() {
        // Drops the listeners set above, so the views no longer call into the activity.
        for (View v : new View[] { addButton, cloneButton, editButton, deleteButton, testButton, okButton, cancelButton, backButton }) {
            if (v != null) {
                v.setOnClickListener(null);
            }
        }
    }

    /**
     * Button views captured in the constructor; only backButton can be null.
     */
    private View addButton;

    private View cloneButton;

    private View editButton;

    private View deleteButton;

    private View testButton;

    private View okButton;

    private View cancelButton;

    private View backButton;
}
