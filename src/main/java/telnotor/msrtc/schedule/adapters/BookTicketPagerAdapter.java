/*
 * Serves an ordered set of pager pages and their tab titles from two lists that addFragment fills
 * together.
 */
package telnotor.msrtc.schedule.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the booking pager with their tab titles, in the order they are added.
 */
public class BookTicketPagerAdapter extends FragmentPagerAdapter {

    /**
     * These are parallel lists: index i is both page i and its title. addFragment is their only
     * writer, so they stay the same length.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> fragmentTitles = new ArrayList<>();

    public BookTicketPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Add every page before the adapter is attached to its ViewPager, because a change in count
     * needs notifyDataSetChanged and this method does not call it.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        fragmentTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitles.get(position);
    }
}
