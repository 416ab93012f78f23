/*
 * Shows a dialog listing every device whose priority is 3, marks which of them can still take a
 * purchased recording plan, and lets the user apply the plan to one of them. loadDevices filters
 * the application's device list into the inner adapter. Each enabled row opens
 * DialogActivateRecordPlan, which shows the plan period and a note for the device's connection
 * type. On confirm it sends the device UUID and product id to the backend and shows a success
 * message. The month count taken from the record product id flows through both dialogs into their
 * texts.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import tw.evvedor.DialogMessage;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.wrapper.BackendRestCmdModel;
import tw.lanmeto.log.Debug;

/**
 * Lists the devices with priority 3 so that a purchased record plan can be applied to one of them.
 */
public class DialogBindExtendRecordProduct extends DialogMessage {

    public Context dialogContext;
    public String productId;
    /**
     * Read only in the constructor to work out recordMonths; productId, not this value, is what
     * reaches the backend.
     */
    public String recordProductId;
    /**
     * Stays 0 unless the record product id marks a three-month plan, so any other id shows "0"
     * wherever the month count is formatted.
     */
    public int recordMonths = 0;
    public RecyclerView recyclerView;
    public AdapterDialogExtendMember memberAdapter;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    /**
     * Guards loadDevices against re-entry; it is set by showLoading and cleared by hideLoading.
     */
    public boolean loading = false;
    /**
     * Static and mutable, so one value is shared by every instance of both dialogs and fills the
     * free-plan day count in their texts.
     */
    public static int defaultRecordDays = 7;

    public DialogBindExtendRecordProduct(String id, String recordProductId, Context context) {
        this.dialogContext = context;
        this.productId = id;
        this.recordProductId = recordProductId;
        // Substring match: an id such as "x_record_3months_y" gives 3 months, while
        // "record_6months" leaves 0.
        if (recordProductId.contains("record_3months")) {
            this.recordMonths = 3;
        }
    }

    public interface OnConfirmListener {
    }

    /**
     * Builds the dialog with its layout, lets it be cancelled by back or outside touch, and hides
     * the cancel icon.
     */
    public static DialogBindExtendRecordProduct newInstance(Context context, String productId, String recordProductId) {
        DialogBindExtendRecordProduct dialog = new DialogBindExtendRecordProduct(productId, recordProductId, context);
        dialog.setCustomerLayoutRes(R.layout.dialog_bind_extend_record_product);
        dialog.setCancelable(true);
        dialog.setShowCancelIcon(false);
        return dialog;
    }

    /**
     * Binds views and wires the list before the first load. The adapter, progress bar and refresh
     * layout must be assigned first, because loadDevices and the loading helpers use them without
     * null checks.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        recyclerView = view.findViewById(R.id.recyclerView_extend_member);
        Button closeButton = view.findViewById(R.id.btnClose);
        progressBar = view.findViewById(R.id.progress_bar);

        memberAdapter = new AdapterDialogExtendMember();
        recyclerView.setLayoutManager(new LinearLayoutManager(dialogContext));
        recyclerView.setAdapter(memberAdapter);

        closeButton.setOnClickListener(this::onCloseClick);
        // Pull-to-refresh runs the same filter again; hideLoading then stops the refresh spinner.
        swipeRefresh.setOnRefreshListener(() -> loadDevices());
        loadDevices();
    }

    /**
     * Runs synchronously: it copies the devices with priority 3 into a new list and hands it to
     * the adapter. A call made while loading is true returns at once, so the adapter keeps its
     * previous rows.
     */
    public final void loadDevices() {
        if (loading)
            return;

        showLoading();

        ArrayList<?> deviceList = PKApplication.getDeviceList();
        ArrayList<PKDevice> memberDeviceList = new ArrayList<>();

        // Each element is cast to PKDevice, so an element of another type would throw
        // ClassCastException here.
        for (int i = 0; i < deviceList.size(); i++) {
            if (((PKDevice) deviceList.get(i)).getPriority() == 3) {
                memberDeviceList.add((PKDevice) deviceList.get(i));
            }
        }

        Debug.logVerbose("\u64f4\u5145\u6b77\u53f2\u7d00\u9304__\u986f\u793a\u756b\u9762DataList = " + memberDeviceList.size());

        memberAdapter.setDevices(memberDeviceList);
        hideLoading();
    }

    public final void showLoading() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * setRefreshing(false) is needed even for loads not started by a swipe, so the spinner never
     * stays visible after a pull.
     */
    public final void hideLoading() {
        loading = false;
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Inner class, so rows can reach the outer dialog's recordMonths, productId, getString and
     * child fragment manager.
     */
    public class AdapterDialogExtendMember extends RecyclerView.Adapter<AdapterDialogExtendMember.MyHolder> {

        public ArrayList<PKDevice> devices = new ArrayList<>();
        public Context context;

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_dialog_extend_member_list, parent, false);
            // Cached for onBindViewHolder; binding always follows creation of a holder, so it is
            // set before first use.
            context = parent.getContext();
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, int position) {
            PKDevice device = devices.get(position);
            holder.name.setText(device.getDisplayName());

            // A device that already has a plan product id shows the month-based plan text; any
            // other device shows the free-plan text with defaultRecordDays days. Both are wrapped
            // in DEVICE_LIST_FIREABASE_TIME.
            if (device.getDeviceRecordPurchasePlanProductID() != null) {
                holder.quota.setText(context.getString(
                        R.string.DEVICE_LIST_FIREABASE_TIME,
                        String.format(getString(R.string.DM_BUY_START_DATE_PURCHASE),
                                Integer.toString(recordMonths))));
            } else {
                holder.quota.setText(context.getString(
                        R.string.DEVICE_LIST_FIREABASE_TIME,
                        String.format(getString(R.string.DM_FREE_PLAN),
                                Integer.toString(defaultRecordDays))));
            }

            // only devices without a purchased plan can take a new one
            boolean isAvailable = device.getDeviceRecordPurchasePlanProductID() == null;

            // Available rows get normal colours, the plug-in icon and a click handler; rows with a
            // plan are greyed out and not clickable.
            if (isAvailable) {
                holder.name.setTextColor(context.getResources().getColor(R.color.black));
                holder.quota.setTextColor(context.getResources().getColor(R.color.color_888908));
                holder.plugin.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(v -> onDeviceClick(device, v));
            } else {
                holder.name.setTextColor(context.getResources().getColor(R.color.default_two_parcent_black));
                holder.quota.setTextColor(context.getResources().getColor(R.color.default_two_parcent_black));
                holder.plugin.setVisibility(View.GONE);
                // Holders are recycled, so the listener must be cleared here or a row reused for a
                // device with a plan would keep a click handler from an earlier device.
                holder.itemView.setOnClickListener(null);
            }
        }

        private void onDeviceClick(PKDevice device, View view) {
            Debug.logVerbose("\u9ede\u64ca\u8a2d\u5099__\u958b\u59cb\u7d81\u5b9a = " + device.getUuid());
            showActivateDialog(device, recordMonths);
        }

        /**
         * The confirmation dialog is shown through the outer dialog's child fragment manager, and
         * it gets productId and the month count worked out in the constructor.
         */
        public final void showActivateDialog(PKDevice device, int recordMonths) {
            DialogActivateRecordPlan dialog = DialogActivateRecordPlan.newInstance(
                    getContext(), device, productId, recordMonths);
            dialog.setTitleText(getString(R.string.DM_ACTIVATE_RECORD_PLAN))
                    .setCustomerLayoutRes(R.layout.dialog_activate_record_plan);
            dialog.showDialog(getChildFragmentManager());
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        /**
         * Copies the given list into the adapter's own list, so later changes to the caller's list
         * do not alter the rows. notifyDataSetChanged then rebinds every row.
         */
        public void setDevices(ArrayList<PKDevice> newDevices) {
            if (devices == null) {
                devices = new ArrayList<>();
            }
            devices.clear();
            devices.addAll(newDevices);
            notifyDataSetChanged();
        }

        /**
         * Holds the name, quota and plug-in icon views of one row, looked up once when the holder
         * is made.
         */
        public class MyHolder extends RecyclerView.ViewHolder {
            public TextView name, quota;
            public ImageView plugin;

            public MyHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tv_Name);
                quota = itemView.findViewById(R.id.tv_quota);
                plugin = itemView.findViewById(R.id.imageView_pulgIn);
            }
        }
    }

    /**
     * 啟用錄影方案確認 Dialog
     */
    public static class DialogActivateRecordPlan extends DialogMessage {

        public PKDevice device;
        public String productId;
        public int recordMonths;

        public DialogActivateRecordPlan(PKDevice device, String productId, int recordMonths) {
            this.device = device;
            this.productId = productId;
            this.recordMonths = recordMonths;
        }

        /**
         * Sets the same layout as the list dialog; showActivateDialog sets
         * dialog_activate_record_plan again before showing it.
         */
        public static DialogActivateRecordPlan newInstance(Context context, PKDevice device,
                                                            String productId, int recordMonths) {
            DialogActivateRecordPlan dialog = new DialogActivateRecordPlan(device, productId, recordMonths);
            dialog.setCustomerLayoutRes(R.layout.dialog_bind_extend_record_product);
            dialog.setCancelable(true);
            dialog.setShowCancelIcon(false);
            return dialog;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            TextView title = view.findViewById(R.id.title);
            TextView title2 = view.findViewById(R.id.title2);
            TextView contentFirst = view.findViewById(R.id.content_first);
            TextView contentSecond = view.findViewById(R.id.content_second);
            Button applyButton = view.findViewById(R.id.btn_confirm);
            Button closeButton = view.findViewById(R.id.btnClose);

            // Uses the device's default locale, so the digits shown can differ by locale while the
            // field order stays year/month/day.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
            Calendar calendar = Calendar.getInstance();
            Date nowTime = calendar.getTime();
            // One year is added and then one day taken off, so a period starting on the 15th of a
            // month ends on the 14th of the same month next year.
            calendar.add(Calendar.YEAR, 1);
            calendar.add(Calendar.DATE, -1);
            Date finalTime = calendar.getTime();

            // plan period runs from today until one day short of a year later
            contentFirst.setText(getString(R.string.DM_ACTIVATE_RECORD_PLAN_RESET_WARNING,
                    device.getDisplayName(),
                    getString(R.string.DM_FREE_PLAN, String.valueOf(defaultRecordDays)),
                    getString(R.string.DM_BUY_START_DATE_PURCHASE, String.valueOf(recordMonths)),
                    fmt.format(nowTime) + " ~ " + fmt.format(finalTime)));

            title2.setText(getString(R.string.DM_ACTIVATE_RECORD_PLAN_RESET_ARE_YOU_SURE,
                    device.getDisplayName()));

            // note text depends on the device's connection type
            IConnection deviceConnection = device.getConnection();
            // A null connection fails every instanceof test and falls through to the default note.
            if (deviceConnection instanceof TuyaConnection) {
                contentSecond.setText(R.string.DM_ACTIVATE_RECORD_PLAN_NOTE_TUYA);
            } else if (deviceConnection instanceof GWellDoorBellConnection
                    || deviceConnection instanceof IViewIPCamConnection) {
                contentSecond.setText(R.string.DM_ACTIVATE_RECORD_PLAN_NOTE_CAMERA);
            } else {
                contentSecond.setText(R.string.DM_ACTIVATE_RECORD_PLAN_NOTE_DEFAULT);
            }

            applyButton.setOnClickListener(this::onApplyClick);
            closeButton.setOnClickListener(this::onCloseClick);
        }

        private void onCloseClick(View view) {
            dismiss();
        }

        /**
         * Sends the device UUID and the plan's productId; recordMonths is used only in the texts.
         * Nothing stops a second tap from sending a second request while the first is pending.
         */
        private void onApplyClick(View view) {
            BackendRestCmdModel.requestPurchasedPlanApply(
                    new RequestPurchasedPlanApply(device.getUuid(), productId),
                    new tw.selvitro.model.http.BackendRestCmdModel.IPurchasedPlanApplyCallbackEventHandleInUIThread() {
                        @Override
                        public void onFinished(tw.selvitro.model.http.BackendRestCmdModel.PurchasedPlanApplyCallbackEvent event) {
                            Debug.logVerbose("U116 \u555f\u7528\u6b77\u53f2\u7d00\u9304\u65b9\u6848APIcallback");
                            // When the shared response check returns false, the callback stops
                            // here and shows no success dialog.
                            if (!HttpURLConnectionModel.checkResponseWithDefault(
                                    PKApplication.getAppContext(), event, null))
                                return;
                            // A passed check with a null response body is logged as an invalid
                            // precondition, and the user sees nothing further.
                            if (event.getResponse() != null) {
                                // The success dialog's OK button calls this confirmation dialog's
                                // onCloseClick, so confirming the success message dismisses the
                                // confirmation dialog.
                                new DialogMessage()
                                        .setTitleText(getString(R.string.DM_ACTIVATE_SUCCESS))
                                        .setMessage(getString(R.string.DM_ACTIVATE_SUCCESS_2,
                                                device.getDisplayName(),
                                                getString(R.string.DM_BUY_START_DATE_PURCHASE,
                                                        String.valueOf(recordMonths))))
                                        .setPositiveButton(getString(R.string.OK), DialogActivateRecordPlan.this::onCloseClick)
                                        .showDialog(getChildFragmentManager());
                            } else {
                                Debug.invalidPrecondition();
                            }
                        }
                    });
        }
    }
}
