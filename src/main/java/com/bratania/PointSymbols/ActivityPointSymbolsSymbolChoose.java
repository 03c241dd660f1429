/*
 * Lets the user pick a symbol for a layer from one list. The caller must pass a symbol under
 * "POINT_SYMBOL"; "LIST_INDEX" defaults to the manager's current list, and the "SYMBOL_EDIT" and
 * "SYMBOL_NONE" flags show the Edit and None buttons. The incoming symbol supplies the source type
 * and relative data of any result and serves as the adapter's template; Edit sends a converted
 * copy of the selection to the symbol editor, and the edited symbol becomes the new template. OK
 * returns a new symbol built from that type, the selected id and the template's relative data;
 * None returns only the list index and layer id.
 */
package com.bratania.PointSymbols;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.cube.v5.R;

public class ActivityPointSymbolsSymbolChoose extends ActivityPointSymbolsBase
{
    @BindView(R.id.listViewData)
    ListView m_oListView;

    private final SymbolListManager library = SymbolListManager.getInstance();
    private long layerId = -1;
    private int listIndex = -1;
    private PointSymbol symbol = null;
    /**
     * Replaced in onCreate by the source type of the symbol passed in.
     */
    private int symbolType = 1;
    private SymbolListAdapter adapter = null;

    /**
     * Request 1 comes from onButtonEdit; only a RESULT_OK with data replaces the template, so
     * later OK and Edit use the edited relative data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    symbol = PointSymbol.fromBundle(data.getBundleExtra("POINT_SYMBOL"));
                    adapter.setTemplateSymbol(symbol);
                }
                break;
        }
    }

    @OnClick
    @Optional
    public void onButtonEdit()
    {
        int symbolId = adapter.getSelectedId();
        if (symbolId != -1)
        {
            PointSymbol selection = library.getSymbolInList(listIndex, symbolId);
            if (selection != null)
            {
                PointSymbol clone = selection.copyAs(symbolType);
                clone.setRelativeData(symbol.getRelativeData());
                Intent intent = new Intent(this, ActivityPointSymbolsSymbolEdit.class);
                intent.putExtra("LAYER_ID", layerId);
                intent.putExtra("POINT_SYMBOL", clone.toBundle());
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Returns RESULT_OK with no "POINT_SYMBOL" extra; that missing extra is what separates it from
     * an OK result.
     */
    @OnClick
    @Optional
    public void onButtonNone()
    {
        Intent data = new Intent();
        data.putExtra("LIST_INDEX", listIndex);
        data.putExtra("LAYER_ID", layerId);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @OnClick
    @Optional
    public void onButtonOK()
    {
        // With no selection the result is RESULT_CANCELED, the same as Return.
        int symbolId = adapter.getSelectedId();
        if (symbolId != -1)
        {
            // Only the id comes from the selection. Example: template source type t, row id 7
            // selected, gives PointSymbol(t, 7, template relative data).
            PointSymbol selection = new PointSymbol(symbolType, symbolId, symbol.getRelativeData());
            Intent data = new Intent();
            data.putExtra("LIST_INDEX", listIndex);
            data.putExtra("LAYER_ID", layerId);
            data.putExtra("POINT_SYMBOL", selection.toBundle());
            setResult(Activity.RESULT_OK, data);
        } else // nessuna selezione
        {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @OnClick
    @Optional
    public void onButtonReturn()
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pointsymbols_symbol_select);
        ButterKnife.bind(this, getWindow().getDecorView());
        layerId = getIntent().getLongExtra("LAYER_ID", -1);
        // Falls back to the manager's current list when the caller gives no index.
        listIndex = getIntent().getIntExtra("LIST_INDEX", library.getCurrentIndex());
        SymbolList symbolList = library.getList(listIndex);
        if (symbolList == null)
            throw new RuntimeException("invalid Symbol List library!");
        // The passed symbol is required, since its source type and relative data shape every
        // result.
        symbol = PointSymbol.fromBundle(getIntent().getBundleExtra("POINT_SYMBOL"));
        if (symbol != null)
            symbolType = symbol.getSourceType();
        else
            throw new RuntimeException("must call this Activity with PointSymbol!");

        adapter = new SymbolListAdapter(this, m_oListView, symbolList, symbol, layerId);
        // Starts with the caller's current symbol selected.
        adapter.setSelectedId(symbol.getSymbolId());

        // Both buttons stay hidden unless the caller sets their flag to true.
        boolean isEditable = getIntent().getBooleanExtra("SYMBOL_EDIT", false);
        View button = findViewById(R.id.btn_Edit);
        button.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        boolean isOptional = getIntent().getBooleanExtra("SYMBOL_NONE", false);
        button = findViewById(R.id.btn_None);
        button.setVisibility(isOptional ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        adapter.setTemplateSymbol(symbol);
    }
}
