/*
 * Builds the list of buttons for an account menu and binds each entry to a recycled list row. The
 * constructor fills items with DisplayItem entries in a fixed order, skipping some according to
 * isInMainUi and build flags; getView then copies an entry's title, top icon and click listener
 * onto the row's button. Every click handler works by posting a CurrentFragmentSwitchEvent on the
 * default EventBus, so the screen change itself is done by whatever subscribes to that event. The
 * IFTTT and widget entries first show a waiting dialog and refresh purchase info, and navigate
 * only when the dialog is dismissed after an accepted response.
 */
package tw.evvedor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.PKUser;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.inAppPurchase.FragmentPremiumMain;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.billing.WrapperBilling;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.punchcard.FragmentClockInEnable;
import tw.evvedor.widget.FragmentWidgetBilling;
import tw.evvedor.widget.FragmentWidgetHome;
import tw.lanmeto.log.Debug;

public class AccountManageAdapter extends BaseAdapter
{
    /**
     * Used for the title string in openPrivacyPolicy, and for the response check and local
     * broadcast in the anonymous listeners.
     */
    public Context context = null;
    public LayoutInflater inflater = null;
    /**
     * Raw list holding only DisplayItem instances; getView casts each element, so adding anything
     * else fails at bind time.
     */
    public List items;

    /**
     * One menu entry: a string resource for the label, a drawable resource drawn above the label,
     * and the handler run on click.
     */
    public static class DisplayItem
    {
        public int titleResId;
        public int iconResId;
        public View.OnClickListener listener;

        public DisplayItem(int titleResId, int iconResId, View.OnClickListener listener)
        {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.listener = listener;
        }

        public int getIconResId()
        {
            return this.iconResId;
        }

        public int getTitleResId()
        {
            return this.titleResId;
        }

        public View.OnClickListener getListener()
        {
            return this.listener;
        }
    }

    /**
     * Caches the row's button in the row view's tag so recycled rows skip findViewById.
     */
    public class ViewHolder
    {
        public Button button;

        private ViewHolder()
        {
        }
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so the same entry gets a different id when build flags or
     * isInMainUi skip earlier entries.
     */
    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A position past the end is reported through Debug.invalidPrecondition, and convertView
        // is returned unchanged, which is null when no recycled view was passed in.
        if (position < items.size()) {
            ViewHolder holder;

            // New row: inflate without attaching, since the list adds it itself, then store the
            // holder as the tag for later reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_my_account, parent, false);
                holder = new ViewHolder();
                holder.button = convertView.findViewById(R.id.mAccountItemBtn);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            DisplayItem item = (DisplayItem) items.get(position);
            // Text, icon and listener are all overwritten on every bind, so a recycled row never
            // keeps another entry's handler.
            holder.button.setText(item.getTitleResId());
            // Only the top drawable slot gets an icon; passing 0 clears the left, right and bottom
            // slots.
            holder.button.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconResId(), 0, 0);
            holder.button.setOnClickListener(item.getListener());
        }
        else {
            Debug.invalidPrecondition();
        }

        return convertView;
    }

    /**
     * Entries are added in this order: account settings, notifications, shared devices, IFTTT,
     * widget, privacy policy, premium, clock-in. For example, with isInMainUi true and all three
     * flags false, only notifications, privacy policy and premium remain, so getCount returns 3.
     */
    public AccountManageAdapter(Context context, boolean isInMainUi)
    {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        items = new ArrayList();

        // The account settings entry, like the clock-in entry at the end, appears only outside the
        // main UI.
        if (!isInMainUi) {
            items.add(new DisplayItem(R.string.my_account_title_my_account,
                                      R.drawable.btn_account_normal,
                                      AccountManageAdapter::openAccountSettings));
        }

        items.add(new DisplayItem(R.string.my_account_title_notification_setting,
                                  R.drawable.btn_notification_normal,
                                  AccountManageAdapter::openNotifySettings));

        // Build-time flags decide whether the shared-device, IFTTT and widget entries exist at
        // all.
        if (BuildConfig.flagCopy4) {
            items.add(new DisplayItem(R.string.my_account_title_shared_account,
                                      R.drawable.btn_shareddevice_normal,
                                      AccountManageAdapter::openSharedDevices));
        }

        if (BuildConfig.flagCopy3) {
            items.add(new DisplayItem(R.string.my_account_title_add_ask_alexa,
                                      R.drawable.btn_ifttt_normal,
                                      new View.OnClickListener() {
                // Goes to the IFTTT control page when the stored user has IFTTT access; otherwise
                // it logs the analytics event and goes to the purchase page. A null user is
                // reported and then falls through to the purchase page. The dialog argument is not
                // used.
                public static void openIftttPage(DialogInterface dialog)
                {
                    PKUser userInfo = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
                    if (userInfo == null) {
                        Debug.invalidPrecondition();
                    }

                    if ((userInfo != null) && userInfo.isAllowAccessIFTTTControl()) {
                        Debug.logVerbose("進入IFTTT操作頁");
                        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentIFTTTHome()));
                    }
                    else {
                        Debug.logVerbose("進入IFTTT購買頁");
                        WrapperAnalytics.logEnterPurchaseIftttPage();
                        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentIFTTTBilling()));
                    }
                }

                // The waiting dialog is always dismissed here; a dismiss callback is attached only
                // when checkResponseWithDefault accepts the response, so a failed fetch closes the
                // dialog without navigating.
                private void onPurchasesLoaded(BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent event)
                {
                    DialogInterface.OnDismissListener callback = null;
                    if (HttpURLConnectionModel.checkResponseWithDefault(context, event, null)) {
                        callback = dialog -> openIftttPage(dialog);
                    }

                    EventBus.getDefault().post(new FragmentBasic.DismissWaitingDialogEvent(callback));
                }

                @Override
                public void onClick(View view)
                {
                    // The dialog is shown before the asynchronous fetch starts; onPurchasesLoaded
                    // is what closes it.
                    EventBus.getDefault().post(new FragmentBasic.ShowWaitingDialogEvent(null));
                    WrapperBilling.fetchAllPurchasesInfo(null, null, event -> onPurchasesLoaded(event));
                }
            }));
        }

        if (BuildConfig.flagCopy7) {
            items.add(new DisplayItem(R.string.my_account_title_widget,
                                      R.drawable.btn_widget_selector,
                                      new View.OnClickListener() {
                // Unlike the IFTTT handler, a missing user stops here, with no navigation and no
                // broadcast.
                private void openWidgetPage(DialogInterface dialog)
                {
                    PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
                    if (user == null) {
                        Debug.invalidPrecondition();
                        return;
                    }

                    if (user.isAllowAccessWidgetControl()) {
                        Debug.logVerbose("進入Widget設定頁");
                        // The stored widget flag is set to match the user's current access each
                        // time this page opens.
                        SharedPreferencesDatabase.getInstance().saveIsEnableWidget(true);
                        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentWidgetHome(user.isSubscribe1MonthWidget(), user.isSubscribe1YearWidget())));
                    }
                    else {
                        Debug.logVerbose("進入Widget購買頁");
                        SharedPreferencesDatabase.getInstance().saveIsEnableWidget(false);
                        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentWidgetBilling(user.isSubscribe1MonthWidget(), user.isSubscribe1YearWidget())));
                    }

                    // Sent after either branch, so local receivers of WIDGET_REFRESH see the flag
                    // just saved.
                    Intent intent = new Intent("WIDGET_REFRESH");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                // Same pattern as the IFTTT handler: the dialog is always dismissed, and
                // navigation happens only after an accepted response.
                private void onPurchasesLoaded(BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent event)
                {
                    DialogInterface.OnDismissListener callback = null;
                    if (HttpURLConnectionModel.checkResponseWithDefault(context, event, null)) {
                        callback = dialog -> openWidgetPage(dialog);
                    }

                    EventBus.getDefault().post(new FragmentBasic.DismissWaitingDialogEvent(callback));
                }

                @Override
                public void onClick(View view)
                {
                    EventBus.getDefault().post(new FragmentBasic.ShowWaitingDialogEvent(null));
                    WrapperBilling.fetchAllPurchasesInfo(null, null, event -> onPurchasesLoaded(event));
                }
            }));
        }

        // Bound as an instance method reference because it reads resources through context.
        items.add(new DisplayItem(R.string.my_account_title_privacy_policy,
                                  R.drawable.btn_privacy_policy_normal,
                                  this::openPrivacyPolicy));

        items.add(new DisplayItem(R.string.my_account_title_purchase_premium,
                                  R.drawable.btn_premium,
                                  AccountManageAdapter::openPremium));

        if (!isInMainUi) {
            items.add(new DisplayItem(R.string.my_account_title_clock_in,
                                      R.drawable.btn_clockin_normal,
                                      AccountManageAdapter::openClockIn));
        }
    }

    /**
     * Each static handler matches View.OnClickListener's shape so it can be passed as a method
     * reference; the view argument is ignored.
     */
    public static void openAccountSettings(View view)
    {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentAccountSetting()));
    }

    public static void openNotifySettings(View view)
    {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentNotifyManager()));
    }

    public static void openSharedDevices(View view)
    {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentSharedDeviceHome()));
    }

    private void openPrivacyPolicy(View view)
    {
        // The page title reuses the menu label's string; the web view fragment receives the title,
        // the address and a white color resource.
        String title = context.getResources().getString(R.string.my_account_title_privacy_policy);
        String url = "https://www.company.example/pages.php?pa=privacy_policy";
        int colorResId = R.color.white;
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentWebView.newInstance(title, url, colorResId)));
    }

    public static void openPremium(View view)
    {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentPremiumMain.newInstance()));
    }

    public static void openClockIn(View view)
    {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentClockInEnable()));
    }
}
