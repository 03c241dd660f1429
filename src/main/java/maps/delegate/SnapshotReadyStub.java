package maps.delegate;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import r8.SnapshotReadyCallbackDelegate;

/**
 * Both callback forms end in the callback's onSnapshotReady: onSnapshotReady with a plain bitmap,
 * onSnapshotReadyWrapped with a wrapped one.
 */
final class SnapshotReadyStub extends SnapshotReadyCallbackDelegate {
    final GoogleMap.SnapshotReadyCallback callback;

    SnapshotReadyStub(GoogleMap.SnapshotReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSnapshotReady(Bitmap bitmap) {
        this.callback.onSnapshotReady(bitmap);
    }

    @Override
    public final void onSnapshotReadyWrapped(IObjectWrapper wrappedBitmap) {
        // The wrapped object is unwrapped and cast. Anything other than a Bitmap throws
        // ClassCastException.
        this.callback.onSnapshotReady((Bitmap)ObjectWrapper.unwrap(wrappedBitmap));
    }
}
