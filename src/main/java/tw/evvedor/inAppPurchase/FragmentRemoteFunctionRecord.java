/*
 * Shows the user's remote-function purchases as a list of labelled rows. loadRecords shows a
 * progress bar and asks the backend for all purchases. In the callback, each purchase with use
 * type 6, 7 or 9 becomes a DisplayItem whose text is a shared prefix plus that plan's name, and
 * other types are skipped. The rows go to AdapterPurchaseRecord through setItems, or the empty
 * view is shown when none match, and every callback branch hides the progress bar.
 */
package tw.evvedor.inAppPurchase;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.backend.ResponseAllPurchasesInfoGet;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.PKApplication;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.log.Debug;

public class FragmentRemoteFunctionRecord extends FragmentInAppPurchaseRecord {
    //----- attributes ------------------------------
    public AdapterPurchaseRecord adapter;

    @Override
    public void loadRecords() {
        // The progress bar stays visible until one of the callback branches calls hideLoading.
        pbPurchaseRecord.setVisibility(View.VISIBLE);
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestAllPurchasesInfoGet(new BackendRestCmdModel.IAllPurchasesInfoGetCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent event) {
                // A response that the default check rejects ends the load early, with only the
                // loader hidden.
                if(!HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getAppContext(), event, null)) {

                    hideLoading();
                    return;
                }
                if(event.getResponse() != null) {

                    List<ResponseAllPurchasesInfoGet> list = event.getResponse().body();
                    Debug.logVerbose("取用人數產品購買頁__U57查詢內購資訊狀態 = " + new Gson().toJson(list));

                    // A null or empty list goes straight to the empty view.
                    if (list != null && list.size() != 0) {

                        ArrayList items = new ArrayList();
                        for (int position = 0; position < list.size(); position++) {
                            ResponseAllPurchasesInfoGet data = list.get(position);
                            // A new adapter is made for each entry only to own the DisplayItem,
                            // which as an inner class needs an outer instance. That adapter is
                            // never attached to the list.
                            AdapterPurchaseRecord adapterPurchaseRecord = new AdapterPurchaseRecord(getContext());
                            // For example, use types [6, 4, 9] give two rows: the prefix plus plan
                            // one's name, then the prefix plus plan three's name.
                            if (data.getUse_type() == 6){
                                items.add(adapterPurchaseRecord.new DisplayItem(getString(2131887276) + " " + getString(2131887317)));
                            }
                            else if (data.getUse_type() == 7){
                                items.add(adapterPurchaseRecord.new DisplayItem(getString(2131887276) + " " + getString(2131887318)));
                            }
                            else if (data.getUse_type() == 9){
                                items.add(adapterPurchaseRecord.new DisplayItem(getString(2131887276) + " " + getString(2131887319)));
                            }
                        }

                            // Every entry may have an unknown type, so the empty check runs on the
                            // mapped rows rather than on the raw list.
                            if (items.size() == 0) {
                                showEmptyRecord();
                            }
                            else {
                                showRecordList();
                                // The rows are copied into the adapter that onViewCreated attached
                                // to the list.
                                getAdapter(FragmentRemoteFunctionRecord.this).setItems(items);
                            }
                        hideLoading();

                    } else {
                        hideLoading();
                        showEmptyRecord();
                    }
                } else {
                    hideLoading();
                    // A missing response object is reported as a broken precondition after the
                    // loader is hidden.
                    Debug.invalidPrecondition();
                }
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter takes the activity as its context. With a null activity, its inflater and
        // items stay null.
        adapter = new AdapterPurchaseRecord(getActivity());
        rvInappPurchaseRecord.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvInappPurchaseRecord.setAdapter(adapter);
    }
    //----- View Holder -----------------------------------------------------------
    public class AdapterPurchaseRecord extends RecyclerView.Adapter<AdapterPurchaseRecord.ViewHolder> {

        public ArrayList items;
        public LayoutInflater inflater;

        public AdapterPurchaseRecord(Context context) {
            // A null context leaves inflater and items unset. setItems creates items later, but
            // onCreateViewHolder needs inflater.
            if (context == null) return;

            inflater = LayoutInflater.from(context);
            items = new ArrayList();
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(2131558598, parent, false);
            ViewHolder holder = new ViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull AdapterPurchaseRecord.ViewHolder holder, int position) {
            // Every row gets its title from the DisplayItem and the same subtitle string, at 16sp
            // and 14sp.
            DisplayItem item = (DisplayItem) items.get(position);
            holder.titleText.setText(item.getText());
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.subtitleText.setText(getString(2131887178));
            holder.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The given rows are copied into this adapter's own list, the whole list is redrawn, and a
         * sticky status-bar colour event is posted on every call.
         */
        public void setItems(ArrayList items) {
            if (this.items == null) this.items = new ArrayList();

            this.items.clear();
            this.items.addAll(items);

            notifyDataSetChanged();

            EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, 2131099747));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;
            public TextView subtitleText;

            public ViewHolder(View itemView) {
                super(itemView);

                titleText = itemView.findViewById(2131363065);
                subtitleText = itemView.findViewById(2131363058);
            }
        }
        /**
         * Row model with one line of text. It is created through an adapter instance because it is
         * an inner class.
         */
        public class DisplayItem {
            public String text;
            public DisplayItem(String text) {
                this.text = text;
            }
            public String getText() {
                return this.text;
            }
        }
    }

    /**
     * Static accessor for the fragment's adapter field, which is null before onViewCreated runs.
     */
    public static AdapterPurchaseRecord getAdapter(
            FragmentRemoteFunctionRecord fragmentRemoteFunctionRecord) {
        return fragmentRemoteFunctionRecord.adapter;
    }
}
