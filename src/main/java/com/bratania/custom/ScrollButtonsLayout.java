/*
 * A vertical layout that, on its first measure, moves its own children into a ScrollView with
 * optional separators. It puts up and down arrow views above and below that ScrollView, and each
 * arrow scrolls the content by one viewport height. The layouts for the arrows and separators are
 * given as resource paths in attributes and are resolved to layout ids by name. After the move,
 * the arrows, the spacer and the trailing footer are set GONE, and a ScrollButtonsRunnable is
 * posted to run after the current pass. Scroll-change listening is added to the scroll view's
 * observer at setup, and to this view's observer when it is attached again later.
 */
package com.bratania.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;

import com.bratania.cube.AttrIds;

public class ScrollButtonsLayout extends LinearLayout implements View.OnClickListener,ViewTreeObserver.OnScrollChangedListener {
    protected boolean initialized = false;
    protected int upButtonId = 0;
    protected int downButtonId = 0;
    protected int footerLayoutId = 0;
    protected View upButton = null;
    protected View downButton = null;
    protected ScrollView scrollView = null;
    protected LinearLayout contentLayout = null;
    protected Space spacer = null;
    protected View footerView = null;

    public ScrollButtonsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs,0,0);
    }

    public ScrollButtonsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs,defStyleAttr,0);
    }

    // takes the layout name out of a path such as "res/layout/name.xml"
    protected int resolveLayoutId(String attributeValue) {
        if ((attributeValue != null) && !attributeValue.isEmpty()) {
            final String packageName = getContext().getPackageName();
            int pos1 = attributeValue.lastIndexOf("/");
            int pos2 = attributeValue.lastIndexOf(".xml");
            if ((pos1 >= 0) && (pos2 > pos1)) {
                String layoutName = attributeValue.substring(pos1 + 1, pos2);
                return getResources().getIdentifier(layoutName, "layout", packageName);
            }
        }
        return 0;
    }

    protected void readAttributes(AttributeSet attrs,int defStyle,int defStyleRes) {
        setOrientation(LinearLayout.VERTICAL);
        TypedArray a = getContext().obtainStyledAttributes(attrs,AttrIds.scrollButtonsLayout,defStyle,defStyleRes);
        // Note the attribute order: index 1 is the up button and index 0 is the down button.
        upButtonId = resolveLayoutId(a.getString(1));
        downButtonId = resolveLayoutId( a.getString(0));
        footerLayoutId = resolveLayoutId(a.getString(2));
        a.recycle();
    }

    @Override
    public void onScrollChanged() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only after setup, so attaching the view before its first measure adds nothing.
        if (initialized) getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // A negative distance scrolls toward the top. Each click moves one full viewport height.
        if (v == upButton) scrollView.smoothScrollBy(0,-scrollView.getHeight());
        if (v == downButton) scrollView.smoothScrollBy(0,scrollView.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The one-time restructuring happens here, so it sees the children from XML before they
        // are laid out.
        if (!initialized) {
            contentLayout = new LinearLayout(getContext());
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
            spacer = new Space(getContext());
            // A zero-height Space at the top of the content, which is set GONE further down.
            spacer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,0));
            contentLayout.addView(spacer);
            scrollView = new ScrollView(getContext());
            scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,0,1));
            scrollView.setSmoothScrollingEnabled(true);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
            // Copies this layout's fading-edge settings to the inner ScrollView, which is the view
            // that actually scrolls.
            scrollView.setVerticalFadingEdgeEnabled(isVerticalFadingEdgeEnabled());
            scrollView.setFadingEdgeLength(getVerticalFadingEdgeLength());
            scrollView.addView(contentLayout);
            // The loop always takes child 0: each removal shifts the next child to index 0, and
            // the loop stops when none are left.
            View v = getChildAt(0);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            while (v != null) {
                // A separator is inflated before every moved child. With three children and a
                // footer layout, the content reads spacer, separator, child, separator, child,
                // separator, child, footer.
                if (footerLayoutId != 0) {
                    View separator = inflater.inflate(footerLayoutId,null);
                    contentLayout.addView(separator);
                }
                removeView(v);
                contentLayout.addView(v);
                v = getChildAt(0);
            }
            if (footerLayoutId != 0) {
                footerView = inflater.inflate(footerLayoutId,null);
                contentLayout.addView(footerView);
            }
            // The children now read up arrow, ScrollView with weight 1, and down arrow, so the
            // scroll area takes the height between the arrows.
            upButton = inflater.inflate(upButtonId,null);
            upButton.setOnClickListener(this);
            addView(upButton);
            addView(scrollView);
            downButton = inflater.inflate(downButtonId,null);
            downButton.setOnClickListener(this);
            addView(downButton);
            upButton.setVisibility(GONE);
            downButton.setVisibility(GONE);
            spacer.setVisibility(GONE);
            if (footerView != null) footerView.setVisibility(GONE);
            post(new ScrollButtonsRunnable(this, 0));
            initialized = true;
        }
    }
}
