/*
 * Hosts a two-tab screen whose pager shows a shared-device list page and a manage-shared-device
 * page. `createAdapter` builds the pager adapter once and returns that same adapter on later
 * calls. `onCreate` records an analytics touch, and `onStart` posts a sticky title-update event on
 * the default EventBus. After the view is created, the fragment gets a `SharedDeviceViewModel`
 * scoped to the host activity and listens for tab selection. Selecting a tab moves the pager to
 * that page; selecting the manage page also hides the keyboard, clears the view model's devices
 * and asks the manage fragment to load them again.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.ViewModel.SharedDeviceViewModel;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.lanmeto.log.Debug;

public class FragmentSharedDeviceHome extends FragmentTabLayoutHomepage {


    /**
     * The adapter is cached in `pagerAdapter`, so the two page fragments are created only on the
     * first call and later calls hand back the same instances. It uses the child fragment manager
     * because the pages are nested inside this fragment.
     */
    @Override
    public PagerAdapter createAdapter() {
        if (pagerAdapter != null) {
            return pagerAdapter;
        }

        sharedDeviceFragment = new FragmentSharedDevice();
        manageSharedDeviceFragment = new FragmentManageSharedDevice();

        pagerAdapter = new SharedDevicePagerAdapter(getChildFragmentManager(), getContext(), sharedDeviceFragment, manageSharedDeviceFragment);

        return pagerAdapter;
    }

    private PagerAdapter pagerAdapter;

    private FragmentSharedDevice sharedDeviceFragment;
    private FragmentManageSharedDevice manageSharedDeviceFragment;

    private SharedDeviceViewModel sharedDeviceViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WrapperAnalytics.touchUserInfoThird();
    }

    @Override
    public void onStart(){
        super.onStart();
        // A sticky post keeps the latest event in EventBus, so a subscriber that registers after
        // this call still receives the title when it registers.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.bottom_tab_title_shared_with)));
    }

    /**
     * Serves the two fragments passed to its constructor at fixed positions: 0 is the
     * shared-device list and 1 is the manage page. Any other position yields null for both the
     * title and the item.
     */
    static public class SharedDevicePagerAdapter extends FragmentPagerAdapter {

        public SharedDevicePagerAdapter(FragmentManager fm, Context context, FragmentSharedDevice shared, FragmentManageSharedDevice manage){
            super(fm);

            this.context = context;

            sharedDeviceFragment = shared;
            manageSharedDeviceFragment = manage;
        }

        private Context context;

        /**
         * Fixed at 2 to match the two positions that `getPageTitle` and `getItem` handle.
         */
        private static int pageCount = 2;

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getString(R.string.shared_device_list_title);
                case 1:
                    return context.getString(R.string.title_manage_shared);
                default:
                    return null;
            }

        }

        @Override

        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return sharedDeviceFragment;

                case 1:
                    return manageSharedDeviceFragment;

                default:
                    return null;
            }

        }

        private FragmentSharedDevice sharedDeviceFragment;
        private FragmentManageSharedDevice manageSharedDeviceFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoping the view model to the activity rather than to this fragment means other
            // fragments of the same activity obtain the same instance.
            sharedDeviceViewModel = ViewModelProviders.of(activity).get(SharedDeviceViewModel.class);
        } else
            Debug.invalidPrecondition();

        mTabLayoutAddDevice.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                currentTab = tabPosition;
                mVpAddDevice.setCurrentItem(tabPosition);

                // Position 1 is the manage page in `SharedDevicePagerAdapter`. `clearDevices` runs
                // before `loadDevices`, so the manage page's load starts from an emptied list in
                // the shared view model. The null check skips both steps until `createAdapter` has
                // created the fragment.
                if (tabPosition == 1) { // manage page
                    hideKeyboard();

                    if (manageSharedDeviceFragment != null) {
                        sharedDeviceViewModel.clearDevices();
                        manageSharedDeviceFragment.loadDevices();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
