package com.microsoft.maps;

import android.graphics.Bitmap;

/** Stand-in for the Bing Maps SDK (not served). */
public interface CaptureScreenShotListener {
    void onCaptureScreenShotCompleted(Bitmap bitmap);
}
