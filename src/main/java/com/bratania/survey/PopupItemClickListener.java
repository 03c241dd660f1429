/*
 * Item click handler for a TitlePopupWindow that dismisses the popup, marks the tapped index as
 * selected in the window's adapter, then hands the matching item and index to the window's
 * listener when one is set.
 */
package com.bratania.survey;

import android.view.View;
import android.widget.AdapterView;

class PopupItemClickListener implements AdapterView.OnItemClickListener {

    final TitlePopupWindow host;

    PopupItemClickListener(TitlePopupWindow host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView,
                            View view,
                            int index,
                            long id) {
        host.dismiss();
        host.adapter.setSelectedIndex(index);
        if (host.listener != null) {
            host.listener.onTitleSelected(host.items.get(index), index);
        }
    }
}
