/* Stand-in for androidx.fragment's FragmentOnAttachListener: told of each fragment attached to a
 * FragmentActivity's support FragmentManager. */
package androidx.fragment.app;

public interface FragmentOnAttachListener {
    void onAttachFragment(FragmentManager fragmentManager, Fragment fragment);
}
