/*
 * Runnable that makes a target view focusable and asks it for focus, ignoring any exception thrown
 * on the way.
 */
package com.bratania.survey;

import android.view.View;

class FocusRequestTask implements Runnable {
    final View view;

    FocusRequestTask(BaseAcqBarSurveyFragment hostFragment, View target) {
        view = target;
    }

    @Override
    public void run() {
        try {
            // Touch-mode focusability comes first, since requestFocus fails while the device is in
            // touch mode without it.
            view.setFocusableInTouchMode(true);
            view.setFocusable(true);
            view.requestFocus();
        } catch (Exception ignored) {
        }
    }
}
