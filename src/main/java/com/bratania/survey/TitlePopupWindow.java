/*
 * Focusable popup with a list of PopupItem rows, one of them highlighted. The inner adapter reads
 * the outer items list directly, so addItem and selectItem act on the same data the list shows. A
 * click listener built with this popup handles row taps, and setListener stores the callback for
 * picked items. showAnchored places the popup below an anchor or centered at the bottom of the
 * screen.
 */
package com.bratania.survey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratania.cube.v5.R;

import app.activity.AppHelper;

import java.util.ArrayList;

import unnamed.ImageUtils;

public class TitlePopupWindow extends PopupWindow implements TitlePopupCallback {

    private Rect bounds = new Rect();
    private final int[] locationOnScreen = new int[2];
    TitleAdapter adapter = null;
    ArrayList<PopupItem> items = new ArrayList<PopupItem>();
    private Context context;
    protected int anchorX;

    public TitlePopupWindow(Context context, int aWidth, int aHeight) {

        super();
        this.context = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // anchorX holds the screen width and is used only by showAnchored to place the popup
        // horizontally.
        anchorX = ImageUtils.getScreenWidth(this.context);
        ImageUtils.getScreenHeight(this.context);
        setWidth(aWidth);
        setHeight(aHeight);
        // A non-null background is what lets outside touches dismiss a PopupWindow on older
        // Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.title_popup_new, null, false));
        listView = (ListView) getContentView().findViewById(R.id.title_list);
        // Field initializers run before this body, so adapter is always null here and a new one is
        // created and attached.
        if (adapter == null) {
            adapter = new TitleAdapter(this.context);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // handling clicks on items
        listView.setOnItemClickListener(new PopupItemClickListener(this));
    }

    /**
     * Only appends to the list the adapter reads. No change notification is sent here.
     */
    public void addItem(PopupItem aItem) {

        items.add(aItem);
    }

    private ListView listView;
    TitlePopupCallback.OnTitleSelectedListener listener;

    public void setListener(TitlePopupCallback.OnTitleSelectedListener callback) {
        this.listener = callback;
    }


    /**
     * The first item with a matching id wins: with ids 3, 7, 7, selectItem(7) highlights index 1.
     * An unknown id leaves the current highlight unchanged.
     */
    public void selectItem(int id) {

        if (adapter != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id == id) {
                    adapter.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    /**
     * Without an offset, y is the anchor's bottom edge in screen coordinates. x is the screen
     * width minus 10 minus half the popup width, for example 1080 - 10 - 200 = 870 for a 400-pixel
     * popup. With an offset, only offset[1] is used, as the distance from the bottom center.
     */
    public void showAnchored(View anchor, int[] offset) {

        if (offset == null) {
            anchor.getLocationOnScreen(locationOnScreen);
            bounds.set(locationOnScreen[0], locationOnScreen[1], locationOnScreen[0] + anchor.getWidth(), locationOnScreen[1] + anchor.getHeight());
            showAtLocation(anchor, Gravity.NO_GRAVITY, anchorX - 10 - this.getWidth() / 2, bounds.bottom);
        } else {
            showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER, 0, offset[1]);
        }
    }

    class TitleAdapter extends BaseAdapter {


        private LayoutInflater inflater = null;
        private Context context;
        /**
         * Starts at 0, so the first row is highlighted until selectItem picks another.
         */
        private int selectedIndex = 0;

        public TitleAdapter(Context context) {
            super();
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int paramInt) {
            return items.get(paramInt);
        }

        public long getItemId(int paramInt) {
            return paramInt;
        }

        // get a View that displays the data at the specified position in the data set.
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Every branch below resets the icon, text, typeface, colors
            // and background, so no state carries over from a previous row.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.newtitlepopuprow, parent, false);
            }
            PopupItem popupItem = items.get(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.row_icon);
            if (imageView != null) {
                Drawable drawable = popupItem.icon;
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                } else {
                    imageView.setImageDrawable(null);
                }
            }
            TextView textView = (TextView) view.findViewById(ch.leica.sdk.R.id.text);
            if (textView != null) {
                textView.setText(popupItem.text);
            }
            // The selected row gets the brand color with bold white text. Every other row gets a
            // white background with normal black text.
            if (selectedIndex == position) {
                view.setBackgroundColor(AppHelper.BRAND_COLOR);
                if (textView != null) {
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextColor(Color.WHITE);
                }
            } else {
                view.setBackgroundColor(Color.WHITE);
                if (textView != null) {
                    textView.setTypeface(null, Typeface.NORMAL);
                    textView.setTextColor(Color.BLACK);
                }
            }
            return view;
        }
    }

}
