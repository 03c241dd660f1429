/*
 * Dialog button handler that reports a declined password prompt through the load callback's
 * onFailed, so a cancel and a failed load look the same to the caller.
 */
package com.bratania.setting.coordsystem;

import android.content.DialogInterface;

// 定义 "取消" 按钮的点击回调类
 class CancelClickListener implements DialogInterface.OnClickListener {
    final CoordSystemFileLoader.LoadCallback listener;

    CancelClickListener(
            CoordSystemFileLoader.LoadCallback aListener
    ) {
        this.listener = aListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.listener.onFailed(); // 通知调用者操作失败（或取消）
    }
}
