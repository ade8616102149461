/*
 * Replaces a fragment with slide animations, records it on the back stack and commits, all on a
 * transaction the caller has begun.
 */
package com.galdatro.mobile.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galdatro.mobile.R;

public class FragTransactionUtil {
    /**
     * Call this function just before you want to replace a fragment.
     */
    public static void replaceWithSlideAnimation(FragmentTransaction trans, int container, Fragment fragment, String tag) {
        // Enter and exit animations, then the pair used when the back stack is popped.
        trans.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        trans.replace(container, fragment);

        trans.addToBackStack(tag);

        // Committed here, so the transaction cannot be used again afterwards.
        trans.commit();
    }

    public static void replaceWithSlideAnimation(FragmentTransaction trans, Fragment fragment, String tag) {
        // android.R.id.content is the activity's root content view.
        replaceWithSlideAnimation(trans, android.R.id.content, fragment, tag);
    }
}
