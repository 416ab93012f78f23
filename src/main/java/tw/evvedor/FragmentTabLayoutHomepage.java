/*
 * Base for tabbed screens: a subclass supplies the pages through createAdapter, and this class
 * inflates a shared layout, binds the tab bar and pager with ButterKnife, and links them.
 * Selecting a tab sets the pager's page and records its index in currentTab; the pager's own
 * scrolling is off. Bindings made in onCreateView are released in onDestroyView.
 */
package tw.evvedor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;

import tw.evvedor.gdpr.ScrollableControlViewPager;
import tw.lanmeto.log.Debug;

public abstract class FragmentTabLayoutHomepage extends FragmentBasic {

    @BindView(R.id.tabLayoutAddDevice)
    protected TabLayout mTabLayoutAddDevice;

    @BindView(R.id.vpAddDevice)
    protected ScrollableControlViewPager mVpAddDevice;

    // 記住目前已經被選取的底部Tab是哪個
    public int currentTab = 0;

    public Unbinder unbinder = null;

    /**
     * Called on each onViewCreated, so a recreated view gets a fresh adapter.
     */
    public abstract PagerAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_device_adding, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Inflate the layout for this fragment
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set in onCreateView, which runs before this; unbinding nulls the bound view
        // fields.
        unbinder.unbind();
    }

    // 設定底部分頁標籤TabLayout, 點擊標籤後的動作為改變分頁
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getContext() == null) {
            Debug.invalidPrecondition();
        }

        mVpAddDevice.setAdapter(createAdapter());
        mVpAddDevice.setScrollable(false);
        mTabLayoutAddDevice.setupWithViewPager(mVpAddDevice);
        // This removes every listener, including the one setupWithViewPager adds, so the listener
        // below is the one path from a tab tap to a page change.
        mTabLayoutAddDevice.clearOnTabSelectedListeners();
        mTabLayoutAddDevice.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Kept so the selected tab index can still be read later.
                currentTab = tab.getPosition();
                mVpAddDevice.setCurrentItem(currentTab);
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
