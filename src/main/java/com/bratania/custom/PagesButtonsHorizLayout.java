/*
 * A horizontal row that shows one page fragment at a time inside a FragmentContainerView and moves
 * to the next page each time the next button is clicked. Attributes are read in the constructor.
 * On the first layout, the activity becomes the listener if it implements PageCreatedListener, the
 * children are recorded in viewList, and a PagesLayoutRunnable is posted so it runs after that
 * layout pass. Each page change replaces the shown fragment with a slide animation. When a
 * listener is set, it also posts a DispatchRunnable.
 */
package com.bratania.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentTransaction;

import com.bratania.cube.AttrIds;
import com.bratania.cube.v5.R;
import util.support.DispatchRunnable;

import java.util.ArrayList;

public class PagesButtonsHorizLayout extends LinearLayout implements View.OnClickListener {
    protected boolean initialized = false;
    protected boolean recycleEnabled = true;
    protected int containerId = 0;
    protected int firstViewId = 0;
    protected int secondViewId = 0;
    protected int currentIndex = 0;
    protected int childCount = 0;
    protected int pageCount = 0;
    protected int pageLimit = 0;
    protected View nextButton = null;
    protected FragmentContainerView containerView = null;
    protected PageCreatedListener listener = null;
    protected final ArrayList<View> viewList = new ArrayList<>();
    protected final ArrayList<ButtonsHorizPageFragment> itemList = new ArrayList<>();

    public PagesButtonsHorizLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public PagesButtonsHorizLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    /**
     * The cast throws ClassCastException unless the view was inflated with a FragmentActivity as
     * its context.
     */
    protected FragmentActivity getFragmentActivity() {
        return (FragmentActivity) getContext();
    }

    /**
     * Reads each value by index from the AttrIds.pagesButtonsHorizLayout array. Missing attributes
     * leave pageCount at 5, recycleEnabled at true and both view ids at 0.
     */
    protected void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.pagesButtonsHorizLayout, defStyleAttr, 0);
        pageCount = a.getInteger(0, 5);
        firstViewId = a.getResourceId(2, 0);
        secondViewId = a.getResourceId(3, 0);
        recycleEnabled = a.getBoolean(1, true);
        a.recycle();
        setOrientation(HORIZONTAL);
    }

    /**
     * Passes the index now shown, together with page, to the layout's listener.
     */
    public static void selectPage(PagesButtonsHorizLayout view, ButtonsHorizPageFragment page) {
        view.listener.onPageCreated(view.currentIndex, page);
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // Wraps back to the first page: with pageLimit 3 the index goes 1, 2, then 0.
            currentIndex++;
            if (currentIndex >= pageLimit) currentIndex = 0;
            ButtonsHorizPageFragment leftItem = itemList.get(currentIndex);
            FragmentTransaction transaction = getFragmentActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            transaction.replace(containerView.getId(), itemList.get(currentIndex), null);
            transaction.commit();
            // Posted rather than called here, so the dispatch runs on a later pass of the message
            // queue than this click.
            if (listener != null) this.post(new DispatchRunnable(this, leftItem));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once only. The initialized flag stops later layout passes from adding the children
        // to viewList again.
        if (!initialized) {
            if (getFragmentActivity() instanceof PageCreatedListener) listener = (PageCreatedListener) getFragmentActivity();
            childCount = this.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = this.getChildAt(i);
                viewList.add(v);
            }
            this.post(new PagesLayoutRunnable(this));
            initialized = true;
        }
    }
}
