package com.bratania.survey;

import android.graphics.Canvas;

import app.map.overlay.ScreenProjection;

/**
 * An animated effect drawn over the survey map by DrawPanelView, one frame per redraw.
 */
public interface PanelEffect {
    /** Draws the current frame; false once the effect has finished. */
    boolean drawFrame(ScreenProjection scene, Canvas canvas);

    /** Releases what the effect holds; it is not drawn again. */
    void dispose();
}
