/*
 * Shows a swipeable pager of device control pages and opens it on the page that matches a
 * requested device uuid and product index. createFragments turns the device list into pages: one
 * per device, or one per enabled door for a relay trigger in step-by-step mode. onCreate builds
 * that list and searches it for the requested page, calling goBack when none matches.
 * onViewCreated wires the adapter, the indicator and a page-change listener, then jumps to the
 * found page. The pages share BaseFragmentDevice's static current device, which is paused when its
 * page is left and resumed when a page is selected; onDestroy resets the toolbar, title and status
 * bar through sticky events and stops Bluetooth sessions.
 */
package tw.evvedor.devicecontrol;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.connection.IBtConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.product.accessories.RelaysTrigger.DoorControlMode;
import tw.selvitro.model.product.accessories.RelaysTrigger.StepByStepControlMode;
import tw.evvedor.CustomPager;
import tw.evvedor.DeviceManagerModel;
import tw.evvedor.FragmentBasic;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.events.PtFullScreenEvent;
import tw.evvedor.product.accessories.LedLight;
import tw.evvedor.product.accessories.RelaysTrigger;
import tw.evvedor.product.ipcam.TuyaBell;
import tw.lanmeto.log.Debug;

public class FragmentDeviceHome
    extends FragmentBasic
{
    /**
     * Set by the generated view binding in onCreateView and nulled by unbinder.unbind in
     * onDestroyView, so it can only be used between those two calls.
     */
    @BindView(2131362610)
    PageIndicatorView pageIndicatorView;

    @BindView(2131363146)
    CustomPager viewPager;

    /**
     * Input list given through the three-argument constructor; onCreate passes it to
     * createFragments.
     */
    public ArrayList<PKDevice> devices = new ArrayList<>();
    /**
     * Pages in pager order: element i is page i. The adapter and the page-change listener both
     * index this list directly, so it must stay unchanged once the adapter is set.
     */
    public List fragments;
    /**
     * Returned by ButterKnife.bind in onCreateView and used once in onDestroyView to clear the
     * bound views.
     */
    public Unbinder unbinder;
    public String uuid                = null;
    public int productIndex           = 0;
    /**
     * Page to open once the view exists. onCreate sets it to -1, or to the matching index.
     * onViewCreated uses it and then sets it to null, so a later recreation of the view does not
     * jump again.
     */
    public Integer pendingPageIndex;
    /**
     * Records the last full-screen state received in onMessageEvent.
     */
    public boolean fullScreen    = false;
    public boolean pagingEnabled = true;

    /**
     * With this constructor uuid stays null and devices empty, so onCreate calls goBack.
     */
    public FragmentDeviceHome()
    {
    }

    /**
     * Returns null, after reporting a failed precondition, when uuid or devices is null, so
     * callers must check the result before showing it.
     */
    public static FragmentDeviceHome newInstance(
        String uuid,
        int productIndex,
        ArrayList<PKDevice> devices
    )
    {
        if (uuid == null || devices == null)
        {
            Debug.invalidPrecondition();

            return null;
        }

        return new FragmentDeviceHome(uuid, productIndex, devices);
    }

    /**
     * Builds the page list and never returns null. The checks form one if/else chain, so the first
     * matching branch wins: camera and bell type strings, then relay trigger, then LedLight, then
     * TuyaConnection, and otherwise a gate page. For example, a LedLight product on a
     * TuyaConnection gets the LED page, not a Tuya page. A step-by-step relay trigger with doors 1
     * and 3 enabled adds two hub pages with product indexes 1 and 3. One with no door enabled adds
     * no page.
     */
    public final List createFragments(ArrayList<PKDevice> devices)
    {
        ArrayList<PKDevice>  filteredDevices = new ArrayList<>();
        List<Fragment>  fragments       = new ArrayList<>();

        // The filter writes into the newly created list, and the loop then iterates over the list
        // that filterDevices returns.
        filteredDevices = DeviceManagerModel.filterDevices(
            filteredDevices,
            devices,
            1);

        for (PKDevice device : filteredDevices)
            if (device.getUuidType().equals("IPCam") ||
                device.getUuidType().equals("DoorBell") ||
                device.getUuidType().equals("ICO1") ||
                device.getUuidType().equals("ICO3") ||
                device.getUuidType().equals("ICI1") ||
                device.getUuidType().equals("SC1") ||
                device.getUuidType().equals("HC1"))
            {
                // Every camera and bell type listed above shares one page class, keyed by uuid
                // alone.
                fragments.add(FragmentDeviceChowCamChowBell.newInstance(device.getUuid()));
            } else if (device.getProductOrCreate()
                             .isRelayTrigger())
            {
                // Only step-by-step door control gets one page per door. Any other mode falls
                // through to the single page below.
                if (((RelaysTrigger)device.getProductOrCreate()).getDoorControlMode() instanceof StepByStepControlMode)
                {
                    StepByStepControlMode controlMode
                        = (StepByStepControlMode)((RelaysTrigger)device
                                   .getProductOrCreate()).getDoorControlMode();

                    if (controlMode == null)
                    {
                        Debug.invalidPrecondition();

                        continue;
                    }

                    // Each door is tested on its own, and the door number becomes the page's
                    // product index. onCreate matches that index against productIndex.
                    if (DoorControlMode.isEnable(controlMode.getDoor1Setting()))
                        fragments.add(FragmentDeviceChowHub.newInstance(device.getUuid(),
                                                                        1));

                    if (DoorControlMode.isEnable(controlMode.getDoor2Setting()))
                        fragments.add(FragmentDeviceChowHub.newInstance(device.getUuid(),
                                                                        2));

                    if (DoorControlMode.isEnable(controlMode.getDoor3Setting()))
                        fragments.add(FragmentDeviceChowHub.newInstance(device.getUuid(),
                                                                        3));

                    if (DoorControlMode.isEnable(controlMode.getDoor4Setting()))
                        fragments.add(FragmentDeviceChowHub.newInstance(device.getUuid(),
                                                                        4));
                } else
                {
                    // Relay triggers that are not in step-by-step mode get a single page with
                    // product index 1.
                    fragments.add(FragmentDeviceChowHub.newInstance(device.getUuid(), 1));
                }
            } else if (device.getProductOrCreate()
                             .isRelayTrigger())
            {
                if (((RelaysTrigger)device.getProductOrCreate()).getDoorControlMode() instanceof StepByStepControlMode)
                {
                    StepByStepControlMode controlMode
                        = (StepByStepControlMode)((RelaysTrigger)device
                                   .getProductOrCreate()).getDoorControlMode();

                    if (controlMode == null)
                    {
                        Debug.invalidPrecondition();

                        continue;
                    }

                    if (DoorControlMode.isEnable(controlMode.getDoor1Setting()))
                        fragments.add(FragmentDeviceChowHub.newInstance(device.getUuid(),
                                                                        1));

                    if (DoorControlMode.isEnable(controlMode.getDoor2Setting()))
                        fragments.add(FragmentDeviceChowHub.newInstance(device.getUuid(),
                                                                        2));

                    if (DoorControlMode.isEnable(controlMode.getDoor3Setting()))
                        fragments.add(FragmentDeviceChowHub.newInstance(device.getUuid(),
                                                                        3));

                    if (DoorControlMode.isEnable(controlMode.getDoor4Setting()))
                        fragments.add(FragmentDeviceChowHub.newInstance(device.getUuid(),
                                                                        4));
                } else
                {
                    fragments.add(FragmentDeviceChowHub.newInstance(device.getUuid(), 1));
                }
            } else if (device.getProductOrCreate() instanceof LedLight)
            {
                fragments.add(FragmentDeviceLedLight.newInstance2(device.getUuid()));
            } else if (device.getConnection() instanceof TuyaConnection)
            {
                // Tuya-connected devices are split by product: bells get the bell page, everything
                // else gets the generic Tuya page. Both receive the shared-device flag.
                if (device.getProductOrCreate() instanceof TuyaBell)
                    fragments.add(FragmentDeviceTuyaBell.newInstance3(device.getUuid(),
                                                                      device.isSharedDevice()));
                else
                {
                    fragments.add(FragmentDeviceTuya.newInstance(device.getUuid(),
                                                                 device.isSharedDevice()));
                }
            } else
            {
                // Fallback for every device that no earlier test matched.
                fragments.add(FragmentDeviceGate.newInstance(device.getUuid()));
            }

        return fragments;
    }

    /**
     * Delivered on the main thread only while the fragment is registered, from onStart to onStop.
     * It stores the state and hides the page indicator while full screen is on.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtFullScreenEvent event)
    {
        if ((fullScreen = event.isFullScreen()) == true)
            pageIndicatorView.setVisibility(View.GONE);
        else
            pageIndicatorView.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the start page with a linear search for the first page whose uid equals uuid and whose
     * product index equals productIndex. For example, a step-by-step relay with doors 2 and 4
     * enabled, requested with productIndex 4, gives that device's second page. The cast requires
     * every page from createFragments to extend BaseFragmentDevice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // createFragments never returns null here, so in practice this test only catches a missing
        // uuid.
        if ((fragments = createFragments(devices)) == null || uuid == null)
        {
            goBack();
        } else
        {
            // A value of -1 means not found. onViewCreated ignores negative values, so a failed
            // search never moves the pager.
            pendingPageIndex = -1;

            for (int i = 0; i < fragments.size(); i++)
            {
                BaseFragmentDevice fragment = (BaseFragmentDevice)fragments.get(i);

                if (fragment.getUid()
                        .equals(uuid) &&
                    fragment.getProductIndex() == productIndex)
                {
                    pendingPageIndex = i;

                    break;
                }
            }

            // If no page matches the requested device, the fragment leaves instead of opening on
            // an arbitrary page.
            if (pendingPageIndex < 0)
                goBack();
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    )
    {
        // Binding here fills viewPager and pageIndicatorView before onViewCreated uses them.
        View view = inflater.inflate(2131558524, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Posts sticky events so the shared title, status bar colour and toolbar mode are reset even
     * for subscribers that register later. The values undo the ones posted in onStart. It then
     * stops the session on every application-wide connection that implements IBtConnection and
     * leaves other connection types running.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Clears the static current device before the shared UI is reset, so no page stays marked
        // as active.
        BaseFragmentDevice.clearCurrentDevice();

        EventBus.getDefault()
                .postSticky(new PtFragmentTitleUpdate(""));
        EventBus.getDefault()
                .postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(true,
                                                                        2131099971));
        EventBus.getDefault()
                .postSticky(new MainActivity.PtToolbarChangeEvent(0));

        for (Map.Entry<String, IConnection> pair : PKApplication.getConnections()
                                                               .entrySet())
        {
            IConnection connection = pair.getValue();

            if (!(connection instanceof IBtConnection))
                continue;

            connection.stopSess();
        }
    }

    /**
     * Unbinds first, which nulls the view fields, and then tidies the static current device. The
     * else belongs to the inner isPanelAllowed test: a device that allows the panel gets
     * onPauseCleanup, and one that does not only has its panel flag reset.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        unbinder.unbind();

        if (BaseFragmentDevice.getCurrentDevice() != null)
            if (BaseFragmentDevice.getCurrentDevice()
                    .isPanelAllowed())
                BaseFragmentDevice.getCurrentDevice()
                        .onPauseCleanup();
            else
            {
                BaseFragmentDevice.getCurrentDevice()
                        .resetPanelAllowed();
            }

        // Leaving the pager always returns the activity to portrait, whatever orientation a page
        // had requested.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Registration is guarded because EventBus throws when the same subscriber registers twice.
     * The sticky posts set the status bar and toolbar for the pager, and onDestroy posts the
     * opposite values.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if (!EventBus.getDefault()
                 .isRegistered(this))
            EventBus.getDefault()
                    .register(this);

        EventBus.getDefault()
                .postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false,
                                                                        2131099747));
        EventBus.getDefault()
                .postSticky(new MainActivity.PtToolbarChangeEvent(1));
    }

    /**
     * Unregistering in onStop pairs with onStart, so full-screen events are not handled while the
     * fragment is stopped.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (EventBus.getDefault()
                .isRegistered(this))
            EventBus.getDefault()
                    .unregister(this);
    }

    /**
     * With no pages it calls goBack and never creates the adapter. The listener pauses the current
     * device, if any, and resumes the newly selected page, so only one page's device is active at
     * a time.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (fragments == null || fragments.size() <= 0)
        {
            goBack();

            return;
        }

        // Uses the child fragment manager, so the pages belong to this fragment's lifecycle.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                      {
                          @Override
                          public void onPageScrolled(
                              int position,
                              float positionOffset,
                              int positionOffsetPixels
                          ) {}

                          @Override
                          public void onPageScrollStateChanged(int position) {}

                          @Override
                          public void onPageSelected(int state)
                          {
                              if (BaseFragmentDevice.getCurrentDevice() != null)
                              {
                                  BaseFragmentDevice.getCurrentDevice()
                                          .onPauseCleanup();
                              }
                              ((BaseFragmentDevice)fragments.get(state)).resumeDevice();
                          }
                      }
                     );

        pageIndicatorView.setViewPager(viewPager);

        // A single page needs no dots, so the indicator is hidden.
        if (adapter.getCount() <= 1)
            pageIndicatorView.setVisibility(View.GONE);

        if (pendingPageIndex != null)
        {
            if (pendingPageIndex >= 0 && pendingPageIndex < fragments.size())
            {
                // ViewPager does not fire onPageSelected when it is asked to select the page it
                // already shows. For example, a pending index of 0 on a fresh pager, which starts
                // at item 0, would never be resumed, so that page is resumed directly here.
                if (pendingPageIndex == viewPager.getCurrentItem())
                    ((BaseFragmentDevice)fragments.get(pendingPageIndex)).resumeDevice();

                viewPager.setCurrentItem(pendingPageIndex);
                pageIndicatorView.setSelection(pendingPageIndex);
            }

            // Cleared after one use so a later recreation of the view keeps whatever page the user
            // has reached.
            pendingPageIndex = null;
        }
    }

    /**
     * Used by newInstance. It only stores the values, and onCreate reads them.
     */
    public FragmentDeviceHome(String uuid, int productIndex, ArrayList<PKDevice> devices)
    {
        this.devices      = devices;
        this.uuid         = uuid;
        this.productIndex = productIndex;
    }

    /**
     * Serves pages straight from the shared list: the count is the list size, and getItem casts
     * element position to Fragment.
     */
    public class ViewPagerAdapter
        extends FragmentPagerAdapter
    {
        public List fragments;

        public ViewPagerAdapter(
            FragmentManager fm,
            List fragments
        )
        {
            super(fm);

            this.fragments = fragments;
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return (Fragment)fragments.get(position);
        }
    }
}
