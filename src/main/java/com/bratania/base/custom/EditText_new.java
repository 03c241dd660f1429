/*
 * EditText with a clear icon in the right drawable slot, shown only while the field is focused and
 * has text and replaced by a transparent drawable of the same size otherwise. The field registers
 * itself as its own TextWatcher so the icon follows edits, and on a focus change it posts an icon
 * update, plus select-all on gaining focus, 100 ms later on the main thread. A tap released over
 * the right drawable area clears the text. The text getters all return the same non-null string.
 */
package com.bratania.base.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import androidx.appcompat.R;
import androidx.core.content.res.ResourcesCompat;

public class EditText_new extends AppCompatEditText implements TextWatcher{

    private Drawable clearIcon,clearIconTransparent;
    private boolean focused;
    public EditText_new(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);

    }

    public EditText_new(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 2 is the right drawable in the order left, top, right, bottom; one set in the
        // layout is used, otherwise the default icon.
        clearIcon = getCompoundDrawables()[2];
        if(clearIcon == null){
            //default icon
            clearIcon = ResourcesCompat.getDrawable(getResources(), com.bratania.cube.v5.R.drawable.delete_selector,null);
        }
        clearIconTransparent = ResourcesCompat.getDrawable(getResources(), com.bratania.cube.v5.R.drawable.delete_selector_transparent,null);

        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // The transparent drawable gets the visible icon's size, so swapping them never changes
        // the right padding or the text width.
        clearIconTransparent.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        // The field starts with the icon hidden; the listener makes onTextChanged update it.
        updateClearIcon(false);
        addTextChangedListener(this);
    }

    /**
     * Returns "" instead of null when there is no Editable.
     */
    public String getTextString(){
        Editable ed =  this.getText();
        if(ed!=null){
            String str = ed.toString();
            if(str==null){
                str="";
            }
            return str;
        }else{
            return "";
        }

    }

    /**
     * Only the right drawable changes; the other three are passed back unchanged.
     */
    protected void updateClearIcon(boolean visible) {
        Drawable icon = (visible ? clearIcon : clearIconTransparent);
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                icon,
                getCompoundDrawables()[3]);
    }

    @Override
    protected void onFocusChanged(final boolean focused, int direction, Rect previouslyFocusedRect) {
        try {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
            // React only when the focus state actually changes
            if (this.focused != focused) {
                this.focused = focused;
                // Worked out now, not when the Runnable runs; example: gaining focus with text
                // "ab" gives true, losing focus always gives false.
                final boolean showIcon = focused && getTextString().length() > 0;

                Runnable fa = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateClearIcon(showIcon);
                            // Select the whole text when gaining focus
                            if (focused) {
                                selectAll();
                            }
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                };

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(fa, 100);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While unfocused the icon is left as is; when focused and the text becomes empty, it
        // turns transparent.
        if (focused) {
            updateClearIcon(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try
        {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (getCompoundDrawables()[2] != null) {

                    // The tap zone spans the right drawable and its padding; example: width 400,
                    // total right padding 60 and right padding 10 give x between 340 and 390.
                    boolean tappedX = event.getX() > (getWidth() - getTotalPaddingRight()) &&
                            (event.getX() < ((getWidth() - getPaddingRight())));

                    if (tappedX) {
                        setText("");
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The event always reaches the base class, so focus and cursor handling still run after a
        // clear.
        return super.onTouchEvent(event);
    }

    // The field's text under the names some callers use.
    public String getInputText() { return getTextString(); }
    public String getTextValue() { return getTextString(); }
    public String getRawText() { return getTextString(); }
    public String getValue() { return getTextString(); }
}
