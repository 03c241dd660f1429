/*
 * Connects the shortcut-key screen's views to its click handlers. The constructor looks up the
 * twelve key rows and the Back button with ViewFinder.findRequiredView, and the OK and Cancel
 * buttons with findViewById. It gives each found view a ClickListener that calls the matching
 * ShortcutKeysConfigActivity method and keeps the view in a field. unbind uses those fields to
 * clear the listeners and leaves each field null, so a second call does nothing.
 */
package com.bratania.setting;

import android.view.View;

import binding.ClickListener;
import binding.ViewFinder;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

/**
 * Calls package-private handler methods of the activity, which works because both classes are in
 * com.bratania.setting.
 */
public class ShortcutKeysConfigActivity_ViewBinding implements Unbinder {
    /**
     * view is the root searched for every id; target receives the clicks. Each lookup's string
     * names the handler and is passed to ViewFinder along with the id.
     */
    public ShortcutKeysConfigActivity_ViewBinding(final ShortcutKeysConfigActivity target, View view) {
        // view2 is reused for each lookup; only the fields keep a view once the next lookup
        // replaces it.
        View view2;
        view2 = ViewFinder.findRequiredView(view, R.id.edittext_CollectPoint, "method 'On_edittext_CollectPoint_Clicked'");
        collectPointView = view2;
        // doClick receives the clicked view, but the handler ignores it and takes no arguments.
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.On_edittext_CollectPoint_Clicked();
            }
        });
        view2 = ViewFinder.findRequiredView(view, R.id.edittext_LandformPoint, "method 'On_edittext_LandformPoint_Clicked'");
        landformPointView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.On_edittext_LandformPoint_Clicked();
            }
        });
        view2 = ViewFinder.findRequiredView(view, R.id.edittext_ControlPoint, "method 'On_edittext_ControlPoint_Clicked'");
        controlPointView = view2;
        // This listener is held in a local before being attached, which has the same effect as the
        // inline form used for the other rows.
        ClickListener listener = new ClickListener() {
            @Override
            public void doClick(View v) {
                target.On_edittext_ControlPoint_Clicked();
            }
        };
        controlPointView.setOnClickListener(listener);
        view2 = ViewFinder.findRequiredView(view, R.id.edittext_QuickPoint, "method 'On_edittext_QuickPoint_Clicked'");
        quickPointView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.On_edittext_QuickPoint_Clicked();
            }
        });
        view2 = ViewFinder.findRequiredView(view, R.id.edittext_ContinuumPoint, "method 'On_edittext_ContinuumPoint_Clicked'");
        continuumPointView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.On_edittext_ContinuumPoint_Clicked();
            }
        });
        // The description and the call both use the handler's actual name
        // On_Onedittext_HouseCornerPoint_Clicked, so a rename in the activity has to be matched
        // here.
        view2 = ViewFinder.findRequiredView(view, R.id.edittext_HouseCornerPoint, "method 'On_Onedittext_HouseCornerPoint_Clicked'");
        houseCornerPointView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.On_Onedittext_HouseCornerPoint_Clicked();
            }
        });
        view2 = ViewFinder.findRequiredView(view, R.id.edittext_farthest_point, "method 'On_edittext_farthest_point_Clicked'");
        farthestPointView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.On_edittext_farthest_point_Clicked();
            }
        });
        view2 = ViewFinder.findRequiredView(view, R.id.edittext_latest_point, "method 'On_edittext_latest_point_Clicked'");
        latestPointView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.On_edittext_latest_point_Clicked();
            }
        });
        view2 = ViewFinder.findRequiredView(view, R.id.edittext_survey_point, "method 'On_edittext_survey_point_Clicked'");
        surveyPointView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.On_edittext_survey_point_Clicked();
            }
        });
        view2 = ViewFinder.findRequiredView(view, R.id.edittext_last_point, "method 'On_edittext_last_point_Clicked'");
        lastPointView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.On_edittext_last_point_Clicked();
            }
        });
        view2 = ViewFinder.findRequiredView(view, R.id.edittext_next_point, "method 'On_edittext_next_point_Clicked'");
        nextPointView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.On_edittext_next_point_Clicked();
            }
        });
        // The tilt row is bound even when onCreate later hides its layout; a view that is GONE
        // receives no clicks.
        view2 = ViewFinder.findRequiredView(view, R.id.edittext_TiltPoint, "method 'On_edittext_TiltPoint_Clicked'");
        tiltPointView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.On_edittext_TiltPoint_Clicked();
            }
        });
        // OK and Cancel are optional, matching @Optional on their handlers. When a layout lacks
        // one, its field stays null and unbind skips it.
        if ((view2 = view.findViewById(R.id.button_ok)) != null) {
            okButtonView = view2;
            view2.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnBtnOkClicked();
                }
            });
        }
        if ((view2 = view.findViewById(R.id.button_cancel)) != null) {
            cancelButtonView = view2;
            view2.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    target.OnBtnCancelClicked();
                }
            });
        }
        // Back is looked up as required even though its handler's @OnClick names no id;
        // button_Back is the id tied to OnBtnBackClicked.
        view2 = ViewFinder.findRequiredView(view, R.id.button_Back, "method 'OnBtnBackClicked'");
        backButtonView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnBackClicked();
            }
        });
    }

    /**
     * Kept only so unbind can find and detach the listeners; null means the view was never bound
     * or is already unbound.
     */
    private View collectPointView;
    private View landformPointView;
    private View controlPointView;
    private View quickPointView;
    private View continuumPointView;
    private View houseCornerPointView;
    private View farthestPointView;
    private View latestPointView;
    private View surveyPointView;
    private View lastPointView;
    private View nextPointView;
    private View tiltPointView;
    private View okButtonView;
    private View cancelButtonView;
    private View backButtonView;

    /** Removes the click listeners that the constructor set; the bound fields stay. */
    @Override
    public void unbind() {
        // Each view is checked for null because OK and Cancel may never have been found and unbind
        // may run more than once.
        if (collectPointView != null) {
            collectPointView.setOnClickListener(null);
            // Clearing the field drops this object's reference to the view after its listener is
            // removed.
            collectPointView = null;
        }
        if (landformPointView != null) {
            landformPointView.setOnClickListener(null);
            landformPointView = null;
        }
        if (controlPointView != null) {
            controlPointView.setOnClickListener(null);
            controlPointView = null;
        }
        if (quickPointView != null) {
            quickPointView.setOnClickListener(null);
            quickPointView = null;
        }
        if (continuumPointView != null) {
            continuumPointView.setOnClickListener(null);
            continuumPointView = null;
        }
        if (houseCornerPointView != null) {
            houseCornerPointView.setOnClickListener(null);
            houseCornerPointView = null;
        }
        if (farthestPointView != null) {
            farthestPointView.setOnClickListener(null);
            farthestPointView = null;
        }
        if (latestPointView != null) {
            latestPointView.setOnClickListener(null);
            latestPointView = null;
        }
        if (surveyPointView != null) {
            surveyPointView.setOnClickListener(null);
            surveyPointView = null;
        }
        if (lastPointView != null) {
            lastPointView.setOnClickListener(null);
            lastPointView = null;
        }
        if (nextPointView != null) {
            nextPointView.setOnClickListener(null);
            nextPointView = null;
        }
        if (tiltPointView != null) {
            tiltPointView.setOnClickListener(null);
            tiltPointView = null;
        }
        if (okButtonView != null) {
            okButtonView.setOnClickListener(null);
            okButtonView = null;
        }
        if (cancelButtonView != null) {
            cancelButtonView.setOnClickListener(null);
            cancelButtonView = null;
        }
        if (backButtonView != null) {
            backButtonView.setOnClickListener(null);
            backButtonView = null;
        }
    }
}
