/*
 * Sets up a three-page tabbed pager for adding a device, with tab titles from the search,
 * device_list and device_settings strings. onCreateView inflates the layout and binds the tab
 * layout and pager fields. onViewCreated attaches a DevicePagerAdapter and links the tabs to the
 * pager. onDestroyView releases the binding. Each onStart posts a PtFragmentTitleUpdate event
 * carrying this screen's title.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.deviceinfo.FragmentDevInfo;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.gdpr.ScrollableControlViewPager;
import tw.lanmeto.log.Debug;

public class FragmentAddDeviceHome extends Fragment
{
    public TabLayout mTabLayoutAddDevice;
    public ScrollableControlViewPager mVpAddDevice;

    /**
     * Index of the tab the user last selected, from 0 to 2. It starts at the first page.
     */
    public int currentPosition = 0;
    public FragmentPkPair searchFragment = null;
    public Handler handler = new Handler();
    /**
     * A run of this task does nothing unless searchFragment is set and still added to its host.
     */
    public Runnable searchStartTask = () -> {
        if (searchFragment != null && searchFragment.isAdded()) {
            searchFragment.startSearch();
        }
    };

    public Unbinder unbinder = null;

    public FragmentAddDeviceHome() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device_home, container, false);

        // The Unbinder kept here is released in onDestroyView(). Binding has to happen here because
        // onViewCreated reads the bound views.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();

        if (context == null) {
            Debug.invalidPrecondition();
        }

        // The child fragment manager scopes the page fragments to this fragment. The adapter keeps
        // the context only to resolve tab titles.
        DevicePagerAdapter pagerAdapter = new DevicePagerAdapter(getChildFragmentManager(), context);
        mVpAddDevice.setAdapter(pagerAdapter);
        mVpAddDevice.setScrollable(false);

        // setupWithViewPager installs its own tab-selected listener, and clearing right after
        // removes it. Afterwards only the listener below switches pages, and it records the index
        // in currentPosition. The pager-to-tab link that setupWithViewPager adds stays in place.
        mTabLayoutAddDevice.setupWithViewPager(mVpAddDevice);
        mTabLayoutAddDevice.clearOnTabSelectedListeners();
        mTabLayoutAddDevice.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentPosition = tab.getPosition();
                mVpAddDevice.setCurrentItem(currentPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references set in onCreateView. A second call throws
        // IllegalStateException from the binding.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // menu_name is used as a format string, and its placeholder takes the add_device text.
        // Because the event is posted in every onStart, the title is sent again each time the
        // fragment restarts.
        PtFragmentTitleUpdate statusMessageEvent = new PtFragmentTitleUpdate(String.format(getString(R.string.menu_name), getString(R.string.add_device)));
        EventBus.getDefault().post(statusMessageEvent);
    }

    /**
     * Builds a new page fragment for each position. FragmentPagerAdapter calls getItem only when
     * no fragment exists yet for that position, and otherwise reuses the existing one.
     */
    public static class DevicePagerAdapter extends FragmentPagerAdapter
    {
        /**
         * getItem and getPageTitle map only positions 0 to 2, so any other position yields null.
         * This count must stay at 3 to match them.
         */
        public static int pageCount = 3;
        public Context context;

        public DevicePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment resultFragment = null;

            switch (position) {
                case 0:
                    resultFragment = new FragmentAddNewDeviceHome();
                    break;
                case 1:
                    resultFragment = new FragmentAddFindDeviceHome();
                    break;
                case 2:
                    resultFragment = new FragmentDevInfo();
                    break;
            }

            return resultFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence tabTitle = null;

            switch (position)
            {
                case 0:
                    tabTitle = context.getString(R.string.search);
                    break;
                case 1:
                    tabTitle = context.getString(R.string.device_list);
                    break;
                case 2:
                    tabTitle = context.getString(R.string.device_settings);
                    break;
            }

            return tabTitle;
        }
    }
}
