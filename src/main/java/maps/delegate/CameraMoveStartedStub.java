/*
 * Adapts the delegate's camera-move-started callback to the app listener, passing the reason code
 * through unchanged.
 */
package maps.delegate;

import r8.CameraMoveStartedListenerDelegate;

final class CameraMoveStartedStub extends CameraMoveStartedListenerDelegate {
    final GoogleMap.OnCameraMoveStartedListener listener;

    CameraMoveStartedStub(GoogleMap.OnCameraMoveStartedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCameraMoveStarted(int reason) {
        this.listener.onCameraMoveStarted(reason);
    }
}
