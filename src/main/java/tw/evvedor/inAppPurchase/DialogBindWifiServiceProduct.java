/*
 * Shows a dialog listing the devices whose priority is 3 and lets the user bind a record plan to
 * one of them. The flow is newInstance, then onViewCreated builds the adapter and calls
 * loadDevices. loadDevices sends the backend device-list request under the loading flag, and its
 * callback filters PKApplication's device list and refreshes the adapter. A row whose device has
 * no record-plan product ID is clickable and opens DialogActivateRecordPlan. That dialog shows the
 * plan period, and on confirm it sends a RequestPurchasedPlanApply with the device UUID and
 * productId, then shows a confirmation dialog if the response passes the checks.
 */
package tw.evvedor.inAppPurchase;

import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tw.selvitro.model.backend.RequestPurchasedPlanApply;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.IViewIPCamConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.DialogMessage;
import tw.evvedor.DialogMessageTemplate;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.log.Debug;

public class DialogBindWifiServiceProduct extends DialogMessage {

    // -------------------- 成員變數 --------------------
    public Context context;
    /**
     * Passed unchanged to DialogActivateRecordPlan and from there into the plan-apply request.
     */
    public String productId;
    /**
     * Only read in the constructor to derive recordMonths.
     */
    public String productKey;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public AdapterDialogExtendMember adapter;

    /**
     * Guards against overlapping device-list requests. It is set in showLoading and cleared only
     * in hideLoading, which only the device-list callback calls.
     */
    public boolean loading = false;

    // 預設歷史紀錄天數
    public static int defaultRecordDays = 7;

    // -------------------- 可用於擴展的訂閱月份（預設0） --------------------
    public int recordMonths = 0;  // 方案含 record_3months 時為 3


    /**
     * productKey must be non-null because contains is called on it. A key containing
     * "record_3months" anywhere sets recordMonths to 3.
     */
    public DialogBindWifiServiceProduct(String productId, String productKey, Context _context) {
        this.context = _context;
        this.productId = productId;
        this.productKey = productKey;

        if (productKey.contains("record_3months")){
            this.recordMonths = 3;
        }
    }

    // -------------------- 建立 Dialog --------------------
    public static DialogBindWifiServiceProduct newInstance(Context context, String productId, String productKey) {

        // Uses the single-button layout, is cancelable, and hides the cancel icon.
        DialogBindWifiServiceProduct dialog = new DialogBindWifiServiceProduct(productId, productKey, context);
        dialog.setCustomerLayoutRes(R.layout.dialog_single_button);
        dialog.setCancelable(true);
        dialog.setShowCancelIcon(false);
        return dialog;
    }

    // -------------------- 生命週期 --------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // -------------------- 取得 View --------------------
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerView = view.findViewById(R.id.recyclerViewDevices);
        Button btnDismiss = view.findViewById(R.id.btnDismiss);
        progressBar = view.findViewById(R.id.progressBar);

        // -------------------- 初始化 RecyclerView --------------------
        adapter = new AdapterDialogExtendMember();
        // Uses the Context passed at construction, not the view's context.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // -------------------- 按鈕事件 --------------------
        btnDismiss.setOnClickListener(this::onDismissClick);

        // -------------------- 下拉更新 --------------------
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a load is still running, loadDevices returns at once and the pull spinner
                // stays until that load's callback calls hideLoading.
                loadDevices();
            }
        });

        // -------------------- 初次載入資料 --------------------
        loadDevices();
    }

    // -------------------- 載入設備資料 --------------------
    public final void loadDevices() {
        // Early return while a request is pending, so a pull-to-refresh during the first load
        // sends no second request.
        if (loading) return;

        showLoading();
        // Uses the wrapper-package BackendRestCmdModel. The callback does not read the event;
        // onDeviceListLoaded filters the app-wide device list.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceList(event -> onDeviceListLoaded(event));
    }

    // -------------------- Loading --------------------
    public final void showLoading() {
        loading = true;
        // Only the ProgressBar is shown here; the swipe spinner appears from the user's pull
        // gesture.
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        loading = false;
        // Both indicators are cleared, because a load can start either from onViewCreated or from
        // a pull.
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    // -------------------- 設備列表回呼 --------------------
    private void onDeviceListLoaded(BackendRestCmdModel.DeviceListCallbackEvent event) {

        // The list is raw and each element is cast to PKDevice, so only priority-3 devices become
        // rows. For example, priorities [1, 3, 3] give two rows.
        ArrayList devices = PKApplication.getDevices();
        ArrayList filtered = new ArrayList();
        for (int i = 0; i < devices.size(); i++) {
            PKDevice device = (PKDevice) devices.get(i);
            if (device.getPriority() == 3) {
                filtered.add(device);
            }
        }

        Debug.w("U3撈完 顯示畫面DataList = " + filtered.size());
        // setDevices copies the elements into the adapter's own list and redraws.
        adapter.setDevices(filtered);
        hideLoading();
    }

    // -------------------- 點擊事件 --------------------
    private void onDismissClick(View v) {
        dismiss();
    }

    // -------------------- RecyclerView Adapter --------------------
    public class AdapterDialogExtendMember extends RecyclerView.Adapter<AdapterDialogExtendMember.MyHolder> {

        /**
         * Always non-null; it starts empty and setDevices refills it in place.
         */
        public ArrayList<PKDevice> devices;
        /**
         * Set in onCreateViewHolder, and onBindViewHolder relies on it, since RecyclerView creates
         * a holder before binding it.
         */
        public Context context;

        public AdapterDialogExtendMember() {
            this.devices = new ArrayList<>();
        }

        @Override
        public AdapterDialogExtendMember.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dialog_extend_member, parent, false);

            // Reassigned on every holder creation from the parent's context.
            context = parent.getContext();
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            PKDevice device = devices.get(position);
            holder.nameText.setText(device.getDisplayName());

            // A device with a plan product ID shows the month text filled with recordMonths, for
            // example "3". Otherwise it shows the day text filled with defaultRecordDays (7). The
            // bare getString calls resolve to the enclosing dialog, because this adapter is a
            // non-static inner class.
            if (device.getDeviceRecordPurchasePlanProductID() != null) {
                String message = context.getString(R.string.appmodule_inapppurchase_remind_day_flag,
                        String.format(getString(R.string.dynamic_service_month), Integer.toString(getRecordMonths())));
                holder.descText.setText(message);
            } else {
                String message = context.getString(R.string.appmodule_inapppurchase_remind_day_flag,
                        String.format(getString(R.string.dynamic_h7_7), Integer.toString(getDefaultRecordDays())));
                holder.descText.setText(message);
            }


            // A row is selectable only when the device has no record-plan product ID yet.
            boolean isEnabled = false;
            String recordPurchaseProductIds = device.getDeviceRecordPurchasePlanProductID();

            if (recordPurchaseProductIds == null) {
                isEnabled = true;
            }

            if (isEnabled) {

                // 狀態為可選取
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                holder.descText.setTextColor(context.getResources().getColor(R.color.primaryText));
                holder.checkIcon.setVisibility(View.VISIBLE);

                // 點擊後顯示方案租用頁面
                holder.itemView.setOnClickListener(v -> onDeviceClick(device, v));

            } else {
                // 狀態為已有方案
                holder.nameText.setTextColor(context.getResources().getColor(R.color.gray));
                holder.descText.setTextColor(context.getResources().getColor(R.color.gray));
                holder.checkIcon.setVisibility(View.GONE);

                // 取消點擊事件
                holder.itemView.setOnClickListener(null);
            }
        }

        // 制作成2個dialog 頁面 點選後切換
        // 點擊設備後彈出確認視窗
        private void onDeviceClick(PKDevice device, View v) {
            Debug.w("點擊設備__開始綁定 = " + device.getUuid());

            // Read from the enclosing dialog, so every row offers the same month count.
            int months = DialogBindWifiServiceProduct.this.getRecordMonths();
            showRecordPlanDialog(device, months);
        }

        // 打開下一個dialog
        public final void showRecordPlanDialog(PKDevice device, int months) {
            // getContext and getChildFragmentManager belong to the enclosing dialog, so the plan
            // dialog is shown as its child. newInstance sets the single-button layout, then the
            // double-button layout is set again here.
            DialogMessageTemplate dialog = DialogActivateRecordPlan.newInstance(getContext(), device, productId, months);
            dialog.setTitleText(getString(R.string.appmodule_inapppurchase_record_plan_intro_title))
                    .setCustomerLayoutRes(R.layout.dialog_double_button);
            dialog.showDialog(getChildFragmentManager());
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        /**
         * The null check and the clear-then-addAll mean the adapter keeps its own list, and later
         * changes to the passed list do not show until setDevices is called again.
         */
        public void setDevices(ArrayList newDevices) {
            if (this.devices == null) {
                this.devices = new ArrayList<>();
            }
            this.devices.clear();
            this.devices.addAll(newDevices);
            this.notifyDataSetChanged();
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            public TextView nameText, descText;
            public ImageView checkIcon;

            public MyHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.txtDeviceName);
                descText = itemView.findViewById(R.id.txtDescription);
                checkIcon = itemView.findViewById(R.id.imgCheckIcon);
            }
        }
    }

    /**
     * Static, so it keeps its own device, productId and months instead of reading the list
     * dialog's fields.
     */
    public static class DialogActivateRecordPlan extends DialogMessage {

        public PKDevice device;
        public String productId;
        public int months;

        /**
         * months comes from the list dialog's recordMonths, and productId is passed through
         * unchanged to the apply request.
         */
        public DialogActivateRecordPlan(PKDevice device, String productId, int months) {
            this.device = device;
            this.productId = productId;
            this.months = months;
        }

        public static DialogActivateRecordPlan newInstance(Context context, PKDevice device, String productId, int months) {

            DialogActivateRecordPlan dialog = new DialogActivateRecordPlan(device, productId, months);
            dialog.setCustomerLayoutRes(R.layout.dialog_single_button);
            dialog.setCancelable(true);
            dialog.setShowCancelIcon(false);
            return dialog;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // 取得 View
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            TextView tvSubTitle = view.findViewById(R.id.tvSubTitle);
            TextView tvMessage = view.findViewById(R.id.tvMessage);
            TextView tvAdditionalMessage = view.findViewById(R.id.tvAdditionalMessage);
            Button btnConfirm = view.findViewById(R.id.btn_confirm);
            Button btnCancel = view.findViewById(R.id.btnDismiss);

            // 設定文字
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // The period starts today and ends one year later minus one day, so it ends on the day
            // before the same calendar date next year. Both dates are formatted as yyyy/MM/dd and
            // joined with " ~ ".
            Calendar calendar = Calendar.getInstance();
            Date startDate = calendar.getTime();
            calendar.add(Calendar.YEAR, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            Date endDate = calendar.getTime();
            // Fills the intro message with the device name, the default-days text, the months text
            // and the date range, in that order.
            tvMessage.setText(getString(R.string.appmodule_inapppurchase_record_plan_intro_msg, device.getDisplayName(), getString(R.string.dynamic_h7_7,String.valueOf(getDefaultRecordDays())), getString(R.string.dynamic_service_month , String.valueOf(months)), sdf.format(startDate) + " ~ " + sdf.format(endDate)));
            tvSubTitle.setText(getString(R.string.appmodule_inapppurchase_record_plan_subtitle_v2, device.getDisplayName()));

            IConnection connection = device.getConnection();

            // The connection type picks the extra note: Tuya gets the battery text, GWell doorbell
            // or IView camera gets the IP text, and anything else gets the generic text. A null
            // connection fails every instanceof, so it also gets the generic text.
            if (connection instanceof TuyaConnection) {
                tvAdditionalMessage.setText(R.string.appmodule_inapppurchase_record_plan_additional_msg_device_battery);
            } else if (connection instanceof GWellDoorBellConnection || connection instanceof IViewIPCamConnection) {
                tvAdditionalMessage.setText(R.string.appmodule_inapppurchase_record_plan_additional_msg_device_ip);
            } else {
                tvAdditionalMessage.setText(R.string.appmodule_inapppurchase_record_plan_additional_msg);
            }

            // 按鈕事件
            btnConfirm.setOnClickListener(this::onActivateClick);
            btnCancel.setOnClickListener(this::onCancelClick);
        }


        private void onActivateClick(View v) {
            // Applies the plan by sending this device's UUID and the product ID passed down from
            // the list dialog.
            RequestPurchasedPlanApply requestPurchasedPlanApply = new RequestPurchasedPlanApply(device.getUuid(), productId);
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestPurchasedPlanApply(requestPurchasedPlanApply, new BackendRestCmdModel.IPurchasedPlanApplyCallbackEventHandleInUIThread() {
                @Override
                public void onFinished(BackendRestCmdModel.PurchasedPlanApplyCallbackEvent callbackEvent) {
                    Debug.w("U116 啟用歷史紀錄方案APIcallback");

                    boolean check = HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getInstance(), callbackEvent, null);
                    // If the response fails the default check, no confirmation dialog is shown.
                    if (!check) {
                        return;
                    }

                    // A passing check with no response body is treated as a broken precondition
                    // and also ends without a dialog.
                    if (null == callbackEvent.getResponse()) {
                        Debug.invalidPrecondition();
                        return;
                    }

                    String message = getString(R.string.appmodule_inapppurchase_record_plan_confirmation_msg,
                            device.getDisplayName(),
                            getString(R.string.dynamic_service_month, String.valueOf(months)));

                    // The confirm button's dismiss() closes the activation dialog that encloses
                    // this callback, and the confirmation is shown in that dialog's child fragment
                    // manager.
                    DialogMessageTemplate dialog = new DialogMessage().setTitleText(getString(R.string.appmodule_inapppurchase_record_plan_confirmation_title));
                    dialog.setMessage(message)
                            .setPositiveButton(getString(R.string.appmodule_inapppurchase_btn_confirm), v -> {dismiss();})
                            .showDialog(getChildFragmentManager());
                }
            });
        }
        private void onCancelClick(View v) {
            dismiss();
        }
    }

    public interface OnConfirmListener {
    }

    /**
     * Private, but the inner adapter calls it through DialogBindWifiServiceProduct.this to get the
     * row and plan month count.
     */
    private int getRecordMonths() {
        return this.recordMonths;
    }

    private static int getDefaultRecordDays() {
        return defaultRecordDays;
    }
}
