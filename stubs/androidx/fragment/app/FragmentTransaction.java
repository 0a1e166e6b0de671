/* Stand-in for androidx.fragment's FragmentTransaction: wraps the platform
 * android.app.FragmentTransaction. The one-letter names are the ones the callers use (UiHelper), the full ones FragmentActivityHelper's. */
package androidx.fragment.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Not handed on: the platform transaction takes only property-animator resources and fails on
     * the view animations (R.anim) that the callers pass, so the stand-in shows fragments without
     * animation.
     */
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    /** add(containerViewId, fragment, tag) */
    public FragmentTransaction s(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    /** add a fragment with no view (FragmentActivityHelper) */
    public FragmentTransaction add(Fragment fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    /** hide */
    public FragmentTransaction p(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** commit */
    public int j() {
        return transaction.commit();
    }

    public void commitNowAllowingStateLoss() {
        transaction.commitNowAllowingStateLoss();
    }
}
