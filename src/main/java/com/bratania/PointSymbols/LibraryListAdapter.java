/*
 * Feeds the library lists held by the SymbolListManager singleton to a ListView, one row per list
 * showing its name and symbol count. Two positions are tracked independently: the active one gets
 * a filled checkbox, and the highlighted one gets a selection-colored background. Tapping a row
 * toggles the highlight. Setters and clicks call notifyDataSetChanged so the rows are redrawn.
 */
package com.bratania.PointSymbols;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratania.cube.v5.R;

public class LibraryListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context context;
    private final SymbolListManager libraryRepository;
    private final int highlightColor;
    /**
     * Both positions are list indexes; -1 means none, which matches no row.
     */
    private int highlightedPosition;
    private int activePosition;


    public LibraryListAdapter(Context context, ListView lvItems, int activePosition) {
        //init
        libraryRepository = SymbolListManager.getInstance();
        highlightedPosition = -1;
        this.activePosition = -1;

        this.context = context;
        this.activePosition = activePosition;

        highlightColor = context.getResources().getColor(R.color.colorBrataniaBlueSelection);

        // The adapter attaches itself to the list and becomes its click listener, so constructing
        // it is all a caller needs to do to populate lvItems.
        lvItems.setAdapter(this);
        lvItems.setOnItemClickListener(this);
    }

    public int getHighlightedPosition() {
        return highlightedPosition;
    }

    public void setActivePosition(int value) {
        activePosition = value;
        notifyDataSetChanged();
    }

    public void setHighlightedPosition(int value) {
        highlightedPosition = value;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return libraryRepository.getListCount();
    }

    @Override
    public Object getItem(int position) {
        return libraryRepository.getList(position);
    }

    /**
     * Reuses convertView when one is given and inflates a new row only otherwise. Every branch
     * below must therefore set both the checkbox image and the background, to undo values left
     * from the row's previous use.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SymbolList list = libraryRepository.getList(position);

        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_pointsymbols_library_item, parent, false);
        }

        ImageView checkbox = (ImageView) view.findViewById(R.id.imageSelected);
        TextView nameTextView = (TextView) view.findViewById(R.id.textViewLibraryName);
        TextView countTextView = (TextView) view.findViewById(R.id.textViewSymbolsCount);

        if (position == activePosition) {
            checkbox.setImageResource(R.drawable.checkbox_pressed);
        } else {
            checkbox.setImageResource(R.drawable.checkbox_normal_empty);
        }

        // Somehow remember where we are in the list.
        checkbox.setTag(position);

        // Fill the lines with appropriate data.
        nameTextView.setText(list.getName());
        countTextView.setText(String.valueOf(list.size()));

        // Highlight.
        if (position == highlightedPosition) {
            view.setBackgroundColor(highlightColor);
        } else {
            view.setBackgroundColor(Color.WHITE);
        }


        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Tapping the highlighted row clears the highlight: with row 2 highlighted, tapping 2 sets
        // -1, while tapping 4 moves the highlight to 4.
        if (highlightedPosition == position)
            highlightedPosition = -1;
        else
            highlightedPosition = position;

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id -1, so callers must use the position rather than the id.
        return -1;
    }
}
