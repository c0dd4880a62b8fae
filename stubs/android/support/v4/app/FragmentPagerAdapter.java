package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the support library's FragmentPagerAdapter: the page of the current item is added
 * to (or shown in) the pager, the others are hidden.
 */
public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private final Set<android.app.Fragment> added = new HashSet<>();

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract android.app.Fragment getItem(int position);

    public abstract int getCount();

    public void showItem(ViewGroup container, int position) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < getCount(); i++) {
            // Each switch calls getItem for every position; the library's adapter calls it only
            // for a page not yet made.
            android.app.Fragment page = getItem(i);
            if (i == position && added.add(page))
                ft.add(container.getId(), page);
            else if (i == position)
                ft.show(page);
            else if (added.contains(page))
                ft.hide(page);
        }
        ft.commitAllowingStateLoss();
    }
}
