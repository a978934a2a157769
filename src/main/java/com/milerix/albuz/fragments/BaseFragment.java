package com.milerix.albuz.fragments;

import android.app.Fragment;

import com.milerix.albuz.MainActivity;

/**
 * Base of the screens that MainActivity shows in its fragment stack.
 */
public class BaseFragment extends Fragment {

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Called by MainActivity on back.
     *
     * @return true when the screen has handled it, false to go back to the previous screen
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * @return whether the screen shows the weather; MainActivity's layout has no weather view.
     */
    public boolean needMeteo() {
        return true;
    }

    /**
     * @return whether the screen uses the value picker; MainActivity closes it for the others.
     */
    public boolean needPicker() {
        return true;
    }
}
