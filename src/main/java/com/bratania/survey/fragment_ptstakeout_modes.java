package com.bratania.survey;

import androidx.fragment.app.Fragment;

/**
 * Panel of the point stake-out modes. The survey screen is its host and listener.
 */
public class fragment_ptstakeout_modes extends Fragment {

    public interface ModeChangeListener {
    }
}
