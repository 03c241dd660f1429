package app.survey.buttons;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.bratania.cube.v5.R;
import com.bratania.survey.BaseSurveyActivity;

import app.activity.AppHelper;
import app.activity.License;

import java.util.HashMap;

/**
 * Class managing the toggle of a side panel in a survey activity.
 */
public class SidePanelToggle extends WeakActivityHolder implements View.OnClickListener {

    /**
     * Static, so panel states outlive this object. The next instance with the same key restores
     * them within the process.
     */
    private static final HashMap<String, Boolean> savedStates = new HashMap<>(2);
    public boolean leftOpen;
    public boolean rightOpen;
    protected String stateKey;

    /**
     * Constructor.
     *
     * @param activity The activity to manage toggling in.
     * @param key      Common name for this pane set (for saving state). Left/Right suffix appended automatically.
     */
    public SidePanelToggle(BaseSurveyActivity activity, String key) {
        super(activity);
        stateKey = key;
        // Default states
        leftOpen = true;
        rightOpen = true;
        // Loaded previous states (if any)
        Boolean s = savedStates.get(stateKey + "_L");
        // A key never saved keeps the open default for that side.
        if (s != null) {
            leftOpen = s;
        }
        s = savedStates.get(stateKey + "_R");
        if (s != null) {
            rightOpen = s;
        }
    }

    /**
     * Convenience method for updating button and panel visual states.
     */
    public void refreshBars() {
        updateLeftBar();
        updateRightBar();
        // Saving happens here only. onClick flips the flags without storing them.
        saveState();
    }

    /**
     * Results in the saving of this object's side panel states (left/right open/closed).
     */
    public void saveState() {
        savedStates.put(stateKey + "_L", leftOpen);
        savedStates.put(stateKey + "_R", rightOpen);
    }

    /**
     * Updates the left panel toggle button to reflect the current state of the left panel (open/closed)
     */
    protected void updateLeftBar() {
        BaseSurveyActivity activity = activityRef.get();
        if (activity != null) {
            // Left-Toggle Button
            ImageButton toggleButton = (ImageButton) activity.findViewById(R.id.btnLeftBar);
            if (toggleButton != null) {
                int btnState = (leftOpen) ? R.drawable.button_down1 : R.drawable.button_up1;
                Bitmap img = AppHelper.loadBitmap(activity, btnState);
                BitmapDrawable dw = new BitmapDrawable(activity.getResources(), img);
                toggleButton.setImageDrawable(dw);
            }
            // Left-bar panel
            View leftPane = activity.findViewById(R.id.leftBar);
            if (leftPane != null) {
                int vis = (leftOpen) ? View.VISIBLE : View.GONE;
                leftPane.setVisibility(vis);
            }
        }
    }

    /**
     * Updates the right panel toggle button to reflect the current state of the right panel (open/closed)
     */
    protected void updateRightBar() {
        BaseSurveyActivity activity = activityRef.get();
        if (activity != null) {
            // Right-Toggle Button
            ImageButton toggleButton = (ImageButton) activity.findViewById(R.id.btnRightBar);
            if (toggleButton != null) {
                int btnState = (rightOpen) ? R.drawable.button_down1 : R.drawable.button_up1;
                Bitmap img = AppHelper.loadBitmap(activity, btnState);
                BitmapDrawable dw = new BitmapDrawable(activity.getResources(), img);
                toggleButton.setImageDrawable(dw);
            }
            // Right-bar panel
            View rightPane = activity.findViewById(R.id.rightBar);
            if (rightPane != null) {
                int vis = (rightOpen) ? View.VISIBLE : View.GONE;
                rightPane.setVisibility(vis);
            }

            // The level bar is shown only while the right bar is hidden.
            if (License.isExpired()) {
                View levelBar = activity.findViewById(R.id.levelBar);
                if (levelBar != null) {
                    levelBar.setVisibility((rightOpen ? View.GONE : View.VISIBLE));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        int id = v.getId();

        // Plugged activity gets an early warning...
        boolean canHandle = true;
        BaseSurveyActivity fragmentActivity = getActivity();
        // instanceof is false for null, so a collected activity gets no chance to veto.
        if (fragmentActivity instanceof ToolbarCallback) {
            canHandle = ((ToolbarCallback) fragmentActivity).canHandleButton(id);
        }

        // ...and may refuse the handling of this button id...
        if (!canHandle) {
            // A refusal leaves both panel states unchanged and sends no onButtonPressed.
            return;
        }

        // ...or this is a side-bar control...
        switch (id) {
            // Left and right side bar (de-)activation.
            case R.id.btnLeftBar:
                // Only this side is redrawn. refreshBars redraws both sides and saves.
                leftOpen = !leftOpen;
                updateLeftBar();
                break;
            case R.id.btnRightBar:
                rightOpen = !rightOpen;
                updateRightBar();
                break;
            default:
                // ...or something else entirely.
                break;
        }

        // At last, activity gets notified of the button press.
        fragmentActivity = getActivity();
        // Re-read after toggling; if the activity has gone by now, no callback is made. Every id
        // is reported, including the two panel toggles.
        if (fragmentActivity instanceof ToolbarCallback) {
            ((ToolbarCallback) fragmentActivity).onButtonPressed(id);
        }
    }

}
