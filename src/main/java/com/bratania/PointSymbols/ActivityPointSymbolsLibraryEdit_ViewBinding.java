/*
 * Connects ActivityPointSymbolsLibraryEdit to its layout: the name field and the list view are
 * found and stored in the activity's fields, and six buttons get click listeners that call its
 * handler methods. Each listener is a ButterKnife DebouncingOnClickListener, which drops a repeat
 * click that arrives before the previous one has been handled. unbind undoes the listener part.
 */
package com.bratania.PointSymbols;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class ActivityPointSymbolsLibraryEdit_ViewBinding implements Unbinder
{
    /**
     * Each button view is kept in a field so unbind can detach its listener.
     */
    private View buttonAdd;

    private View buttonClone;

    private View buttonClose;

    private View buttonDelete;

    private View buttonEdit;

    private View buttonOK;

    /**
     * findRequiredView throws when the id is missing from the layout and castView throws when the
     * view has the wrong type; the quoted string names the field or method in that error. The two
     * fields are bound before any listener is attached.
     */
    public ActivityPointSymbolsLibraryEdit_ViewBinding(final ActivityPointSymbolsLibraryEdit target, View source)
    {
        target.m_oListName = Utils.castView(Utils.findRequiredView(source, R.id.editText_ListName, "field 'm_oListName'"), R.id.editText_ListName, "field 'm_oListName'", TextView.class);
        target.m_oListView = Utils.castView(Utils.findRequiredView(source, R.id.listViewData, "field 'm_oListView'"), R.id.listViewData, "field 'm_oListView'", ListView.class);
        // The Close button leads to onButtonReturn, the cancel path.
        buttonClose = Utils.findRequiredView(source, R.id.btn_Close, "method 'onButtonReturn'");
        buttonClose.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onButtonReturn();
            }
        });
        buttonAdd = Utils.findRequiredView(source, R.id.btn_Add, "method 'onButtonAdd'");
        buttonAdd.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onButtonAdd();
            }
        });
        buttonEdit = Utils.findRequiredView(source, R.id.btn_Edit, "method 'onButtonEdit'");
        buttonEdit.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onButtonEdit();
            }
        });
        buttonDelete = Utils.findRequiredView(source, R.id.btn_Delete, "method 'onButtonDelete'");
        buttonDelete.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onButtonDelete();
            }
        });
        buttonClone = Utils.findRequiredView(source, R.id.btn_Clone, "method 'onButtonClone'");
        buttonClone.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onButtonClone();
            }
        });
        buttonOK = Utils.findRequiredView(source, R.id.btn_OK, "method 'onButtonOK'");
        buttonOK.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onButtonOK();
            }
        });
    }

    /**
     * Clears each field after detaching, so a second call does nothing; the activity's m_oListName
     * and m_oListView are left as they are.
     */
    @Override
    public void unbind()
    {
        // Detaches the click listeners, so clicks no longer reach the activity after unbind.
        if (buttonAdd != null) {
            buttonAdd.setOnClickListener(null);
            buttonAdd = null;
        }
        if (buttonClone != null) {
            buttonClone.setOnClickListener(null);
            buttonClone = null;
        }
        if (buttonClose != null) {
            buttonClose.setOnClickListener(null);
            buttonClose = null;
        }
        if (buttonDelete != null) {
            buttonDelete.setOnClickListener(null);
            buttonDelete = null;
        }
        if (buttonEdit != null) {
            buttonEdit.setOnClickListener(null);
            buttonEdit = null;
        }
        if (buttonOK != null) {
            buttonOK.setOnClickListener(null);
            buttonOK = null;
        }
    }
}
