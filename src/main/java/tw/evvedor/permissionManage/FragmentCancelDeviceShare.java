/*
 * Lets a device owner pick people a device is shared with and revoke their sharing. onViewCreated
 * copies the cancelable entries from the activity's SharedDeviceViewModel into
 * AdapterCancelDeviceShare, which shows them with check boxes that a search box can narrow. After
 * the user confirms, a device with a TuyaConnection first has its Tuya share removed for each
 * selected user, matched by user name, and failed removals are retried in rounds. Only then are
 * the backend share records deleted, one request per selected item; devices without a
 * TuyaConnection go straight to that step. Shared counters collect the asynchronous callbacks, and
 * when all selected items are done the fragment posts a CurrentFragmentSwitchEvent that returns to
 * FragmentPermissionManageMain.
 */
package tw.evvedor.permissionManage;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.home.sdk.bean.SharedUserInfoBean;
import com.thingclips.smart.home.sdk.callback.IThingResultCallback;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.backend.RequestOwnerDeleteShareHashRecord;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.DialogMessage;
import tw.evvedor.DialogMessageTemplate;
import tw.evvedor.FragmentBasic;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.ViewModel.SharedDeviceViewModel;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.permissionManage.FragmentPermissionManageMain.ItemPermissionManage;
import tw.calrinor.TuyaLib;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.log.Debug;

/**
 * 移除使用者的設備分享
 */
public class FragmentCancelDeviceShare extends FragmentBasic {

    @BindView(R.id.rv_cancel_share_user)
    RecyclerView rvCancelShareUser;

    public Unbinder unbinder = null;

    @BindView(R.id.tv_no_shared_user_hint)
    TextView tvNoSharedUserHint;

    public AdapterCancelDeviceShare adapter;
    public SharedDeviceViewModel viewModel;
    public Context context;
    @BindView(R.id.cb_select_all)
    CheckBox cbSelectAll;
    @BindView(R.id.et_permission_manage_search)
    EditText etPermissionManageSearch;
    @BindView(R.id.btn_remove)
    Button btnRemove;
    @BindView(R.id.btn_cancel)
    Button btnCancel;

    /* 所有可以取消分享的使用者 */
    public ArrayList<ItemPermissionManage> cancelableUsers;

    /* 篩選後的使用者 */
    public ArrayList<ItemPermissionManage> filteredUsers;

    /**
     * Set in onViewCreated from the device's connection type; onDialogConfirmClick reads it to
     * decide whether Tuya shares are removed before the backend records.
     */
    public boolean isTuyaDevice = false;
    public boolean isGWellDoorBell = false;

    /**
     * Counts selected items whose first Tuya step has finished, whether it succeeded, failed or
     * found no matching user; reset to 0 at the start of removeTuyaSharedUsers.
     */
    public int processedTuyaCount = 0;

    /**
     * Tuya users whose first removal failed; removeSharedUsers receives this list and retries them
     * through removeTuyaDeviceShares.
     */
    public ArrayList<SharedUserInfoBean> failedTuyaUsers;
    /**
     * Taken from the view model's search keyword; used to resolve the Tuya devId, to build the
     * hash-record delete request and to look up the device when everything is finished.
     */
    public String deviceUuid;
    /**
     * Counts backend delete callbacks of both kinds, record-id deletes and share-id deletes. With
     * 3 selected items, one with a record id and two without, the screen leaves on whichever
     * callback arrives third.
     */
    public int finishedCount = 0;
    /**
     * Replaced with an empty list at the start of each backend deletion round.
     */
    public ArrayList<BackendRestCmdModel.SharedDeviceRecordDeleteCallbackEvent> deleteResults;
    /**
     * Kept so showConfirmDialog can tell whether a confirmation dialog is already showing.
     */
    public DialogMessageTemplate dialog;
    /**
     * Per-round retry state for removeTuyaDeviceShares; both fields are reset each time a new
     * round starts.
     */
    public ArrayList<SharedUserInfoBean> failedDeviceShareUsers;
    public int finishedDeviceCount = 0;
    @BindView(R.id.img_clear_search)
    ImageView imgClearSearch;

    /**
     * Instance method that builds a new fragment with an empty argument bundle; the receiver
     * instance itself plays no part.
     */
    public FragmentCancelDeviceShare newInstance() {
        FragmentCancelDeviceShare fragment = new FragmentCancelDeviceShare();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_device_share_remove_list, container, false);

        // Kept for later use; the adapter is given getContext() instead of this field.
        this.context = inflater.getContext();

        // Binding must happen here, before onViewCreated touches the bound views.
        unbinder = ButterKnife.bind(this, view);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so this fragment gets the same SharedDeviceViewModel
            // instance as any other fragment of that activity asking for it, including its
            // shared-device list and search keyword.
            viewModel = ViewModelProviders.of(activity).get(SharedDeviceViewModel.class);
        } else {
            Debug.invalidPrecondition();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references once the view hierarchy is gone.
        this.unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when an already registered subscriber registers again, so the check
        // guards against onStart running twice without onStop.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering on stop means no events reach this fragment while it is stopped.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lists are rebuilt each time the view is created, so a recreated view starts from the
        // view model's current data and not from stale entries.
        this.cancelableUsers = new ArrayList<>();
        this.filteredUsers = new ArrayList<>();
        this.failedTuyaUsers = new ArrayList<>();

        /* 檢查可以取消分享的使用者 */
        for (int i = 0; i < viewModel.getSharedDevices().size(); i++) {
            // Each view model entry is cast to ItemPermissionManage, and only those whose
            // isCancelable() is true are offered for removal.
            if (((ItemPermissionManage) viewModel.getSharedDevices().get(i)).isCancelable()) {
                cancelableUsers.add((ItemPermissionManage) viewModel.getSharedDevices().get(i));
            }
        }

        // Posted as sticky so a subscriber that registers later still receives the title.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.proto_注册_移除设备分享)));

        Debug.logVerbose("可以取消分享的使用者數量 = " + cancelableUsers.size());

        rvCancelShareUser.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter clones the list it is given, so cancelableUsers keeps the originals and can
        // be handed back to the adapter when the search is cleared.
        this.adapter = new AdapterCancelDeviceShare(getContext(), this.cancelableUsers, getActivity());

        rvCancelShareUser.setAdapter(adapter);

        // Runs before the device lookup, so the listeners and the empty state are set up even when
        // the method returns early for an unknown device.
        setupListeners();

        String keyword = viewModel.getSearchKeyword();

        // On this screen the search keyword holds the device uuid.
        deviceUuid = keyword;

        // When no device is found both flags stay false, so confirming takes the path without
        // Tuya.
        BasicDevice device = PKApplication.getDevice(keyword);

        if (device == null)
            return;

        if (device.getConnection() instanceof TuyaConnection) {
            isTuyaDevice = true;
        }

        if (device.getConnection() instanceof GWellDoorBellConnection) {
            isGWellDoorBell = true;
        }

    }

    /**
     * Handles the empty state and wires the search box, the clear icon, the select-all box and
     * both buttons.
     */
    public final void setupListeners() {

        /* 如果可取消分享的用戶數量為 0，就不顯示重要的元件 */
        if (cancelableUsers.size() == 0) {
            // With nothing to cancel, the list controls are hidden and only the hint is shown.
            cbSelectAll.setVisibility(View.GONE);
            rvCancelShareUser.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);

            tvNoSharedUserHint.setVisibility(View.VISIBLE);
        }

        // Only afterTextChanged does work; the list is filtered again after each edit.
        etPermissionManageSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                /* 如果使用者都不能取消，就直接離開比對 */
                if (cancelableUsers.size() == 0)
                    return;

                // Non-empty text filters the list; empty text restores every cancelable user.
                if (!s.toString().equals("")) {

                    // Rebuilt from the full cancelableUsers list on each edit, so both narrowing
                    // and widening a search work.
                    filteredUsers.clear();

                    for (int i = 0; i < cancelableUsers.size(); i++) {

                        String str = s.toString();

                        // Case-insensitive substring match on user name, then on account; the
                        // else-if chain adds an item at most once. For example, typing "an"
                        // matches the user name "Ann" in the first branch, and the account is
                        // never checked.
                        if (cancelableUsers.get(i).getUserName().toLowerCase()
                                .contains(str.toLowerCase())) {
                            filteredUsers.add(cancelableUsers.get(i));
                        } else if (cancelableUsers.get(i).getUserName().toUpperCase()
                                .contains(str.toUpperCase())) {
                            filteredUsers.add(cancelableUsers.get(i));
                        } else if (cancelableUsers.get(i).getAccount().toLowerCase()
                                .contains(str.toLowerCase())) {
                            filteredUsers.add(cancelableUsers.get(i));
                        } else if (cancelableUsers.get(i).getAccount().toUpperCase()
                                .contains(str.toUpperCase())) {
                            filteredUsers.add(cancelableUsers.get(i));
                        }
                    }

                    // Rows are selected by position, and positions change with the filter, so
                    // every check flag is cleared along with the new list.
                    adapter.setItems(filteredUsers);
                    adapter.setAllChecked(false);

                    // Keeps the select-all box in step; if it was checked, its listener runs
                    // setAllChecked(false) again.
                    cbSelectAll.setChecked(false);
                } else {
                    adapter.setItems(cancelableUsers);
                    adapter.setAllChecked(false);

                    cbSelectAll.setChecked(false);
                }
            }
        });

        // Setting the text to empty triggers afterTextChanged, which restores the full list.
        this.imgClearSearch.setOnClickListener(this::onClearSearchClick);

        // Checking or unchecking select-all sets every row's flag to the same value.
        cbSelectAll.setOnCheckedChangeListener(this::onSelectAllChanged);
        btnRemove.setOnClickListener(this::onRemoveClick);
        btnCancel.setOnClickListener(this::onCancelClick);
    }

    private void onClearSearchClick(View view) {
        this.etPermissionManageSearch.setText("");
    }

    private void onSelectAllChanged(CompoundButton compoundButton, boolean b) {
        adapter.setAllChecked(b);
    }

    private void onRemoveClick(View view) {
        ArrayList<ItemPermissionManage> checkedItems = this.adapter.getSelectedItems();

        // The confirmation dialog opens only when at least one row is checked; otherwise the tap
        // does nothing.
        if (checkedItems.size() > 0) {
            showConfirmDialog(checkedItems);
        }
    }

    private void onCancelClick(View view) {
        goBack();
    }

    /**
     * Resolves the Tuya devId, fetches its share list, matches each selected item to a shared user
     * by exact user name and removes that user's share by member id. Each selected item's outcome
     * increases processedTuyaCount, and the outcome that brings it to the selection size passes
     * failedTuyaUsers to removeSharedUsers.
     */
    public final void removeTuyaSharedUsers() {
        /* 刪除Tuya設備分享 */
        String devId = getDevIdByUuid(deviceUuid);

        // Reset before the query, so a second confirmation starts a fresh count and a fresh
        // failure list.
        this.processedTuyaCount = 0;
        this.failedTuyaUsers.clear();

        /* 取得設備的所有分享使用者 */
        TuyaLib.queryShareUserList(devId, new IThingResultCallback<List<SharedUserInfoBean>>() {
            @Override
            public void onSuccess(List<SharedUserInfoBean> list) {
                Debug.logVerbose("刪除Tuya分享__取得被分享者列表成功 = " + new Gson().toJson(list));

                SharedUserInfoBean userFound = null;

                // The selection is read when the list arrives, so it reflects the adapter state at
                // that moment.
                ArrayList<ItemPermissionManage> checkedItems = adapter.getSelectedItems();

                // A null or empty share list counts as success and goes straight to deleting the
                // backend records.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < checkedItems.size(); i++) {

                        userFound = null;

                        // The whole list is scanned without breaking, so if two shared users have
                        // the same name the later one is used.
                        for (int j = 0; j < list.size(); j++) {
                            /* 如果有找到相同名稱的使用者，就刪除被分享者 */
                            if (checkedItems.get(i).getUserName().equals(list.get(j).getUserName())) {
                                userFound = list.get(j);
                            }
                        }

                        // 如果有取到要移除分享的 Tuya_User_ID，就移除 Tuya設備分享
                        if (userFound != null) {
                            // Copied to a local that does not change, so the anonymous callback
                            // below can record it on failure.
                            SharedUserInfoBean shared = userFound;

                            TuyaLib.removeReceivedUserShare2(userFound.getMemeberId(), new IResultCallback() {
                                @Override
                                public void onError(String s, String s1) {
                                    Debug.logVerbose("刪除Tuya設備分享失敗 = " + s + "  ___Error = " + s1);
                                    // A failure still counts as processed, so the completion check
                                    // below is still reached; the user is queued for retry.
                                    processedTuyaCount++;

                                    failedTuyaUsers.add(shared);

                                    // Example: 3 selected, one with no matching user (count 1 at
                                    // once) and two async removals; the second removal callback to
                                    // return brings the count to 3 and continues.
                                    if (processedTuyaCount == checkedItems.size()) {
                                        /* 刪除cloud Table中的紀錄 */
                                        removeSharedUsers(failedTuyaUsers);
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    Debug.logVerbose("刪除Tuya設備分享成功");
                                    processedTuyaCount++;

                                    // Once the number of finished Tuya calls equals the number of
                                    // checked items, failed users are retried, or the cloud records
                                    // are removed when there are none.
                                    if (processedTuyaCount == checkedItems.size()) {
                                        /* 刪除cloud Table中的紀錄 */
                                        removeSharedUsers(failedTuyaUsers);
                                    }
                                }
                            });
                        } else {
                            // A selected item with no matching Tuya user counts as done without a
                            // Tuya call, so it still reaches backend deletion.
                            processedTuyaCount++;

                            if (processedTuyaCount == checkedItems.size()) {
                                /* 刪除cloud Table中的紀錄 */
                                removeSharedUsers(failedTuyaUsers);
                            }
                        }
                    }
                } else {
                    /* 如果被分享的使用者資料為空，就視為成功 */
                    removeSharedUsers(new ArrayList<>());
                }
            }

            @Override
            public void onError(String s, String s1) {
                // A failed list query is only logged; no removal or backend deletion follows from
                // it.
                Debug.logVerbose("刪除Tuya分享__取得被分享者列表失敗");
            }
        });
    }

    /**
     * 刪除被分享使用者
     */
    public final void removeSharedUsers(ArrayList<SharedUserInfoBean> failedUsers) {

        /* 如果有任何設備分享失敗的使用者，就取代本次的清單，再重新做一次設備的分享刪除 */
        if (failedUsers.size() > 0) {
            // Any failure list starts a retry round; backend deletion runs later, from
            // removeTuyaDeviceShares, once a round ends with no failures.
            removeTuyaDeviceShares(failedUsers);
        } else {

            // Reset so this round's completion check counts only this round's callbacks.
            finishedCount = 0;

            deleteResults = new ArrayList<>();

            /* 移除被分享使用者的分享 */
            ArrayList<ItemPermissionManage> selectedItems = adapter.getSelectedItems();

            // One backend request per selected item; the way it is deleted depends on whether the
            // item has a share record id.
            for (int i = 0; i < selectedItems.size(); i++) {

                // Items with a share record id are deleted by that id; the others are deleted by
                // share id through a hash-record request.
                if (!selectedItems.get(i).getShareRecordId().equals("")) {

                    // Uses the BackendRestCmdModel in tw.evvedor.model.wrapper, which is a
                    // different class from the imported one.
                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestSharedDeviceRecordDelete(selectedItems.get(i).getShareRecordId(), event -> {

                        // Counts every callback whatever its result, and shares the counter with
                        // onRecordDeleted.
                        finishedCount++;

                        /* 當計數個數與被選擇個數相同，就代表全部刪除完成 */
                        if (finishedCount == selectedItems.size()) {

                            // The device may have been removed meanwhile; in that case the screen
                            // just goes back.
                            PKDevice device = PKApplication.getDevice(deviceUuid);

                            if (device == null) {
                                goBack();
                                return;
                            }

                            // Opens the permission-management main screen for the same device,
                            // passing its uuid and priority.
                            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(
                                    new FragmentPermissionManageMain().newInstance(device.getUuid(), device.getPriority()),
                                    true));

                        }
                    });
                } else {

                    /* 抓到對應的Share ID */
                    ArrayList<Integer> shareIDs = new ArrayList<>();
                    // The request carries exactly one share id, this item's, and an empty list for
                    // its other list argument.
                    shareIDs.add(selectedItems.get(i).getShareId());

                    /* 透過分享hash_id來刪除cloud share table中的紀錄 */
                    RequestOwnerDeleteShareHashRecord request =
                            new RequestOwnerDeleteShareHashRecord(deviceUuid, new ArrayList<>(), shareIDs);

                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestOwnerDeleteShareHashRecord(request,
                            event -> onRecordDeleted(selectedItems, event));
                }
            }

        }
    }

    /**
     * One retry round: each failed user's share is removed again, and when every callback of the
     * round has returned, the users that failed this round start another round. Example: 2 users
     * in, 1 fails again, next round with 1 user; if it succeeds, removeSharedUsers(empty) deletes
     * the backend records.
     */
    public final void removeTuyaDeviceShares(ArrayList<SharedUserInfoBean> failedUsers) {

        // Fresh list and counter per round; the failedUsers argument is the previous round's list,
        // so reassigning this field does not affect the loop below.
        this.failedDeviceShareUsers = new ArrayList<>();

        this.finishedDeviceCount = 0;

        for (int i = 0; i < failedUsers.size(); i++) {

            // Captured for the error callback, which records this user as failed.
            SharedUserInfoBean user = failedUsers.get(i);

            TuyaLib.removeReceivedUserShare2(failedUsers.get(i).getMemeberId(), new IResultCallback() {
                @Override
                public void onError(String s, String s1) {
                    Debug.logVerbose("刪除Tuya設備分享失敗 = " + s + "  ___Error = " + s1);

                    failedDeviceShareUsers.add(user);

                    finishedDeviceCount++;

                    // The round is complete only when every user in this round has reported back,
                    // successful or not.
                    if (finishedDeviceCount == failedUsers.size()) {

                        if (failedDeviceShareUsers.size() > 0) {
                            /* 如果至少有一筆以上，代表設備刪除有錯，要繼續重試 */
                            removeTuyaDeviceShares(failedDeviceShareUsers);
                        } else {

                            /* 刪除cloud Table中的紀錄 */
                            removeSharedUsers(new ArrayList<>());
                        }
                    }

                }

                @Override
                public void onSuccess() {
                    Debug.logVerbose("刪除Tuya設備分享成功");
                    // Failures reported earlier in the same round may already be in
                    // failedDeviceShareUsers, so a successful last callback can still start
                    // another round.
                    finishedDeviceCount++;

                    if (finishedDeviceCount == failedUsers.size()) {

                        if (failedDeviceShareUsers.size() > 0) {
                            /* 如果至少有一筆以上，代表設備刪除有錯，要繼續重試 */
                            removeTuyaDeviceShares(failedDeviceShareUsers);
                        } else {

                            /* 刪除cloud Table中的紀錄 */
                            removeSharedUsers(new ArrayList<>());
                        }
                    }
                }
            });
        }
    }

    /**
     * 刪除Share ID回傳後的事件處理
     */
    private void onRecordDeleted(ArrayList<ItemPermissionManage> selectedItems,
                                 BackendRestCmdModel.OwnerDeleteShareHashRecordCallbackEvent event) {
        // The event is not inspected; each returned request counts toward completion, as in the
        // record-id path.
        finishedCount++;

        if (finishedCount == selectedItems.size()) {

            PKDevice device = PKApplication.getDevice(deviceUuid);

            if (device == null) {
                goBack();
                return;
            }

            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(
                    new FragmentPermissionManageMain().newInstance(device.getUuid(), device.getPriority()),
                    true));

        }
    }

    /**
     * Searches the current home's device list for a matching uuid and returns that device's Tuya
     * devId, or "" when none matches.
     */
    public final String getDevIdByUuid(String devuuid) {

        ArrayList<DeviceBean> tuyaDevList = new ArrayList<>();
        HomeBean currentHome = FamilyManager.getInstance(PKApplication.getAppContext()).getCurrentHome();

        // An empty device list skips the scan and falls through to "".
        if (currentHome.getDeviceList().size() > 0) {
            List<DeviceBean> deviceBeans = currentHome.getDeviceList();
            for (int i = 0; i < deviceBeans.size(); i++) {
                if (deviceBeans.get(i).getUuid().equals(devuuid)) {
                    return deviceBeans.get(i).getDevId();
                }
            }
        }

        return "";
    }

    /**
     * 顯示確認或取消移除設備分享對話框
     */
    public final void showConfirmDialog(ArrayList<ItemPermissionManage> items) {
        // A new dialog is built only when none exists or the last one is not visible, so repeated
        // taps while it shows do nothing.
        if (dialog == null || !dialog.isVisible()) {
            dialog = DialogMessage.create();
            // Touching outside does not close it; the user must choose a button.
            dialog.setTouchOutsideCancelable(false);

            // The positive button, labelled as cancel, dismisses the dialog; the negative button,
            // labelled as confirm, starts the removal.
            dialog.setTitleText(getString(R.string.proto_99_移除设备分享))
                    .setMessage(getString(2131886239))
                    .setPositiveButton(getString(R.string.proto_99_取消), view -> onDialogDismissClick(view))
                    .setNegativeButton(getString(R.string.proto_测试_确认), view -> onDialogConfirmClick(view))
                    .showDialog(getChildFragmentManager());
        }
    }

    private void onDialogDismissClick(View view) {
        dialog.dismissAllowingStateLoss();
    }

    private void onDialogConfirmClick(View view) {
        // Tuya devices remove their Tuya shares first; the other devices go straight to backend
        // deletion with an empty failure list.
        if (isTuyaDevice) {
            removeTuyaSharedUsers();
        } else {
            removeSharedUsers(new ArrayList<>());
        }
    }

    /**
     * Holds cloned items plus a parallel list of check flags indexed by adapter position; header
     * items use a separate view type and are not bound.
     */
    public static class AdapterCancelDeviceShare extends RecyclerView.Adapter<AdapterCancelDeviceShare.MyHolder> {

        public ArrayList<ItemPermissionManage> items;
        public Context context;
        public SharedDeviceViewModel viewModel;

        // 記錄每一個帳號是否有被勾選
        public ArrayList<Boolean> checkedStates;

        public AdapterCancelDeviceShare(Context context, ArrayList<ItemPermissionManage> items, FragmentActivity parent) {

            // Clones, so changes made through the adapter never reach the caller's list.
            this.items = copyItems(items);

            /* 初始化全部皆為未勾選的 */
            this.checkedStates = new ArrayList<>();
            // One unchecked flag per item at construction; the flag count does not change
            // afterwards, even when setItems replaces the items.
            for (int i = 0; i < this.items.size(); i++) {
                this.checkedStates.add(false);
            }

            if (parent != null) {
                viewModel = ViewModelProviders.of(parent).get(SharedDeviceViewModel.class);
            } else {
                Debug.invalidPrecondition();
            }
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // The view type comes from getItemViewType: 0 for regular rows, 1 for header items,
            // and each type has its own layout.
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_manage, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_manage_with_checkbox, parent, false);
            }
            // Saved for string lookups in onBindViewHolder.
            this.context = parent.getContext();

            return new MyHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int a) {
            ItemPermissionManage data = this.items.get(a);

            // Header rows get no binding; their holder never looks up child views, so every view
            // field stays null for them.
            if (holder.getViewType() == 1) {
                return;
            } else {
                holder.nameText.setText(data.getUserName());
                holder.accountText.setText(data.getAccount());
                holder.infoText.setText(context.getString(R.string.proto_99_共用设备上次使用时间, data.getLastUsedTime()));
                holder.checkBox.setVisibility(View.VISIBLE);

                // Status 0, 1 and 2 map to shared, inviting and transferable text; other values
                // set no status text.
                switch (Integer.valueOf(data.getStatus())) {
                    case 0:
                        holder.statusText.setText(context.getString(R.string.proto_99_状态_已共用));
                        break;
                    case 1:
                        holder.statusText.setText(context.getString(R.string.proto_99_状态_邀请中));
                        break;
                    case 2:
                        holder.statusText.setText(context.getString(R.string.proto_99_状态_可转移));
                        break;
                }

                // Name and account rows are hidden when empty; the last-used info is set but
                // always hidden.
                holder.nameText.setVisibility(data.getUserName().equals("") ? View.GONE : View.VISIBLE);
                holder.accountText.setVisibility(data.getAccount().equals("") ? View.GONE : View.VISIBLE);
                holder.infoText.setVisibility(View.GONE);

                // The old listener is removed before setChecked; on a recycled holder it is bound
                // to another position and would write that position's flag.
                holder.checkBox.setOnCheckedChangeListener(null);
                if (checkedStates.get(a)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }

                // Writes the flag for this row's position whenever the box changes.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checkedStates.set(a, isChecked);
                    }
                });

                /* 整個項目都可點擊，更新 CheckBox */
                holder.itemView.setOnClickListener(view -> toggleItem(a, holder, view));
            }
        }

        /**
         * Flips the box and the flag, then rebinds everything; setChecked also fires the row
         * listener, which writes the same new value.
         */
        private void toggleItem(int position, MyHolder holder, View view) {
            final boolean previousState = checkedStates.get(position);
            holder.checkBox.setChecked(!previousState);
            checkedStates.set(position, !previousState);

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Header items use view type 1; all others use type 0.
            if (items.get(position).isHeader())
                return 1;
            else
                return 0;
        }

        /**
         * Sets every flag, including flags beyond the current item count after filtering; with no
         * flags it does nothing.
         */
        public void setAllChecked(boolean bChecked) {
            if (this.checkedStates.size() > 0) {
                for (int i = 0; i < this.checkedStates.size(); i++) {
                    this.checkedStates.set(i, bChecked);
                }

                notifyDataSetChanged();
            }
        }

        public final ArrayList<ItemPermissionManage> copyItems(ArrayList<ItemPermissionManage> originalItems) {
            ArrayList<ItemPermissionManage> tempItems = new ArrayList<>();

            for (int i = 0; i < originalItems.size(); i++) {
                // Each element is cloned and cast back to ItemPermissionManage.
                tempItems.add((ItemPermissionManage) originalItems.get(i).clone());
            }

            return tempItems;
        }

        /**
         * Collects the items whose flag is set, up to the smaller of the two list sizes. After
         * filtering to 2 items with 5 flags, only positions 0 and 1 are checked; in this fragment
         * filtered lists come from cancelableUsers, so items never outnumber flags.
         */
        public ArrayList<ItemPermissionManage> getSelectedItems() {

            ArrayList<ItemPermissionManage> temp = new ArrayList<>();

            // With no items it returns an empty list without reading the flags.
            if (items.size() == 0)
                return new ArrayList<>();

            for (int i = 0; i < Math.min(checkedStates.size(), items.size()); i++) {
                if (checkedStates.get(i))
                    temp.add(items.get(i));
            }

            return temp;
        }

        /**
         * Clears and refills with clones of the given list; the check flags are left as they are,
         * so callers reset them afterwards.
         */
        public void setItems(ArrayList<ItemPermissionManage> items) {

            if (this.items == null) {
                this.items = new ArrayList<>();
            }

            this.items.clear();
            this.items.addAll(copyItems(items));

            notifyDataSetChanged();
        }

        /**
         * Caches the child views of regular rows; for headers only viewType is set.
         */
        public static class MyHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public TextView accountText;
            public TextView infoText;
            public TextView statusText;
            public int viewType;
            public ImageView leftIcon;
            public ImageView rightIcon;
            public ConstraintLayout rootLayout;
            public View container;
            public CheckBox checkBox;

            public MyHolder(View itemView, int viewType) {
                super(itemView);

                this.viewType = viewType;

                if (viewType == 0) {
                    container = (View) itemView.findViewById(R.id.cl_item_container);
                    nameText = (TextView) itemView.findViewById(R.id.tv_permission_manage_name);
                    accountText = (TextView) itemView.findViewById(R.id.tv_permission_manager_account);
                    infoText = (TextView) itemView.findViewById(R.id.tv_permission_manage_info);
                    statusText = (TextView) itemView.findViewById(R.id.tv_permission_manage_status);

                    leftIcon = (ImageView) itemView.findViewById(R.id.iv_checkbox_left);
                    rightIcon = (ImageView) itemView.findViewById(R.id.iv_checkbox_right);

                    rootLayout = (ConstraintLayout) itemView.findViewById(R.id.cl_permission_item_root);
                    checkBox = itemView.findViewById(R.id.cb_permission_manager);

                    // The side icons are hidden in every regular row.
                    leftIcon.setVisibility(View.GONE);
                    rightIcon.setVisibility(View.GONE);
                }
            }

            /**
             * Returns the type given at construction; onBindViewHolder uses it to skip header
             * rows.
             */
            public int getViewType() {
                return viewType;
            }
        }

    }

}
