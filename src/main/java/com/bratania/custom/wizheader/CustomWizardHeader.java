/*
 * Draws a step-by-step wizard header: a strip of arrow-shaped tabs across the top 20% of the view,
 * and beneath it the selected tab's items on a horizontal line with the selected item's
 * description text. onDraw calls drawTabs and then drawItems, and both read the same lazily
 * created TabGroup and RenderStyle. Each pass centres the selected element, then adds neighbours
 * to the right and to the left until the view edge is passed. Every drawing step shares one Paint
 * and one Rect, so each helper sets the paint state it needs before it uses them.
 */
package com.bratania.custom.wizheader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Vector;

import style.RenderStyle;
import unnamed.AntennaCodes;

public class CustomWizardHeader extends View {
    /**
     * Single Paint instance returned by createPaint and then reused by every measuring and drawing
     * helper during a frame.
     */
    private final Paint textPaint;
    protected RenderStyle style;
    protected TabGroup tabs;
    /**
     * Scratch bounds shared by the measure and text helpers; each call overwrites it, so its value
     * is only valid right after getTextBounds.
     */
    protected Rect textBounds;

    public CustomWizardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        textPaint = new Paint();
        textBounds = new Rect();
    }

    public CustomWizardHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        textPaint = new Paint();
        textBounds = new Rect();
    }

    /**
     * Creates the group on first use with selected key 2, so a new header shows the tab keyed 2 if
     * one is added, or falls back to the first tab otherwise.
     */
    public synchronized TabGroup getTabs() {
        if (tabs == null) {
            tabs = new TabGroup();
            tabs.setSelected(2);
        }

        return tabs;
    }

    public synchronized RenderStyle getStyle() {
        if (style == null) {
            style = new RenderStyle();
        }

        return style;
    }

    /**
     * Centres the selected tab in the top strip and lays out neighbours outward until they run
     * past the strip edges. Each tab is a closed path with arrow notches on every side except the
     * outer ends of the first and last tabs.
     */
    protected void drawTabs(Canvas canvas) {
        TabGroup t = getTabs();
        RenderStyle s = getStyle();

        int itemCount = t.tabs.size();
        if (itemCount == 0)
            return;

        Paint paint = createPaint();

        final RectF contentRect = new RectF(0, 0, getWidth(), getHeight());

        // s.decimalPlaces is used as the outer border stroke width; a value of 0 or less skips the
        // border.
        if (s.decimalPlaces > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(s.decimalPlaces);
            paint.setColor(s.primaryColor);
            canvas.drawRect(contentRect, paint);

            // Insets by half the stroke so the tab strip starts inside the drawn border line
            // rather than under it.
            contentRect.inset(s.decimalPlaces * 0.5f, s.decimalPlaces * 0.5f);
        }

        // Tabs take the top fifth of the (possibly inset) content height, matching the 20% header
        // height drawItems uses.
        float tabHeight = contentRect.height() * 0.2f;
        final RectF tabsRect = new RectF(contentRect.left, contentRect.top, contentRect.right, contentRect.top + tabHeight);
        if (s.roundDigits > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(s.roundDigits);
            paint.setColor(s.primaryColor);
            canvas.drawRect(tabsRect, paint);

            tabsRect.inset(s.roundDigits * 0.5f, s.roundDigits * 0.5f);
        }

        // Arrow notch width is half the tab height; for a 200 px view the strip is 40 px tall and
        // each notch 20 px wide.
        float cutWidth = tabHeight * 0.5f;
        float measuredWidth = cutWidth;
        // With measuredWidth equal to cutWidth, each tab is text width + notch + 20; e.g. text 60
        // px in a 40 px strip gives 60 + 20 + 20 = 100 px.
        float textWidth = 20.0f;      // Extra horizontal padding of each tab

        // When the selected key matches no tab, the first tab is used and laid out as the centred
        // one.
        int selectedIndex = t.indexOfKey(t.getSelected());
        TabPage currentTab = t.isValidIndex(selectedIndex) ? t.getTab(selectedIndex) : null;

        if (currentTab == null) {
            if (t.isValidIndex(0))
                currentTab = t.getTab(0);
            selectedIndex = 0;
        }

        // If we don't have a current tab we can't draw anything
        if (currentTab == null)
            return;

        // Calculate the width of all the tabs and their positions
        Vector<Float> widths = new Vector<Float>(itemCount);

        // First, find the absolute left position for the current selected tab
        float center = tabsRect.left;
        // widths ends up ordered leftBound..rightBound: right-hand widths are appended and
        // left-hand widths are inserted at the front.
        float currentPos = measureWidth(t, s, selectedIndex, paint, measuredWidth, textWidth);
        widths.add(currentPos);
        // currentPos becomes the left edge of the centred selected tab; e.g. a 400 px strip
        // starting at 0 with a 100 px tab gives 200 - 50 = 150.
        currentPos = tabsRect.width() * 0.5f + center - currentPos * 0.5f;
        float rightPos = currentPos + widths.get(0);
        int rightBound = selectedIndex;
        // The tab that first crosses the right edge is still kept and drawn, so the strip is
        // filled to the edge and clipped by the canvas.
        for (int i = selectedIndex + 1; i < itemCount; ++i) {
            float w = measureWidth(t, s, i, paint, measuredWidth, textWidth);
            widths.add(w);
            rightBound = i;
            rightPos += w;

            if (rightPos > tabsRect.right) {
                break;
            }
        }

        // Backtrack
        int leftBound = selectedIndex;
        // Moves currentPos leftward by each width so that after the loop it is the left edge of
        // the leftmost kept tab, where drawing starts.
        for (int i = selectedIndex - 1; i >= 0; --i) {
            float w = measureWidth(t, s, i, paint, measuredWidth, textWidth);
            widths.add(0, w);
            leftBound = i;
            currentPos -= w;

            if (currentPos < tabsRect.left) {
                break;
            }
        }

        // Draw all the tabs
        for (int i = leftBound; i <= rightBound; ++i) {
            // Offset by leftBound because widths holds only the kept range, starting at index 0
            // for leftBound.
            float width = widths.get(i - leftBound);

            center = currentPos + width * 0.5f;
            TabPage tab = t.tabs.get(i);

            // The path starts at the top middle and goes clockwise, so the right and left edges
            // can each be drawn as straight or notched.
            final RectF r = new RectF(center - width * 0.5f, tabsRect.top, center - width * 0.5f + width, tabsRect.top + tabsRect.height());
            Path draw_path = new Path();
            // Top side
            draw_path.moveTo((r.left + r.right) * 0.5f, r.top);

            // Right side
            if (i < itemCount - 1) {
                // Non-last tabs get a point sticking out past the right edge by half a notch,
                // which fills the matching notch cut into the next tab's left side.
                draw_path.lineTo(r.right - cutWidth / 2, r.top);
                draw_path.lineTo(r.right + cutWidth / 2, r.centerY());
                draw_path.lineTo(r.right - cutWidth / 2, r.bottom);
            } else {
                draw_path.lineTo(r.right, r.top);
                draw_path.lineTo(r.right, r.bottom);
            }

            // Bottom side
            draw_path.lineTo((r.left + r.right) * 0.5f, r.bottom);

            // Left side
            if (i == 0) {
                // Only the first tab has a flat left edge; every later tab has a notch cut in that
                // takes the previous tab's point.
                draw_path.lineTo(r.left, r.bottom);
                draw_path.lineTo(r.left, r.top);
            } else {
                draw_path.lineTo(r.left - cutWidth / 2, r.bottom);
                draw_path.lineTo(r.left + cutWidth / 2, r.centerY());
                draw_path.lineTo(r.left - cutWidth / 2, r.top);
            }

            // Top side
            draw_path.lineTo((r.left + r.right) * 0.5f, r.top);

            // The code 3 is chosen for the selected tab, 2 for a disabled one and 1 otherwise, and
            // it is passed through AntennaCodes.ordinal; only results 0, 1 and 2 are drawn, and
            // any other result leaves the tab undrawn while still advancing the position.
            int state = AntennaCodes.ordinal(tab.getKey() == t.getSelected() ? 3 : (!tab.enabled ? 2 : 1));
            switch (state) {
                case 0:
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(s.hatchAngle);
                    canvas.drawPath(draw_path, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(s.bgColor);
                    paint.setStrokeWidth(s.lineWidth);
                    canvas.drawPath(draw_path, paint);

                    drawCenteredText(center, tabsRect.centerY(), tab.title, canvas, paint, s.shadowColor);
                    break;

                case 1:
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(s.gridColor);
                    canvas.drawPath(draw_path, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(s.highlightColor);
                    paint.setStrokeWidth(s.lineWidth);
                    canvas.drawPath(draw_path, paint);

                    drawCenteredText(center, tabsRect.centerY(), tab.title, canvas, paint, s.labelColor);
                    break;

                case 2:
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(s.lineColor);
                    canvas.drawPath(draw_path, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(s.fillColor);
                    paint.setStrokeWidth(s.lineWidth);
                    canvas.drawPath(draw_path, paint);

                    drawCenteredText(center, tabsRect.centerY(), tab.title, canvas, paint, s.hatchScale);
                    break;
            }

            currentPos += width;
        }
    }

    /**
     * Draws the area below the header for the selected tab (or the first tab): a black background,
     * then either a single centred description or the item strip with labels, dots, a line and the
     * selected item's description.
     */
    protected void drawItems(Canvas canvas) {
        TabGroup t = getTabs();
        RenderStyle s = getStyle();

        // Get the current relevant tab
        int selectedTabIndex = t.indexOfKey(t.getSelected());
        TabPage tab = t.isValidIndex(selectedTabIndex) ? t.getTab(selectedTabIndex) : null;
        if (tab == null && t.isValidIndex(0))
            tab = t.getTab(0);

        if (tab == null)
            return;

        int itemCount = tab.getItemCount();
        if (itemCount == 0)
            return;

        // An unmatched selected item key falls back to the first item, and currentItem is reset to
        // that item's key so the label highlight below follows the fallback.
        int currentItem = tab.getSelectedItem();
        int selectedIndex = tab.indexOfKey(currentItem);

        PageItem pi = tab.isValidIndex(selectedIndex) ? tab.getItem(selectedIndex) : null;
        if (pi == null) {
            if (tab.isValidIndex(0)) {
                pi = tab.getItem(0);
                currentItem = pi.getKey();
            }
            selectedIndex = 0;
        }

        if (pi == null)
            return;

        // The header height is recomputed here as 20% of the full view height, so a border drawn
        // by drawTabs does not shift this area.
        float height = getHeight();
        float headerHeight = height * 0.2f;
        float contentHeight = height - headerHeight;
        int width = getWidth();
        Paint paint = createPaint();
        // With exactly one item there is no strip to lay out, and only that item's description is
        // shown.
        boolean singleMode = tab.getItemCount() == 1;

        // First fill background
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawRect(0, headerHeight, width, height, paint);

        if (!singleMode) {
            Vector<Float> widths = new Vector<Float>(itemCount);

            // measureItemWidth takes these as padSize then sideSize, so each item is text width +
            // headerHeight/2 + 20.
            float measuredWidth = 20.0f;         // Extra horizontal padding of each item
            float textWidth = headerHeight * 0.5f;

            // Center the selected item
            float currentPos = measureItemWidth(t, s, tab, selectedIndex, paint, textWidth, measuredWidth);
            widths.add(currentPos);
            // Unlike drawTabs this centres on the full view width, with no border inset.
            float l_center = width * 0.5f;
            float l_leftPos = l_center - currentPos * 0.5f;
            float l_rightPos = l_center + currentPos * 0.5f;

            // Move off rightward
            int rightBound = selectedIndex;
            // As in drawTabs, the first item past the right edge is kept and drawn.
            for (int i = selectedIndex + 1; i < itemCount; ++i) {
                rightBound = i;

                float w = measureItemWidth(t, s, tab, i, paint, textWidth, measuredWidth);
                widths.add(w);
                l_rightPos += w;

                // We don't count the selected element twice
                if (l_rightPos > width) {
                    break;
                }
            }

            // Move off leftward
            int leftBound = selectedIndex;
            for (int i = selectedIndex - 1; i >= 0; --i) {
                leftBound = i;
                float w = measureItemWidth(t, s, tab, i, paint, textWidth, measuredWidth);
                widths.add(0, w);
                l_leftPos -= w;

                if (l_leftPos < 0) {
                    break;
                }
            }

            // Draw main line
            float fromY = headerHeight;
            // Content is split 40% label line, 20% gap; e.g. height 500 gives header 100, content
            // 400, labels at y 164, the line at y 236 and the description at y 352.
            float lineHeight = contentHeight * 0.4f;
            float gapHeight = contentHeight * 0.2f;
            float topY = gapHeight * 0.1f + (lineHeight * 0.8f + fromY);
            float labelTopY = lineHeight * 0.4f + fromY;
            float descTopY = gapHeight * 0.15f + (fromY + lineHeight + gapHeight);

            paint.setColor(s.primaryColor);
            paint.setStrokeWidth(s.lineWidth);
            // The line is coloured up to the right edge of the last kept item and black beyond, so
            // it visibly ends after the rightmost item.
            canvas.drawLine(0, topY, l_rightPos, topY, paint);
            paint.setColor(Color.BLACK);
            canvas.drawLine(l_rightPos, topY, width, topY, paint);

            // Draw items
            currentPos = l_leftPos;
            for (int i = leftBound; i <= rightBound; ++i) {
                PageItem item = tab.getItem(i);
                // Label highlight compares keys, while the dot colour below compares indexes;
                // after the fallback both point at the first item.
                int state = item.getKey() == currentItem ? 1 : 0;
                float itemWidth = widths.get(i - leftBound);

                float center = currentPos + itemWidth * 0.5f;
                drawCenteredText(center, labelTopY, item.getLabel(), canvas, paint, state != 0 ? Color.WHITE : s.primaryColor);

                // Draw the center point
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(i == selectedIndex ? s.hatchAngle : s.primaryColor);
                canvas.drawCircle(center, topY, 10, paint);

                currentPos += itemWidth;
            }

            // Draw description
            drawWrappedText(width * 0.5f, descTopY, pi.text, canvas, paint, Color.WHITE);
        } else {
            // Draw description centered
            float descTopY = contentHeight * 0.3f + headerHeight;
            // Single-item mode places the description at 30% of the content height below the
            // header.
            drawWrappedText(width * 0.5f, descTopY, pi.text, canvas, paint, Color.WHITE);
        }
    }

    /**
     * Returns padding + tight text-bounds width of the tab title at the style's text size; it
     * changes the paint's size, style and alignment as a side effect.
     */
    protected float measureWidth(TabGroup t, RenderStyle s, int tabIndex, Paint paint, float padSize, float sideSize) {
        // Converts textHeight from scaled pixels to pixels and truncates to a whole pixel; e.g. 14
        // sp at density 1.5 gives 21.
        float fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, s.textHeight, getContext().getResources().getDisplayMetrics());

        TabPage tab = t.tabs.get(tabIndex);

        paint.setTextSize(fontSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(tab.title, 0, tab.title.length(), textBounds);

        return padSize + textBounds.width() + sideSize;
    }

    /**
     * Same measurement as measureWidth but for an item label of the given tab.
     */
    protected float measureItemWidth(TabGroup t, RenderStyle s, TabPage tab, int itemIndex, Paint paint, float padSize, float sideSize) {
        float fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, s.textHeight, getContext().getResources().getDisplayMetrics());

        PageItem item = tab.getItem(itemIndex);

        paint.setTextSize(fontSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(item.getLabel(), 0, item.getLabel().length(), textBounds);

        return padSize + textBounds.width() + sideSize;
    }

    /**
     * Centres text on (x, y) using its tight bounds: with bounds left 2, width 40, top -30, bottom
     * 0, x 100 becomes 78 and y 50 becomes 65 as the baseline.
     */
    protected void drawCenteredText(float x, float y, String text, Canvas canvas, Paint paint, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), this.textBounds);

        x -= this.textBounds.width() * 0.5f;
        x -= this.textBounds.left;
        y += this.textBounds.height() * 0.5f;
        y -= this.textBounds.bottom;

        canvas.drawText(text, x, y, paint);
    }

    /**
     * Lays the text out with StaticLayout in a box 70% of the view wide whose left edge is the
     * centred start, clamped to at least 15% of the width.
     */
    protected void drawWrappedText(float x, float y, String text, Canvas canvas, Paint paint, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), this.textBounds);

        x -= this.textBounds.width() * 0.5f;
        x -= this.textBounds.left;
        // Moves the block up by one line of tight text height, so y marks roughly the bottom of
        // the first line.
        y -= this.textBounds.height();

        // Wrap the text to a specific area (left 15% free)
        canvas.save();
        // For a 1000 px wide view the left edge is at least 150 and the wrap width is 700.
        if (x < (int) (getWidth() * 0.15)) {
            x = (int) (getWidth() * 0.15);
        }
        canvas.translate(x, y);

        TextPaint textPaint = new TextPaint(paint);
        // StaticLayout draws from the canvas origin, so the save/translate/restore pair positions
        // it without affecting later drawing.
        StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, (int)(getWidth() * 0.7))
                .build()
                .draw(canvas);
        canvas.restore();
    }

    /**
     * Resets the shared paint to anti-aliased sans serif, black, zero stroke width, STROKE style
     * and the style's text size; callers change colour and style afterwards.
     */
    protected Paint createPaint() {
        float fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getStyle().textHeight, getContext().getResources().getDisplayMetrics());

        // The same object is returned on every call, so a paint obtained earlier is reset by any
        // later call.
        Paint paint = textPaint;

        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(fontSize);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.STROKE);

        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Tabs are drawn first, then items; the two occupy separate vertical areas, so the order
        // only matters where shapes extend past the header.
        super.onDraw(canvas);

        drawTabs(canvas);
        drawItems(canvas);
    }
}
