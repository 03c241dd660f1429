package miveno;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.StringRes;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

/**
 * Class that used to popup a message before the current screen
 * You can use setListener2(FloatListener) to get response when the user has any interaction
 */
public class FloatMessage implements View.OnClickListener{
    protected final Context context;							// current context
    protected FloatListener listener;						// callback into the listener
    protected View view = null;								// inflated view of the message

    // CONSTRUCTOR
    public FloatMessage(Context context, FloatListener listener) {
        // The owner is set before inflation, so listener callbacks can reach this object.
        this.context = context;
        this.listener = listener;
        if(listener != null)
            listener.owner = this;
        RelativeLayout parentLayout = null;
        ComponentActivity activity = getActivity();
        if(activity != null){
            Window window = activity.getWindow();
            if(window != null){
                View decorView = window.getDecorView();
                if(decorView != null){
                    ViewGroup contentView = decorView.findViewById(android.R.id.content);
                    if(contentView != null){
                        View v = contentView.getChildAt(0);
                        if(v instanceof RelativeLayout)
                            parentLayout = (RelativeLayout)v;
                    }
                }
            }
        }
        // The context must be a ComponentActivity that is not finishing, and the first child of
        // its content view must be a RelativeLayout. Otherwise construction fails.
        if(parentLayout == null)
            throw new RuntimeException("ERROR: the first Layout of Activity must be RelativeLayout to use FloatMessage!");
        // This runs inside the constructor, so an override runs before the subclass's own field
        // initializers.
        inflateLayout(parentLayout);
    }

    /**
     * Allow subclass classes to override this method to customize the float message
     * @return This object for chained calls
     */
    protected FloatMessage inflateLayout(RelativeLayout parentLayout){
        return inflate2(parentLayout, R.layout.float_message);
    }

    /**
     * Attach a listener to this object to get feedback for events
     * @param listener Listener to be attached to this object
     * @return This object for chained calls
     */
    public FloatMessage setListener2(FloatListener listener){
        // Unlike the constructor, this requires a non-null listener.
        this.listener = listener;
        this.listener.owner = this;
        return this;
    }

    /** This method is called when the user clicks any view of this float message */
    @Override
    public void onClick(View v) {
        @SuppressLint("NonConstantResourceId") int id = v.getId();
        // Every other leaf view also has this listener, but its clicks do nothing.
        if(id ==  R.id.buttonCancel){
            dismiss(false);
        }else if(id ==  R.id.buttonOK){
            confirm();
        }
    }

    /**
     * Change the title of this float message
     * @param message Text to show as title (if empty or null the title will be hidden)
     * @return This object for chained calls
     */
    public FloatMessage setTitle(String message){
        TextView title = view.findViewById(R.id.textViewTitle);
        if(message == null || message.isEmpty())
            title.setVisibility(View.GONE);
        else{
            title.setVisibility(View.VISIBLE);
            title.setText(message);
        }
        return this;
    }

    /**
     * Change the title of this float message
     * @param resId Resource id of the string to use as title (0 will hide title)
     * @return This object for chained calls
     */
    public FloatMessage setTitle(@StringRes int resId){
        // An id of 0 stands for no resource and hides the title.
        if(resId != 0)
            setTitle(context.getString(resId));
        else
            setTitle("");
        return this;
    }

    /**
     * Show the float message on the screen, sliding the window in and fading the background
     */
    public static void showAnimated(FloatMessage f){
        View background = f.view.findViewById(R.id.keyboardBackground);
        View window = f.view.findViewById(R.id.keyboardWindow);
        // Example: a 1000 px background and a 400 px window give translation 300 and a start
        // offset of 700. Heights are 0 before layout, which is why enableBackPress posts this
        // call.
        float translation = (background.getHeight() - window.getHeight()) / 2.0f;
        window.setTranslationY(window.getHeight() + translation);
        background.setAlpha(0f);
        // The view is revealed only after the start position is set, so it does not flash at its
        // resting place.
        f.view.setVisibility(View.VISIBLE);

        // animate the float message
        window.animate()
                .translationY(0)
                .setDuration(300)
                .start();
        background.animate()
                .alpha(0.7f)
                .setDuration(300)
                .start();
    }

    /** Called when the user presses OK: dismisses the float message and posts confirmation */
    public void confirm(){
        dismiss(true);
    }

    /** Dispose the float message and optionally post confirmation to the activity */
    public FloatMessage dismiss(final boolean postConfirmation){
        View background = view.findViewById(R.id.keyboardBackground);
        View window = view.findViewById(R.id.keyboardWindow);
        // The window slides back to the same offset showAnimated starts from.
        float translation = window.getHeight() + (background.getHeight() - window.getHeight()) / 2.0f;
        background.animate()
                .alpha(0)
                .setDuration(300)
                .start();
        window.animate()
                .translationY(translation)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Callbacks fire only while the view is still attached. Once it has been
                        // removed, a later end reports nothing.
                        if(getParentLayout() != null){
                            // The view is detached before the listener runs, but its children stay
                            // readable through view.
                            removeView2();
                            if(postConfirmation)
                                notifyOk();
                            else{
                                if(listener != null)
                                    listener.onCancel();
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                })
                .setDuration(300)
                .start();
        return this;
    }

    /**
     * Change the message to show. If an empty or null message is used, this view will be hidden
     * @param message Text to show
     * @return This object for chained calls
     */
    public FloatMessage setMessage(String message){
        TextView textMessage = view.findViewById(R.id.textViewMessage);
        if(message == null || message.isEmpty())
            textMessage.setVisibility(View.GONE);
        else{
            textMessage.setVisibility(View.VISIBLE);
            textMessage.setText(message);    
        }
        return this;
    }

    /**
     * Change the text of a TextView widget
     * @param id Id of the widget
     * @param text Resource id of the text to set
     * @return This object for chained calls
     */
    public FloatMessage setTextById(int id, int text){
        // Ids that are missing or not TextViews are ignored. text is a string resource id.
        View textView = view.findViewById(id);
        if(textView instanceof TextView)
            ((TextView)textView).setText(text);        
        return this;
    }
    
    /**
     * Register a back press callback that cancels this float message, then show it animated
     * @return This object for chained calls
     */
    public FloatMessage enableBackPress(){
        final FloatMessage oThis = this;
        BackPressCallback callback = new BackPressCallback(oThis, true);
        ComponentActivity activity = getActivity();
        if(activity != null)
            activity.getOnBackPressedDispatcher().addCallback(callback);
        // Posted so the heights are measured before the slide-in offset is computed.
        view.post(() -> showAnimated(oThis));
        return this;
    }

    protected void notifyOk(){
        if(listener != null)
            listener.onOk();
    }

    protected void attachClickListeners(ViewGroup layout){
        for(int i = 0; i < layout.getChildCount(); ++i){
            View v = layout.getChildAt(i);
            // Groups are searched recursively, and only leaf views get the click listener.
            if(v instanceof ViewGroup)
                attachClickListeners((ViewGroup)v);
            else
                v.setOnClickListener(this);
        }
    }

    /**
     * Inflate the layout of this float message into the parent layout (hidden until shown)
     * @param parent Parent layout to hold the view
     * @param resId Resource id of the view to inflate
     * @return This object for chained calls
     */
    public FloatMessage inflate2(RelativeLayout parent, int resId){
        // With a null parent nothing is inflated and view stays null.
        if(parent != null){
            // Inflated without attaching so the parent's layout params apply, then added
            // explicitly.
            view = LayoutInflater.from(context).inflate(resId, parent, false);
            // The tag lets code holding only the view find this FloatMessage.
            view.setTag(this);
            // INVISIBLE rather than GONE keeps the view laid out, so showAnimated can read real
            // heights.
            view.setVisibility(View.INVISIBLE);
            parent.addView(view);
            // attach listeners dynamically to buttons
            ViewGroup widgetWindow = (ViewGroup)view;
            attachClickListeners(widgetWindow);
            // New messages start with the title hidden.
            setTitle(0);	// clear title
        }
        return this;
    }

    /**
     * Remove this float message from its parent layout
     * @return This object for chained calls
     */
    public FloatMessage removeView2(){
        // The parent is null once the view is removed, so repeated calls do nothing.
        if(getParentLayout() != null)
            getParentLayout().removeView(view);
        return this;
    }

    /** Retrieve the parent view where this widget has been added */
    public RelativeLayout getParentLayout(){ return (RelativeLayout) view.getParent(); }

    /** Retrieve the inflated view of this float message */
    public View getView2(){ return view; }

    /** Retrieve the current context as activity if possible */
    protected ComponentActivity getActivity() {
        // A finishing activity counts as none, so callers get null.
        return (context instanceof ComponentActivity && !((ComponentActivity)context).isFinishing()) ? (ComponentActivity)context : null;
    }

    /** Retrieve the current context as GeoBaseActivity if possible */
    protected GeoBaseActivity getGeoActivity() {
        return (context instanceof GeoBaseActivity && !((GeoBaseActivity)context).isFinishing()) ? (GeoBaseActivity)context : null;
    }


    


}
