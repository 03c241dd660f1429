/*
 * Handles a tap on a server row: it makes the row's record the activity's selection and paints the
 * row yellow at once. It then has the adapter rebind every row, so the previously selected row is
 * repainted white by the adapter's selection check.
 */
package com.bratania.wms;

import android.graphics.Color;
import android.view.View;

class ServerItemClickListener implements View.OnClickListener {
    final WMSServersActivity.ServerAdapter adapter;
    final WMSServersActivity.ServerViewHolder holder;
    final WMSServersActivity activity;

    ServerItemClickListener(WMSServersActivity.ServerAdapter adapter, WMSServersActivity.ServerViewHolder holder, WMSServersActivity activity) {
        this.adapter = adapter;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.selectedServer = this.holder.server;
        this.holder.itemView.setBackgroundColor(Color.YELLOW);
        this.adapter.notifyDataSetChanged();
    }
}
