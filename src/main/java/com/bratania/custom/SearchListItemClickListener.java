/*
 * Handles a tap in the searchable list. It records the tapped item on the owning dialog fragment.
 * With a callback set, it runs the adapter's filter with no query and the fragment as listener, so
 * onFilterComplete reports the pick. Without one, it just closes the dialog.
 */
package com.bratania.custom;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.io.Serializable;

class SearchListItemClickListener implements AdapterView.OnItemClickListener
{
	final SearchableListDialogFragment owner;
	SearchListItemClickListener(SearchableListDialogFragment owner)
	{
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> list, View view, int position,
			long id)
	{
		// The position refers to the adapter's current, possibly filtered, items, so the item is
		// read before the filter is reset.
		owner.selectedItem = (Serializable)owner.adapter.getItem(position);
		if (owner.callback != null)
		{
			// Filtra i risultati della ricerca ed esegue onFilterComplete
			// quando termina
			Filter filter = ((ArrayAdapter<?>)owner.listView.getAdapter()).getFilter();
			// With a null constraint, ArrayAdapter's filter restores the full list.
			// onFilterComplete then looks the item up by its position in that full list.
			filter.filter(null, owner);
		}
		else
		{
			Dialog dialog = owner.getDialog();
            if (dialog != null && dialog.isShowing()) 
                dialog.dismiss();
		}
	}
}
