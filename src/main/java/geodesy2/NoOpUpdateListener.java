/*
 * Implements GridChangeListener with a callback that ignores every change and a constructor that
 * ignores its argument.
 */
package geodesy2;

import event.GridChangeListener;

public class NoOpUpdateListener implements GridChangeListener
{
    public NoOpUpdateListener(int i)
    {
    }

    @Override
    public void onGridChanged(int a, int b, int c, int d, int e, int f) {
    }
}
