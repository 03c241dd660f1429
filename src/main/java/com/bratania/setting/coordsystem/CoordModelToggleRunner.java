/*
 * Shows or hides the activity's buttons when run, depending on the mode fixed at construction.
 */
package com.bratania.setting.coordsystem;

public final class CoordModelToggleRunner implements Runnable
{
    public final int mode;
    public final CoordModelActivity activity;

    @Override
    public final void run()
    {
        // Only mode 0 shows the buttons; every other value, including negatives, hides them.
        switch (mode)
        {
            case 0:
                activity.setButtonsVisible(true);
                return;
            default:
                activity.setButtonsVisible(false);
                return;
        }
    }

    public CoordModelToggleRunner(CoordModelActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }
}
