package files;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows a short message to the user as a toast, from any thread; failures stay on screen longer. */
public final class MessageUtils {

    private MessageUtils() {
    }

    public static void show(final Context context, final String text, final boolean isSuccess) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, isSuccess ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
        });
    }
}
