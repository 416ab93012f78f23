/*
 * Hosts tabbed message-history pages on top of FragmentTabLayoutHomepage, which supplies the tab
 * layout, the pager and currentTab that this class drives. Two flags, from the constructor or from
 * saved state, decide through createAdapter whether a clock-in page sits between the message and
 * bulletin pages. On start it posts sticky events for the title, the status bar colour and the
 * page type. Once the view exists it ties tab selection to the pager and may jump straight to the
 * second page.
 */
package tw.evvedor.historicalMessage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.FragmentTabLayoutHomepage;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.punchcard.FragmentClockInHistory;

public class FragmentHistoricalMessageHome extends FragmentTabLayoutHomepage {
    /**
     * Passed to the adapter as showClockIn, so it really controls the clock-in page.
     */
    public boolean showDeviceTab = false;
    /**
     * Only has an effect together with showDeviceTab; see onViewCreated.
     */
    public boolean autoSelectTab = false;

    public FragmentHistoricalMessageHome() {
        super();
    }

    /**
     * Fragments recreated by the system use the no-argument constructor, so these values survive
     * only through onSaveInstanceState.
     */
    public FragmentHistoricalMessageHome(boolean showDeviceTab, boolean autoSelectTab) {
        this.showDeviceTab = showDeviceTab;
        this.autoSelectTab = autoSelectTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before calling super, so the flags are already set when the inherited onCreate
        // runs. The current values act as defaults when a key is absent.
        if (savedInstanceState != null) {
            showDeviceTab = savedInstanceState.getBoolean("showDeviceTab", showDeviceTab);
            autoSelectTab = savedInstanceState.getBoolean("autoSelectTab", autoSelectTab);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showDeviceTab", showDeviceTab);
        outState.putBoolean("autoSelectTab", autoSelectTab);
    }

    @Override
    public PagerAdapter createAdapter() {
        // A new adapter is built on each call, and its constructor overwrites the static
        // showClockIn.
        return new HistoricalMessagePagerAdapter(getChildFragmentManager(), getContext(), showDeviceTab);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_bulletin, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns the options menu off, so the menu inflated in onCreateOptionsMenu is not requested
        // unless something enables it again later.
        setHasOptionsMenu(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky posts stay cached in the default bus, so subscribers that register later still
        // receive the latest title, colour and page type.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.title_message)));
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.statusBarColorDefault));
        EventBus.getDefault().postSticky(new MainActivity.PageFuncTypeChange(MainActivity.PageFuncTypeChange.alternateType));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayoutAddDevice.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabLayout) {
                // Keeps currentTab and the pager in step with the chosen tab, then has the
                // activity rebuild its options menu.
                int selectTab = tabLayout.getPosition();
                currentTab = selectTab;
                mVpAddDevice.setCurrentItem(currentTab);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tabLayout) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tabLayout) {
            }
        });
        // Position 1 is the clock-in page when showDeviceTab is true, so this opens that page
        // instead of messages.
        if (showDeviceTab && autoSelectTab) {
            currentTab = 1;
            mVpAddDevice.setCurrentItem(1);
        }
    }

    public static class HistoricalMessagePagerAdapter extends FragmentPagerAdapter {
        public static int defaultPageCount = 2; // 公告 & 訊息
        public static int extendedPageCount = 3; // 打卡
        /**
         * Static, so the value set by the latest constructor applies to every adapter instance.
         */
        public static boolean showClockIn;

        public Context context;

        public HistoricalMessagePagerAdapter(FragmentManager fm, Context context, boolean showClockIn) {
            super(fm);
            this.context = context;
            HistoricalMessagePagerAdapter.showClockIn = showClockIn;
        }

        @Override
        public int getCount() {
            // For example, showClockIn true gives 3 pages (message, clock-in, bulletin) and false
            // gives 2 pages (message, bulletin).
            return showClockIn ? extendedPageCount : defaultPageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getString(R.string.message);
                case 1:
                    // Position 1 is clock-in when showClockIn is true, otherwise bulletin,
                    // matching getItem.
                    return showClockIn ? context.getString(R.string.clockIn_punchcard_title) : context.getString(R.string.bulletin);
                case 2:
                    return context.getString(R.string.bulletin);
            }
            // Any position outside the count returns null.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Each call creates a new fragment; FragmentPagerAdapter calls getItem only
                    // when no fragment for that position exists yet.
                    return FragmentDeviceRecord.newInstance();
                case 1:
                    return showClockIn ? new FragmentClockInHistory() : new FragmentBulletin();
                case 2:
                    return new FragmentBulletin();
            }
            // Not reached for positions inside getCount.
            return null;
        }
    }
}
