/*
 * Drives a radio-button container, either a RelativeRadioGroup or a RadioGroup, for one
 * OnCheckedChangeListener. With a RelativeRadioGroup, the constructor hides the group's buttons
 * and routes its selection callback to the listener, and addOption reveals and labels the next
 * hidden button. With any other parent, addOption creates a new RadioButton wired to the listener.
 * checkAvailableButton and selectByTag both go through checkButton, which checks a visible button
 * or, if it is already checked, notifies the listener directly.
 */
package com.bratania.base.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class RadioButtonController {

    private Context context;
    private ViewGroup parent;
    CompoundButton.OnCheckedChangeListener listener;
    /**
     * Guards against re-entry: if the listener calls back into checkButton for a button that is
     * already checked, the nested call skips the direct notification.
     */
    private boolean notifying;

    public RadioButtonController(Context context, ViewGroup parent, CompoundButton.OnCheckedChangeListener listener) {
        this.context = context;
        this.parent = parent;
        this.listener = listener;
        notifying = false;

        // No callback is installed for other parents. Their buttons get the listener one by one in
        // addOption, which casts the parent to RadioGroup.
        if (parent instanceof RelativeRadioGroup) {
            RelativeRadioGroup group = (RelativeRadioGroup) parent;
            // hide all radio buttons...
            group.hideRadioButtons();
            // ...and forward the checked button of the group to the listener
            group.setCallback(new RelativeRadioGroup.CheckCallback() {
                @Override
                public void onNewSelection(int checkedId) {
                    if (RadioButtonController.this.listener != null) {
                        // The callback carries only an id, so the button is looked up and its
                        // current checked state is forwarded.
                        View view = group.findViewById(checkedId);
                        if (view instanceof RadioButton) {
                            RadioButton button = (RadioButton) view;
                            RadioButtonController.this.listener.onCheckedChanged(button, button.isChecked());
                        }
                    }
                }
            });
        }
    }

    private boolean checkButton(RadioButton button) {
        if (button == null)
            return false;

        // hidden buttons can't be checked
        if (button.getVisibility() != View.VISIBLE)
            return false;

        // Checking an unchecked button reports through the group's own listener path. A button
        // that is already checked would fire no change, so the listener is called here instead.
        if (!button.isChecked())
            button.setChecked(true);
        else if (!notifying) {
            // already checked: notify the listener directly
            notifying = true;
            if (listener != null)
                listener.onCheckedChanged(button, true);
            notifying = false;
        }

        return true;
    }

    public boolean checkAvailableButton() {
        final int size = parent.getChildCount();
        if (size > 0) {
            // Stops at the first RadioButton child that checkButton accepts, which is the first
            // visible one. Returns false when there is none, including when there are no children.
            for (int i = 0; i < size; ++i) {
                final View v = parent.getChildAt(i);
                if ( v instanceof RadioButton ) {
                    final RadioButton rb = ( RadioButton ) v;
                    if (checkButton(rb))
                        return true;
                }
            }
        }
        return false;
    }

    public void addOption(String text, String tag){
        if (parent instanceof RelativeRadioGroup) {
            RadioButton makeVisible = null;

            RelativeRadioGroup parent2 = (RelativeRadioGroup) parent;
            int count = parent2.getChildCount();

            for (int i = 0; i < count; i++){
                View v = parent2.getChildAt(i);

                // Each call reveals at most one hidden button, in child order. When none is left,
                // the text and tag are dropped, but the layout request still runs.
                if (v instanceof RadioButton && v.getVisibility() != View.VISIBLE){
                    v.setVisibility(View.VISIBLE);
                    makeVisible = (RadioButton) v;
                    break;
                }
            }

            if (makeVisible != null){
                makeVisible.setText(text);
                makeVisible.setTag(tag);
            }
        }
        else {
            RadioButton xml = new RadioButton(context);
            xml.setText(text);
            xml.setTag(tag);
            ((RadioGroup)parent).addView(xml);
            xml.setOnCheckedChangeListener(listener);
        }
        parent.requestLayout();
    }

    public boolean selectByTag(String tag) {
        // Only a RadioButton carrying this tag counts. Any other match, or no match, returns
        // false.
        View target = parent.findViewWithTag(tag);
        if (target instanceof RadioButton)
            return checkButton((RadioButton) target);
        return false;
    }
}
