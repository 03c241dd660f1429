/*
 * Base for satellite fragments that keep their inflated view and refresh it through updateUI2.
 */
package app.gps.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseSateFragment extends Fragment
{
    protected View view = null;

    abstract public void updateUI2();
}
