package com.bratania.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A radio group whose buttons are added from code as label/key pairs (as GeoDropDownSpinner holds
 * items with codes): the selection is read and set by key, and a listener hears the label and key
 * of each newly checked button.
 */
public class GeoRadioGroup extends RadioGroup {

    /** Told of each newly checked button */
    public interface OnRadioChangeListener {
        void onRadioChanged(android.view.View view, String text, String value);
    }

    private OnRadioChangeListener listener;

    public GeoRadioGroup(Context context) {
        this(context, null);
    }

    public GeoRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = findViewById(checkedId);
                if (button != null && button.isChecked() && listener != null) {
                    listener.onRadioChanged(GeoRadioGroup.this, button.getText().toString(), (String) button.getTag());
                }
            }
        });
    }

    /** Adds a button showing text whose key is value */
    public void addItem(String text, String value) {
        RadioButton button = new RadioButton(getContext());
        button.setId(generateViewId());
        button.setText(text);
        button.setTag(value);
        addView(button);
    }

    public void clearItems() {
        clearCheck();
        removeAllViews();
    }

    public void setOnSelectListener(OnRadioChangeListener listener) {
        this.listener = listener;
    }

    /** Checks the button with this key; an unknown key leaves the selection as it is */
    public void setSelectedKey(String key) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RadioButton && key != null && key.equals(getChildAt(i).getTag())) {
                check(getChildAt(i).getId());
                return;
            }
        }
    }

    /** The key of the checked button, or "" when none is checked */
    public String getSelectedKey() {
        RadioButton button = findViewById(getCheckedRadioButtonId());
        return (button != null && button.getTag() != null) ? (String) button.getTag() : "";
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
