/*
 * A vertical list of buttons split into pages, where only one page fragment is shown at a time
 * above or below an optional footer holding previous and next arrows. Header and footer layouts
 * are inflated in the constructor. On the first layout, setupViews either runs at once or is
 * posted, depending on deferInit. It takes the header and footer out, measures the header, keeps
 * the remaining children in viewList, and calls rebuildPages. rebuildPages works out the page
 * count, creates one ButtonsVerticalPageFragment per page and shows the first one. The lookup and
 * setter methods work on viewList, so they can reach buttons on pages that are not shown.
 */
package com.bratania.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentTransaction;

import com.bratania.cube.AttrIds;
import com.bratania.cube.v5.R;
import util.support.DispatchRunnable;

import java.util.ArrayList;

public class PagesButtonsVerticalLayout extends LinearLayout implements View.OnClickListener {
    protected boolean initialized = false;
    protected boolean recycleEnabled = true;
    protected boolean circular = false;
    protected boolean deferInit = false;
    protected int containerId = 0;
    protected int footerLayoutId = 0;
    protected int prevButtonId = 0;
    protected int nextButtonId = 0;
    protected int headerLayoutId = 0;
    protected int currentPage = 0;
    protected int headerHeight = 0;
    protected int pageHeight = 0;
    protected int childCount = 0;
    protected int visibleRows = 0;
    protected int pageCount = 0;
    protected float disabledAlpha = 1;
    protected View prevButton = null;
    protected View nextButton = null;
    protected View headerView = null;
    protected View footerView = null;
    protected FragmentContainerView containerView = null;
    protected VerticalPageCreatedListener host = null;
    protected final ArrayList<View> viewList = new ArrayList<>();
    protected final ArrayList<ButtonsVerticalPageFragment> pageList = new ArrayList<>();

    public PagesButtonsVerticalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public PagesButtonsVerticalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    /**
     * The cast throws ClassCastException unless the context is a FragmentActivity.
     */
    protected FragmentActivity getFragmentActivity() {
        return (FragmentActivity) getContext();
    }

    /**
     * Reads attributes by index from AttrIds.pagesButtonsVerticalLayout. By default there are 5
     * visible rows, recycling is on, circular mode is off and disabledAlpha is 1.
     */
    protected void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.pagesButtonsVerticalLayout, defStyleAttr, 0);
        visibleRows = a.getInteger(9, 5);
        recycleEnabled = a.getBoolean(3, true);
        footerLayoutId = a.getResourceId(4, 0);
        prevButtonId = a.getResourceId(8, 0);
        nextButtonId = a.getResourceId(6, 0);
        headerLayoutId = a.getResourceId(2, 0);
        circular = a.getBoolean(0, false);
        disabledAlpha = a.getFloat(1, 1);
        deferInit = a.getBoolean(7, false);
        containerId = a.getResourceId(5, 0);
        a.recycle();
        // Gives the container a generated id when none is set, so fragment transactions always
        // have a target.
        if (containerId == 0) containerId = generateViewId();
        // Clamps the alpha to 0..1; for example, 1.5 becomes 1 and -0.2 becomes 0.
        disabledAlpha = Math.min(Math.max(disabledAlpha, 0f), 1f);
        setOrientation(VERTICAL);
        // Header and footer are added in the constructor, before any children from XML. setupViews
        // takes them out again before it records the buttons.
        if (!isInEditMode()) {
            if (headerLayoutId != 0) {
                headerView = LayoutInflater.from(getContext()).inflate(headerLayoutId, null);
                addView(headerView);
            }
            if (footerLayoutId != 0) {
                footerView = LayoutInflater.from(getContext()).inflate(footerLayoutId, null);
                addView(footerView);
            }
        }
    }

    /**
     * Passes currentPage and page to the host activity.
     */
    public static void selectPage(PagesButtonsVerticalLayout layout, ButtonsVerticalPageFragment page) {
        layout.host.onVerticalPageCreated(layout.currentPage, page);
    }

    /**
     * Rebuilds the children of this layout from the footer and the container. The pages are then
     * recreated from how many views in viewList are not GONE. It can be called again after
     * visibility changes: it reuses the existing container and discards the old page fragments.
     */
    public void rebuildPages() {
        this.removeAllViews();
        // With recycling on, the footer is added before the container and so sits above it.
        // Otherwise it is added at the end and sits below. In both cases it is added only when the
        // buttons do not fit on one page.
        if (recycleEnabled && footerView != null) {
            if (countVisibleViews() > visibleRows) addView(footerView);
        }
        if (containerView == null) {
            containerView = new FragmentContainerView(getContext());
            containerView.setId(containerId);
            // Height 0 with weight visibleRows - 1, against the footer's weight 1, splits the
            // height by row count. With 5 rows, the container gets 4/5 and the footer 1/5.
            containerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, visibleRows - 1));
            addView(containerView);
        } else {
            addView(containerView);
            pageList.clear();
        }
        // when paging is needed, one row of each page is taken by the footer
        if (countVisibleViews() > visibleRows) {
            // This is the ceiling of visible views divided by visibleRows - 1. With 5 rows and 9
            // visible views, (9 + 3) / 4 gives 3 pages of up to 4 buttons.
            pageCount = (countVisibleViews() + visibleRows - 2) / (visibleRows - 1);
        } else {
            pageCount = 1;
        }
        // Row height for page content. With height 500, 5 rows and a 20-pixel header, the result
        // is 500 / 5 - 20 = 80.
        pageHeight = getHeight() / visibleRows - headerHeight;
        for (int page = 0; page < pageCount; page++) {
            ButtonsVerticalPageFragment quadPage = new ButtonsVerticalPageFragment(this, page);
            pageList.add(quadPage);
        }
        currentPage = 0;
        FragmentTransaction transaction = getFragmentActivity().getSupportFragmentManager().beginTransaction();
        // Always starts again on the first page after a rebuild.
        transaction.replace(containerId, pageList.get(currentPage), null);
        transaction.commit();
        updateArrows();
        if (!recycleEnabled && footerView != null) {
            if (countVisibleViews() > visibleRows) addView(footerView);
        }
    }

    /**
     * Collects the arrow buttons from the footer and measures the header. It then removes both, so
     * that only the page buttons stay as children for viewList, and finally builds the pages.
     */
    protected void setupViews() {
        if (getFragmentActivity() instanceof VerticalPageCreatedListener)
            host = (VerticalPageCreatedListener) getFragmentActivity();
        // Exact specs at the current size, used only to measure the header's height.
        final int targetW = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY);
        final int targetH = View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY);
        if (footerView != null) {
            if (prevButtonId != 0) {
                prevButton = footerView.findViewById(prevButtonId);
                if (prevButton != null) prevButton.setOnClickListener(this);
            }
            if (nextButtonId != 0) {
                nextButton = footerView.findViewById(nextButtonId);
                if (nextButton != null) nextButton.setOnClickListener(this);
            }
            // Weight 1 against the container's visibleRows - 1, so the footer takes one row.
            footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            removeView(footerView);
        }
        if (headerView != null) {
            measureChild(headerView, targetW, targetH);
            headerHeight = headerView.getMeasuredHeight();
            removeView(headerView);
        }
        childCount = getChildCount();
        pageHeight = getHeight() / visibleRows - headerHeight;
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            viewList.add(v);
        }
        rebuildPages();
    }

    public ButtonEx findButton(int id) {
        // Returns the first view with a matching id that is a ButtonEx, or null when none matches.
        for (View v : viewList) {
            if ((v.getId() == id) && (v instanceof ButtonEx)) return (ButtonEx) v;
        }
        return null;
    }

    /**
     * Returns null when there is no matching button, when it has no textViewId, or when that id
     * does not lead to a TextView.
     */
    public String getButtonText(int id) {
        String text = null;
        ButtonEx button = findButton(id);
        if (button != null) {
            int resId = button.textViewId;
            if (resId != 0) {
                View v = button.contentView.findViewById(resId);
                if (v instanceof TextView) {
                    CharSequence cs = ((TextView) v).getText();
                    if (cs != null) return cs.toString();
                }
            }
        }
        return text;
    }

    public int getVisibilityById(int id) {
        for (View v : viewList) {
            if (v.getId() == id) return v.getVisibility();
        }
        // An id that is not found is reported as GONE.
        return GONE;
    }

    /**
     * Counts both VISIBLE and INVISIBLE views, so an invisible button still takes a slot when
     * pages are counted.
     */
    protected int countVisibleViews() {
        int visible = 0;
        for (int i = 0; i < viewList.size(); i++) {
            View v = viewList.get(i);
            int state = v.getVisibility();
            if (state != View.GONE) visible++;
        }
        return visible;
    }

    public ButtonEx setButtonStyle(int id, int styleId) {
        ButtonEx button = findButton(id);
        if (button != null) {
            // Clearing textString lets the style resource decide the text on refresh.
            button.textResId = styleId;
            button.textString = null;
            button.refresh(false);
        }
        return button;
    }

    public ButtonEx setButtonText(int id, String text) {
        ButtonEx button = findButton(id);
        if (button != null) {
            // Setting textResId to 0 makes the plain text string take over on refresh.
            button.textResId = 0;
            button.textString = text;
            button.refresh(false);
        }
        return button;
    }

    public boolean setEnabledById(int id, boolean apply) {
        for (View v : viewList) {
            if (v.getId() == id) {
                v.setEnabled(apply);
                return true;
            }
        }
        return false;
    }

    /**
     * Before setup, it searches the direct children because viewList is still empty. After setup,
     * it searches viewList and repopulates the page being shown. It does not call rebuildPages, so
     * pageCount stays as it was.
     */
    public boolean setVisibilityById(int id, int state) {
        if (initialized) {
            for (View v : viewList) {
                if (v.getId() == id) {
                    v.setVisibility(state);
                    pageList.get(currentPage).populatePage();
                    return true;
                }
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v.getId() == id) {
                    v.setVisibility(state);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the page at currentPage, which callers set beforehand. The forward flag chooses
     * whether the slide comes from the right or from the left.
     */
    protected void navigate(boolean forward) {
        ButtonsVerticalPageFragment page = pageList.get(currentPage);
        FragmentTransaction transaction = getFragmentActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(forward ? R.anim.enter_from_right : R.anim.enter_from_left, forward ? R.anim.exit_to_left : R.anim.exit_to_right);
        transaction.replace(containerView.getId(), page, null);
        transaction.commit();
        // The dispatch to the host is posted only when the activity implements
        // VerticalPageCreatedListener.
        if (host != null) post(new DispatchRunnable(this, page));
    }

    protected void updateArrows() {
        // In circular mode the arrows always stay at full alpha. Otherwise an arrow at an end is
        // dimmed: with 3 pages, prev is dimmed on page 0 and next on page 2.
        if (!circular) {
            if (prevButton != null) prevButton.setAlpha(currentPage > 0 ? 1 : disabledAlpha);
            if (nextButton != null) nextButton.setAlpha(currentPage < pageCount - 1 ? 1 : disabledAlpha);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == prevButton) {
            if (currentPage > 0) {
                currentPage--;
                navigate(false);
                updateArrows();
            } else {
                // In circular mode, prev on the first page jumps to the last page, and next on the
                // last page jumps back to page 0.
                if (circular) {
                    currentPage = pageCount - 1;
                    navigate(false);
                }
            }
        }
        if (v == nextButton) {
            if (currentPage < pageCount - 1) {
                currentPage++;
                navigate(true);
                updateArrows();
            } else {
                if (circular) {
                    currentPage = 0;
                    navigate(true);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!initialized && !isInEditMode()) {
            // Set before setup so that later layout passes, including those caused by the views
            // that setup adds and removes, do not repeat it.
            initialized = true;
            if (deferInit) {
                // run the views setup on a later pass of the message queue
                post(new PagesLayoutRunnable(this));
            } else {
                setupViews();
            }
        }
    }
}
