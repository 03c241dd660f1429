/*
 * Edits one symbol list of the shared SymbolListManager, picked by the "LIST_INDEX" extra, shown
 * through a SymbolListAdapter that also holds the selection. Add, Edit, Delete, Clone and OK first
 * pass the typed list name through validateListName, which renames the list when needed and stops
 * the action on a bad name. Add opens a file browser filtered to "*.dxf" (request 2); the chosen
 * file is copied into the list's folder, turned into a symbol, normalized, selected and handed to
 * the symbol editor (request 1). A symbol that the editor returns with RESULT_OK is put back into
 * the list, the library is saved and derived symbols are invalidated.
 */
package com.bratania.PointSymbols;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.v5.R;

import app.activity.AppHelper;
import app.files.FileUtils;
import filter.FileFilterUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

public class ActivityPointSymbolsLibraryEdit extends ActivityPointSymbolsBase
{
    public static final int DEFAULT_MODE = 0;

    @BindView(R.id.editText_ListName)
    TextView m_oListName;
    @BindView(R.id.listViewData)
    ListView m_oListView;

    /**
     * Instance shared through getInstance; listIndex and symbolList are filled from it in
     * onCreate.
     */
    private final SymbolListManager library = SymbolListManager.getInstance();
    /**
     * Stays -1 only until onCreate, which throws when the extra is missing or negative.
     */
    private int listIndex = -1;
    private SymbolList symbolList = null;
    private SymbolListAdapter adapter = null;

    /**
     * Looks the symbol up by id in the list at listIndex and sends it to the editor as a bundle
     * under "POINT_SYMBOL" with request code 1. An unknown id opens nothing; the edited symbol
     * comes back through onActivityResult.
     */
    private void startSymbolEdit(int symbolId)
    {
        PointSymbol symbol = library.getSymbolInList(listIndex, symbolId);
        if (symbol != null)
        {
            Intent intent = new Intent(this, ActivityPointSymbolsSymbolEdit.class);
            intent.putExtra("POINT_SYMBOL", symbol.toBundle());
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Overwrites the name field with the list's current name and tells the adapter to redraw the
     * rows.
     */
    private void refreshView()
    {
        m_oListName.setText(symbolList.getName());
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true when the trimmed name equals the current name, with no rename, or when no list
     * uses it and rename succeeds. Otherwise it shows one error dialog (empty name, name already
     * used, or rename refused, reported as invalid characters) and returns false. Example: current
     * "Trees", typed " Trees " trims to "Trees" and returns true at once.
     */
    private boolean validateListName()
    {
        String newListName = m_oListName.getText().toString().trim();
        if (!newListName.isEmpty())
        {
            // contentEquals is case-sensitive, so a change of letter case alone still goes through
            // the indexOfList and rename steps.
            if (newListName.contentEquals(symbolList.getName()))
                return true;
            if (library.indexOfList(newListName) < 0)
            {
                if (symbolList.rename(newListName))
                    return true;
                showFormattedMessageDialog(R.drawable.ko_1, R.string.dialog_title_error, R.string.dialog_error_invalid_char, newListName);
            } else
            {
                showFormattedMessageDialog(R.drawable.ko_1, R.string.dialog_title_error, R.string.dialog_error_list_name_present, newListName);
            }
        } else
        {
            showMessageDialog(R.drawable.ko_1, R.string.dialog_title_error, R.string.dialog_error_list_name_empty);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Request 1 is the symbol editor started by startSymbolEdit.
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    PointSymbol symbol = PointSymbol.fromBundle(data.getBundleExtra("POINT_SYMBOL"));
                    if (symbol != null)
                    {
                        // The list is flagged modified before saveAll writes the library, and
                        // derived symbols are invalidated only after the save.
                        symbolList.putSymbol(symbol);
                        symbolList.setModified(true);
                        library.saveAll();
                        library.invalidateDerivedSymbols();
                    }
                }
                break;
            // Request 2 is the file browser started by onButtonAdd; "RootPath" carries the chosen
            // file path.
            case 2:
                if (resultCode == Activity.RESULT_OK)
                {
                    if (data != null)
                    {
                        String filePath = data.getStringExtra("RootPath");
                        // This local string, the symbols directory, shadows the manager field,
                        // which is reached below as this.library. A null or empty directory skips
                        // the whole import silently.
                        String library = SymbolListManager.getSymbolsDirectory();
                        if (library != null && !library.isEmpty())
                        {
                            File dxfFile = new File(filePath);
                            String lastDirectory = dxfFile.getParent();
                            String listDirectory = symbolList.getPath();

                            String fileName = dxfFile.getName();
                            File target = new File(listDirectory, fileName);
                            SymbolList list = this.library.getList(listIndex);
                            TreeMap<Integer, PointSymbol> symbols;
                            // Only the reference to the symbol map is read under the list's lock;
                            // the loop below runs after the lock is released.
                            synchronized (list)
                            {
                                symbols = list.symbols;
                            }
                            // A symbol whose DXF file name matches the chosen file name, ignoring
                            // case, stops the import with a warning before any file is copied.
                            for (PointSymbol symbol : symbols.values())
                            {
                                if (symbol.getDxfFileName("").equalsIgnoreCase(fileName))
                                {
                                    showFormattedMessageDialog(R.drawable.ko_1, R.string.dialog_title_attention, R.string.dialog_error_symbol_present, fileName);
                                    return;
                                }
                            }
                            // When the file already sits in the list folder the copy is skipped
                            // and that file is used as it is. Otherwise the symbols directory and
                            // then the list directory are created one level each with mkdir, and
                            // failing to create either one throws.
                            if (!target.exists())
                            {
                                File libraryDir = new File(library);
                                if ((libraryDir.exists() || libraryDir.mkdir()))
                                {
                                    File listDir = new File(listDirectory);
                                    if ((listDir.exists() || listDir.mkdir()))
                                    {
                                        // The browse folder is remembered only after a successful
                                        // copy. A failed copy stops here without creating a
                                        // symbol.
                                        if (FileUtils.copyFile(AppHelper.getAppContext(), filePath, target.getAbsolutePath(), false))
                                            this.library.setFolder(lastDirectory);
                                        else
                                            return;
                                    } else
                                        throw new RuntimeException("FILE COPY ERROR!");
                                } else
                                    throw new RuntimeException("FILE COPY ERROR!");
                            }
                            // The new symbol is normalized, selected in the adapter and opened in
                            // the editor; it is saved only if the editor returns RESULT_OK through
                            // request 1.
                            PointSymbol symbol = symbolList.createSymbol(target);
                            if (symbol != null)
                            {
                                symbol.normalize();
                                adapter.setSelectedId(symbol.getSymbolId());
                                startSymbolEdit(symbol.getSymbolId());
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The name is validated first, so a pending rename is applied before the import; the browser
     * opens in the folder last stored with setFolder.
     */
    @OnClick
    public void onButtonAdd()
    {
        if (!validateListName())
            return;

        Intent pickIntent = new Intent(this, BrowseForFileActivity.class);
        ArrayList<String> formats = FileFilterUtils.buildFilterList("*.dxf");
        pickIntent.putExtra("RootPath", library.getFolder());
        pickIntent.putStringArrayListExtra("FileFormatList", formats);
        startActivityForResult(pickIntent, 2);
    }

    /**
     * Only validates the name, which renames the list when the typed name is new and free.
     */
    @OnClick
    public void onButtonClone()
    {
        validateListName();
    }

    @OnClick
    public void onButtonDelete()
    {
        // Nothing changes until the user confirms; a "no" only closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.x_delete)
                .setTitle(R.string.dialog_title_ask_confirmation)
                .setMessage(R.string.dialog_message_delete_element)
                .setPositiveButton(getString(R.string.button_yes), (dialog, which) ->
                {
                    dialog.dismiss();
                    if (validateListName())
                    {
                        // -1 means no row is selected, and then nothing is removed.
                        int symbolId = adapter.getSelectedId();
                        if (symbolId != -1)
                        {
                            synchronized (symbolList)
                            {
                                // Removal holds the list's lock, the same lock the import takes
                                // when it reads the symbol map.
                                symbolList.removeSymbol(symbolId, true);
                            }
                            refreshView();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.button_no), (dialog, which) -> dialog.dismiss())
                .create();
        alertDialog.show();
    }

    @OnClick
    public void onButtonEdit()
    {
        if (!validateListName())
            return;

        int symbolId = adapter.getSelectedId();
        if (symbolId != -1)
        {
            startSymbolEdit(symbolId);
        }
    }

    /**
     * An invalid name leaves the activity open, with the error dialog already shown by
     * validateListName.
     */
    @OnClick
    public void onButtonOK()
    {
        if (validateListName())
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Returns RESULT_CANCELED without checking the name; renames applied by earlier validations
     * stay on the list.
     */
    @OnClick
    public void onButtonReturn()
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The index is checked and the list fetched before super.onCreate and before any layout is
        // set.
        listIndex = getIntent().getIntExtra("LIST_INDEX", -1);
        if (listIndex < 0)
            throw new RuntimeException("must be indicate the SymbolList index!");
        symbolList = library.getList(listIndex);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pointsymbols_library_edit);
        ButterKnife.bind(this, getWindow().getDecorView());

        // The adapter gets no template symbol and layer id -1.
        adapter = new SymbolListAdapter(this, m_oListView, symbolList, null, -1);
        refreshView();
    }

    /**
     * Redraws each time the activity starts again, for example after returning from the browser or
     * the editor.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        refreshView();
    }
}
