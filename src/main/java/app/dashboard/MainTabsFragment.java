/*
 * Hosts a two-tab pager on the dashboard, with a FriendsFragment page and a BlockedFragment page
 * labelled by a TabLayout tied to the ViewPager. It also titles the toolbar "Friends".
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.secret.chat.Activity.MainActivity;

import app.secret.chat.adapter.ViewPagerAdapter;

import app.secret.talk.R;

import com.google.android.material.tabs.TabLayout;

public class MainTabsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView;
        // The toolbar title is set by casting the host to MainActivity, so this fragment needs
        // that activity as its host; any other host throws ClassCastException.
        rootView = inflater.inflate(
                R.layout.fragment_main,
                container,
                false);
        ((MainActivity) getActivity()).setToolbarTitle("Friends");
        ViewPager viewPager = rootView.findViewById(R.id.viewpager);
        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        // The pages live in this fragment's own manager, so they come and go with it.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        FriendsFragment friendsFragment = new FriendsFragment();
        // fragmentList and titleList are filled in step, so index 0 pairs with "Friends" and index
        // 1 with "Blocked".
        adapter.fragmentList.add(friendsFragment);
        adapter.titleList.add("Friends");
        BlockedFragment blockedFragment = new BlockedFragment();
        adapter.fragmentList.add(blockedFragment);
        adapter.titleList.add("Blocked");
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps whichever tab is off screen alive. Its view and
        // listener are therefore not torn down on each swipe.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

    public MainTabsFragment() {
    }
}
