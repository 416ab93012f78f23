/*
 * Lists devices with the number of users each is shared with, and opens the permission screen for
 * a tapped device. onCreateView collects device UUIDs from PKApplication, and loadDevices sends
 * one backend user request per UUID. Each answer goes through onDeviceUsersLoaded into devices and
 * the view model, and through updateShareItem into the adapter. The loading flag and pendingCount
 * together track one load round, so pull-to-refresh is ignored until every request has answered.
 * SharedUserInfoAdapter keeps devices and backend responses in two parallel lists indexed by row
 * position.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.backend.ResponseDeviceUser;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.ViewModel.SharedDeviceViewModel;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.permissionManage.FragmentPermissionManageMain;
import tw.lanmeto.log.Debug;

public class FragmentManageSharedDevice extends FragmentBasic {
    public SwipeRefreshLayout refreshLayout;
    public ListView        listView;
    public ProgressBar     progressBar;
    public ImageView       emptyImage;
    public TextView        emptyText;
    /**
     * Backend responses gathered in the current load round; emptied by each loadDevices call.
     */
    public ArrayList<ResponseShareDevice> devices;
    public SharedDeviceViewModel viewModel;
    public SharedUserInfoAdapter adapter;
    /**
     * loading is true from loadDevices until every UUID has answered (pendingCount >=
     * deviceNames.size()) or there are no UUIDs; while it is set, refresh() does nothing.
     */
    public boolean loading = false;
    /**
     * UUID keys of PKApplication.getDeviceUuidMap(), filled in onCreateView; its size is the
     * number of answers a load round waits for.
     */
    public ArrayList<String>      deviceNames         = new ArrayList<>();
    /**
     * Answers received in the current round, failed ones included; reset to 0 by loadDevices.
     */
    public int                    pendingCount        = 0;

    /**
     * Pairs a device UUID with the backend's user list for that device.
     */
    public static class ResponseShareDevice {
        public String uuid;
        public ResponseDeviceUser response;

        public String getUuid2() {
            return uuid;
        }

        public ResponseShareDevice(String uuid, ResponseDeviceUser response) {
            this.uuid = uuid;
            this.response = response;
        }

        /**
         * Counts both user kinds; e.g. 2 shared and 3 generic users give 5, which the row
         * displays.
         */
        public int getUserCount() {
            return this.response.getShareUsers().size() + this.response.getGenericUsers().size();
        }
    }
    private void refresh() {
        // Ignored during a load round, so a second pull cannot start new requests while
        // pendingCount is still counting the first round.
        if (loading) {
            return;
        }
        this.adapter.clear();
        loadDevices();
    }

    private void onDeviceUsersLoaded(String uuid, BackendRestCmdModel.DeviceUserCallbackEvent callbackEvent){
        // Counted before the null check so a failed request still advances the round; otherwise
        // loading would stay true and refresh() would keep returning early.
        ++pendingCount;
        if (callbackEvent.getResponse() == null) {
            // If this failed request was the last one to answer, end the round here, since
            // updateShareItem is not reached on this path.
            if (pendingCount >= this.deviceNames.size()) {
                refreshLayout.setRefreshing(false);
                this.progressBar.setVisibility(View.GONE);
                loading = false;
                refreshLayout.setEnabled(true);
            }
            return;
        }
        // The uuid comes from the request's callback closure, not from the response, so each
        // result stays tied to the device it was asked for.
        ResponseShareDevice device = new ResponseShareDevice(uuid, (ResponseDeviceUser) callbackEvent.getResponse().body());
        this.devices.add(device);
        if (this.viewModel != null) {
            this.viewModel.addDevice(device);
        }

        updateShareItem(device);
    }

    public void loadDevices() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        loading = true;
        pendingCount = 0;
        // 先清空 devices，再向後端查詢各裝置的使用者
        if (this.devices != null) {
            this.devices.clear();
        } else {
            this.devices = new ArrayList<>();
        }
        if (this.viewModel != null) {
            this.viewModel.clearDevices();
        } else {
            // When no view model was set in onCreateView, it is fetched here from the activity
            // scope, so it is shared with other fragments of the same activity.
            this.viewModel = new ViewModelProvider(this.requireActivity()).get(SharedDeviceViewModel.class);
            this.viewModel.clearDevices();
        }

        if (this.adapter != null) {
            this.adapter.clear();
        }

        Debug.logVerbose("刷新分享管理頁_目前手邊設備數量 = " + deviceNames.size());
        // With no UUIDs no callback would ever end the round, so the spinner and the loading flag
        // are reset here directly.
        if (deviceNames == null || deviceNames.size() == 0){
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
            this.progressBar.setVisibility(View.GONE);
            loading = false;
            return;
        }

        for (int i = 0; i < this.deviceNames.size(); i++){
            String uuid = deviceNames.get(i);
            // One request per UUID, each callback bound to the UUID it was issued for.
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(uuid, callbackEvent -> onDeviceUsersLoaded(uuid, callbackEvent));
         }
    }

    /**
     * Shows the list or the empty placeholder, finds the PKDevice whose UUID matches the share,
     * and adds the pair to the adapter; a share with no matching device in
     * PKApplication.getDeviceList() stays in devices but gets no row.
     */
    public final void updateShareItem(ResponseShareDevice share) {
        PKDevice pkDevice = null;

        if (deviceNames.size() == 0) {
          emptyImage.setVisibility(View.VISIBLE);
          emptyText.setText(R.string.no_available_devices);
          listView.setVisibility(View.GONE);
        } else {
          emptyImage.setVisibility(View.GONE);
          emptyText.setVisibility(View.GONE);
          listView.setVisibility(View.VISIBLE);
        }

        for (int i=0; i < PKApplication.getDeviceList().size(); i++) {
            if (PKApplication.getDeviceList().get(i).getUuid().equals(share.getUuid2())) {
                pkDevice = PKApplication.getDeviceList().get(i);
                break;
            }
        }

        if (pkDevice != null) {
            if (this.adapter != null) {
                this.adapter.addItem(pkDevice, share);
            }
        }
        // Refresh is disabled after each answer here and re-enabled once pendingCount reaches
        // deviceNames.size(); e.g. with 3 UUIDs, the first two answers leave it disabled and the
        // third, successful or failed, enables it.
        refreshLayout.setRefreshing(false);
        this.progressBar.setVisibility(View.GONE);
        refreshLayout.setEnabled(false);
        if(this.pendingCount >= this.deviceNames.size())
        {
            loading = false;
            refreshLayout.setEnabled(true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 顯示可分享設備清單
        View view = inflater.inflate(R.layout.fragment_manage_shared_device, container, false);

        // Reset because the fragment instance can outlive its view, and a stale true would leave
        // refresh() doing nothing.
        loading = false;
        refreshLayout   = view.findViewById(R.id.refreshLayout);
        progressBar = view.findViewById(R.id.progressBar);
        listView    = view.findViewById(R.id.deviceList);
        emptyImage  = view.findViewById(R.id.empty_image);
        emptyText   = view.findViewById(R.id.empty_text);
        emptyImage.setVisibility(View.GONE);
        emptyText.setText("");


        this.devices = new ArrayList<>();

        FragmentActivity activity = this.getActivity();
        if(activity != null) {
            this.viewModel = ViewModelProviders.of(activity).get(SharedDeviceViewModel.class);
        } else {
            Debug.invalidPrecondition();
        }

        // A swipe clears the adapter and starts a new load round unless one is running.
        this.refreshLayout.setOnRefreshListener(() -> FragmentManageSharedDevice.this.refresh());


        // Cleared first so a recreated view does not add the same UUIDs twice.
        deviceNames.clear();
        DeviceManagerModel.getFilteredDevices(3);

        //取得裝置 UUID
        for (Map.Entry<String, Integer> map : PKApplication.getDeviceUuidMap().entrySet()) {
            String key = map.getKey();
            int value = map.getValue();

            deviceNames.add(key);
        }

        // Pull-to-refresh is allowed only while the list is at its top: the first child's top is 0
        // or more, or the list has no children. E.g. after scrolling down so the first child's top
        // is -40, refresh is disabled.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView,int firstVisibleItem,int visibleItemCount,int totalItemCount) {
                int top = 0;
                if(absListView != null && absListView.getChildCount() != 0)
                {
                    top = listView.getChildAt(0).getTop();
                }
                refreshLayout.setEnabled(top >= 0);
        }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        hideKeyboard();
        // EventBus throws when an already registered subscriber registers again, so the check
        // guards a repeated onStart.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // viewModel 尚無 devices 資料時，改用 viewModel 的清單
        if (this.viewModel != null && viewModel.getDevices().size() <= 0) {
            devices = viewModel.getDevices();
        }

        // Both lists start empty; rows arrive through addItem as backend answers come in.
        this.adapter = new SharedUserInfoAdapter(this.getContext(), new ArrayList<>(), new ArrayList<>());
        listView.setAdapter(adapter);
    }

    /**
     * 可分享設備清單 adapter
     */
    public class SharedUserInfoAdapter extends BaseAdapter {

        /**
         * items holds PKDevice rows and shares their backend responses; addItem and clear change
         * both together so shares.get(position) stays the response for items.get(position).
         */
        public LayoutInflater inflater;
        public Context context;
        public List items;
        public ArrayList<ResponseShareDevice> shares;
        public SharedUserInfoAdapter(Context context, List items, ArrayList<ResponseShareDevice> shares){
            super();
            // With a null context every field stays null; addItem then creates the lists, and
            // getCount returns 0 until it does.
            if (context == null) {
                return;
            }
            this.inflater   = LayoutInflater.from(context);
            this.context    = context;
            this.items      = items;
            this.shares     = new ArrayList<>();
            // shares is copied into a new list, while items keeps the list the caller passed in.
            this.shares.addAll(shares);
        }

        public void addItem(PKDevice item, ResponseShareDevice share) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            if (this.shares == null) {
                this.shares = new ArrayList<>();
            }
            this.items.add(item);
            this.shares.add(share);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if(this.items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position){
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are inflated only for a new row and their children cached in a ViewHolder
            // stored as the view's tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_device_shareable, parent, false);
                viewHolder                  = new ViewHolder();
                viewHolder.container        = convertView.findViewById(R.id.container);
                viewHolder.shareCountText   = convertView.findViewById(R.id.shareCountText);
                viewHolder.nameText         = convertView.findViewById(R.id.deviceNameText);
                viewHolder.usageText        = convertView.findViewById(R.id.deviceUsageText);
                viewHolder.icon             = convertView.findViewById(R.id.iconImage);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PKDevice dev = (PKDevice) items.get(position);


            viewHolder.nameText.setText(dev.getDisplayName());

            // The count reads the shares entry at the same position, so the two lists must stay in
            // step.
            int userCount = shares.get(position).getUserCount();
            viewHolder.shareCountText.setText(this.context.getString(R.string.share_user_count, String.valueOf(userCount)));
            viewHolder.usageText.setText(this.context.getString(R.string.share_user_usage, String.valueOf(dev.getMaxUsage())));

            // Listeners are set again on each bind because a recycled view would otherwise keep
            // the previous row's device and position.
            viewHolder.container.setOnClickListener(v -> {this.onLayoutClick(dev, position, v); });

            viewHolder.nameText.setOnClickListener(v -> {this.onNameClick(dev, position, v); });

            viewHolder.shareCountText.setOnClickListener(v -> {
                this.onCountClick(dev, position, v); });
            return convertView;
        }

        private void onLayoutClick(PKDevice dev, int position, View v) {
            this.openPermissionManage(dev, this.shares.get(position));
        }

        private void onNameClick(PKDevice dev, int position, View v) {
            this.openPermissionManage(dev, this.shares.get(position));
        }

        private void onCountClick(PKDevice dev, int position, View v) {
            this.openPermissionManage(dev, this.shares.get(position));
        }

        public final void openPermissionManage(PKDevice dev, ResponseShareDevice deviceUser) {
            // Posts a CurrentFragmentSwitchEvent carrying a FragmentPermissionManageMain set up
            // with the device's UUID and priority; setHasMore(true) on the shared view model runs
            // first.
            viewModel.setHasMore(true);
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentPermissionManageMain().withDevice(dev.getUuid(), dev.getPriority())));
        }

        public void clear() {
            if (this.items != null) {
                this.items.clear();
            }
            if (this.shares != null) {
                this.shares.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * Caches a row's child views so getView avoids repeated findViewById calls.
         */
        public class ViewHolder{
            public ConstraintLayout    container;
            public TextView            shareCountText;
            public TextView            nameText;
            public TextView            usageText;
            public ImageView           icon;

            private ViewHolder() {}
        }
    }
}
