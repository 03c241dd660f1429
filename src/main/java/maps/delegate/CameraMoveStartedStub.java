package maps.delegate;

import r8.i0_2;

/**
 * Forwards the delegate's camera-move-started event with its reason code unchanged.
 */
final class CameraMoveStartedStub extends i0_2 {
    final GoogleMap.OnCameraMoveStartedListener listener;

    CameraMoveStartedStub(GoogleMap.OnCameraMoveStartedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCameraMoveStarted(int reason) {
        this.listener.onCameraMoveStarted(reason);
    }
}
