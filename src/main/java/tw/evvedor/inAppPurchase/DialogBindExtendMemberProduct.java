/*
 * Lets the user apply a purchased member-extension order to one of their devices, inside a dialog.
 * When the view is created, and again on each pull-to-refresh, the list is filled from the
 * app-wide device list, keeping only devices whose priority is 3. Rows where the purchased tier's
 * limit would raise the device's limit can be tapped; a tap opens a confirmation that shows a
 * one-year period. Confirming first fetches the device's users to count those restricted by usage,
 * then sends the extension request with the order id. Depending on that count, it either offers to
 * open permission management or shows a success dialog. The loading flag is shared by the list
 * load and the upgrade request, and it turns away a new call while one is running.
 */
package tw.evvedor.inAppPurchase;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.backend.RequestInAppExtendMemberUsage;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.DialogMessage;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.permissionManage.FragmentPermissionManageMain;
import tw.lanmeto.log.Debug;

/*
* 更新設備人員共享狀態 DialogMessage
* */

public class DialogBindExtendMemberProduct extends DialogMessage {

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public AdapterDialogExtendMember adapter;
    /**
     * Member limit granted by the purchased tier, set from the product code in the constructor. It
     * stays 0 when the code matches none of the three tiers.
     */
    public int usageLimit = 0;
    public Context context;
    public String productCode, orderId;
    /**
     * Set by showProgress and cleared by hideProgress. loadDevices and confirmUpgrade return at
     * once while it is true, so only one of them runs at a time.
     */
    public boolean loading = false;

    public DialogBindExtendMemberProduct(String orderId, String productCode, Context context) {
        this.context = context;
        this.orderId = orderId;
        this.productCode = productCode;

        // The first substring match wins, and the match may appear anywhere in the code, so a code
        // containing "extend.m" gives 60. productCode must not be null, because contains is called
        // on it.
        if (this.productCode.contains("extend.s"))
            usageLimit = 20;
        else if (this.productCode.contains("extend.m"))
            usageLimit = 60;
        else if (this.productCode.contains("extend.l"))
            usageLimit = 100;

    }


    /**
     * Callers should use this factory: the constructor alone leaves the layout resource,
     * cancelability and cancel-icon settings unset.
     */
    public static DialogBindExtendMemberProduct newInstance(Context context,
                                                            String orderId,
                                                            String productCode ) {
        DialogBindExtendMemberProduct fmb = new DialogBindExtendMemberProduct(orderId, productCode, context);
        fmb.setCustomerLayoutRes(R.layout.dialog_bind_extend_product);
        fmb.setCancelable(true);
        fmb.setShowCancelIcon(false);
        return fmb;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerView = view.findViewById(R.id.recyclerView);
        Button btnOK = view.findViewById(R.id.btnOK);
        progressBar = view.findViewById(R.id.progressBar);

        // The adapter must exist before the loadDevices call at the end of this method, because
        // loadDevices hands its result to adapter.setData.
        adapter = new AdapterDialogExtendMember();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // OK only closes this dialog; nothing is bound.
        btnOK.setOnClickListener(this::dismissDialog);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDevices();
            }
        });

        // The first load runs the same path as pull-to-refresh.
        loadDevices();

    }




    private void dismissDialog(View v){
        dismissAllowingStateLoss();
    }

    /**
     * Reads the cached device list synchronously, with no network call. It is still wrapped in
     * showProgress and hideProgress so that the swipe spinner stops and the loading flag is
     * cleared.
     */
    public final void loadDevices() {

        if (loading) return;
        showProgress();

        ArrayList<PKDevice> DeviceUUIDDataList = PKApplication.getDeviceList();
        ArrayList<PKDevice> DataList = new ArrayList<>();

        for (int i = 0; i < DeviceUUIDDataList.size(); i++) {
            // Only priority 3 devices become rows; for example, priorities [1, 3, 3] give two
            // rows.
            if(DeviceUUIDDataList.get(i).getPriority() == 3 ) {
                DataList.add(DeviceUUIDDataList.get(i));
            }
        }

        Debug.logVerbose("U3撈完 顯示畫面DataList = " + DataList.size());
        adapter.setData(DataList);
        hideProgress();



    }

    public final void showProgress() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        loading = false;
        // This stops the spinner that the pull-to-refresh gesture started.
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);

    }



    /**
     * A non-static inner class, so it reads the outer usageLimit, orderId and loading fields. It
     * also calls the outer showProgress, hideProgress and dismissAllowingStateLoss.
     */
    public class AdapterDialogExtendMember extends RecyclerView.Adapter<AdapterDialogExtendMember.MyHolder> {

        public ArrayList<PKDevice> DataList = new ArrayList<>();
        public Context context;

        /**
         * Copies the given items into the adapter's own list and redraws every row. A null list
         * field is recreated first.
         */
        public void setData(ArrayList<PKDevice> list) {
            if (DataList == null){
                DataList = new ArrayList<>();
            }
            DataList.clear();
            DataList.addAll(list);
            notifyDataSetChanged();
        }


        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_bind_extend, parent, false);
            // Stored for onBindViewHolder, which uses it for strings and colors; RecyclerView
            // always creates a holder before binding one.
            context = parent.getContext();
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {

            PKDevice item = DataList.get(position);

            holder.nameView.setText(item.getDisplayName());
            holder.usageView.setText(context.getString(R.string.setting_device_member_usage, String.valueOf(item.getUsage())));
            holder.limitView.setText(context.getString(R.string.setting_device_member_limit, String.valueOf(item.getMaxUsage())));

            // Tuya 上限 20 的設備與門鈴不可擴充
            boolean showUpgrade =
                    !(item.getConnection() instanceof TuyaConnection && (item.getMaxUsage() == 20) ||
                            item.getConnection() instanceof GWellDoorBellConnection ||
                            usageLimit <= item.getMaxUsage());

            // Because && binds tighter than ||, a row is greyed out in three cases: a
            // TuyaConnection device whose max is 20, a GWellDoorBellConnection device, or a tier
            // limit that is not above the device's max. For example, with tier 60, a device with
            // max 60 is greyed, while a device with max 20 on another connection type can be
            // tapped.
            if (showUpgrade) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
                holder.usageView.setTextColor(context.getResources().getColor(R.color.dark_red));
                holder.limitView.setTextColor(context.getResources().getColor(R.color.dark_red));
                holder.actionIcon.setVisibility(View.VISIBLE);
                // The row carries the tier's limit forward through bindDevice into the
                // confirmation.
                holder.itemView.setOnClickListener(v -> bindDevice(item, v));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.light_gray));
                holder.usageView.setTextColor(context.getResources().getColor(R.color.light_gray));
                holder.limitView.setTextColor(context.getResources().getColor(R.color.light_gray));
                holder.actionIcon.setVisibility(View.GONE);
                // Holders are recycled, so the listener must be cleared here. Otherwise a greyed
                // row could keep the click handler from the row it showed before.
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return DataList.size();
        }

        private void bindDevice(PKDevice item, View v) {
            Debug.logVerbose("點擊設備__開始綁定 = " + item.getUuid());
            // Passes the tier's limit, not the device's current limit, so the message shows the
            // value the device will get.
            showBindConfirm(item.getUuid(), item.getDisplayName(), usageLimit);
        }



        /**
         * If the order id is null or empty, the method returns without a message and leaves the
         * confirmation dialog open.
         */
        private void confirmUpgrade(String devUuid, DialogMessage message, String deviceName, int limit, View v) {
            if (orderId == null || orderId.equals("") ) {
                Debug.logVerbose("目前OrderId不正確 請稍後試!");
                return;
            }
            if (loading) return;
            showProgress();

            Debug.logVerbose("確認提高共享限制");
            // The result goes to checkRestrictedUsers, which then sends the extension request. The
            // progress bar stays visible across both calls until the extension callback hides it.
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(devUuid, reslt ->checkRestrictedUsers(devUuid, message, deviceName, limit, reslt));
        }

        private void checkRestrictedUsers(String devUuid, DialogMessage message, String deviceName, int limit, BackendRestCmdModel.DeviceUserCallbackEvent reslt) {

            // Generic users are checked only when no share user is restricted. For example, 2
            // restricted share users and 1 restricted generic user give a total of 2.
            boolean restricted = false;
            int totalRestricted = 0;

            // 檢查 shareUsers
            if (!(reslt.getResponse() == null) && reslt.getResponse().body() != null && reslt.getResponse().body().getShareUsers() != null && reslt.getResponse().body().getShareUsers().size() > 0) {
                for (int i = 0; i < reslt.getResponse().body().getShareUsers().size(); i++) {
                    if (reslt.getResponse().body().getShareUsers().get(i).isRestrictedByUsage) {
                        restricted = true;
                        totalRestricted++;
                    }
                }
            }
            // 檢查 genericUsers
            if (!restricted && !(reslt.getResponse() == null) && reslt.getResponse().body() != null && reslt.getResponse().body().getGenericUsers() != null && reslt.getResponse().body().getGenericUsers().size() > 0) {
                for (int i = 0; i < reslt.getResponse().body().getGenericUsers().size(); i++) {
                    if (reslt.getResponse().body().getGenericUsers().get(i).isRestrictedByUsage) {
                        restricted = true;
                        totalRestricted++;
                    }
                }
            }

            // These are copied into final locals so the anonymous callback can capture them.
            boolean finalRestricted = restricted;
            int finalTotalRestricted = totalRestricted;
            // The extension is requested even when the user lookup returned no body; that case
            // simply counts as no restricted users.
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestExtendDeviceMemberUsage(new RequestInAppExtendMemberUsage(devUuid, orderId), new BackendRestCmdModel.IExtendDeviceMemberUsageCallbackHandleInUIThread() {
                @Override
                public void onFinished(BackendRestCmdModel.ExtendDeviceMemberUsageCallbackEvent result) {
                    Debug.logVerbose("U112 啟用取用人數購買方案APIcallback");
                    // If the check fails, only the progress bar is hidden; the confirmation dialog
                    // stays open so the user can try again.
                    if (!HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getAppContext(), result, null)) {
                        //api回傳有誤
                        hideProgress();
                        return;
                    }
                    else if(result.getResponse() == null){
                        hideProgress();
                        Debug.invalidPrecondition();
                        return;
                    }

                    hideProgress();
                    // The confirmation dialog closes before either follow-up dialog opens.
                    message.dismissAllowingStateLoss();



                    // When restricted users exist, the user is offered permission management for
                    // this device, which needs the device's priority from the app's device cache.
                    if (finalRestricted) {
                        BasicDevice device = PKApplication.getDevice(devUuid);
                        if(device == null) {
                            Debug.logVerbose("完成擴充商品綁定設備U112處理 手邊device找不到Error");
                            message.dismissAllowingStateLoss();
                        } else {
                            showConfirmDialog(devUuid, device.getPriority(), finalTotalRestricted);
                        }
                    } else {
                        showBoundDialog(deviceName, limit);
                    }
                    // The device's new member limit comes with the device list.
                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceList(null);
                }
            });
        }

        /**
         * The dismiss listener is attached after showDialog. Closing this success dialog posts the
         * success event and closes the list dialog as well.
         */
        private void showBoundDialog(String deviceName, int limit) {

            DialogMessage dlg = DialogMessage.create();
            dlg.setCancelable(false); // 禁止點空白處退出
            dlg.setTitleText(DialogBindExtendMemberProduct.this.getString(R.string.setting_device_member_success))
                    .setMessage(DialogBindExtendMemberProduct.this.getString(R.string.setting_device_member_success_message, deviceName, String.valueOf(limit)))
                    .setPositiveButton(DialogBindExtendMemberProduct.this.getString(R.string.verify_button_OK), v -> dlg.dismissAllowingStateLoss())
                    .showDialog(DialogBindExtendMemberProduct.this.getChildFragmentManager());
            dlg.setDismissListener(this::onDialogDismissed);
        }

        private void onDialogDismissed(DialogInterface dialog) {
            // The event is posted as sticky, so a subscriber that registers after it is posted
            // still receives it.
            EventBus.getDefault().postSticky(new FragmentMemberExtendProduct.EventUpgradeExtendMemberSuccess());
            dismissAllowingStateLoss();
        }

        /**
         * The positive button closes both dialogs and switches to permission management. The
         * negative button closes only this prompt and posts the success event, leaving the device
         * list open.
         */
        private void showConfirmDialog(String devUuid, int priority, int totalRestricted) {
            DialogMessage dlg = DialogMessage.create();
            dlg.setCancelable(false);
            dlg.setTitleText(DialogBindExtendMemberProduct.this.getString(2131887478))
                    .setMessage(DialogBindExtendMemberProduct.this.getString(R.string.setting_device_member_limit_message, String.valueOf(totalRestricted)))
                    .setPositiveButton(DialogBindExtendMemberProduct.this.getString(R.string.setting_member_confirm), v -> {
                        navigateToPermissionManage(dlg, devUuid, priority, v);
                    })
                    .setNegativeButton(DialogBindExtendMemberProduct.this.getString(R.string.regular_error_dont_retry), v -> {
                        closeAndNotify(dlg, v);
                    })
                    .showDialog(DialogBindExtendMemberProduct.this.getChildFragmentManager());
        }

        private void navigateToPermissionManage(DialogMessage dlg, String devUuid, int priority, View view) {
            dlg.dismissAllowingStateLoss();
            dismissAllowingStateLoss();
            // The screen change is requested through an EventBus event, after both dialogs have
            // been dismissed.
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentPermissionManageMain().newInstance(devUuid, priority)));
        }

        private void closeAndNotify(DialogMessage dlg, View view) {
            dlg.dismissAllowingStateLoss();
            EventBus.getDefault().postSticky(new FragmentMemberExtendProduct.EventUpgradeExtendMemberSuccess());
        }

        public final void showBindConfirm(final String devUuid, final String deviceName, final int limit) {
            DialogMessage dlg = DialogMessage.create();
            // The period runs from today to the same calendar date one year later, in the default
            // time zone. Calendar.add adjusts the day when that date does not exist in the later
            // year.
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
            Calendar calendar = Calendar.getInstance();
            Date nowDate = calendar.getTime();
            calendar.add(Calendar.YEAR, 1); // 加一年
            Date dueDate = calendar.getTime();
            dlg.setTitleText(DialogBindExtendMemberProduct.this.getString(2131887478))
                    .setMessage(DialogBindExtendMemberProduct.this.getString(R.string.setting_device_member_limit_enter,
                                    deviceName, String.valueOf(limit), df.format(nowDate) + "~" + df.format(dueDate)))
                    .setNegativeButton(DialogBindExtendMemberProduct.this.getString(R.string.setting_member_confirm),
                            v -> {
                                confirmUpgrade(devUuid, dlg, deviceName, limit, v);
                            })
                    .setPositiveButton(DialogBindExtendMemberProduct.this.getString(R.string.regular_error_wrong_input), v -> {
                        cancelUpgrade(dlg, v);
                    });
            dlg.showDialog( DialogBindExtendMemberProduct.this.getChildFragmentManager());
        }

        /**
         * Only the confirmation dialog closes; the device list stays open and nothing is sent.
         */
        public static void cancelUpgrade(DialogMessage dlg, View view) {
            Debug.logVerbose("取消提高共享限制");
            dlg.dismissAllowingStateLoss();
        }

        /**
         * Looks up the row's views once, so bind calls only set text, colors and listeners.
         */
        public class MyHolder extends RecyclerView.ViewHolder {
            public TextView nameView, usageView, limitView;
            public ImageView actionIcon;

            public MyHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.deviceNameId);
                usageView = itemView.findViewById(R.id.deviceUsageId);
                limitView = itemView.findViewById(R.id.deviceLimitId);
                actionIcon = itemView.findViewById(R.id.actionIcon);
            }
        }
    }

    public interface OnConfirmListener {
    }
}
