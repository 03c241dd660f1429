/*
 * Shows and dismisses tutorial-style bubble hints over an activity's views. The activity is held
 * through a weak reference and, when it implements HintHost, supplies layer ids, root layout ids
 * and a dismiss hook. Hints are shown only while the active flag is set; a show request made while
 * inactive dismisses the current hint instead. The most recent bubble is kept in hintView so that
 * dismissHint can remove it.
 */
package com.bratania.CAD;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import app.tutorial.BubbleView;
import app.tutorial.TutorialOverlay;

import java.lang.ref.WeakReference;

public class HintOverlayHelper {
    public enum HintLayer {
        MainLayout,
        DrawLayout
    }
    public interface HintHost {
        boolean tryDismiss();
        void clearHints();
        Integer findLayerId(int menuItemId);
        int getLayerViewId(HintLayer layer);
    }
    /**
     * Weak, so the helper does not by itself keep the activity in memory; getActivity returns null
     * once the activity has been collected.
     */
    protected final WeakReference<Activity> activityRef;
    protected final int mappingArrayId;
    protected final int layerId;
    protected BubbleView pendingView;
    protected boolean active;
    protected Animation animation;
    protected BubbleView hintView;

    public HintOverlayHelper(Activity activity, int mappingId, int layerId){
        this.activityRef = new WeakReference<>(activity);
        this.mappingArrayId = mappingId;
        this.layerId = layerId;
        pendingView = null;
        active = false;
        animation = null;
        hintView = null;
    }
    public Activity getActivity(){
        return activityRef.get();
    }
    public HintHost getHost(){
        Activity activity = getActivity();
        if(activity instanceof HintHost){
            return (HintHost)activity;
        }
        return null;
    }
    public boolean dismissHint(){
        if(hintView != null){
            dismissView(hintView);
            hintView = null;
            return true;
        }
        return false;
    }
    /**
     * A bubble whose text resource equals layerId and whose tag holds a tutorial overlay is closed
     * through that overlay; any other bubble is just hidden. Returns false only for views that are
     * not bubbles.
     */
    protected boolean dismissView(View view){
        if (view instanceof BubbleView) {
            BubbleView hint = (BubbleView)view;
            if(hint.textRes == layerId){
                TutorialOverlay tutorialOverlay = (TutorialOverlay)hint.getTag();
                if(tutorialOverlay != null){
                    tutorialOverlay.dismiss();
                    return true;
                }
            }
            hint.hide();
            return true;
        }
        return false;
    }
    public boolean showHintAt(int menuItemId, Rect rect){
        if(active){
            HintHost host = getHost();
            if(host != null) host.tryDismiss();
            // This local holds the host's layer id for the menu item and hides the layerId field
            // within this method.
            Integer layerId = null;
            if(getHost() != null) layerId = getHost().findLayerId(menuItemId);
            // With no host or no matching layer id nothing is shown, yet the method still returns
            // true because hints are active.
            if(layerId != null){
                HintLayer hintLayer = HintLayer.MainLayout;
                final View rootView = getActivity().findViewById(
                        getHost() != null ? getHost().getLayerViewId(hintLayer) : 0);
                hintView = new BubbleView((RelativeLayout)rootView);
                hintView.setHintForRect(layerId, rect);
                // The activity itself serves as the bubble's click listener.
                final View.OnClickListener listener = (View.OnClickListener) getActivity();
                if(listener != null){
                    hintView.setOnClickListener(listener);
                }
                hintView.showHint();
            }
            return true;
        }else{
            dismissHint();
        }
        return false;
    }
    public boolean showHintForView(int viewId){
        Activity activity = getActivity();
        if(activity == null) return false;
        if(active){
            HintHost hintHost = getHost();
            if(hintHost != null) hintHost.tryDismiss();
            RelativeLayout rootView = null;
            ViewParent hintTarget = null;
            final View v = activity.findViewById(viewId);
            if(v != null)
                hintTarget = v.getParent();
            // A hint is built only when the view exists and its parent is a RelativeLayout;
            // otherwise false is returned.
            if(hintTarget instanceof RelativeLayout){
                rootView = (RelativeLayout)hintTarget;
                hintView = new BubbleView(rootView);
                CharSequence description = v.getContentDescription();
                // A non-empty content description takes priority over the resource mapping.
                if(description != null){
                    String text = description.toString();
                    if(!text.isEmpty()){
                        hintView.setHintText(text, viewId);
                        hintView.showHint();
                        return true;
                    }
                }
                Activity host = getActivity();
                int hintStringId = 0;
                if(host != null){
                    Resources res = host.getResources();
                    String[] idMapping = res.getStringArray(mappingArrayId);
                    for(String str : idMapping){
                        // Each mapping entry is split on commas. The first part is a view id name
                        // and the second a string resource name, both resolved in the app package.
                        // Entries with fewer than two parts are skipped, and the first matching
                        // entry wins.
                        String[] parts = str.split(",");
                        if(parts.length >= 2){
                            String drawId = parts[0];
                            String hintId = parts[1];
                            String pkg = host.getPackageName();
                            int id = res.getIdentifier(drawId, "id", pkg);
                            if(id == viewId){
                                hintStringId =  res.getIdentifier(hintId, "string", pkg);
                                break;
                            }
                        }
                    }

                }
                if(hintStringId != 0) {
                    hintView.setHintTextResource(hintStringId, viewId);
                    hintView.showHint();
                    return true;
                }
                // No text was found, so the unused bubble is dropped and false is returned.
                hintView = null;
            }
        }else{
            dismissHint();
        }
        return false;
    }
}
