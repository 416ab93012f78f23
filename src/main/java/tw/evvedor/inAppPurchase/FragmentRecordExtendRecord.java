/*
 * Shows the user's active extension purchases as a list of devices. loadRecords overrides the
 * parent's loading hook and shows the progress bar. It then asks the backend for all purchases,
 * and its UI-thread callback keeps only records that pass a chain of filters. Each kept record
 * becomes a DisplayItem holding a device name, a title and a date range. The items go into the
 * adapter built in onViewCreated, or the empty-record view is shown when none are left. The
 * adapter binds each item to three text views and builds the date line with the static label
 * helpers at the end.
 */
package tw.evvedor.inAppPurchase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import tw.evvedor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.backend.ResponseAllPurchasesInfoGet;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.log.Debug;

public class FragmentRecordExtendRecord extends FragmentInAppPurchaseRecord {

    /**
     * Created in onViewCreated, so it is null until the view exists; the backend callback in
     * loadRecords hands its results to it through setItems.
     */
    public AdapterPurchaseRecord adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new AdapterPurchaseRecord(this.getActivity());

        // rvInappPurchaseRecord is an inherited field and is used here only after
        // super.onViewCreated has run.
        rvInappPurchaseRecord.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        rvInappPurchaseRecord.setAdapter(adapter);
    }

    @Override
    public void loadRecords() {
        // The spinner stays visible until one of the exits in the callback below calls
        // hideLoading.
        pbPurchaseRecord.setVisibility(View.VISIBLE);

        tw.evvedor.model.wrapper.BackendRestCmdModel
                .requestAllPurchasesInfoGet(new BackendRestCmdModel.IAllPurchasesInfoGetCallbackHandleInUIThread() {
                    @Override
                    public void onFinished(BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent event) {
                        // When the shared response check rejects the event, only the spinner is
                        // hidden; the adapter is not touched, so any previous list stays on
                        // screen.
                        if (!HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getInstance(), event, null)) {
                            hideLoading();
                            return;
                        }
                        // A response that passes the check but carries no response object is
                        // reported through Debug.invalidPrecondition, and the load stops there.
                        if (event.getResponse() == null) {
                            hideLoading();
                            Debug.invalidPrecondition();
                            return;
                        }
                        List<ResponseAllPurchasesInfoGet> geResult = event.getResponse().body();
                        Debug.logVerbose("取用人數產品購買頁__U57查詢內購資訊狀態 = " + new Gson().toJson(geResult));
                        // A null body and an empty list are handled alike: the empty-record view
                        // is shown instead of the list.
                        if (geResult == null) {
                            hideLoading();
                            showEmptyRecord();
                            return;
                        } else if (geResult.size() == 0) {
                            hideLoading();
                            showEmptyRecord();
                            return;
                        }

                        // Collects only the records that survive every filter below; deviceName is
                        // reassigned for each kept record.
                        ArrayList<AdapterPurchaseRecord.DisplayItem> purchaseInfoList = new ArrayList<>();
                        String deviceName;
                        for (int i = 0; i < geResult.size(); i++) {
                            String menuTitle = "";

                            // Skips any record whose use type is not 5, that has been replaced, or
                            // that has no uuid; the null test sits before the equals call below so
                            // that call never sees null.
                            if (geResult.get(i).getUse_type() != 5 ||
                                    geResult.get(i).isReplaced() || geResult.get(i).getUuid() == null) {
                                continue;
                            }
                            String uuid = geResult.get(i).getUuid();
                            if (uuid.equals("")) {
                                continue;
                            }

                            // Only product type 2 is turned into a row, and records of any other
                            // type are dropped. Both timestamps are required because they are cut
                            // with substring below.
                            if (geResult.get(i).getProduct_type() == 2) {
                                if (geResult.get(i).getExpiryTime() == null ||
                                        geResult.get(i).getActivateTime() == null) {
                                    continue;
                                }

                                // A uuid the application knows is shown by that device's display
                                // name; otherwise the raw uuid is masked.
                                PKDevice pkDevice = PKApplication.getDeviceByUuid(((ResponseAllPurchasesInfoGet) geResult.get(i)).getUuid());
                                if (pkDevice != null) {
                                    deviceName = pkDevice.getDisplayName();
                                } else {
                                    // Unknown device: mask the middle of the uuid, keeping the first and last four characters
                                    deviceName = geResult.get(i).getUuid();
                                    // Example: for abcd1234efgh, group 1 is abcd, the greedy group
                                    // 2 is 1234 and group 3 is efgh, so the name becomes
                                    // abcd****efgh. When the uuid has no match, it is shown
                                    // unmasked.
                                    final Pattern pattern = Pattern.compile("(\\w{4})(.*)(\\w{4})");
                                    final Matcher matcher = pattern.matcher(deviceName);

                                    if (matcher.find()) {
                                        String UUIDInterval = matcher.group(2);

                                        StringBuilder newValue = new StringBuilder();
                                        for (int j = 0; j < UUIDInterval.length(); j++) {
                                            newValue.append("*");
                                        }
                                        deviceName = deviceName.replaceAll(UUIDInterval, newValue.toString());
                                    }
                                }
                                // The title stays empty unless the product id contains
                                // record_3months; the adapter later uses it as the period text.
                                if (geResult.get(i).getProductId().contains("record_3months")) {
                                    menuTitle = getString(2131887613);
                                }

                                String activateDate;
                                String expiryDate;

                                // The first eleven characters are kept as the display text. The
                                // parser below reads only the leading yyyy-MM-dd part and ignores
                                // whatever follows it.
                                String actDay = geResult.get(i).getActivateTime().substring(0, 11);
                                String expDay = geResult.get(i).getExpiryTime().substring(0, 11);

                                activateDate = actDay;
                                expiryDate = expDay;

                                // The expiry day parses to midnight at its start in the default
                                // time zone. A record therefore drops out as soon as that day
                                // begins, not when it ends.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date expTime = null;
                                Date currentTime = new Date();

                                try {
                                    if (expDay != null && !expDay.isEmpty()) {
                                        expTime = dateFormat.parse(expDay);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                //在有效購買的期間內
                                if (expTime != null && currentTime.getTime() < expTime.getTime()) {
                                    purchaseInfoList.add(new AdapterPurchaseRecord.DisplayItem(deviceName, menuTitle, activateDate, expiryDate));
                                }
                            }
                        }
                        // Filtering can remove every record the backend returned, and that case
                        // also shows the empty view.
                        if (purchaseInfoList.size() == 0) {
                            showEmptyRecord();
                        } else {
                            showRecordList();
                            adapter.setItems(purchaseInfoList);
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * Static, so it keeps no reference to the fragment; it owns its own item list, which setItems
     * refills.
     */
    public static class AdapterPurchaseRecord extends RecyclerView.Adapter<AdapterPurchaseRecord.ViewHolder> {

        public LayoutInflater inflater;
        public Context context;
        public ArrayList<DisplayItem> items;

        /**
         * With a null context the constructor leaves inflater, context and items unset; setItems
         * creates the list later if it is still missing.
         */
        public AdapterPurchaseRecord(Context context) {
            if (context == null) {
                return;
            }
            inflater = LayoutInflater.from(context);
            this.context = context;
            items = new ArrayList<>();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(2131558592, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AdapterPurchaseRecord.DisplayItem displayItem = items.get(position);
            holder.titleView.setText(DisplayItem.deviceNameOf(displayItem));

            // Span covers the text up to and including the first "3"
            String periodText = DisplayItem.periodTextOf(displayItem);
            // Example: for a period text of x3y, indexOf gives 1 and the end passed is 2. With no
            // 3 at all, indexOf gives -1 and the end passed is 0. An empty title, as for products
            // other than record_3months, takes that path.
            int endIndex = periodText.indexOf("3");
            holder.dateView.setText(FragmentInAppPurchaseRecord.createLargeSpan(
                    DisplayItem.periodTextOf(displayItem),
                    0,
                    endIndex + 1));

            // The detail line reads label:activate~expiry and is built by the static helpers at
            // the end of the file.
            holder.detailView.setText(buildPurchaseSummary(
                    DisplayItem.activateDateOf(displayItem),
                    DisplayItem.expiryDateOf(displayItem)));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView, dateView, detailView;

            public ViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.tv_device_name);
                dateView = itemView.findViewById(2131363059);
                detailView = itemView.findViewById(2131363058);
            }
        }

        /**
         * Copies the given items into the adapter's own list, so later changes to the caller's
         * list are not seen. It then redraws all rows and posts a status-bar colour event on the
         * default EventBus on every call.
         */
        public void setItems(ArrayList<DisplayItem> items) {
            if (this.items == null) {
                this.items = new ArrayList<DisplayItem>();
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
            EventBus.getDefault().post(new FragmentManagerDevices.EventUpdateStatusBarColor(false, 2131099747));
        }

        /**
         * Holds the four strings for one row; periodText carries the menu title chosen in
         * loadRecords.
         */
        public static class DisplayItem {
            public String deviceName;
            public String periodText;
            public String activateDate;
            public String expiryDate;

            public DisplayItem(
                    String deviceName,
                    String periodText,
                    String activateDate,
                    String expiryDate) {
                this.deviceName = deviceName;
                this.periodText = periodText;
                this.activateDate = activateDate;
                this.expiryDate = expiryDate;
            }

            /**
             * The static accessors only forward to the final getters below.
             */
            public static String deviceNameOf(DisplayItem displayItem) {
                return displayItem.getDeviceName();
            }

            public static String periodTextOf(DisplayItem displayItem) {
                return displayItem.getPeriodText();
            }

            public static String activateDateOf(DisplayItem displayItem) {
                return displayItem.getActivateDate();
            }

            public static String expiryDateOf(DisplayItem displayItem) {
                return displayItem.getExpiryDate();
            }

            public final String getDeviceName() {
                return deviceName;
            }

            public final String getPeriodText() {
                return periodText;
            }

            public final String getActivateDate() {
                return activateDate;
            }

            public final String getExpiryDate() {
                return expiryDate;
            }
        }
    }

    /**
     * Only forwards to formatPurchaseLabel; its two parameters carry the activate date and the
     * expiry date.
     */
    public static String buildPurchaseSummary(String dateText, String timeText) {
        return formatPurchaseLabel(dateText, timeText);
    }

    /**
     * Reads the label from the application context, so it needs no fragment. Example: dates A and
     * B give <label>:A~B.
     */
    public static String formatPurchaseLabel(String activateDate, String expiryDate) {
        return PKApplication.getInstance().getContext().getString(2131887537) +":"+activateDate + "~" + expiryDate;
    }
}
