/*
 * Fragment for the GNSS top bar: it inflates fragment_gps_top_bar, hides the back and switch
 * buttons according to its argument bundle, and lets callers find status panels in its view by id
 * to type, hide or bind them. Bound panels and the two coordinate arrows send clicks to this
 * fragment. It maps the arrows to the coordinates panel and forwards the tapped panel, with a
 * "zoneid" bundle, to the listener cast to GpsStatusRouter. The listener comes from setListener
 * and is cleared on detach, and panel lookups return null until the view exists.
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

import app.activity.License;
import app.gnss.ui.GpsStatusRouter;
import com.bratania.cube.v5.R;
import com.bratania.survey.ViewStatusPanels.gps.GPSStatusPanel;
import com.bratania.survey.ViewStatusPanels.gps.GpsStatusType;

public class GpsTopBarFragment extends Fragment implements View.OnClickListener {

    /**
     * Must also implement GpsStatusRouter, because onClick casts it to that type before forwarding
     * a tap.
     */
    private GpsTopBarListener listener;
    private boolean hideBackButton = false;
    /**
     * Starts true, so with no argument bundle the switch button is hidden; onCreate overwrites it
     * whenever arguments exist.
     */
    private boolean hideSwitchButton = true;

    /**
     * Depth-first walk that invalidates only leaf views; a ViewGroup is descended into but is not
     * itself invalidated.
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
     * Returns null when the fragment view is not created yet, the id is not found, or the view
     * found is not a GPSStatusPanel.
     */
    public GPSStatusPanel findPanel(int resId) {
        GPSStatusPanel result = null;
        View baseView = getView();
        if (baseView != null) {
            View view = baseView.findViewById(resId);
            if (view != null) {
                if (view instanceof GPSStatusPanel) {
                    result = (GPSStatusPanel) view;
                }
            }
        }
        return result;
    }

    public synchronized void invalidateAll() {
        View baseView = getView();
        if (baseView != null) {
            invalidateRecursive((ViewGroup) baseView);
        }
    }

    /**
     * Changes the visibility of the panel's parent rather than the panel, so everything in that
     * container hides with it; GONE also frees its layout space.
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
     * Sets the panel type and routes its clicks to onClick, returning the panel, or null with
     * nothing changed when findPanel finds none.
     */
    public GPSStatusPanel bindGpsPanel(int resId, GpsStatusType type) {
        GPSStatusPanel v = findPanel(resId);
        if (v != null) {
            v.setPanelType(type);
            v.setOnClickListener(this);
        }
        return v;
    }

    public void setListener(GpsTopBarListener l) {
        listener = l;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // At first attach onCreateView has not run, so getView is null and invalidateAll returns
        // without work.
        invalidateAll();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Either arrow id is swapped for gnssbox_coords, so tapping an arrow acts as a tap on the
        // coordinates panel and that id is what goes into "zoneid".
        switch (id) {
            case R.id.arrowchangetypeofcoords1:
            case R.id.arrowchangetypeofcoords2:
                id = R.id.gnssbox_coords;
                break;
        }
        GPSStatusPanel v = findPanel(id);
        // A click whose id maps to no GPSStatusPanel is ignored entirely.
        if (v != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("zoneid", id);
            if (listener != null) {
                ((GpsStatusRouter) listener).onPanelTapped(v, 2, bundle);
            }
            // The clicked view is redrawn even when no listener is set.
            view.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false for an absent key, so with arguments present each button is
            // shown unless its key is explicitly true.
            hideBackButton = bundle.getBoolean("hidebackbtn");
            hideSwitchButton = bundle.getBoolean("hideswitchtotsbtn");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gps_top_bar, container, false);
        if (root != null) {
            // Each container is null-checked, so a layout lacking one still inflates without
            // error.
            if (hideBackButton) {
                LinearLayout layout = (LinearLayout) root.findViewById(R.id.gnssbox_backbtn_layout);
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
            }
            if (hideSwitchButton) {
                LinearLayout layout = (LinearLayout) root.findViewById(R.id.gnssbox_switchtotps_layout);
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
            }
            // Trial licenses hide both coordinate arrows and never register them for clicks, so
            // the arrow mapping in onClick is reachable only on non-trial installs.
            ImageView img = (ImageView) root.findViewById(R.id.arrowchangetypeofcoords1);
            if (img != null) {
                if (License.isTrial()) {
                    img.setVisibility(View.GONE);
                } else {
                    img.setOnClickListener(this);
                }
            }
            img = (ImageView) root.findViewById(R.id.arrowchangetypeofcoords2);
            if (img != null) {
                if (License.isTrial()) {
                    img.setVisibility(View.GONE);
                } else {
                    img.setOnClickListener(this);
                }
            }
        }
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, taps still invalidate the clicked view but forward nothing.
        listener = null;
    }

    /**
     * Empty marker type; onClick also requires its implementer to be a GpsStatusRouter.
     */
    public interface GpsTopBarListener {
    }

    static {
        GpsTopBarFragment.class.toString();
    }
}
