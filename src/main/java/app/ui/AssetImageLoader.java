/*
 * Loads an image bundled in the app's assets into an ImageView of the given activity, using Glide.
 * A second request for the same URI, converted to Bitmap, serves as the thumbnail while the main
 * request loads. Any exception raised while the requests are built is printed and swallowed.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bratania.cube.GlideRequestBuilder;
import com.bratania.cube.GlideRequestManager;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

public class AssetImageLoader {
    private Activity activity;

    public AssetImageLoader(Activity activity) {
        this.activity = activity;
    }

    public void loadAssetImage(String fileName, int carImageView) {
        try {
            Uri thumbUri = Uri.parse("file:///android_asset/" + fileName);

            // carImageView is the id of the view, looked up in the activity's current layout.
            ImageView imageView = (ImageView) activity.findViewById(carImageView);

            GlideRequestBuilder thumbRequest = ((GlideRequestBuilder)
                    ((GlideRequestManager) Glide.with(activity))
                            .asDrawable().load(thumbUri))
                            .asResourceType(Bitmap.class);

            GlideRequestBuilder carRequest = ((GlideRequestBuilder)
                    ((GlideRequestManager) Glide.with(activity))
                            .asDrawable().load(thumbUri))
                    .withThumbnail(thumbRequest);

            // Both listener methods return false, which in Glide lets the request go on to put the
            // resource or the error placeholder on the target as usual.
            carRequest.withListener(new RequestListener() {
                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    Drawable drawable = (Drawable) resource;
                    if (drawable instanceof GifDrawable) {
                        GifDrawable glideResource = (GifDrawable) drawable;
                    }

                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }
            }).into(imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
