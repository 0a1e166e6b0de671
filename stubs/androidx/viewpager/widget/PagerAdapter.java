/* Stand-in for androidx.viewpager's PagerAdapter: supplies the pages a ViewPager shows. */
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Adds the page for position to container and returns its key object. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page; the subclass does the removing, the stand-in's part is empty. */
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
