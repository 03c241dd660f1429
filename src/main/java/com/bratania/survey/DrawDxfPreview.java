/*
 * Renders a DXF drawing layer as a preview through a ScreenProjection registered under "srvsmc".
 * initView looks that projection up and creates and registers one when none exists, and setProject
 * switches to another project's projection. Drawing happens only when a preview layer is set and
 * streetView is null. zoomAll fits the projection to the layer's bounds inside a begin/end pair.
 */
package com.bratania.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.bratania.base.ProjectReferences;
import app.dxf.shapes.DrawingLayer;
import app.dxf.shapes.LayerConfigManager.DrawState;
import geometry.BoundingBox;
import app.map.overlay.ScreenProjection;

public class DrawDxfPreview extends DrawPanelViewBase {

    public DrawDxfPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawDxfPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        project = new ProjectReferences("srvsmc");
        scene = project.getStore();
        // GUESS: the survey screen registers this projection when it opens; the CubeSP wizard's preview may come first
        if (scene == null)
            app.refs.GlobalObjRefsMgr.requireInstance().put("srvsmc", scene = new ScreenProjection("srvsmc"));
    }

    @Override
    public void setProject(ProjectReferences project) {
        this.project = project;
        this.scene = project.getStore();
    }

    DrawingLayer preview;

    public void setPreview(DrawingLayer preview) {
        this.preview = preview;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        final ScreenProjection scene = this.scene;
        // A fresh DrawState per frame targets this canvas, renders through the current projection
        // and enables alpha.
        final DrawState state = new DrawState();
        state.setTarget(canvas);
        state.renderer = scene;
        state.hasAlpha = true;

        if (preview != null && streetView == null) {
            // The orientation is reset before each preview draw.
            resetOrientation();
            preview.draw(this.scene, state);
        }
    }

    @Override
    public void zoomAll() {
        // zoom to the bounds of the preview layer
        if (preview != null) {
            final BoundingBox bounds = new BoundingBox();
            // When fillBounds returns false, nothing is zoomed.
            if (preview.fillBounds(bounds)) {
                try {
                    // end runs in finally even when fitToRect throws; the exception is printed and
                    // not rethrown.
                    scene.begin("ZoomAll");
                    scene.fitToRect(bounds);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    scene.end("ZoomAll");
                }
            }
        }
    }
}
