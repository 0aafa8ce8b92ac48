package videodownloader.photodownloader.helper;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Base of the preview pager adapters: a state pager, so pages far from the current one keep only
 * their saved state.
 */
public abstract class FragmentPagerBase extends FragmentStatePagerAdapter {

    public FragmentPagerBase(FragmentManager fm) {
        super(fm);
    }
}
