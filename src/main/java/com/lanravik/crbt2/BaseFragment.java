/*
 * Empty support-library Fragment subclass with only a no-argument constructor.
 */
package com.lanravik.crbt2;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * The framework needs a public no-argument constructor to recreate fragments.
     */
    public BaseFragment() { }

}
