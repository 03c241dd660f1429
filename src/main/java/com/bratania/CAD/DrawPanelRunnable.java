/*
 * Performs one deferred panel or search-thread action chosen by the stored id. The panel
 * constructor takes ids 0 to 3, while the thread constructor fixes id 4, which falls to the
 * default branch.
 */
package com.bratania.CAD;

/** Runs one of several posted actions, selected by id. */
public final class DrawPanelRunnable implements Runnable {
    public final int id;
    public final Object target;

    /**
     * Only ids 0 to 3 suit this constructor; any other id reaches the default branch, which casts
     * the target to a search thread.
     */
    public DrawPanelRunnable(DrawPanelViewCAD panel, int id) {
        this.id = id;
        this.target = panel;
    }
    public DrawPanelRunnable(NearPointSearchThread thread) {
        this.id = 4;
        this.target = thread;
    }
    @Override
    public final void run() {
        switch (id) {
            case 0:
                ((DrawPanelViewCAD)target).updateSnapHint();
                break;
            case 1:
                DrawPanelViewCAD panel = (DrawPanelViewCAD)target;
                // The zoom is skipped while a geo-reference is pending, but the cursor is still
                // centred and auto update is still restarted.
                if(!panel.geoRefPending){
                    panel.zoomAll();
                }
                panel.moveCursor(panel.getWidth() / 2,panel.getHeight() / 2, false);
                ActivityNewCAD activity = panel.getActivity();
                activity.autoUpdateEnabled = true;
                activity.startUpdateThreadIfNeeded();
                break;
            case 2:
                DrawPanelViewCAD.invalidateMap((DrawPanelViewCAD)target);
                break;
            case 3:
                ((DrawPanelViewCAD)target).scrollView(false, true);
                break;
            default:
                NearPointSearchThread.deliverResults((NearPointSearchThread)target);
                break;
        }
    }
}
