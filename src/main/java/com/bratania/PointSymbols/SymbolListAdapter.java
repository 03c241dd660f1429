/*
 * Shows the symbols of one SymbolList in a ListView, drawing each with a ViewPointSymbol beside
 * its id and DXF file name. Items are not the stored symbols themselves: getItem returns the
 * result of copyAs. When a template symbol is set, that result takes the template's source type
 * and relative data. Selection is kept as a symbol id, not a position, and tapping a row toggles
 * it.
 */
package com.bratania.PointSymbols;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratania.cube.v5.R;

import java.util.Locale;

public class SymbolListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context context;
    private final SymbolList library;
    private final int highlightColor;
    /**
     * Holds a symbol id, matched against getSymbolId in getView and onItemClick; -1 means nothing
     * is selected.
     */
    private int selectedId;
    private long parentId;
    private PointSymbol templateSymbol;

    public SymbolListAdapter(Context context, ListView lvItems, final SymbolList library, PointSymbol templateSymbol, long parentId) {
        //init
        selectedId = -1;
        this.context = context;
        this.library = library;
        this.parentId = parentId;
        highlightColor = context.getResources().getColor(R.color.colorBrataniaBlueSelection);

        lvItems.setAdapter(this);
        lvItems.setOnItemClickListener(this);

        // Keeps the result of copyAs(0) rather than the caller's object; setTemplateSymbol follows
        // the same rule.
        if (templateSymbol != null)
            this.templateSymbol = templateSymbol.copyAs(0);
        else
            this.templateSymbol = null;

        notifyDataSetChanged();
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int value) {
        selectedId = value;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter so calls can be chained, and redraws the rows because every item depends
     * on the template.
     */
    public SymbolListAdapter setTemplateSymbol(PointSymbol templateSymbol) {
        if (templateSymbol != null)
            this.templateSymbol = templateSymbol.copyAs(0);
        else
            this.templateSymbol = null;

        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getCount() {
        return library.size();
    }

    @Override
    public Object getItem(int position) {
        // Every call goes through copyAs, so callers receive what copyAs returns rather than the
        // stored symbol; a missing symbol yields null.
        PointSymbol symbol = library.getSymbolAt(position);
        if (symbol != null) {
            if (templateSymbol != null) {
                PointSymbol newSymbol = symbol.copyAs(templateSymbol.getSourceType());
                newSymbol.setRelativeData(templateSymbol.getRelativeData());
                return newSymbol;
            } else {
                return symbol.copyAs(0);
            }
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // Calls getItem, so each id lookup also goes through copyAs; a null item gives id -1.
        Object item = getItem(i);
        if (item instanceof PointSymbol)
            return ((PointSymbol) item).getSymbolId();
        else
            return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.row_pointsymbols_symbol_item, parent, false);
        }

        // View.
        ViewPointSymbol symbolView = (ViewPointSymbol) view.findViewById(R.id.viewSymbol);

        // Id line.
        TextView idTextView = (TextView) view.findViewById(R.id.id);

        // Name line.
        TextView nameTextView = (TextView) view.findViewById(R.id.name);

        // Fill the lines with appropriate data.
        PointSymbol symbol = (PointSymbol) getItem(position);

        // A null symbol leaves the id and name texts as they were from the row's previous use,
        // while the background is still reset below.
        if (symbolView != null && symbol != null) {
            symbol.initAbsoluteData(parentId);
            symbolView.setSymbol(symbol);

            // Pads to at least two digits: id 7 shows as ID: 07 and id 123 as ID: 123.
            idTextView.setText(String.format(Locale.ENGLISH, "ID: %02d", symbol.getSymbolId()));
            nameTextView.setText(symbol.getDxfFileName("???"));
        }

        // Highlight.
        if (null != symbol && selectedId == symbol.getSymbolId())
            view.setBackgroundColor(highlightColor);
        else
            view.setBackgroundColor(Color.WHITE);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // id is the value getItemId gave for the row, which is the symbol id. Tapping the selected
        // symbol again clears the selection, and tapping another symbol selects it.
        if (selectedId == id) {
            selectedId = -1;
            notifyDataSetChanged();
        } else {
            // The long id is narrowed to int to fit selectedId.
            selectedId = (int) id;
            notifyDataSetChanged();
        }
    }
}
