/*
 * Loads all purchase records from the backend, keeps only member-extension entries and lists them
 * in a RecyclerView, one row per purchase. onViewCreated installs AdapterPurchaseRecord on the
 * inherited list view. loadRecords then shows the progress bar and requests every purchase. It
 * filters each response entry and turns it into a DisplayItem, then either shows the empty state
 * or hands the list to the adapter. Each row shows a device name (or a masked uuid for an unknown
 * device), an extension title whose "+N" part goes to createLargeSpan, and a purchase-period
 * label.
 */
package tw.evvedor.inAppPurchase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import tw.evvedor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class FragmentMemberExtendRecord extends FragmentInAppPurchaseRecord
{
    /**
     * Created in onViewCreated; the loadRecords callback calls setItems on it, so it must be
     * assigned before any response arrives.
     */
    public AdapterPurchaseRecord adapter;

    /**
     * Thin wrapper that returns buildPurchaseLabelText unchanged; onBindViewHolder uses it for the
     * summary line of each row.
     */
    public static String buildPurchaseLabel(String starDate, String endDate)
    {
        String purchaseLabel =  buildPurchaseLabelText(starDate,endDate);
        return purchaseLabel;
    }

    public static String buildPurchaseLabelText(String starDate, String endDate)
    {
        // Joins the localized label, a colon and the two dates with '~', so label L, start S and
        // end E give "L:S~E". The string is read through the application object, so no fragment or
        // adapter context is needed.
        return PKApplication.get().getContext().getString(R.string.members_record_purchase_time_label) + ":" + starDate + "~" + endDate;
    }

    /**
     * Binds DisplayItem rows to the extend-record item layout; items holds DisplayItem objects in
     * display order and is typed raw, so every read is cast.
     */
    public static class AdapterPurchaseRecord extends RecyclerView.Adapter<AdapterPurchaseRecord.ViewHolder>
    {
        public ArrayList items;
        public Context context;
        public LayoutInflater inflater;

        public AdapterPurchaseRecord(Context context)
        {
            // With a null context the constructor returns before inflater, context and items are
            // set.
            if (context == null)
            {
                return;
            }

            this.inflater = LayoutInflater.from(context);
            this.context = context;
            items = new ArrayList();
        }

        public void setItems(ArrayList items)
        {
            // Creates the list lazily for an adapter that was built with a null context.
            if (this.items == null)
            {
                this.items = new ArrayList();
            }

            // Replaces the whole contents rather than appending, so repeated loads do not pile up
            // rows, then redraws every row.
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();

            // Sticky post, so a subscriber that registers later still receives the status-bar
            // colour; loadRecords posts the same event again after filling the list.
            EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.backPtAppColor));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = inflater.inflate(R.layout.ptr_members_record_extend_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
        {
            // The raw list forces a cast; any element that is not a DisplayItem throws
            // ClassCastException here.
            DisplayItem item = (DisplayItem) items.get(position);
            holder.nameView.setText(item.getName());
            // The span runs from the '+' to three characters past it; for a title "X +50 Y", l is
            // 2 and r is 5, so "+50" is the range passed to createLargeSpan.
            int l = item.getTitle().indexOf("+");
            int r = l + 3;
            holder.extensionView.setText(createLargeSpan(item.getTitle(), l, r));
            holder.summaryView.setText(buildPurchaseLabel(item.getStartDate(), item.getEndDate()));
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView nameView;
            public TextView extensionView;
            public TextView summaryView;

            public ViewHolder(@NonNull View itemView)
            {
                super(itemView);

                nameView = itemView.findViewById(R.id.tv_device_name);
                extensionView = itemView.findViewById(R.id.tv_extension);
                summaryView = itemView.findViewById(R.id.tv_summary);
            }
        }

        /**
         * Row model built in loadRecords: name is the device display name or the masked uuid,
         * title is the extension text, and the two dates are the trimmed activate and expiry
         * times.
         */
        public static class DisplayItem
        {
            public String name;
            public String title;
            public String startDate;
            public String endDate;

            public DisplayItem(String name, String title, String startDate, String endDate)
            {
                this.name = name;
                this.title = title;
                this.startDate = startDate;
                this.endDate = endDate;
            }

            public String getName()
            {
                return name;
            }

            public String getTitle()
            {
                return title;
            }

            public String getStartDate()
            {
                return startDate;
            }

            public String getEndDate()
            {
                return endDate;
            }
        }
    }

    @Override
    public void loadRecords()
    {
        // The progress bar is shown here, and every exit path of the callback below calls
        // hideLoading.
        pbPurchaseRecord.setVisibility(View.VISIBLE);
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestAllPurchasesInfoGet(new BackendRestCmdModel.IAllPurchasesInfoGetCallbackHandleInUIThread()
        {
            @Override
            public void onFinished(BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent allPurchasesInfoGetCallbackEvent)
            {
                // Shared response check; when it fails, control falls through to the final
                // hideLoading and the list is left as it was.
                boolean isOk = HttpURLConnectionModel.checkResponseWithDefault(  PKApplication.get(), allPurchasesInfoGetCallbackEvent, null);
                if (isOk)
                {
                    // A passing check with no response object is reported as a broken
                    // precondition, and loading stops without showing anything.
                    if (allPurchasesInfoGetCallbackEvent.getResponse() == null)
                    {
                        hideLoading();
                        Debug.invalidPrecondition();
                        return;
                    }

                    // 取所有歷史購買紀錄
                    List<ResponseAllPurchasesInfoGet> responseItem = allPurchasesInfoGetCallbackEvent.getResponse().body();

                    Debug.logVerbose("取用人數產品購買頁__U57查詢內購資訊狀態 = " + new Gson().toJson(responseItem));

                    // A null body and an empty list both lead to the empty-record view.
                    if (responseItem == null)
                    {
                        hideLoading();
                        showEmptyRecord();
                        return;
                    }

                    if (responseItem.size() == 0)
                    {

                        hideLoading();
                        showEmptyRecord();
                        return;
                    }


                    ArrayList<AdapterPurchaseRecord.DisplayItem> displayItems = new ArrayList();
                    for (int i = 0; i < responseItem.size(); i++)
                    {
                        ResponseAllPurchasesInfoGet updateInfo = responseItem.get(i);
                        // Keeps only entries with use type 4 that are not replaced, have a
                        // non-empty uuid, have product type 2 and have both activate and expiry
                        // times; an entry that fails any test is skipped silently.
                        if (responseItem.get(i).getUse_type() != 4)
                        {
                            continue;
                        }

                        if (updateInfo.isReplaced())
                        {
                            continue;
                        }

                        if (updateInfo.getUuid() == null)
                        {
                            continue;
                        }

                        String uuid = updateInfo.getUuid();

                        if(uuid.equals(""))
                        {
                            continue;
                        }

                        if (updateInfo.getProduct_type() != 2)
                        {
                            continue;
                        }

                        if (updateInfo.getExpiryTime() == null)
                        {
                            continue;
                        }
                        if (updateInfo.getActivateTime() == null)
                        {
                            continue;
                        }
                        // 檢查裝置狀態
                        PKDevice device = PKApplication.getDeviceByUuid(responseItem.get(i).getUuid());
                        // The name falls back to the uuid when no local device matches it.
                        String name = "";
                        if (device!=null)
                        {
                            name= device.getDisplayName();
                        }
                        else
                        {
                            // 未知裝置時遮蔽 uuid 中段
                            name = updateInfo.getUuid();
                            // Keeps the first and last four word characters and stars everything
                            // between, so "abcd1234efgh5678" becomes "abcd********5678". A uuid
                            // without two separate runs of four word characters does not match and
                            // is shown in full.
                            Pattern pattern = Pattern.compile("(\\w{4})(.*)(\\w{4})");
                            Matcher matcher = pattern.matcher(name);
                            if (matcher.find())
                            {
                                String middlePart = matcher.group(2);
                                StringBuilder replaceStr = new StringBuilder();
                                for (int j = 0; j < middlePart.length(); j++)
                                {
                                    replaceStr.append("*");
                                }
                                name = name.replaceAll(middlePart, replaceStr.toString());
                            }

                        }

                        String extension = "";
                        // The checks run in order and a later match overwrites an earlier one, so
                        // an id containing both "extend.s" and "extend.l" gets +90; an id that
                        // matches none leaves extension empty.
                        if (responseItem.get(i).getProductId().contains("extend.s"))
                        {
                            extension = context.getString(R.string.members_record_extend_title) + " +10 " + context.getString(R.string.ptr_user);
                        }
                        if (responseItem.get(i).getProductId().contains("extend.m"))
                        {
                            extension = context.getString(R.string.members_record_extend_title) + " +50 " + context.getString(R.string.ptr_user);
                        }
                        if (responseItem.get(i).getProductId().contains("extend.l"))
                        {
                            extension = context.getString(R.string.members_record_extend_title) + " +90 " + context.getString(R.string.ptr_user);
                        }

                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy/MM/dd");
                        // Keeps the first 11 characters of each timestamp, so a "yyyy-MM-dd
                        // HH:mm:ss" value is cut to its date plus the following space; a shorter
                        // string throws StringIndexOutOfBoundsException.
                        String startDate = updateInfo.getActivateTime().substring(0, 11);
                        String endDate = updateInfo.getExpiryTime().substring(0, 11);



                        AdapterPurchaseRecord.DisplayItem item =
                                new AdapterPurchaseRecord.DisplayItem(name, extension, startDate, endDate);
                        displayItems.add(item);
                    }

                    // Every entry can be filtered out even when the response was non-empty, and
                    // that case also shows the empty view.
                    if (displayItems.size() ==0)
                    {
                        showEmptyRecord();
                    }
                    else
                    {
                        showRecordList();
                        // The list is made visible and filled within the same callback.
                        adapter.setItems(displayItems);
                    }

                    EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.backPtAppColor));
                    hideLoading();
                    return;
                }
                // Reached only when the shared response check failed.
                hideLoading();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        adapter = new AdapterPurchaseRecord(getActivity());
        rvInappPurchaseRecord.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvInappPurchaseRecord.setAdapter(adapter);
    }
}
