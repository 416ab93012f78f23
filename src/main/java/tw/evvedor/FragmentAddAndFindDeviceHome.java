/*
 * Hosts a two-page tabbed pager for adding devices. Selecting a tab moves the pager and turns on
 * an options menu that carries only a refresh action. A refresh tap is posted as an event rather
 * than handled here. onStart announces the title, status-bar colour and page mode over EventBus.
 * The nested adapter maps page 0 to a new-device fragment and page 1 to a find-device fragment.
 * The menu stays off from view creation until a tab other than index 0 is selected.
 */
package tw.evvedor;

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

import tw.evvedor.events.PtFragmentTitleUpdate;

public class FragmentAddAndFindDeviceHome extends FragmentTabLayoutHomepage
{

    @Override
    public PagerAdapter createAdapter() {
        // The child fragment manager ties the page fragments to this fragment's lifecycle instead
        // of the activity's.
        return new AddDevicePagerAdapter(getChildFragmentManager(), getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_device, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cleared before the superclass builds the view, so the refresh menu stays hidden until
        // the tab listener turns it on.
        setHasOptionsMenu(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh only posts an event for whoever subscribes to it; the item still goes to the
        // superclass, and its result is returned.
        if (item.getItemId() == R.id.menu_item_refresh)
            EventBus.getDefault().post(new FragmentPkPair.RefreshLanDeviceAndResetAutoRefreshEvent());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky posts keep the latest value, so subscribers that register after onStart still
        // receive the title, colour and page type. The user_level string acts as a format pattern
        // with the home title filled in.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(String.format(getString(R.string.user_level), getString(R.string.title_home))));
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.white));
        EventBus.getDefault().postSticky(new MainActivity.PageFuncTypeChange(MainActivity.PageFuncTypeChange.alternateType));
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayoutAddDevice.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                mVpAddDevice.setCurrentItem(currentTab);
                // The options menu is only shown on the second tab
                if(currentTab==0) {
                    setHasOptionsMenu(false);
                    // invalidateOptionsMenu makes the activity rebuild its menu, so the new
                    // hasOptionsMenu flag takes effect at once instead of on the next menu
                    // refresh.
                    getActivity().invalidateOptionsMenu();
                }else{
                    setHasOptionsMenu(true);
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does nothing, so the menu state set by the last
            // selection stays as it is.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //----------------------------------------------------------------
    // PagerAdapter
    //----------------------------------------------------------------
    public static class AddDevicePagerAdapter extends FragmentPagerAdapter
    {
        public static int pageCount;
        static
        {
            // Two pages, matching the two cases in getPageTitle and getItem; any position outside
            // 0 and 1 gets null from both methods.
            pageCount = 2;
        }
        public Context context;

        public AddDevicePagerAdapter(FragmentManager fm, Context context)
        {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            switch (position) {
                case 0:
                    return  context.getString(R.string.add_new_device);
                case 1:
                    return  context.getString(R.string.add_find_device);
            }
            return null;
        }

        @Override
        public Fragment getItem(final int position)
        {
            switch (position)
            {
                case 0:
                    return new FragmentAddNewDeviceHome();
                case 1:
                    return new FragmentAddFindDeviceHome();
            }
            return null;
        }
    }

}
