package androidx.fragment.app;

import android.view.ViewGroup;

/**
 * The fragment pager adapter under the short member names its subclasses use: c() is the page count, l(i) the
 * page fragment, d(container, i) instantiates a page.
 */
public abstract class x extends FragmentPagerAdapter {

    @SuppressWarnings("deprecation")
    public x(FragmentManager fm) {
        super(fm);
    }

    public abstract int c();

    public abstract Fragment l(int position);

    public Object d(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public final int getCount() {
        return c();
    }

    @Override
    public final Fragment getItem(int position) {
        return l(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return d(container, position);
    }
}
