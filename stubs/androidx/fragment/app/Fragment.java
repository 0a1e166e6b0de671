/* Stand-in for androidx.fragment's Fragment: the platform android.app.Fragment under the androidx name
 * (lifecycle, views, isAdded and activity results come from the framework). */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {

    public Fragment() {
    }
}
