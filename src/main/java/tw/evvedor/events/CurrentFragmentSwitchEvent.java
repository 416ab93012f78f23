/*
 * Carries the fragment to switch to, plus a flag for whether it replaces the current fragment. The
 * fields are public and also readable through getters.
 */
package tw.evvedor.events;

import androidx.fragment.app.Fragment;

public class CurrentFragmentSwitchEvent {
    public Fragment fragment;
    public boolean replace;

    public CurrentFragmentSwitchEvent(Fragment fragment) {
        // The one-argument form always sets replace to false.
        this(fragment, false);
    }

    public CurrentFragmentSwitchEvent(Fragment fragment, boolean replace) {
        this.fragment = fragment;
        this.replace = replace;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public boolean getReplace() {
        return replace;
    }
}
