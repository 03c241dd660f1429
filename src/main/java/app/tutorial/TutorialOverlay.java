/*
 * Runs a guided tutorial over an activity whose content view is a RelativeLayout. start adds a
 * dimming view that absorbs clicks, then showNextStep shows each TutorialStep in a bubble, while
 * hint bubbles point at views or rectangles. Hints come from addHint or from collectHints, which
 * turns non-empty content descriptions in the listed view trees into Hints. Clicks on bubbles
 * reach onClick, which moves to the next differing hint or, when none qualifies, to the next step,
 * and dismisses the overlay after the last step. The index and bubble fields are state shared by
 * all these methods.
 */
package app.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.bratania.cube.v5.R;

import java.util.ArrayList;

public class TutorialOverlay implements View.OnClickListener
{
    protected final Context       context;
    /**
     * Index into steps of the step on screen. start sets it to -1 so that the first showNextStep
     * call moves it to 0.
     */
    protected       int           stepIndex      = 0;
    /**
     * Index into hints of the last hint shown. showNextStep resets it to 0 for delayed steps and
     * to -999 for other steps.
     */
    protected       int           hintIndex      = 0;
    /**
     * Bubble for the current hint and the view that onClick compares clicks against; null while no
     * hint is shown.
     */
    protected       BubbleView    hintView       = null;
    /**
     * Bubble for the current step; showHint moves it to the top, bottom or centre so that it does
     * not cover the hint.
     */
    protected       BubbleView    stepView       = null;
    /**
     * Full-screen view that start adds to the root layout; dismiss detaches it again.
     */
    protected       View          blocker        = null;
    /**
     * Ordered list of hints that onClick walks by hintIndex, so the order built by addHint and
     * collectHints decides the sequence of hints.
     */
    protected final ArrayList<Hint>         hints = new ArrayList<>();
    protected final ArrayList<TutorialStep> steps = new ArrayList<>();


    public TutorialOverlay(Context context)
    {
        this.context = context;
    }


    public TutorialOverlay addHint(Hint hint)
    {
        hints.add(hint);
        return this;
    }


    /**
     * Reads the entries of the R.array.TutorialActivityNewCAD string array, each a comma-separated
     * list of view id names. If a hint already exists for the first named view, it keeps its
     * place; otherwise hints are collected from that view's subtree and appended. Hints from the
     * other named views are inserted right after the matched hint, or appended when there was no
     * match. Returns this for chaining, and does nothing without a live activity.
     */
    public TutorialOverlay collectHints()
    {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing())
        {
            String    packageName = activity.getPackageName();
            Resources res         = activity.getResources();
            int       elemId;

            String sizeSpecificViewIds[] = res.getStringArray(R.array.TutorialActivityNewCAD);
            for (String sizeSpecificViewId : sizeSpecificViewIds)
            {
                String elements[] = sizeSpecificViewId.split(",");
                // getIdentifier returns 0 for an unknown name, so entries whose first name is
                // unknown are skipped.
                elemId = res.getIdentifier(elements[0], "id", packageName);
                if (elemId != 0)
                {
                    View view = activity.findViewById(elemId);
                    if (view != null)
                    {
                        ArrayList<Hint> tmpHints = new ArrayList<>();
                        boolean found = false;
                        int index = 0;
                        for (; index < hints.size(); index++)
                        {
                            if (hints.get(index).viewId == elemId)
                            {
                                // For example, with hints A, B, C where B has this id and the
                                // entry names two views, hints is cut to A, B here; the second
                                // view's hints X are appended below and C is re-added afterwards,
                                // giving A, B, X, C.
                                if (elements.length > 1)
                                {
                                    tmpHints.addAll(hints);
                                    hints.clear();
                                    hints.addAll(tmpHints.subList(0, index + 1));
                                }
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                        {
                            // With no existing hint for the first view, the hints from its subtree
                            // go to the end of the list.
                            collectViewHints(view);
                        }
                        if (elements.length > 1)
                        {
                            for (int i = 1; i < elements.length; i++)
                            {
                                elemId = res.getIdentifier(elements[i], "id", packageName);
                                if (elemId != 0)
                                {
                                    view = activity.findViewById(elemId);
                                    if (view != null)
                                    {
                                        collectViewHints(view);
                                    }
                                }
                            }
                            // re-append the hints that followed the matched one
                            if (found)
                            {
                                // index pointed at the matched hint, so the saved tail starts just
                                // after it.
                                index++;
                                if (index < tmpHints.size())
                                {
                                    hints.addAll(tmpHints.subList(index, tmpHints.size()));
                                }
                            }
                        }
                    }
                }
            }
        }
        return this;
    }


    /**
     * Walks the view tree depth-first, adding a view's own content description as a Hint before
     * those of its children, so the hints follow the layout's child order.
     */
    protected void collectViewHints(View parentView)
    {
        CharSequence cc = parentView.getContentDescription();
        if (cc != null)
        {
            String c = cc.toString();
            if (!c.isEmpty())
            {
                Hint tutorialHint = new Hint(c, parentView.getId());
                hints.add(tutorialHint);
            }
        }
        if (parentView instanceof ViewGroup)
        {
            ViewGroup p = (ViewGroup) parentView;
            for (int i = 0; i < p.getChildCount(); i++)
            {
                collectViewHints(p.getChildAt(i));
            }
        }
    }


    public TutorialOverlay addSteps(ArrayList<TutorialStep> steps)
    {
        this.steps.addAll(steps);
        return this;
    }


    /**
     * Hides both bubbles and detaches the blocker, resetting shown only when a blocker existed. A
     * second call does nothing, because each field is checked and then nulled.
     */
    public void dismiss()
    {
        if (hintView != null)
        {
            hintView.hide();
            hintView = null;
        }
        if (stepView != null)
        {
            stepView.hide();
            stepView = null;
        }
        if (blocker != null)
        {
            if (blocker.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) blocker.getParent()).removeView(blocker);
            }
            blocker = null;
            shown = false;
        }
    }


    /**
     * Returns null for a context that is not an Activity or for a finishing activity; collectHints
     * then does nothing and getRootLayout throws.
     */
    protected Activity getActivity()
    {
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            if (!activity.isFinishing())
            {
                return activity;
            }
        }
        return null;
    }


    /**
     * The first child of android.R.id.content must be a RelativeLayout. Any other layout, or a
     * missing or finishing activity, ends in a RuntimeException, so start, showHint, showNextStep
     * and onClick can throw it.
     */
    protected RelativeLayout getRootLayout()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            Window window = activity.getWindow();
            if (window != null)
            {
                View root = window.getDecorView();
                if (root != null)
                {
                    ViewGroup content = root.findViewById(android.R.id.content);
                    if (content != null)
                    {
                        View docView = content.getChildAt(0);
                        if (docView instanceof RelativeLayout)
                        {
                            return (RelativeLayout) docView;
                        }
                    }
                }
            }
        }
        throw new RuntimeException("Can't get RootView!");
    }


    protected boolean shown = false;


    /**
     * Add steps before calling this: with no steps, showNextStep returns null, the blocker is
     * removed again and start returns null instead of this.
     */
    public TutorialOverlay start()
    {
        // blockoló view
        {
            blocker = new View(context);
            getRootLayout().addView(blocker);
            blocker.setLeft(0);
            blocker.setTop(0);
            ViewGroup.LayoutParams p = blocker.getLayoutParams();
            // -1 is MATCH_PARENT, so the blocker fills the whole root layout.
            p.width = -1;
            p.height = -1;
            blocker.setLayoutParams(p);
            blocker.setBackgroundColor(0xC0000000);
            // A clickable view consumes taps, so the views under the dimmed area do not receive
            // them.
            blocker.setClickable(true);
            blocker.animate().alpha(1).setDuration(500);
        }
        // show the first step
        {
            // showNextStep increments stepIndex before using it, so -1 makes it show steps[0]; the
            // current stepView is passed in as the bubble to hide.
            stepIndex = -1;
            if (showNextStep(stepView) != null)
            {
                return this;
            }
        }
        dismiss();
        return null;
    }


    /**
     * Replaces the hint bubble with one for the given hint and returns it, or null if nothing
     * could be shown. A hint whose non-zero view id is found in the bubble's container is attached
     * to that view using textRes, or text when textRes is 0, and is dropped if it has neither.
     * Failing the view check, a hint with a rect is attached to that rectangle.
     */
    protected BubbleView showHint(Hint hint)
    {
        if (hintView != null)
        {
            hintView.hide();
            hintView = null;
        }
        if (hint != null)
        {
            BubbleView view = new BubbleView(getRootLayout());
            if (hint.viewId != 0 && view.getContainer() != null && view.getContainer().findViewById(hint.viewId) != null)
            {
                if (hint.textRes != 0)
                {
                    view.mode = 1;
                    view.targetId = hint.viewId;
                    view.textRes = hint.textRes;
                    view.attachToTarget(true);
                }
                else if (hint.text != null)
                {
                    view.mode = 1;
                    view.targetId = hint.viewId;
                    view.text = hint.text;
                    view.attachToTarget(true);
                }
                else
                {
                    view = null;
                }
            }
            else if (hint.rect != null)
            {
                view.mode = 1;
                view.targetRect = hint.rect;
                view.textRes = hint.textRes;
                view.attachToTarget(true);
            }
            else
            {
                view = null;
            }
            if (view != null)
            {
                hintView = view;
                view.setTag(this);
                view.setOnClickListener(this);
                if (stepView != null && hintView != null)
                {
                    // keep the step bubble on the opposite side of the hint
                    if (hintView.side == 1 ||
                        hintView.side == 2 ||
                        hintView.side == 3)
                    {
                        stepView.applyPlacement(BubbleView.Placement.middleBottomCenter);
                        // With sides 1 to 3 the step bubble goes to the bottom, and the hint is
                        // flipped when it lies below a third of the root height; with a height of
                        // 900, a hint at y 450 is flipped.
                        if (hintView.position.y > getRootLayout().getHeight() / 3)
                        {
                            hintView.flip();
                        }
                    }
                    else
                    {
                        stepView.applyPlacement(BubbleView.Placement.middleTopCenter);
                        // Otherwise the step bubble goes to the top, and the hint is flipped when
                        // it lies above two thirds of the height. Integer division runs first, so
                        // a height of 1000 gives 333 * 2 = 666.
                        if (hintView.position.y < getRootLayout().getHeight() / 3 * 2)
                        {
                            hintView.flip();
                        }
                    }
                    hintView.show();
                }
                else if (stepView != null)
                {
                    // Without a placed hint, the step bubble returns to the centre of the screen.
                    if (stepView.placement != BubbleView.Placement.centerCenter)
                    {
                        stepView.applyPlacement(BubbleView.Placement.centerCenter);
                    }
                }
            }

        }
        return hintView;
    }


    /**
     * Consulted by onClick before each candidate hint is shown; returning false skips that hint,
     * and this implementation allows every hint.
     */
    protected boolean isHintAllowed(Hint hint)
    {
        return true;
    }


    /**
     * Hides the given bubble, advances stepIndex and, if a step remains, shows it in a centred
     * mode-2 bubble whose clicks go to onClick. Returns the new step bubble, or null once
     * stepIndex passes the last step, which start and onClick treat as the end of the tutorial.
     */
    protected BubbleView showNextStep(BubbleView oldBubble)
    {
        this.stepView = null;
        if (oldBubble != null)
        {
            oldBubble.hide();
        }
        this.stepIndex++;
        if (stepIndex < steps.size())
        {
            TutorialStep howto = steps.get(stepIndex);

            oldBubble = new BubbleView(getRootLayout());
            oldBubble.fillColor = -1;
            oldBubble.frameColor = BubbleView.frameColorFor(-1);
            oldBubble.mode = 2;
            oldBubble.placement = BubbleView.Placement.centerCenter;
            oldBubble.textRes = howto.textRes;
            oldBubble.attachToPlacement();

            oldBubble.setTag(this);
            oldBubble.setOnClickListener(this);
            oldBubble.show();
            this.stepView = oldBubble;

            // For a delayed step, the hint walk restarts at index 0 and the step bubble cannot be
            // clicked; one StepTimer is posted on the root layout after delayMs, and another on
            // the step bubble after delayMs plus 2000 ms.
            if (howto.delayed)
            {
                this.hintIndex = 0;
                getRootLayout().postDelayed(new StepTimer(this, 1), howto.delayMs);
                stepView.setClickable(false);
                // For example, a delayMs of 1500 schedules the two timers at 1500 ms and 3500 ms.
                stepView.postDelayed(new StepTimer(this, 2), 1000 + howto.delayMs + 1000);
            }
            else
            {
                // no hints for this step: remove the current hint bubble
                hintIndex = -999;
                if (hintView != null)
                {
                    hintView.hide();
                    hintView = null;
                }
            }
        }
        return stepView;
    }


    /**
     * Static entry point used by the runnable that onClick posts; it calls showHint on the given
     * overlay.
     */
    public static void showHintFor(TutorialOverlay tutor, Hint hint)
    {
        tutor.showHint(hint);
    }


    /**
     * A click on the hint bubble hides it and scans forward from hintIndex for the next hint to
     * show. A click on any other bubble, or a scan that finds no hint, moves to the next step
     * instead.
     */
    @Override
    public void onClick(View v)
    {
        if (v instanceof BubbleView)
        {
            if (v == hintView)
            {
                BubbleView bv       = hintView;
                boolean    continue_ = true;
                hintView = null;
                if (bv != null)
                {
                    bv.hide();

                    while (continue_ && ++hintIndex < hints.size())
                    {
                        // skip hints with the same text as the one just closed
                        Hint hint = hints.get(hintIndex);
                        if (hint != null)
                        {
                            boolean same        = false;
                            int     oldHintRes  = bv.textRes;
                            int     newHintRes  = hint.textRes;
                            String  oldHintText = bv.text;
                            String  newHintText = hint.text;
                            // Two resource ids are compared directly. Otherwise, while the
                            // activity is live, both sides are resolved to strings and compared by
                            // content, so a plain-text hint that equals a resource's text counts
                            // as a repeat.
                            if (oldHintRes != 0 && newHintRes != 0)
                            {
                                if (oldHintRes == newHintRes)
                                {
                                    same = true;
                                }
                            }
                            else
                            {
                                Activity ac = getActivity();
                                if (ac != null)
                                {
                                    if (newHintText == null && newHintRes != 0)
                                    {
                                        newHintText = ac.getString(newHintRes);
                                    }
                                    if (oldHintText == null && oldHintRes != 0)
                                    {
                                        oldHintText = ac.getString(oldHintRes);
                                    }

                                    if (oldHintText != null && newHintText != null)
                                    {
                                        same = newHintText.contentEquals(oldHintText);
                                    }
                                }
                            }
                            // Hints that repeat the last text, or that have no text at all, are
                            // passed over.
                            if (!same && (hint.textRes != 0 || hint.text != null))
                            {
                                // the hint needs a visible target view or a rectangle
                                RelativeLayout layout = getRootLayout();
                                // A hint qualifies only if its target view is found in the root
                                // layout or it carries a rectangle.
                                if (
                                    (hint.viewId != 0 && layout != null && layout.findViewById(hint.viewId) != null) ||
                                    (hint.rect != null)
                                    )
                                {
                                    if (isHintAllowed(hint))
                                    {
                                        final Hint fhint = hint;
                                        // Posting defers showHint until after this click handler
                                        // returns, and setting continue_ to false stops the scan
                                        // with hintIndex on this hint.
                                        getRootLayout().post(() -> showHintFor(TutorialOverlay.this, fhint));
                                        continue_ = false;
                                    }
                                }
                            }
                        }
                    }
                }
                // While a hint is pending, the current step stays; the step advances only once no
                // further hint qualifies.
                if (!continue_)return;
            }
            // no more hints: go on to the next step
            if (showNextStep(stepView) == null)
            {
                // After the last step, showNextStep returns null and the whole overlay is removed.
                dismiss();
            }
        }
    }


}
