package miveno;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.bratania.cube.v5.R;

/**
 * Class that extends from FloatMessage and contains a RadioGroup with a set of options for the user to select
 */
@SuppressWarnings("unused")
public class FloatChoice extends FloatMessage {     
    // CONSTRUCTOR
    public FloatChoice(Context context, ChoiceCallback listener) {
        super(context, listener);
    }

    /**
     * Allow subclass classes to override this method to customize the float message
     * @return This object for chained calls
     */
    @Override
    protected FloatMessage inflateLayout(RelativeLayout parentLayout){
        // Options then come only from addOption.
        inflate2(parentLayout, R.layout.float_choice);
        // remove the design options from the Radio Group
        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.removeAllViews();
        return this;
    }

    /**
     * Add any option you need for the user to select
     * @param resId Resource id of the string to use as option
     * @param tag Identification tag of that option, returned by getSelectedIndex() when it is selected
     * @return This object for chained calls
     */
    public FloatChoice addOption(@StringRes int resId, int tag){
        // This requires a live activity context. Buttons are appended in call order.
        String label = getActivity().getString(resId);
        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(label);
        // getSelectedIndex returns this Integer tag in place of the index. A tag of -1 reads the
        // same as no selection.
        radioButton.setTag(tag);
        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.addView(radioButton);
        return this;
    }

    /**
     * Retrieve the tag of the selected option, or its index into the list of options if it has no Integer tag
     * @return Tag (or zero based index) of the option selected by the user, or -1 if no option has been selected
     */
    public int getSelectedIndex(){
        int result = -1;
        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        int id = radioGroup.getCheckedRadioButtonId();
        if(id != -1){
            View child = radioGroup.findViewById(id);
            if(child != null){
                Object o = child.getTag();
                // Buttons without an Integer tag report their position in the group instead.
                result = o instanceof Integer ? (int)o : radioGroup.indexOfChild(child);
            }
        }
        return result;
    }

    /**
     * Selects the option that contains as tag the given 'index' parameter (see addOption(...) method)
     * @return This object for chained calls
     */
    public FloatChoice selectIndex(int index){
        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        for(int i = 0; i < radioGroup.getChildCount(); ++i){
            View v = radioGroup.getChildAt(i);
            if(v instanceof RadioButton){
                RadioButton rb = (RadioButton)v;
                // The first button whose tag matches is checked. With no match the current
                // selection is left as it is.
                if(rb.getTag() instanceof Integer && (int)rb.getTag() == index){
                    rb.setChecked(true);
                    break;
                }
            }
        }
        return this;
    }

    /**
     * This method check if any option has been selected before dismiss the float message
     * If no option is selected it will show a message to the user
     * If success, it will call the onResult(...) method in listener (see ChoiceCallback abstract class)
     */
    @Override
    public void confirm(){
        if(getSelectedIndex() != -1){        // we need to have one selection to confirm the float
            // Through notifyOk this reaches the listener's onOk after the slide-out.
            dismiss(true);
        }else{
            Toast.makeText(getActivity(), "Please select an option!", Toast.LENGTH_LONG).show();
        }
    }
}
