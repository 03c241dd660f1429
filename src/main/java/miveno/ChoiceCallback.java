package miveno;

/** Callback class to get the result of any FloatChoice object */
public abstract class ChoiceCallback extends FloatListener {
    /**
     * Called after the user selects one of the options
     * @param window FloatChoice window being selected
     * @param result ok->true if the selection is valid, ok->false if user has canceled the selection
     * @param selectIndex Tag of the option selected by the user (-1 if not selected, see getSelectedIndex() method for more info)
     */
    public abstract void onResult(FloatChoice window, boolean result, int selectIndex);

    @Override
    public void onOk(){
        // This is valid only when the owner is a FloatChoice; any other owner makes the cast fail.
        int index = ((FloatChoice)owner).getSelectedIndex();
        onResult((FloatChoice)owner, true, index);
    }

    @Override
    public void onCancel(){
        // A cancel still reports whichever option is currently checked, or -1.
        onResult((FloatChoice)owner, false, ((FloatChoice)owner).getSelectedIndex());
    }
}
