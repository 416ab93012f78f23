/*
 * Bottom navigation bar embedded in a parent fragment. Each button click posts a
 * CurrentFragmentSwitchEvent on the default EventBus carrying a new target screen, and the bar
 * hides or shows buttons according to which parent class hosts it. When its view is created it
 * reads the stored clock-in guide flags and, if a step is due, posts a highlight overlay over the
 * clock-in or device-list button. The shown guide is held in a field so onDestroyView can dismiss
 * it after releasing the click bindings.
 */
package tw.evvedor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.Utility.ButtonEffectUtility;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.historicalMessage.FragmentHistoricalMessageHome;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.punchcard.FragmentClockInMain;
import tw.evvedor.punchcard.GuideClockInArrowDown;
import tw.lanmeto.log.Debug;

public class FragmentBottomNavigation extends Fragment{

    /**
     * Assigned in onCreateView and valid only while that view exists.
     */
    public ImageView accountButton;
    public ImageView addDeviceButton;
    public ImageView deviceListButton;
    public ImageView clockInButton;
    public ImageView historyButton;

    public Guide guide;

    /**
     * While true, account clicks are ignored; the other buttons are unaffected.
     */
    public boolean accountClickBlocked = false;

    /**
     * Holds the click bindings made in onCreateView; they are released in onDestroyView.
     */
    public Unbinder unbinder = null;

    /**
     * A single handler for all five buttons. Each id posts a new fragment for the host to switch
     * to.
     */
    @OnClick({R.id.account_button, R.id.add_device_button, R.id.device_list_button, R.id.clock_in_button, R.id.history_button})
    public void onViewClicked(View view) {

        SharedPreferencesDatabase.getInstance().loadIsSetClockInMainPage();

        switch (view.getId()) {
            case R.id.account_button:
                if (!accountClickBlocked) {
                Debug.logVerbose("點擊__帳號管理");
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentAccountManage()));
                }
                break;
            case R.id.add_device_button:
                Debug.logVerbose("點擊__新增裝置");
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentAddAndFindDeviceHome()));
                break;
            case R.id.device_list_button:
                Debug.logVerbose("點擊__進入設備列表首頁");
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentManagerDevices()));
                break;
            case R.id.clock_in_button:
                Debug.logVerbose("點擊__進入Chow打卡首頁");

                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentClockInMain()));
                break;
            case R.id.history_button:
                Debug.logVerbose("點擊__歷史訊息");
                boolean isEnableClockIn2 = SharedPreferencesDatabase.getInstance().loadIsEnableClockIn();

                Debug.logVerbose("" + getParentFragment().getClass().getSimpleName());
                // Matches on the parent's simple class name; for example, a parent named
                // FragmentClockInMain gives true.
                boolean fromClockInMainPage = getParentFragment().getClass().getSimpleName().contains("ClockInMain");

                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentHistoricalMessageHome(isEnableClockIn2, fromClockInMainPage)));
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Guide steps 1 and 2 done, step 3 not yet shown
        if ((Boolean) SharedPreferencesDatabase.getInstance().getMapClockInGuideStatus().get("1") && (Boolean) SharedPreferencesDatabase.getInstance().getMapClockInGuideStatus().get("2")){
            if (!(Boolean) SharedPreferencesDatabase.getInstance().getMapClockInGuideStatus().get("3")){
                postClockInGuide();
            }
        }

        // Guide steps 1 to 3 done, step 4 not yet shown
        if ((Boolean) SharedPreferencesDatabase.getInstance().getMapClockInGuideStatus().get("1") && (Boolean) SharedPreferencesDatabase.getInstance().getMapClockInGuideStatus().get("2")
                && (Boolean) SharedPreferencesDatabase.getInstance().getMapClockInGuideStatus().get("3")){
            if (!(Boolean) SharedPreferencesDatabase.getInstance().getMapClockInGuideStatus().get("4")){
                postDeviceListGuide();
            }
        }
    }

    /**
     * Posts through addDeviceButton's message queue, so the overlay is built after layout instead
     * of during onViewCreated.
     */
    public final void postClockInGuide(){
        addDeviceButton.post(() -> showClockInGuide());
    }

    /**
     * Returns quietly when clockInButton is not shown (for example, hidden by
     * updateButtonVisibility) or the fragment has left its activity. Showing the guide marks step
     * 3 done; dismissing it (auto-dismiss is on) switches to the clock-in main screen.
     */
    private void showClockInGuide(){
        if(!clockInButton.isShown()){
            return;
        }
        if(getActivity() == null){
            return;
        }

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(clockInButton)
                .setAlpha(150)
                .setHighTargetCorner(20).setHighTargetPadding(10).setAutoDismiss(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Debug.logVerbose("Chow打卡__導覽頁3__顯示導覽");
                SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("3", true);
            }

            @Override
            public void onDismiss() {
                Debug.logVerbose("Chow打卡__導覽頁3__關閉導覽");
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentClockInMain()));
            }
        });
        builder.addComponent(new GuideClockInArrowDown(getString(R.string.custom_dialog_clock_in_guide_3_title),getString(R.string.custom_dialog_clock_in_guide_3_message)));
        // Kept in a field so onDestroyView can call dismiss() on it.
        guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(true);
        guide.show(getActivity());
    }

    public final void postDeviceListGuide(){
        deviceListButton.post(() -> showDeviceListGuide());
    }

    /**
     * Same pattern as showClockInGuide, for step 4 around deviceListButton. Showing marks step 4
     * done, and dismissing only logs.
     */
    private void showDeviceListGuide(){
        if(!deviceListButton.isShown()){
            return;
        }
        if(getActivity() == null){
            return;
        }

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(deviceListButton)
                .setAlpha(150)
                .setHighTargetCorner(20).setHighTargetPadding(10).setAutoDismiss(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Debug.logVerbose("Chow打卡__導覽頁4__顯示導覽");
                SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("4", true);
            }

            @Override
            public void onDismiss() {
                Debug.logVerbose("Chow打卡__導覽頁4__關閉導覽");
            }
        });
        builder.addComponent(new GuideClockInArrowDown(getString(R.string.custom_dialog_clock_in_guide_4_title),getString(R.string.custom_dialog_clock_in_guide_4_message)));
        guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(true);
        guide.show(getActivity());
    }

    /**
     * Inside FragmentManagerDevices: add-device is shown, clock-in is shown only when enabled in
     * preferences, and device-list is hidden. Inside FragmentClockInMain: of those three, only
     * device-list is shown. The match is on exact class name, so subclasses fall through and keep
     * the layout's default visibility, as does having no parent.
     */
    public void updateButtonVisibility() {
        if (getParentFragment() != null) {
            if (getParentFragment().getClass().getName().equals(FragmentManagerDevices.class.getName())) {
                addDeviceButton.setVisibility(View.VISIBLE);
                boolean isEnableClockIn = SharedPreferencesDatabase.getInstance().loadIsEnableClockIn();
                if (isEnableClockIn){
                    clockInButton.setVisibility(View.VISIBLE);
                } else {
                    clockInButton.setVisibility(View.GONE);
                }
                deviceListButton.setVisibility(View.GONE);
            } else if (getParentFragment().getClass().getName().equals(FragmentClockInMain.class.getName())) {
                addDeviceButton.setVisibility(View.GONE);
                clockInButton.setVisibility(View.GONE);
                deviceListButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_bottom_navigation, container, false);
        // The bind call hooks up onViewClicked for the five ids; the fields are then filled by
        // findViewById on the same view.
        unbinder = ButterKnife.bind(FragmentBottomNavigation.this, view);

        accountButton = view.findViewById(R.id.account_button);
        addDeviceButton = view.findViewById(R.id.add_device_button);
        deviceListButton = view.findViewById(R.id.device_list_button);
        clockInButton = view.findViewById(R.id.clock_in_button);
        historyButton = view.findViewById(R.id.history_button);

        ButtonEffectUtility.addTouchEffect(accountButton);
        ButtonEffectUtility.addTouchEffect(addDeviceButton);
        ButtonEffectUtility.addTouchEffect(deviceListButton);
        ButtonEffectUtility.addTouchEffect(clockInButton);
        ButtonEffectUtility.addTouchEffect(historyButton);

        // Without a parent fragment the visibility update is skipped and the layout defaults stay.
        if (getParentFragment() == null) {
            return view;
        }

        updateButtonVisibility();
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears the button listeners. A second unbind on the same binding throws, so this
        // must run once per onCreateView.
        unbinder.unbind();
        if (guide != null){
            guide.dismiss();
        }
	}
}
