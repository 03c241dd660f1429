/*
 * Shows a list with a search box in an AlertDialog. Typing filters the adapter. A tap goes to
 * SearchListItemClickListener, which stores selectedItem and resets the filter with this fragment
 * as listener. onFilterComplete then hands the item and its unfiltered position to the callback,
 * treated as a SearchableSpinner. Single choice closes the dialog after a pick, and multiple
 * choice redraws the checks and stays open.
 */
package com.bratania.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.DialogFragment;

import com.bratania.cube.v5.R;

import java.io.Serializable;
import java.util.List;

/**
 * Shows a searchable list. The items and the mode travel in the arguments bundle, and the
 * selection is kept across state saves under "item".
 */
public class SearchableListDialogFragment extends DialogFragment implements 
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        Filter.FilterListener
{
	/**
	 * Declares no methods. onFilterComplete casts the callback to SearchableSpinner, so any other
	 * implementation fails with ClassCastException on a pick.
	 */
	public interface ItemSelectCallback 
    {
    }
    
    /**
     * Replaced in onCreateDialog by the "multipleChoice" argument, which is how a re-created
     * instance gets the mode back.
     */
    private boolean multipleChoice = false;
    private SearchView searchView;
    /**
     * Package-private, like the three fields below, so SearchListItemClickListener can reach them.
     */
    ListView listView;
    ArrayAdapter adapter;
    ItemSelectCallback callback;
    Serializable selectedItem;
    
    /**
     * Used by the system when it re-creates the dialog; the mode is read back from the arguments,
     * and the callback is not restored, so a pick then only closes the dialog.
     */
    public SearchableListDialogFragment(){
        super();
    }

    /**
     * Standard constructor which simply creates the DialogFragment instance.
     */
    public SearchableListDialogFragment(boolean multipleChoice){
        super();
        this.multipleChoice = multipleChoice;
    }

    /**
     * Creates the DialogFragment instance for the given items and callback.
     * @param items Items to display in the dialog
     */
    static public SearchableListDialogFragment newInstance(boolean multipleChoice, 
        List items, ItemSelectCallback callback) 
    {
        SearchableListDialogFragment frag = new SearchableListDialogFragment(multipleChoice);
        frag.callback = callback;
        
        Bundle args = new Bundle();
        // The cast requires a List that is also Serializable, such as ArrayList. Otherwise
        // newInstance throws here.
        args.putSerializable("items", (Serializable)items);
        args.putBoolean("multipleChoice", multipleChoice);
        frag.setArguments(args);
        
        return frag;
    }

    /**
     * Overriden onCreateDialog to create instance of the AlertDialog
     */
    @SuppressWarnings("unchecked")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        
        // Recupera la selezione precedente
        if (savedInstanceState != null)
            selectedItem = savedInstanceState.getSerializable("item");
        
        View v = inflater.inflate(R.layout.searchable_list_dialog, null);
        
        // Configura la barra di ricerca
        SearchManager searchManager = 
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) v.findViewById(R.id.search);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.clearFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        
        Bundle args = getArguments();
        List items = (List)args.getSerializable("items");
        // The stored argument wins, and the field's current value is only the fallback when the
        // key is absent.
        multipleChoice = args.getBoolean("multipleChoice", multipleChoice);
        
        // Configura la lista
        listView = (ListView)v.findViewById(R.id.listItems);
        if (multipleChoice)
        {
            // Multiple choice uses CheckedItemAdapter with the platform check-box row, and single
            // choice uses the plain one-line row.
            adapter = new CheckedItemAdapter<>(
                    getActivity(), android.R.layout.simple_list_item_multiple_choice, items);
        }
        else
        {
            adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, items);
        }
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new SearchListItemClickListener(this));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setView(v);
        
        // A null listener still lets the button close the dialog, because AlertDialog dismisses
        // after any button click.
        builder.setPositiveButton("CLOSE", null);
        
        builder.setTitle("Select Item");
        
        AlertDialog dialog = builder.create();
        // onCreateView runs after this method and replaces this mode with SOFT_INPUT_STATE_HIDDEN,
        // so the keyboard starts hidden.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Nasconde la tastiera all'apertura
        Dialog dialog = getDialog();
        // getDialog() is non-null here only because the dialog was already built by
        // onCreateDialog.
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onFilterComplete(int resultCount) 
    {
        // getPosition matches with equals against the adapter's current items and gives -1 when
        // there is no match, which skips the callback.
        int position = ((ArrayAdapter)listView.getAdapter()).getPosition(selectedItem);
        if (position >= 0) 
        {
            // In single choice the callback's boolean result is ignored. In multiple choice a true
            // result triggers a redraw so the check marks match the new state.
            if (!multipleChoice)
                ((SearchableSpinner)callback).selectItem(selectedItem, position);
            else if (((SearchableSpinner)callback).selectItem(selectedItem, position))
                ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
        
        // Multiple choice leaves the dialog open for more picks, and it closes through the CLOSE
        // button.
        if (!multipleChoice)
	        // Chiude il dialog per la scelta singola
        	dismiss();
    }

    @Override
    public boolean onQueryTextChange(String newText) 
    {
	    // Empty text filters with null, which brings back the full list instead of matching an
	    // empty string.
	    if (TextUtils.isEmpty(newText)) 
	    {
	        ((ArrayAdapter)listView.getAdapter()).getFilter().filter(null);
	    } else 
	    {
	    	ArrayAdapter adapter = (ArrayAdapter)listView.getAdapter();
	        adapter.getFilter().filter(newText);
	    }
	    return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) 
    {
    	// Filtering has already happened in onQueryTextChange, so submitting only takes focus
    	// away.
    	searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onClose() 
    {
    	// Returning false lets the SearchView carry out its default close behaviour.
    	return false;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        // selectedItem may still be null if nothing was picked. onCreateDialog then reads that
        // null back.
        outState.putSerializable("item", selectedItem);
        super.onSaveInstanceState(outState);
    }
}
