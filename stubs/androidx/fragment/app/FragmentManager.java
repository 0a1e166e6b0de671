/* Stand-in for androidx.fragment's FragmentManager: wraps the platform android.app.FragmentManager and
 * sees only the androidx-named fragments in it. */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FragmentManager {
    private final android.app.FragmentManager fragmentManager;
    private final List<FragmentOnAttachListener> onAttachListeners = new CopyOnWriteArrayList<>();

    FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof Fragment) {
                fragments.add((Fragment) fragment);
            }
        }
        return fragments;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fragmentManager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    public void addFragmentOnAttachListener(FragmentOnAttachListener listener) {
        onAttachListeners.add(listener);
    }

    void dispatchOnAttachFragment(Fragment fragment) {
        for (FragmentOnAttachListener listener : onAttachListeners) {
            listener.onAttachFragment(this, fragment);
        }
    }
}
