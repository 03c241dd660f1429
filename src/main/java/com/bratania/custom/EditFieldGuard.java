package com.bratania.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches an edit field and remembers whether its text was changed since the flag was last
 * cleared. Screens clear the flag after filling the field themselves, so that only the user's
 * edits count as a change.
 */
public class EditFieldGuard implements TextWatcher {
    private boolean changed = false;

    public EditFieldGuard(EditText field) {
        field.addTextChangedListener(this);
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        changed = true;
    }
}
