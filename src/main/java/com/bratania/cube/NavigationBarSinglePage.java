/*
 * Abstract screen that shows a grid of items supplied by a subclass, with a title and a back
 * button. onCreate sets the layout fields, creates the subclass's click listener and then fills
 * the grid, so a listener exists before any tap. A tap is dropped if the debouncer reports a
 * repeat. Otherwise the tapped cell is highlighted and the item's fitState and position are passed
 * to the listener.
 */
package com.bratania.cube;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import java.util.ArrayList;

import menu.ActionItemAdapter;

public abstract class NavigationBarSinglePage extends ActivityWithTopDeviceBar
    implements View.OnTouchListener {

    private GridView grid = null;
    private ActionItemAdapter adapter = null;
    private ClickDebouncer itemListener = null;

    protected abstract String getTitleText();

    protected abstract ArrayList<CoordSystemInfo> loadItems();

    protected abstract ClickDebouncer createItemListener(GeoBaseActivity activity);

    protected void setupGrid() {

        // Asks the subclass for items on every call. The grid must already be found, which
        // onCreate ensures before calling this.
        ArrayList<CoordSystemInfo> items = loadItems();

        try {

            adapter = new ActionItemAdapter(NavigationBarSinglePage.this, items);

        } catch (Exception ignored) {

            ignored.printStackTrace();

        }

        adapter.notifyDataSetChanged();
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterview, final View root, final int id, long arg) {

                // Runs before the highlight, so a repeated tap, or a tap with no listener, leaves
                // the cell unchanged.
                if (itemListener == null || itemListener.isRepeatedClick()) return;

                root.setBackgroundColor(getResources().getColor(R.color.highlight));

                // The position must fall inside the adapter's current item count before the item
                // is read.
                if (itemListener != null && id >= 0 && id < adapter.getCount()) {

                    CoordSystemInfo data = (CoordSystemInfo) adapter.getItem(id);

                    itemListener.onAction(data.fitState, id);

                }

                // Redraws the adapter after the tap is handled.
                adapter.notifyDataSetChanged();

            }

        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button_back:
                finish();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        layoutResId = R.layout.navigationbarsinglepage;
        readOnly = false;
        showPopup = true;

        super.onCreate(savedInstanceState);

        setTextOrButtonText(R.id.textview_title, getTitleText());

        findViewById(R.id.button_back).setOnClickListener(this);

        grid = findViewById(R.id.grid);
        grid.setOnTouchListener(this);

        // Created before setupGrid so that the item click handler has a listener to call.
        itemListener = createItemListener(this);

        setupGrid();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves touch handling to the grid, so item clicks still work.
        return false;

    }

}
