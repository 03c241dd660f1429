/*
 * Connects ActivityPointSymbolsSymbolChoose to its layout. The list view is required and fails the
 * binding when absent, while the four buttons are looked up with findViewById and wired only when
 * the layout has them, matching the activity's @Optional handlers. Each listener is a
 * DebouncingOnClickListener, and unbind detaches whichever listeners were attached.
 */
package com.bratania.PointSymbols;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class ActivityPointSymbolsSymbolChoose_ViewBinding implements Unbinder
{
    private View buttonClose;

    private View buttonEdit;

    private View buttonNone;

    private View buttonOK;

    /**
     * The list view is bound first; each button is then looked up independently, so one missing
     * button does not affect the others.
     */
    public ActivityPointSymbolsSymbolChoose_ViewBinding(final ActivityPointSymbolsSymbolChoose target, View source)
    {
        View view;
        target.m_oListView = Utils.castView(Utils.findRequiredView(source, R.id.listViewData, "field 'm_oListView'"), R.id.listViewData, "field 'm_oListView'", ListView.class);
        // A missing button leaves its field null, and unbind then skips it.
        view = source.findViewById(R.id.btn_Close);
        if (view != null)
        {
            buttonClose = view;
            buttonClose.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View view)
                {
                    // The Close button leads to onButtonReturn, which cancels.
                    target.onButtonReturn();
                }
            });
        }
        view = source.findViewById(R.id.btn_Edit);
        if (view != null)
        {
            buttonEdit = view;
            buttonEdit.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View view)
                {
                    target.onButtonEdit();
                }
            });
        }
        view = source.findViewById(R.id.btn_None);
        if (view != null)
        {
            buttonNone = view;
            buttonNone.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View view)
                {
                    target.onButtonNone();
                }
            });
        }
        view = source.findViewById(R.id.btn_OK);
        if (view != null)
        {
            buttonOK = view;
            buttonOK.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View view)
                {
                    target.onButtonOK();
                }
            });
        }
    }

    /**
     * Clears each field after detaching, so a second call does nothing; the activity's m_oListView
     * is not cleared.
     */
    @Override
    public void unbind()
    {
        // Detaches the click listeners, so clicks no longer reach the activity after unbind.
        if (buttonClose != null) {
            buttonClose.setOnClickListener(null);
            buttonClose = null;
        }
        if (buttonEdit != null) {
            buttonEdit.setOnClickListener(null);
            buttonEdit = null;
        }
        if (buttonNone != null) {
            buttonNone.setOnClickListener(null);
            buttonNone = null;
        }
        if (buttonOK != null) {
            buttonOK.setOnClickListener(null);
            buttonOK = null;
        }
    }
}
