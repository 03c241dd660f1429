/*
 * Base for menu action handlers that drop repeated clicks before a subclass runs the action in
 * onAction.
 */
package com.bratania.cube;

import com.bratania.base.GeoBaseActivity;

public abstract class ClickDebouncer {
    private long lastClickTime = 0L;
    protected GeoBaseActivity activity;

    public ClickDebouncer(GeoBaseActivity activity) {
        this.activity = activity;
    }

    public boolean isRepeatedClick(){
        long currentClickTime = System.currentTimeMillis();

        // A click 500 ms after an accepted one is repeated and leaves the timestamp alone; a gap
        // of zero or less counts as a new click.
        if(0<(currentClickTime-lastClickTime) && (currentClickTime-lastClickTime)<1200) {
            return true;
        }
        else {
            lastClickTime = currentClickTime;
            return false;
        }
    }

    public abstract void onAction(MenuItemType itemType, int id);
}
