/* Stand-in for androidx.fragment's FragmentActivity: an android.app.Activity whose support
 * FragmentManager wraps the platform getFragmentManager(). */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }

    /** Back first undoes the last fragment step on the back stack, as androidx does. */
    @Override
    public void onBackPressed() {
        android.app.FragmentManager fragmentManager = getFragmentManager();
        if (!fragmentManager.isStateSaved() && fragmentManager.popBackStackImmediate()) {
            return;
        }
        super.onBackPressed();
    }

    /** The platform reports every attached fragment here, new and restored ones alike. */
    @Override
    public void onAttachFragment(android.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof Fragment) {
            getSupportFragmentManager().dispatchOnAttachFragment((Fragment) fragment);
        }
    }
}
