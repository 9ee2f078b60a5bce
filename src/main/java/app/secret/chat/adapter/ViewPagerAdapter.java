/*
 * Serves pages and titles by position from two parallel lists that callers fill directly. The page
 * count follows fragmentList, so a page without a matching title makes getPageTitle throw
 * IndexOutOfBoundsException.
 */
package app.secret.chat.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The tab pages: fragmentList and titleList hold one entry per page, in the same order. */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Add to both lists together, so that a fragment and its title share an index.
     */
    public final List<Fragment> fragmentList = new ArrayList<>();
    public final List<String> titleList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
