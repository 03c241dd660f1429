/*
 * Combines a single-line EditText with a button that opens a popup list of suggested names. names
 * and codes are parallel lists: index i in one belongs to index i in the other, and every add or
 * clear changes both before the adapter is told. The text field holds the value. Picking from the
 * list and every select method write the name into it, and the code is found again by matching the
 * current text against names. Two listeners report text edits, whether typed or set from code, and
 * list selections.
 */
package com.bratania.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * An editable field with a drop-down list of suggested values. The text may be typed freely or picked from the
 * list; each list item may carry a code (an int or a string) that the selection reports.
 */
public class GeoEditDropdownSpinner extends LinearLayout {

    public interface OnTextChangedListener {
        void onTextChanged(View v, String text);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View v, String text, int index);
    }

    private final EditText editText;
    /**
     * Parallel to codes, with the same length and order; both are changed only together.
     */
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<String> codes = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;
    private OnTextChangedListener textListener;
    private OnItemSelectedListener selectListener;

    public GeoEditDropdownSpinner(Context context) {
        this(context, null);
    }

    public GeoEditDropdownSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button dropButton = new Button(context);
        dropButton.setText("\u25BC");
        addView(dropButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The adapter shows names directly, so notifyDataSetChanged after each change keeps the
        // popup current.
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
        dropButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, including the setText in selectIndex, so a selection
                // reaches the text listener before the select listener.
                if (textListener != null) textListener.onTextChanged(GeoEditDropdownSpinner.this, s.toString());
            }
        });
    }

    private void showList() {
        // No popup opens when the list is empty or the widget is disabled. A new popup is built on
        // each open.
        if (names.isEmpty() || !isEnabled()) return;
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                // A row pick goes through selectIndex, so it sets the text and notifies exactly as
                // a call from code does.
                selectIndex(position);
            }
        });
        popup.show();
    }

    // --- items ---------------------------------------------------------------------------------------------------

    public void addItem(String name) {
        // A plain item uses its name as its code.
        addItemWithCode(name, name);
    }

    public void addItem(String name, int code) {
        // Int codes are stored as text: addItem("A", 7) stores the code "7", which
        // selectByIntValue(7) later finds.
        addItemWithCode(name, String.valueOf(code));
    }

    public void addIntItem(String name, int code) {
        addItem(name, code);
    }

    public void addItemWithCode(String name, String code) {
        names.add(name);
        codes.add(code);
        adapter.notifyDataSetChanged();
    }

    public void addItemList(List<String> list) {
        // Each string becomes both the name and the code of its item.
        for (String s : list) addItem(s);
    }

    public void setItems(List<String> list) {
        // Replaces the whole list; the current text is left unchanged.
        clearItems();
        addItemList(list);
    }

    public void clearItems() {
        names.clear();
        codes.clear();
        adapter.notifyDataSetChanged();
    }

    public void removeAllItems() {
        clearItems();
    }

    // --- text ----------------------------------------------------------------------------------------------------

    public String getInputText() {
        return editText.getText().toString();
    }

    public String getText() { return getInputText(); }
    public String getValue() { return getInputText(); }
    public String getSelectedText() { return getInputText(); }

    public void setInputText(String text) {
        editText.setText(text);
    }

    public void setText(String text) { setInputText(text); }

    public void setNumeric(boolean numeric) {
        // Numeric mode accepts signed decimals; turning it off sets plain text input.
        editText.setInputType(numeric
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
                : InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Both children follow, so the field and the drop button are enabled or disabled together.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setEnabled(enabled);
    }

    // --- selection -----------------------------------------------------------------------------------------------

    /** The code of the list item whose name is the current text, or the text itself when it matches none. */
    public String getSelectedCode() {
        // indexOf finds the first equal name, so with duplicate names the first item's code wins.
        // For example, with the item ("North", "N"), the text "North" gives "N", while "Nor"
        // matches nothing and is returned as is.
        int i = names.indexOf(getInputText());
        return i >= 0 ? codes.get(i) : getInputText();
    }

    public boolean selectIndex(int index) {
        // An out-of-range index, including the -1 from a failed indexOf, returns false and changes
        // nothing.
        if (index < 0 || index >= names.size()) return false;
        editText.setText(names.get(index));
        if (selectListener != null) selectListener.onItemSelected(this, names.get(index), index);
        return true;
    }

    public boolean selectByCode(String code) {
        // Duplicate codes select the first item that has the code.
        return selectIndex(codes.indexOf(code));
    }

    public boolean selectByIntValue(int code) {
        return selectByCode(String.valueOf(code));
    }

    /** Selects the item with this int code; with no such item the value itself is shown. */
    public boolean selectValue(int value) {
        if (selectByIntValue(value)) return true;
        // For example, selectValue(5) with no item coded "5" shows "5" and returns false, and no
        // select event fires.
        editText.setText(String.valueOf(value));
        return false;
    }

    public boolean selectByText(String text) {
        return selectIndex(names.indexOf(text));
    }

    public boolean selectItem(String text) { return selectByText(text); }
    public boolean selectItemByText(String text) { return selectByText(text); }

    public void setOnSelectListener(OnItemSelectedListener listener) {
        selectListener = listener;
    }

    public void setOnTextChangeListener(OnTextChangedListener listener) {
        textListener = listener;
    }
}
