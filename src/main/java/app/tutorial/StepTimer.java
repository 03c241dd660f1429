package app.tutorial;

/**
 * Timer of a delayed tutorial step: kind 1 shows the step's first hint, kind 2 makes the step bubble clickable
 * again.
 */
final class StepTimer implements Runnable {
    private final TutorialOverlay tutor;
    private final int kind;

    StepTimer(TutorialOverlay tutor, int kind) {
        this.tutor = tutor;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            if (tutor.hintIndex >= 0 && tutor.hintIndex < tutor.hints.size()) {
                TutorialOverlay.showHintFor(tutor, tutor.hints.get(tutor.hintIndex));
            }
        } else if (tutor.stepView != null) {
            tutor.stepView.setClickable(true);
        }
    }
}
