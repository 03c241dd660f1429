/*
 * Keeps a single checked RadioButton across nested layouts under this group. Only checkButton
 * enforces this; a button checked any other way leaves the rest as they are.
 */
package com.bratania.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit in nested rows: checking one button unchecks every other
 * RadioButton below this group.
 */
public class MultiLineRadioGroup extends LinearLayout {

    public MultiLineRadioGroup(Context context) {
        super(context);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void checkButton(RadioButton button) {
        uncheckOthers(this, button);
        button.setChecked(true);
    }

    /**
     * Walks the whole subtree depth first and unchecks every button except keep, which checkButton
     * checks only afterwards.
     */
    private static void uncheckOthers(ViewGroup parent, RadioButton keep) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child != keep) {
                    ((RadioButton) child).setChecked(false);
                }
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, keep);
            }
        }
    }
}
