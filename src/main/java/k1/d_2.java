package k1;

import android.view.View;

import butterknife.internal.Utils;

/** View look-ups of the view bindings that import k1: ButterKnife's {@link Utils} under short names. */
public final class d_2 {
    private d_2() {
    }

    /** The clicked view as the type the listener method takes. */
    public static <T> T a(View view, String from, int fromPos, String to, int toPos, Class<T> cls) {
        return Utils.castParam(view, from, fromPos, to, toPos, cls);
    }

    public static <T> T b(View view, int id, String who, Class<T> cls) {
        return Utils.castView(view, id, who, cls);
    }

    public static View c(View source, int id, String who) {
        return Utils.findRequiredView(source, id, who);
    }
}
