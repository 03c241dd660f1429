/*
 * Fragment for the TPS top bar: it inflates fragment_tps_top_bar, hides the back, switch-to-GPS
 * and open-control-panel buttons according to its argument bundle, and lets callers find status
 * panels by id to type, hide or bind them. Clicks on bound panels toggle the panel's blink and are
 * forwarded, with a "zoneid" bundle, to the listener cast to TpsStatusRouter. The two coordinate
 * arrows also send clicks here but keep their own ids, so they act only if that id resolves to a
 * TPSStatusPanel. Panel lookups return null until the view exists, and the listener is cleared on
 * detach.
 */
package com.bratania.survey;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.gnss.ui.TpsStatusRouter;
import com.bratania.cube.v5.R;
import com.bratania.survey.ViewStatusPanels.tps.TPSStatusPanel;
import com.bratania.survey.ViewStatusPanels.tps.TpsStatusType;

public class TpsTopBarFragment extends Fragment implements View.OnClickListener {

    /**
     * Must also implement TpsStatusRouter, because onClick casts it before forwarding.
     */
    private TpsTopBarListener listener;
    private boolean hideBackButton = false;
    private boolean hideSwitchGpsButton = false;
    /**
     * Defaults to false and is set only from the "hideopenctrlpanelbtn" argument.
     */
    private boolean hideOpenCtrlPanel;

    /**
     * Depth-first walk that invalidates leaf views only, not the groups it descends through.
     */
    private void invalidateRecursive(ViewGroup baseView) {
        int childCount = baseView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = baseView.getChildAt(i);
            if (view instanceof ViewGroup) {
                invalidateRecursive((ViewGroup) view);
            } else {
                view.invalidate();
            }
        }
    }

    /**
     * Null when the view is not created yet, the id is not found, or the match is not a
     * TPSStatusPanel.
     */
    protected TPSStatusPanel findPanel(int resId) {
        TPSStatusPanel result = null;
        View baseView = getView();
        if (baseView != null) {
            View view = baseView.findViewById(resId);
            if (view != null) {
                if (view instanceof TPSStatusPanel) {
                    result = (TPSStatusPanel) view;
                }
            }
        }
        return result;
    }

    /**
     * Toggles the panel's parent container, so anything sharing that container is hidden or shown
     * with it.
     */
    public void setPanelHidden(int resId, boolean hidden) {
        View v = findPanel(resId);
        if (v != null) {
            ViewParent parent = v.getParent();
            if (parent instanceof View) {
                View ll = (View) parent;
                ll.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Before onCreateView runs, getView is null and this does nothing.
     */
    public synchronized void invalidateAll() {
        View baseView = getView();
        if (baseView != null) {
            invalidateRecursive((ViewGroup) baseView);
        }
    }

    /**
     * Returns the panel after setting its type and click handler, or null when nothing matches
     * resId.
     */
    public TPSStatusPanel bindTpsPanel(int resId, TpsStatusType type) {
        TPSStatusPanel v = findPanel(resId);
        if (v != null) {
            v.setPanelType(type);
            v.setOnClickListener(this);
        }
        return v;
    }

    public void setListener(TpsTopBarListener l) {
        listener = l;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // At first attach getView is still null, so nothing is invalidated here.
        invalidateAll();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The clicked view's own id is looked up, so an arrow click does nothing unless that id
        // belongs to a TPSStatusPanel.
        TPSStatusPanel p = findPanel(id);
        if (p != null) {
            // The blink toggles before the listener is called and whether or not a listener is
            // set.
            p.toggleBlink();
            Bundle bundle = new Bundle();
            bundle.putInt("zoneid", id);
            if (listener != null) {
                ((TpsStatusRouter) listener).onPanelTapped(p, 2, bundle);
            }
            v.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean yields false for an absent key, so each button shows unless its key is
            // present and true.
            hideBackButton = bundle.getBoolean("hidebackbtn");
            hideSwitchGpsButton = bundle.getBoolean("hideswitchtogpsbtn");
            hideOpenCtrlPanel = bundle.getBoolean("hideopenctrlpanelbtn");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tps_top_bar, container, false);
        if (root != null) {
            if (hideBackButton) {
                LinearLayout layout = (LinearLayout) root.findViewById(R.id.tpsbox_backbtn_layout);
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
            }
            if (hideSwitchGpsButton) {
                LinearLayout layout = (LinearLayout) root.findViewById(R.id.tpsbox_switchtogps_layout);
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
            }
            if (hideOpenCtrlPanel) {
                LinearLayout layout = (LinearLayout) root.findViewById(R.id.tpsbox_btnopenctrlpanel_layout);
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
            }
            // Both arrows get click handling here with no license check.
            ImageView img = (ImageView) root.findViewById(R.id.arrowchangetypeofcoords1);
            if (img != null) {
                img.setOnClickListener(this);
            }
            img = (ImageView) root.findViewById(R.id.arrowchangetypeofcoords2);
            if (img != null) {
                img.setOnClickListener(this);
            }
        }
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, taps still toggle blink and invalidate but are not forwarded.
        listener = null;
    }

    /**
     * Empty marker type; implementers must also be TpsStatusRouter for taps to be forwarded.
     */
    public interface TpsTopBarListener {
    }
}
