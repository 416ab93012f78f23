/*
 * Shows the account page: user name, email, version and photo from the SharedPreferencesDatabase
 * singleton, a grid of account items, and a clock-in tutorial. onCreateView inflates the layout
 * and binds the views. onViewCreated fills them and branches on the stored clock-in flag. If the
 * flag is off, the guide flags are reset. If it is on, the clock-in icon is shown, the user area
 * opens FragmentAccountSetting, and the guide may be scheduled. Navigation and logout are
 * requested by posting events on the default EventBus. onDestroyView dismisses any guide and
 * unbinds, after which the bound fields are null.
 */
package tw.evvedor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.PKUser;
import tw.evvedor.demo.FragmentDemoBehavior;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.events.PtLogoutEvent;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.punchcard.GuideClockInArrowUp;
import tw.lanmeto.log.Debug;

public class FragmentAccountManage extends FragmentBasic {

    @BindView(R.id.civ_personal_photo)
    CircleImageView civPersonalPhoto;

    @BindView(R.id.tv_user_name)
    TextView tvUserName;

    @BindView(R.id.tv_user_email)
    TextView tvUserEmail;

    @BindView(R.id.account_item_list)
    GridView accountItemList;

    @BindView(R.id.tv_version)
    TextView tvVersion;

    @BindView(R.id.cl_user_info_area)
    ConstraintLayout clUserInfoArea;

    @BindView(R.id.bt_punchInBtn)
    ImageView imgIconClockIn;

    public AccountManageAdapter adapter;
    public Unbinder unbinder = null;
    /**
     * Copy of the stored clock-in flag, taken in the latest onViewCreated.
     */
    public boolean clockInEnabled = false;
    /**
     * Stays null until showClockInGuide builds a guide, which is why onDestroyView checks it.
     */
    public Guide guide;

    public FragmentAccountManage() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_manage, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Enables the R.menu.account menu inflated in onCreateOptionsMenu.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(guide != null)
            guide.dismiss();

        if(unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.account, menu);
    }

    public static FragmentAccountManage newInstance() {
        return new FragmentAccountManage();
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 至user model (stored in SharedPreference) 取出 {user name, user email}
        Context context = getContext();
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        // Both failure branches return before the adapter and guide are set up, leaving the views
        // with their layout defaults.
        if (context == null || user == null) {
            Debug.invalidPrecondition();
            return;
        }
        String userName = user.getAccount();
        String userEmail = user.getEmail();
        if (userName == null || userEmail == null) {
            Debug.invalidPrecondition();
            return;
        }

        // 更新畫面 {user name, user email, version}, 點版本號可直接開啟測試清單
        tvUserName.setText(userName);
        tvUserEmail.setText(userEmail);
        // For a label "Version" and a version name "x", this yields "Version: x".
        String version = String.format("%s: %s", getString(R.string.version), PKApplication.getAppVersionName(getActivity()));
        boolean isCurrentUserPrivileged = FeatureAccessPriority.isCurrentUserPrivileged();
        // Privileged users get an extra line of text and a click on the version that opens the
        // demo screen.
        if (isCurrentUserPrivileged) {
            String messageAboutQAFeature = "\n [RELEASE] click to get test list";
            version += ",";
            version += messageAboutQAFeature;
            tvVersion.setOnClickListener(FragmentAccountManage::openDemo);
        }
        tvVersion.setText(version);


        // 向 SharedPreference 取得個人頭像. 得以呈現之.
        Bitmap personalPictureBitmap = SharedPreferencesDatabase.getInstance().getWithLoadPersonalPicture();
        // A null bitmap leaves the layout's default image in place.
        if (personalPictureBitmap != null)
            civPersonalPhoto.setImageBitmap(personalPictureBitmap);

        this.clockInEnabled =  SharedPreferencesDatabase.getInstance().loadIsEnableClockIn();

        adapter = new AccountManageAdapter(context, clockInEnabled );
        accountItemList.setAdapter(adapter);

        this.setClockInVisible(clockInEnabled);
        // guide
        applyClockInGuide(clockInEnabled);
    }

    /**
     * When disabled, the stored status of guides "1" to "4" is reset to false. The icon is only
     * touched in the enabled branch.
     */
    private void setClockInVisible(boolean visible) {
        if (!visible) {
            SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("1", false);
            SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("2", false);
            SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("3", false);
            SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("4", false);
        } else {
            imgIconClockIn.setVisibility(View.VISIBLE);
            // A new FragmentAccountSetting is built for each click and handed over through the
            // event.
            clUserInfoArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentAccountSetting()));
                }
            });

        }
    }

    /**
     * 開啟打卡功能時，視需要顯示打卡導覽並標示使用者資訊區
     */
    private void applyClockInGuide(boolean enabled) {
        // The guide is scheduled when either "1" or "2" is not yet true. For example, "1" true and
        // "2" false still schedules it. The border is applied whenever clock-in is enabled,
        // whether or not the guide shows.
        if (!enabled) return;

        // 若開啟打卡功能，每個打卡 Guide 只顯示一次
        if (!SharedPreferencesDatabase.getInstance().getMapClockInGuideStatus().get("1") ||
                !SharedPreferencesDatabase.getInstance().getMapClockInGuideStatus().get("2")
        ) {
            scheduleClockInGuide();
        }
        clUserInfoArea.setBackgroundResource(R.drawable.account_clock_in_border);


    }

    public void scheduleClockInGuide() {
        // Posting to the view defers the guide until the view's message queue runs it, after the
        // current layout work.
        this.clUserInfoArea.post(() -> showClockInGuide());
    }

    private void showClockInGuide() {
        // By the time the posted action runs, the bindings may be cleared, the area hidden or the
        // fragment detached. Each case skips the guide.
        if (this.clUserInfoArea == null || !this.clUserInfoArea.isShown()) {
            return;
        }
        if (this.getActivity() == null) return;
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(clUserInfoArea)
                .setAlpha(150)
                .setHighTargetCorner(20)
                .setHighTargetPadding(10)
                .setAutoDismiss(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Debug.w("Alex打卡__導覽頁1__顯示導覽");
                // Only guide "1" is marked as seen here.
                SharedPreferencesDatabase.getInstance().saveClockInGuideStatus("1", true);
            }

            @Override
            public void onDismiss() {
                Debug.w("Alex打卡__導覽頁1__關閉導覽");
                // Closing the guide moves on to the account settings screen.
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAccountSetting.newInstance()));

            }
        });
        builder.addComponent(new GuideClockInArrowUp(getString(R.string.clock_in_tutorial1_h), getString(R.string.clock_in_tutorial1_d)));
        guide = builder.createGuide();
        // The guide is attached to the fragment's current activity, which is checked for null
        // above.
        guide.setShouldCheckLocInWindow(true);
        guide.show(this.getActivity());
    }

    /**
     * A static method so it can serve as a method-reference click listener.
     */
    public static void openDemo(View v) {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentDemoBehavior()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // 設定此 Fragment 的 Title
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.manage)));
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.account_manage_background_purple));
    }

    /**
     * The generated binding attaches this handler to account_exit. It only requests logout through
     * the event bus.
     */
    @OnClick
    public void onViewClicked() {
        EventBus.getDefault().post(new PtLogoutEvent());
    }
}
