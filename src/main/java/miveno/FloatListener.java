package miveno;

/**
 * Callback class to get feedback when a FloatMessage is confirmed or canceled
 */
public abstract class FloatListener {
    /**
     * Set by the FloatMessage constructor or setListener2, and null until then.
     */
    protected FloatMessage owner = null;
    
    /**
     * Called when the owner view is confirmed
     */
    public abstract void onOk();
    
    /**
     * Called when the owner view is canceled (optional)
     */
    public void onCancel(){}


}
