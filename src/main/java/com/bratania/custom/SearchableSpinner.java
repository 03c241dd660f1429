/*
 * A spinner that opens a SearchableListDialogFragment instead of its own dropdown, filled with the
 * items of the adapter set by the caller. When a hint is given, a one-item adapter showing the
 * hint is put in place until the first selection. At that point the caller's adapter, kept in
 * baseAdapter, is restored. While the hint shows, the selected item is null and the position is
 * -1. In multi-choice mode, a selection toggles the checked state of SearchableItem items.
 */
package com.bratania.custom;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentActivity;

import com.bratania.cube.AttrIds;

import java.util.ArrayList;
import java.util.List;

public class SearchableSpinner extends AppCompatSpinner implements View.OnTouchListener, SearchableListDialogFragment.ItemSelectCallback {

    private Context context;
    private String hintText;
    private boolean hasHint;
    private ArrayAdapter baseAdapter;
    public boolean multiChoice = false;
    private List<Object> items;
    private SearchableListDialogFragment dialog;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Only the two-argument constructor reads attributes. Index 0 is the hint text and index 1
        // is the multi-choice flag.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.searchableSpinner);
        int indexCount = a.getIndexCount();

        for (int i = 0; i < indexCount; i++) {
            int resIndex = a.getIndex(i);

            if (resIndex == 0) {
                hintText = a.getString(resIndex);

            }  else if (resIndex == 1) {
                multiChoice = a.getBoolean(resIndex, false);

            }
        }
        a.recycle();
        initDialog();

    }
    /**
     * The dialog is created once here and given items. showDialog refills that same list before
     * each show.
     */
    private void initDialog() {

        items = new ArrayList<Object>();
        dialog = SearchableListDialogFragment.newInstance(multiChoice, (ArrayList<Object>) items,this);
        setOnTouchListener(this);

        baseAdapter = (ArrayAdapter) getAdapter();
        if (!TextUtils.isEmpty(hintText)) {
            ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, new String[]{hintText});
            // hasHint is set before setAdapter, so the overriding setAdapter installs this hint
            // adapter directly and resets the flag.
            hasHint = true;
            setAdapter(arrayAdapter);
        }

    }

    /**
     * Walks the chain of ContextWrappers down to an Activity. The cast throws unless that activity
     * is a FragmentActivity.
     */
    private FragmentActivity findActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (FragmentActivity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper)context).getBaseContext());
        }

        return null;
    }
    /**
     * The first selection drops the hint and puts the caller's adapter back. It returns true only
     * when a SearchableItem was toggled in multi-choice mode. Any exception is printed and gives
     * false.
     */
    public boolean selectItem(Object item,int position) {
        try {
            if (!TextUtils.isEmpty(hintText)) {
                hintText = null;
                super.setAdapter(baseAdapter);
            }
            super.setSelection(position);
            if ((item != null) && multiChoice && (item instanceof SearchableItem)) {
                SearchableItem si = (SearchableItem) item;
                si.setChecked(!si.isChecked());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void showDialog() {
        // Does nothing until an adapter has been set.
        if (baseAdapter != null) {
            this.items.clear();

            for (int i = 0; i <baseAdapter.getCount(); i++) {
                this.items.add(baseAdapter.getItem(i));
            }
            dialog.show(findActivity(context).getSupportFragmentManager(), "TAG");
        }
    }

    @Override
    public Object getSelectedItem() {
        Object obj = null;
        try {
            if (!TextUtils.isEmpty(hintText)) {
                return obj;
            }
            obj = super.getSelectedItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public int getSelectedItemPosition() {
        int pos = -1;
        try {
            if (!TextUtils.isEmpty(hintText)) {
                return pos;
            }
            pos = super.getSelectedItemPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pos;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            super.onClick(dialog, which);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touches are consumed and ignored while the dialog is already added, so repeated taps
        // cannot show it twice.
        if (dialog.isAdded()) {
            return true;
        }

        try {
            // Opens on ACTION_UP and always returns true, so the spinner's own dropdown never
            // opens from touch.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        showDialog();
        return true;
    }

    @Override
    public void setAdapter(SpinnerAdapter orig) {
        try {
            // When hasHint is false, the call comes from outside: the adapter is kept in
            // baseAdapter, and the hint adapter is shown instead whenever a hint is still pending.
            // When hasHint is true, the call is the hint adapter being installed from initDialog.
            if (!hasHint) {
                baseAdapter = (ArrayAdapter) orig;
                if (!TextUtils.isEmpty(hintText)) {
                    ArrayAdapter arrayAdapter = null;
                    if (multiChoice) {
                        arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_multiple_choice, new String[]{hintText});
                    } else {
                        arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, new String[]{hintText});
                    }
                    super.setAdapter(arrayAdapter);
                } else {
                    super.setAdapter(orig);
                }
            } else {
                hasHint = false;
                super.setAdapter(orig);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This constructor reads no attributes, so hintText stays null and multiChoice stays false.
     */
    public SearchableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDialog();
    }

    public interface SearchableItem {
        public boolean isChecked();

        public void setChecked(boolean value);
    }
}
