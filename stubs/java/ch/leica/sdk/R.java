// Stand-in for the Leica DISTO SDK (not served): its R class. In a merged Android build a library's
// R holds the app's merged resource ids, so each id here is the app's own id of that name.
package ch.leica.sdk;

public final class R {
    public static final class attr {
        public static final int colorPrimary = com.bratania.cube.v5.R.attr.colorPrimary;
    }

    public static final class id {
        public static final int icon = com.bratania.cube.v5.R.id.icon;
        public static final int scrollView = com.bratania.cube.v5.R.id.scrollView;
        public static final int text = com.bratania.cube.v5.R.id.text;
        public static final int title = com.bratania.cube.v5.R.id.title;
    }

    private R() {
    }
}
