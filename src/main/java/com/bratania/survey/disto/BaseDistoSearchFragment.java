/*
 * Fragment base whose subclasses must let callers cancel a pending device connection.
 */
package com.bratania.survey.disto;

import androidx.fragment.app.Fragment;

public abstract class BaseDistoSearchFragment extends Fragment
 {
    public abstract void cancelConnection();
}
