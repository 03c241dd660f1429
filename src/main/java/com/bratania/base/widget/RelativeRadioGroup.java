package com.bratania.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

/**
 * A <code>RadioGroup</code> replacement whose <code>RadioButton</code> children are laid out
 * with <code>RelativeLayout</code> rules. At most one of the buttons is checked at a time.
 */
public class RelativeRadioGroup extends RelativeLayout {

    // id of the checked RadioButton, or NO_ID
    private int checkedId = View.NO_ID;
    // set while the group changes the checked state of its buttons itself
    private boolean suppressCallbacks;
    private CheckCallback callback;

    /**
     * Keeps at most one button checked when another one gets checked. The suppress flag is set
     * before the previous button is unchecked, so that button's own change callback returns early
     * instead of re-entering this logic. It is cleared before notifyChecked, so changes made from
     * the callback are handled normally.
     */
    private class CheckedChangeForwarder implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton itemPicked, boolean isChecked) {
            if (suppressCallbacks)
                return;

            // a button changed its state: uncheck the previously checked one
            suppressCallbacks = true;

            if (checkedId != View.NO_ID)
                setButtonChecked(checkedId, false);

            suppressCallbacks = false;

            final int id = itemPicked.getId();
            notifyChecked(id);
        }
    }

    /**
     * @param context  the application environment
     * @param attrs    a collection of attributes
     */
    public RelativeRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        hierarchyListener = new HierarchyForwarder();
        // Installs the forwarder on the base class directly. The overridden setter below only
        // swaps its delegate, so an outside listener can never detach it.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    private void notifyChecked(int id) {
        checkedId = id;
        if (callback != null) {
            callback.onNewSelection(id);
        }
    }

    /**
     * Children added without parameters fill the group in both directions.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    @Override
    public void addView(View v, int index, ViewGroup.LayoutParams params) {
        // While XML children are added, a checked RadioButton unchecks the one recorded before it,
        // so the last checked child wins. A button without an id is recorded as NO_ID, because its
        // id is generated only once it is attached. The callback runs before super.addView, so
        // looking up the new id in the group does not find it yet.
        final RadioButton rb = (RadioButton) (v instanceof RadioButton ? v : null);
        if (rb != null)
            if (rb.isChecked()) {
                suppressCallbacks = true;

                if (checkedId != View.NO_ID)
                    setButtonChecked(checkedId, false);

                suppressCallbacks = false;
                notifyChecked(rb.getId());
            }
        super.addView(v, index, params);
    }

    /**
     * Parameters of other types are rejected here, so the framework converts them with
     * generateLayoutParams before adding the child.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof RelativeLayout.LayoutParams;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reports itself as a RadioGroup so accessibility services announce it as one.
        return RadioGroup.class.getName();
    }

    public void hideRadioButtons() {
        // hide every RadioButton child
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof RadioButton) {
                // GONE rather than INVISIBLE, so hidden buttons take no space.
                // RadioButtonController.addOption shows them again one at a time.
                v.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Attaches the internal checked-change listener to <code>RadioButton</code> instances which get
     * added to this group, detaches it from removed ones, and forwards the hierarchy events to the
     * listener set through {@link #setOnHierarchyChangeListener}.
     */
    private class HierarchyForwarder implements OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct RadioButton children get the listener. Buttons nested inside other
            // containers are not tracked.
            if (parent == RelativeRadioGroup.this && child instanceof RadioButton) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // A real id is needed because checkedId and setButtonChecked find buttons by
                    // id.
                    id = View.generateViewId();
                    child.setId(id);
                }

                ((RadioButton)child).setOnCheckedChangeListener(checkedChangeListener);
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == RelativeRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton)child).setOnCheckedChangeListener(null);
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * Sets the callback notified whenever a RadioButton of the group becomes the checked one.
     */
    public void setCallback(CheckCallback callback) {
        this.callback = callback;
    }

    /**
     * Searches the whole subtree. An unknown id, or a view that is not a RadioButton, is ignored.
     */
    private void setButtonChecked(int buttonId, boolean isChecked) {
        View view = findViewById(buttonId);
        if (view != null && view instanceof RadioButton)
            ((RadioButton) view).setChecked(isChecked);
    }

    // applies the checked state found while inflating the children
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs once all XML children are in place. The checked state is set without triggering the
        // forwarder, and then the callback is told the initial choice.
        if (checkedId != View.NO_ID) {
            suppressCallbacks = true;

            setButtonChecked(checkedId, true);

            suppressCallbacks = false;

            notifyChecked(checkedId);
        }
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CheckedChangeForwarder();
    private HierarchyForwarder hierarchyListener;

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Stores the listener as a delegate instead of replacing the forwarder, so both see add
        // and remove events.
        hierarchyListener.delegate = listener;
    }

    /**
     * Callback invoked when the checked RadioButton of the group changes.
     */
    public interface CheckCallback {
        /**
         * Called when a RadioButton of the group becomes the checked one.
         * @param checkedId   the id of the checked RadioButton
         */
        void onNewSelection(int checkedId);
    }

    /**
     * Returns a set of layout parameters read from the given attributes.
     */
    @Override
    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RelativeLayout.LayoutParams(this.getContext(), attrs);
    }

}
