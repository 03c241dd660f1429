/*
 * Binds MileseeyDistoSearchFragment's annotated fields and click handlers to its inflated layout,
 * in the form ButterKnife.bind looks up for that class. The constructor finds each required view
 * by id, casts it and assigns it, and fails if a view is missing. It wires the two buttons through
 * DebouncingOnClickListener so rapid repeat taps are dropped. unbind undoes only the click wiring,
 * clearing the listeners and its own references, while the fragment's fields keep their views.
 */
package com.bratania.survey.disto;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class MileseeyDistoSearchFragment_ViewBinding implements Unbinder {
    public MileseeyDistoSearchFragment_ViewBinding(final MileseeyDistoSearchFragment target, View source) {
        View view;
        target.mSearchIcon = (LinearLayout)Utils.castView(Utils.findRequiredView(source, R.id.LinearLayout_search, "field 'mSearchIcon'"), R.id.LinearLayout_search, "field 'mSearchIcon'", LinearLayout.class);
        target.mDeviceList = (ListView)Utils.castView(Utils.findRequiredView(source, R.id.disto_list, "field 'mDeviceList'"), R.id.disto_list, "field 'mDeviceList'", ListView.class);
        view = Utils.findRequiredView(source, R.id.button_search, "field 'mBtnSearch' and method 'OnButtonSearchClicked'");
        target.mBtnSearch = (Button)Utils.castView(view, R.id.button_search, "field 'mBtnSearch'", Button.class);
        // The Search and Connect views are kept so unbind can later detach their listeners.
        this.searchButton = view;
        view.setOnClickListener(new DebouncingOnClickListener()
         {
            public void doClick(View v)
             {
                target.OnButtonSearchClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_connect, "field 'mBtnConnect' and method 'OnClickOnButtonConnect'");
        target.mBtnConnect = (Button)Utils.castView(view, R.id.button_connect, "field 'mBtnConnect'", Button.class);
        this.connectButton = view;
        view.setOnClickListener(new DebouncingOnClickListener()
         {
            public void doClick(View v)
             {
                target.OnClickOnButtonConnect();
            }
        });
    }

    private View searchButton;
    private View connectButton;

    @Override
    public void unbind() {
        searchButton.setOnClickListener(null);
        searchButton = null;
        connectButton.setOnClickListener(null);
        connectButton = null;
    }
}
