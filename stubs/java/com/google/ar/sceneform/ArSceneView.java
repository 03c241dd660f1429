// Stand-in for Sceneform's ArSceneView (Sceneform is not served): a plain view that holds the ARCore
// session the app sets up, hands out its latest frame and calls the scene's update listeners once a
// frame. It renders nothing.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;

public class ArSceneView extends SurfaceView {
    private final Scene scene = new Scene();
    private Session session;
    private Frame frame;
    private boolean resumed;

    public ArSceneView(Context context) {
        super(context);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Session getSession() {
        return session;
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public Scene getScene() {
        return scene;
    }

    public Frame getArFrame() {
        return frame;
    }

    /** Resumes the session (as Sceneform does) and starts the frame loop. */
    public void resume() throws CameraNotAvailableException {
        if (session != null) {
            session.resume();
        }
        resumed = true;
        postOnAnimation(this::onFrame);
    }

    public void pause() {
        resumed = false;
        if (session != null) {
            session.pause();
        }
    }

    public void destroy() {
        resumed = false;
        session = null;
    }

    private void onFrame() {
        if (!resumed) {
            return;
        }
        try {
            frame = session != null ? session.update() : null;
        } catch (Exception e) {
            frame = null;
        }
        scene.dispatchUpdate(new FrameTime());
        postOnAnimation(this::onFrame);
    }
}
