/*
 * Binds to one MultiLineRadioGroup and passes each clicked view, cast to RadioButton, to that
 * group's checkButton.
 */
package com.bratania.base.widget;

import android.view.View;
import android.widget.RadioButton;

/**
 * Checks the clicked radio button in its MultiLineRadioGroup.
 */
class MultiLineClickListener implements View.OnClickListener
    {
        final MultiLineRadioGroup group;

        MultiLineClickListener(MultiLineRadioGroup group) {
            this.group = group;
        }

        @Override
        public void onClick(View view) {
            group.checkButton((RadioButton) view);
        }
    }
