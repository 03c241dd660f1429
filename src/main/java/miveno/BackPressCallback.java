package miveno;

import androidx.activity.OnBackPressedCallback;

/** Cancels the owner float message when the user presses back */
class BackPressCallback extends OnBackPressedCallback {
    final FloatMessage owner;

    BackPressCallback(FloatMessage owner, boolean enabled) {
        super(enabled);
        this.owner = owner;
    }

    @Override
    public void handleOnBackPressed() {
        // One-shot: the float message is going away, so the callback unregisters itself.
        remove();
        // Back counts as a cancel, so the listener's onCancel runs after the slide-out.
        owner.dismiss(false);
    }
}
