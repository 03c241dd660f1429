package callbacks;

import com.welrelio.ar.Fragment.WelrelioArFragment;

import unnamed.OrientationTracker;

/** The AR fragment as the orientation sensor's listener: OrientationTracker hands it each new orientation. */
public class ArFragmentRef implements OrientationTracker.OrientationListener {
    public final WelrelioArFragment fragment;

    public ArFragmentRef(WelrelioArFragment fragment) {
        this.fragment = fragment;
    }
}
