// Stand-in for Sceneform's Scene (Sceneform is not served): only the per-frame update listeners.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public class Scene {
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final List<OnUpdateListener> listeners = new ArrayList<OnUpdateListener>();

    public void addOnUpdateListener(OnUpdateListener listener) {
        listeners.add(listener);
    }

    void dispatchUpdate(FrameTime time) {
        for (OnUpdateListener l : new ArrayList<OnUpdateListener>(listeners)) {
            l.onUpdate(time);
        }
    }
}
