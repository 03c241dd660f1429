/*
 * Connects the fragment's annotated fields and click methods to its layout. Each required view is
 * found by id, cast and stored into a fragment field, and the two buttons get debouncing click
 * listeners that call the search and connect handlers. The button views are kept so unbind can
 * detach their listeners.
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

public class LeicaDistoSearchFragment_ViewBinding implements Unbinder {
    private View searchButtonView;
    private View connectButtonView;



    /**
     * findRequiredView fails when the layout lacks the id; the text passed to it names the field
     * and method for that error.
     */
    public LeicaDistoSearchFragment_ViewBinding(final LeicaDistoSearchFragment target, View source) {

        target.mSearchIcon = Utils.castView(Utils.findRequiredView(source, R.id.LinearLayout_search, "field 'mSearchIcon'"), R.id.LinearLayout_search, "field 'mSearchIcon'", LinearLayout.class);
        target.mDeviceList = Utils.castView(Utils.findRequiredView(source, R.id.disto_list, "field 'mDeviceList'"), R.id.disto_list, "field 'mDeviceList'", ListView.class);
        View view = Utils.findRequiredView(source, R.id.button_search,
            "field 'mBtnSearch' and method 'OnButtonSearchClicked'");
        target.mBtnSearch = Utils.castView(view, R.id.button_search, "field 'mBtnSearch'", Button.class);
        searchButtonView = view;
        // DebouncingOnClickListener ignores rapid repeated taps, so one double tap does not start
        // and then stop a scan.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnButtonSearchClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_connect, "field 'mBtnConnect' and method 'OnClickOnButtonConnect'");
        target.mBtnConnect = Utils.castView(view, R.id.button_connect, "field 'mBtnConnect'", Button.class);
        connectButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickOnButtonConnect();
            }
        });
    }

    @Override
    public void unbind() {
        searchButtonView.setOnClickListener(null);
        searchButtonView = null;
        connectButtonView.setOnClickListener(null);
        connectButtonView = null;
    }
}
