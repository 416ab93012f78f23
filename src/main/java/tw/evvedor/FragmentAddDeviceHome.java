package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;

import tw.evvedor.gdpr.ScrollableControlViewPager;

import unnamed.DeviceSearchFragment;
import unnamed.DeviceSettingsFragment;
import unnamed.Logger;
import unnamed.PagerAdapterBase;
import unnamed.PagerFragmentManager;
import unnamed.StatusMessageEvent;
import unnamed.TabSelectionListener;
import unnamed.AppEventBus;
import unnamed.DeviceBindFragment;

/**
 * Hosts three fixed pages for adding a device. Swiping is turned off, so the tabs are the only way
 * to change pages.
 */
public class FragmentAddDeviceHome extends Fragment
{
    public TabLayout mTabLayoutAddDevice;
    public ScrollableControlViewPager mVpAddDevice;

    public int currentPosition = 0;
    public DeviceSearchFragment searchFragment = null;
    public Handler handler = new Handler();
    /**
     * Does nothing while searchFragment is still null or its M() returns false.
     */
    public Runnable searchStartTask = () -> {
        if (searchFragment != null && searchFragment.M()) {
            searchFragment.startSearch();
        }
    };

    public Unbinder unbinder = null;

    public FragmentAddDeviceHome() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device_home, container, false);

        // The Unbinder kept here is released in Q(). Binding has to happen here because
        // onViewCreated reads the bound views.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = l();

        // A null context is only logged. Setup carries on and the adapter still receives it.
        if (context == null) {
            Logger.trace();
        }

        DevicePagerAdapter pagerAdapter = new DevicePagerAdapter(k(), context);
        mVpAddDevice.setAdapter(pagerAdapter);
        // With scrolling off, pages change only through the tab layout.
        mVpAddDevice.setScrollable(false);

        // Tab titles come from the adapter's getPageTitle, so the adapter must be set before
        // setupWithViewPager.
        mTabLayoutAddDevice.setupWithViewPager(mVpAddDevice);
        mTabLayoutAddDevice.b();
        mTabLayoutAddDevice.a(new TabSelectionListener(this));
    }

    @Override
    public void Q() {
        super.Q();
        unbinder.unbind();
    }

    @Override
    public void U() {
        super.U();
        StatusMessageEvent statusMessageEvent = new StatusMessageEvent(String.format(a(R.string.menu_name), a(R.string.add_device)));
        AppEventBus.getDefault().post(statusMessageEvent);
    }

    /**
     * pageCount must match the cases in getItem and getPageTitle. Any position outside 0 to 2 gets
     * null from both.
     */
    public static class DevicePagerAdapter extends PagerAdapterBase
    {
        /**
         * pageCount is static and mutable, so changing it affects every adapter instance.
         */
        public static int pageCount = 3;
        public Context context;

        public DevicePagerAdapter(PagerFragmentManager fm, Context context) {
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
                    resultFragment = new DeviceBindFragment();
                    break;
                case 2:
                    resultFragment = new DeviceSettingsFragment();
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
