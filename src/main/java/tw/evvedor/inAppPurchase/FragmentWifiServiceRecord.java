/*
 * Fetches all purchase records from the backend, keeps only those that pass an active-purchase
 * test, and lists them in a RecyclerView row by row with a device name, a plan name and a usable
 * date range. onCreateView binds the view fields, and onViewCreated builds the adapter and starts
 * the first load; each swipe refresh reloads through the same loadPurchases path. The backend
 * callback turns each kept record into a DisplayItem, hands the list to AdapterPurchaseRecord, and
 * switches between the record layout and the no-record layout. Every return path of the callback
 * calls stopLoading, so the swipe spinner and the progress bar end on success, failure, null and
 * empty results alike.
 */
package tw.evvedor.inAppPurchase;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import tw.evvedor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.selvitro.model.backend.ResponseAllPurchasesInfoGet;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.FragmentBasic;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.log.Debug;

public class FragmentWifiServiceRecord extends FragmentBasic {
    /**
     * Set in onCreateView from the inflater's context, so it is null before the view is created.
     */
    public Context context;
    @BindView(2131362055)
    ConstraintLayout clHasRecord;
    @BindView(2131362060)
    ConstraintLayout clNoRecord;
    @BindView(2131362710)
    RecyclerView rvInappPurchaseRecord;
    @BindView(2131362803)
    SwipeRefreshLayout swipeRefreshPlanInUse;
    @BindView(2131362633)
    ProgressBar pbPurchaseRecord;

    /**
     * Null until onCreateView binds the views; onDestroyView uses it to clear the bound fields.
     */
    public Unbinder unbinder = null;

    public ViewModelInAppPurchase viewModel;

    /**
     * Compared with each kept record's product id; only a match gets a localized plan name, and
     * any other product shows an empty plan name.
     */
    public final String productId = "com.tmt.chow.record_3months";

    public FragmentWifiServiceRecord() {
    }

    private void refresh() {
        loadPurchases();
    }

    /**
     * The null check covers a response that arrives after onDestroyView has unbound the views,
     * which sets these fields to null.
     */
    public final void stopLoading() {
        if (swipeRefreshPlanInUse != null && pbPurchaseRecord != null) {
            swipeRefreshPlanInUse.setRefreshing(false);
            pbPurchaseRecord.setVisibility(View.GONE);
        }
    }

    /**
     * Created in onViewCreated before the first load, because the backend callback writes its
     * results into it.
     */
    public AdapterPurchaseRecord adapter;
    public final void loadPurchases() {
        // Shown before the request starts, and hidden again by stopLoading on every exit from the
        // callback.
        pbPurchaseRecord.setVisibility(View.VISIBLE);

        tw.evvedor.model.wrapper.BackendRestCmdModel.requestAllPurchasesInfoGet(new BackendRestCmdModel.IAllPurchasesInfoGetCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent callbackEvent) {
                // When the shared response check reports failure, only the spinners stop; the
                // current list and layout stay as they were.
                boolean bSucceed = HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getInstance(), callbackEvent, null);
                if (!bSucceed) {
                    stopLoading();
                    return;
                }

                // A success with no response object counts as a broken precondition: loading stops
                // but the layout does not change.
                if (callbackEvent.getResponse() == null)
                {
                    stopLoading();

                    Debug.invalidPrecondition();
                    return;
                }

                List<ResponseAllPurchasesInfoGet> arrayAllPurchasesInfo = callbackEvent.getResponse().body();
                Debug.logVerbose("取用人數產品購買頁__U57查詢內購資訊狀態 = " + new Gson().toJson(arrayAllPurchasesInfo));

                // A null body and an empty list are handled alike: the no-record layout is shown.
                if (arrayAllPurchasesInfo == null) {
                    stopLoading();
                    showNoRecordView();
                    return;
                } else if (arrayAllPurchasesInfo.size() == 0) {
                    stopLoading();
                    showNoRecordView();
                    return;
                }

                ArrayList<AdapterPurchaseRecord.DisplayItem> items = new ArrayList<>();

                for (int i = 0; i < arrayAllPurchasesInfo.size(); i++)
                {
                    // A record is kept only if its use type is 5, it is not replaced, its uuid is
                    // non-null and non-empty, its product type is 2, and both its expiry and
                    // activate times are present; any other record is skipped without notice.
                    boolean bIsActivePurchase =
                            (arrayAllPurchasesInfo.get(i).getUse_type() == 5 && !arrayAllPurchasesInfo.get(i).isReplaced()) &&
                            (arrayAllPurchasesInfo.get(i).getUuid() != null && !arrayAllPurchasesInfo.get(i).getUuid().equals("")) &&
                            (arrayAllPurchasesInfo.get(i).getProduct_type() == 2) &&
                            (arrayAllPurchasesInfo.get(i).getExpiryTime() != null) &&
                            (arrayAllPurchasesInfo.get(i).getActivateTime() != null);
                    if(bIsActivePurchase) {
                        // A device known to the application shows its display name; otherwise the
                        // masked uuid below is shown.
                        PKDevice dev = PKApplication.getDeviceByUuid(arrayAllPurchasesInfo.get(i).getUuid());

                        String deviceName = "";
                        if (dev != null)
                            deviceName = dev.getDisplayName();
                        else
                        {
                            // Mask the middle part of the UUID, keeping the first and last four characters
                            deviceName = arrayAllPurchasesInfo.get(i).getUuid();
                            // The greedy middle group takes everything between the first four and
                            // the last four word characters. For example, "ABCD1234WXYZ" gives a
                            // middle of "1234", which becomes "ABCD****WXYZ". If nothing matches,
                            // the raw uuid is shown.
                            Pattern pat = Pattern.compile("(\\w{4})(.*)(\\w{4})");
                            Matcher match = pat.matcher(deviceName);
                            if (match.find()) {
                                String uuidSecPart = match.group(2);
                                StringBuilder maskedUuid = new StringBuilder();
                                for (int j = 0; j < uuidSecPart.length(); j++) {
                                    maskedUuid.append("*");
                                }
                                // With an eight-character uuid the middle group is empty, so the
                                // name stays unchanged.
                                deviceName = deviceName.replaceAll(uuidSecPart, maskedUuid.toString());
                            }
                        }

                        String planName = "";
                        if (arrayAllPurchasesInfo.get(i).getProductId().equals(productId)) {
                            planName = getString(R.string.plan_name_record_3months);
                        }

                        SimpleDateFormat dateFormatFormatterFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat dateFormatFormatterTo = new SimpleDateFormat("yyyy/MM/dd");

                        // Keeps the first eleven characters of each timestamp string; a shorter
                        // string throws StringIndexOutOfBoundsException.
                        String activateTime = arrayAllPurchasesInfo.get(i).getActivateTime().substring(0, 11);
                        String expireTime = arrayAllPurchasesInfo.get(i).getExpiryTime().substring(0, 11);
                        AdapterPurchaseRecord.DisplayItem displayItem = new AdapterPurchaseRecord.DisplayItem(deviceName, planName, activateTime, expireTime);
                        items.add(displayItem);
                    }
                }

                // If every record was filtered out, the no-record layout shows even though the
                // backend returned a non-empty list.
                if (items.size() == 0) {
                    showNoRecordView();
                } else {
                    showRecordView();
                    adapter.setItems(items);
                }

                // Runs after the layout switch, so the progress bar hides only once the new
                // content is in place.
                stopLoading();
            }
        });
    }

    /**
     * The null check skips the switch when the views have already been unbound.
     */
    public final void showRecordView() {
        if (clNoRecord != null && clHasRecord != null) {
            clNoRecord.setVisibility(View.GONE);
            clHasRecord.setVisibility(View.VISIBLE);
        }
    }

    public final void showNoRecordView() {
        if (clNoRecord != null && clHasRecord != null) {
            clNoRecord.setVisibility(View.VISIBLE);
            clHasRecord.setVisibility(View.GONE);
        }
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_wifi_plan_records,container,false);
        // Binding must happen here, before onViewCreated and loadPurchases touch the bound fields.
        unbinder = ButterKnife.bind(this, root);
        context = inflater.getContext();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinding nulls the bound view fields, which is why stopLoading and the layout switches
        // check for null.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = this.getActivity();
        // The model is scoped to the host activity, so fragments of that activity that request
        // this class get the same instance.
        if (activity != null) {
            viewModel = ViewModelProviders.of(activity).get(ViewModelInAppPurchase.class);
        } else {
            Debug.invalidPrecondition();
        }

        // Must be set before loadPurchases, because the callback calls adapter.setItems.
        adapter = new AdapterPurchaseRecord(getActivity());

        rvInappPurchaseRecord.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvInappPurchaseRecord.setAdapter(adapter);

        // A pull reloads the list; stopLoading ends the refreshing indicator when the callback
        // finishes.
        swipeRefreshPlanInUse.setOnRefreshListener(() -> {
            refresh();
        });

        loadPurchases();
    }

    /**
     * Shows DisplayItems as rows, each with a device name, a plan name and a date range.
     */
    public static class AdapterPurchaseRecord extends RecyclerView.Adapter<AdapterPurchaseRecord.ViewHolder> {

        public LayoutInflater inflater;
        public ArrayList<DisplayItem> items;
        public Context context;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView deviceNameView;
            public TextView planNameView;
            public TextView dateRangeView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                this.deviceNameView = itemView.findViewById(R.id.tv_device_name);
                this.planNameView = itemView.findViewById(R.id.tv_wifi_plan_name);
                this.dateRangeView = itemView.findViewById(R.id.tv_wifi_service_date_range);
            }
        }

        public AdapterPurchaseRecord(Context context) {
            // With a null context, inflater and items stay null; setItems recreates the list in
            // that case.
            if (context == null) return;

            inflater = LayoutInflater.from(context);
            this.context = context;

            items = new ArrayList<>();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View root = inflater.inflate(R.layout.view_holder_wifi_plan, viewGroup, false);
            return new ViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            DisplayItem displayItem = items.get(i);

            viewHolder.deviceNameView.setText(DisplayItem.nameOf(displayItem));
            // If the plan name has a dash after its first character, the character just before the
            // dash is drawn 1.5 times larger. For "3-month", the index is 1, so the span covers
            // [0,1) and enlarges "3"; a leading dash (index 0) or no dash (index -1) leaves the
            // text plain.
            int index = DisplayItem.planNameOf(displayItem).indexOf("-");
            // Enlarge the character right before the dash, if there is one
            if (index > 0) {
                SpannableString spanString = createRelativeSizeSpan(DisplayItem.planNameOf(displayItem), index - 1, index);
                viewHolder.planNameView.setText(spanString);
            } else {
                viewHolder.planNameView.setText(DisplayItem.planNameOf(displayItem));
            }
            // The start and end dates are shown as one string built by formatDateRange.
            viewHolder.dateRangeView.setText(formatDateRange(DisplayItem.startDateOf(displayItem), DisplayItem.endDateOf(displayItem)));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Copies the given entries into the adapter's own list, then redraws every row.
         */
        public void setItems(ArrayList<DisplayItem> items) {
            if(this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        /**
         * A plain holder of four display strings; the static accessors just forward to the
         * getters.
         */
        public static class DisplayItem {
            public String name;
            public String planName;
            public String startDate;
            public String endDate;

            public DisplayItem(String name, String planName, String startDate, String endDate) {
                this.name = name;
                this.planName = planName;
                this.startDate = startDate;
                this.endDate = endDate;
            }

            public static String nameOf(DisplayItem instance) {
                return instance.getName();
            }

            public static String planNameOf(DisplayItem instance) {
                return instance.getPlanName();
            }

            public static String startDateOf(DisplayItem instance) {
                return instance.getStartDate();
            }

            public static String endDateOf(DisplayItem instance) {
                return instance.getEndDate();
            }

            public final String getStartDate()
            {
                return startDate;
            }

            public final String getName()
            {
                return name;
            }

            public final String getEndDate()
            {
                return endDate;
            }

            public final String getPlanName()
            {
                return planName;
            }
        }
    }
    
    /**
     * Scales the characters in [start, end) to 1.5 times the text size; end is exclusive, and
     * flags 0 uses the default span behavior.
     */
    public static SpannableString createRelativeSizeSpan(String target, int start, int end) {
        SpannableString ss = new SpannableString(target);
        ss.setSpan(new RelativeSizeSpan(1.5f), start, end, 0);
        return ss;
    }

    /**
     * Joins the localized label, the start date and the end date as label:start~end. For example,
     * a start of "S" and an end of "E" give "<label>:S~E". It reads the string from the
     * application context, so it works without a fragment.
     */
    public static String formatDateRange(String startDate, String endDate) {
        Context appContext = PKApplication.getInstance().getContext();
        return appContext.getString(R.string.usable_duration) +
                ":" +
                startDate +
                "~" +
                endDate;
    }
}
