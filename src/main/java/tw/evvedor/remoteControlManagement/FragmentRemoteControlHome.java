/*
 * Shows and manages the remotes and sensors learned by one device: it reads limits and serial
 * lists from the device page by page, then merges names and backup flags from the backend records.
 * Device replies arrive as PtUartResponseEvent on the EventBus, and onMessageEvent drives the
 * chain in order: remote limit, sensor limit, remote list, sensor list, then the backend records,
 * after which loading ends. The count and list fields and selectionMode are shared between the
 * fragment and the inner RemoteAdapter, whose rows are the fragment's own remoteItems list. A
 * delete mode sends the checked rows to the device for deletion in batches of at most five, and a
 * backup mode uploads them to the backend. The cloud features depend on a purchase read when the
 * view is created.
 */
package tw.evvedor.remoteControlManagement;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import tw.evvedor.R;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.backend.RelaysSetting;
import tw.selvitro.model.backend.RequestRemoteData;
import tw.selvitro.model.backend.RequestRemoteUpdate;
import tw.selvitro.model.backend.ResponseAllPurchasesInfoGet;
import tw.selvitro.model.backend.ResponseRemoteData;
import tw.evvedor.PKApplication;
import tw.evvedor.product.accessories.RelaysTrigger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentBasic;
import tw.evvedor.PKDevice;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.inAppPurchase.FragmentRemoteFunctionPremiumMain;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public class FragmentRemoteControlHome extends FragmentBasic {

    public ImageView imgRemoteAdd, imgRemoteEdit, imgRemoteCloud;
    public TextView tvBackupTime, tvRemoteCount, tvSelectCount;
    public RecyclerView rvRemoteList;
    public ConstraintLayout bottomArea;
    public Button btnDelete_Backup, btnCancel;
    public CheckBox cbSelectAll;
    public ProgressBar mProgressBar;

    /**
     * Holds whichever bottom sheet was built last, the add sheet or the cloud sheet; the option
     * texts are looked up in that sheet each time it is built, and onStop dismisses it if it is
     * still showing.
     */
    public BottomSheetDialog dialog;
    public TextView scanOptionText, manualOptionText, deleteOptionText, downloadOptionText, cancelText;

    /**
     * supportsCloud is set by a purchase with use type 6 and decides whether the cloud icon opens
     * the cloud sheet or the premium page; hasSecondPurchase is set by use type 7.
     */
    public boolean supportsCloud = false, hasSecondPurchase = false;                              // 雲端備份功能
    public int selectionMode = 0;    // 0: 一般模式, 1: 刪除模式, 2: 雲端備份模式
    public String DEFAULT_TIME_STAMP = "1700000000";      // 預設時間戳
    /**
     * Epoch seconds; starts at DEFAULT_TIME_STAMP and is only ever raised, to the newest timestamp
     * among the backend records.
     */
    public long backupTimestamp = Long.parseLong(DEFAULT_TIME_STAMP);
    /**
     * Fourth comma field of the sensor limit reply; each of its characters becomes one digit in
     * sensorPositionList, and the text itself is handed on to the add and download pages.
     */
    public String sensorPositionsText;                                  // 原始字串
    public String deviceUid;
    public int productIndex;
    public boolean isOwnDevice;
    public PKDevice device;
    /**
     * remoteDataList and sensorDataList gather the raw entries of the paged list replies until the
     * learned counts are reached; the list handlers append to them and compare their sizes, so
     * they must start empty for each chain.
     */
    public ArrayList<String> remoteDataList = new ArrayList<>();
    public ArrayList<String> sensorDataList = new ArrayList<>();
    /**
     * The rows the adapter shows, remote rows first and sensor rows after them; checkedItems is
     * refilled by collectChecked before a delete or backup uses it.
     */
    public ArrayList<RemoteItem> remoteItems = new ArrayList<>();
    /**
     * Backend records from the last remote data reply, passed to the download page.
     */
    public ArrayList<ResponseRemoteData.RemoteItem> remoteRecords = new ArrayList<>();
    public ArrayList<RemoteItem> checkedItems = new ArrayList<>();
    public ArrayList<RelaysSetting.DoorSetting> doorSettings = new ArrayList<>();

    public ArrayList<Integer> sensorPositionList = new ArrayList<>();
    public FragmentRemoteControlHome.RemoteAdapter adapter;
    /**
     * Limits and learned counts come from the two limit replies; the add sheet compares them, and
     * the count text shows their sums.
     */
    public int remoteLearnedCount, remoteLimit;
    public int sensorLearnedCount, sensorLimit;
    /**
     * Only ever incremented, by the door settings reply, so resetState must zero it before the
     * settings are fetched again or enabled doors would be counted twice.
     */
    public int enabledDoorCount = 0;
    /**
     * Start index of the next sensor page after the first page, which is always read from 0; it
     * steps by 5 and goes back to 5 once the sensor list is complete.
     */
    public int sensorIndexOffset = 5;
    /**
     * Recomputed by countChecked over all items whenever a row checkbox changes; shown in
     * tvSelectCount and in the delete confirmation message.
     */
    public int selectedCount = 0;                                // 紀錄選取了多少個遙控器
    public Unbinder unbinder = null;
    /**
     * While true, the cloud, add and edit icons ignore clicks.
     */
    public boolean isLoading = true;                                    // 是否讀取中
    public DialogMessage actionDialog;

    /**
     * The third argument is stored under the key isSharedDevice and onCreateView negates it into
     * isOwnDevice, so passing true gives a page without options menu or bottom area, and rows
     * without edit or selection handlers.
     */
    public static FragmentRemoteControlHome newInstance(String uid, int productIndex, boolean isOwnSharedDevice) {
        FragmentRemoteControlHome fragment = new FragmentRemoteControlHome();
        Bundle args = new Bundle();
        args.putString("Uid", uid);
        args.putInt("Product Index", productIndex);
        args.putBoolean("isSharedDevice", isOwnSharedDevice);                             // 是否為共享設備
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Zeroes the counts and empties the gathered lists before restarting the device chain with
     * requestRemoteCount; the lists must be empty because the list replies append to them and
     * compare sizes against the learned counts. remoteRecords, doorSettings and backupTimestamp
     * keep their values.
     */
    public void resetState() {
        // 將需要清空或重置的變數歸零
        setLoading(true);
        enabledDoorCount = 0;
        remoteLimit = 0;
        remoteLearnedCount = 0;
        sensorLimit = 0;
        sensorLearnedCount = 0;
        selectedCount = 0;
        remoteDataList.clear();
        sensorDataList.clear();
        remoteItems.clear();
        checkedItems.clear();
        sensorPositionList.clear();

        requestRemoteCount();
    }

    /**
     * Shows the progress bar and puts the views back in normal mode.
     */
    public final void resetViews() {
        setLoading(true);
        exitSelectionMode();
    }

    public void setLoading(boolean loading) {
        this.isLoading = loading;
        if (isLoading) mProgressBar.setVisibility(View.VISIBLE);
        else mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Cloud icon: ignored while loading; with the cloud purchase it opens the cloud sheet,
     * otherwise it switches to the premium purchase page.
     */
    @OnClick(R.id.img_remote_cloud)
    public void onRemoteCloudClick() {
        if (getActivity() == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (isLoading) {
            return;
        }

        if (supportsCloud) {
            showCloudDialog();
        } else {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentRemoteFunctionPremiumMain.newInstance()));
        }
    }

    @OnClick(R.id.img_remote_add)
    public void onRemoteAddClick() {
        if (getActivity() == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (isLoading) {
            return;
        }

        showAddDialog();
    }

    /**
     * The edit icon starts delete mode once loading is done.
     */
    @OnClick(R.id.img_remote_edit)
    public void onRemoteDeleteClick() {
        if (getActivity() == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (isLoading) {
            return;
        }

        enterDeleteMode();
    }

    /**
     * Unchecking the select-all box also runs onSelectAllChanged through its listener; the
     * explicit setAllChecked covers a box that was already unchecked. Also used after a delete or
     * backup to return to normal mode.
     */
    @OnClick(R.id.btnCancel)
    public void onCancelClick() {
        if (getActivity() == null) {
            Debug.invalidPrecondition();
            return;
        }

        cbSelectAll.setChecked(false);
        adapter.setAllChecked(false);
        exitSelectionMode();
    }

    private void onSelectAllChanged(CompoundButton button, boolean checked) {
        adapter.setAllChecked(checked);
    }

    /**
     * A new sheet is built each time and its options wired; the scan option opens the add page
     * with mode 0, the manual option with mode 1.
     */
    public final void showAddDialog() {
        dialog = new BottomSheetDialog(Objects.requireNonNull(getContext()), R.style.dialog_bottom);
        dialog.setContentView(R.layout.view_add_remote_dialog);
        dialog.setCanceledOnTouchOutside(true);
        scanOptionText = dialog.findViewById(R.id.tv_scan_option);
        manualOptionText = dialog.findViewById(R.id.tv_manual_option);
        cancelText = dialog.findViewById(R.id.tv_cancel);

        scanOptionText.setOnClickListener(this::onScanOptionClick);
        manualOptionText.setOnClickListener(this::onManualOptionClick);
        cancelText.setOnClickListener(this::onAddCancelClick);
        if (dialog != null) {
            dialog.show();
        }
    }

    private void onScanOptionClick(View v) {
        // The limit check is an equality test: with a limit of 10 and 10 learned, the toast shows
        // and nothing opens; otherwise the add page gets the device uid, product index and enabled
        // door count.
        if (remoteLearnedCount == remoteLimit) {
            Toast.makeText(getContext(), getContext().getString(R.string.exceeded_remotes_limit), Toast.LENGTH_LONG).show();
        } else {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddNewController.newInstance(0, deviceUid, productIndex, null, enabledDoorCount)));
        }
    }

    private void onManualOptionClick(View v) {
        // Sensors are checked the same way against their own limit, and the add page also receives
        // sensorPositionsText.
        if (sensorLearnedCount == sensorLimit) {
            Toast.makeText(getContext(), getContext().getString(R.string.exceeded_sensors_limit), Toast.LENGTH_LONG).show();
        } else {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddNewController.newInstance(1, deviceUid, productIndex, sensorPositionsText, enabledDoorCount)));
        }
    }

    private void onAddCancelClick(View v) {
        dialog.dismiss();
    }

    /**
     * The first option enters backup mode, the download option opens the download page with the
     * current records and rows, and cancel closes the sheet.
     */
    public final void showCloudDialog() {
        dialog = new BottomSheetDialog(Objects.requireNonNull(getContext()), R.style.dialog_bottom);
        dialog.setContentView(R.layout.view_cloud_backup_dialog);
        dialog.setCanceledOnTouchOutside(true);
        deleteOptionText = dialog.findViewById(R.id.tv_delete_option);
        downloadOptionText = dialog.findViewById(R.id.tv_download_option);
        cancelText = dialog.findViewById(R.id.tv_cancel);

        deleteOptionText.setOnClickListener(this::onDeleteOptionClick);
        downloadOptionText.setOnClickListener(this::onDownloadOptionClick);
        cancelText.setOnClickListener(this::onDownloadCancelClick);
        if (dialog != null) {
            dialog.show();
        }
    }

    private void onDeleteOptionClick(View v) {
        enterBackupMode();
        dialog.dismiss();
    }

    private void onDownloadOptionClick(View v) {
        // The sheet is not dismissed here; onStop dismisses it if it is still showing.
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentRemoteControlDownload.newInstance(deviceUid, productIndex, remoteRecords, remoteItems, remoteLimit, sensorPositionsText)));
    }

    private void onDownloadCancelClick(View v) {
        dialog.dismiss();
    }

    /**
     * Save button in backup mode: the waiting dialog shown here is dismissed by saveRemoteData's
     * reply handling.
     */
    private void onDeleteBackupClick(View v) {
        showWaitingDialogWithMessage(null, getString(R.string.saving));
        saveRemoteData();
    }

    /**
     * Collects the checked rows and splits them: sensors (type 8) are sent by serial alone,
     * remotes as their type followed by their serial.
     */
    private void onDeleteConfirmClick(View v) {
        ArrayList<String> serialNumList = new ArrayList<>();
        ArrayList<String> serialNumList2 = new ArrayList<>();

        adapter.collectChecked();
        for (RemoteItem item : checkedItems) {
            if (item.getType().equals("8")) {
                serialNumList2.add(item.getSerialNum());
                continue;
            }
            serialNumList.add(item.getType() + item.getSerialNum());
        }

        // 每次最多送出 5 筆
        while (!serialNumList.isEmpty()) {
            // Clearing the subList view removes those entries from the backing list, so each pass
            // sends the next batch: 12 remotes go as 5, 5 and 2. A copy is sent because the view
            // is cleared right after.
            List<String> toRemove = serialNumList.subList(0, Math.min(serialNumList.size(), 5));
            device.deleteRemotes(new ArrayList<>(toRemove));
            toRemove.clear();
        }

        // Sensors are sent in batches of at most five the same way.
        while (!serialNumList2.isEmpty()) {
            List<String> toRemove = serialNumList2.subList(0, Math.min(serialNumList2.size(), 5));
            device.deleteSensors(new ArrayList<>(toRemove));
            toRemove.clear();
        }

        if (actionDialog != null) {
            actionDialog.dismissAllowingStateLoss();
        }

        // After one second, the counts and lists are reset and requested again, and the screen
        // leaves delete mode. A page the user left within that second has no views any more; it
        // loads everything again when it is next shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                Toast.makeText(FragmentRemoteControlHome.this.getContext(), FragmentRemoteControlHome.this.getContext().getString(R.string.reset_successfully), Toast.LENGTH_LONG).show();
                // resetState empties the lists and restarts the request chain, so the replies
                // rebuild the list from scratch; it zeroes the door count too, so the door
                // settings are requested again.
                resetState();
                fetchDoorSettings();
                onCancelClick();
            }
        }, 1000L);
    }

    /**
     * collectChecked refreshes checkedItems while the message shows selectedCount; confirming runs
     * onDeleteConfirmClick, which collects the checked rows again.
     */
    public final void showDeleteDialog() {
        adapter.collectChecked();
        actionDialog = DialogMessage.create();
        actionDialog.setTitleText(getString(R.string.title_delete_confirm_remote))
                .setMessage(getString(R.string.title_message_delete_confirm_remote, Integer.toString(selectedCount)))
                .setNegativeButton(getString(R.string.cancel), this::onDialogCancel)
                .setPositiveButton(getString(R.string.delete), this::onDeleteConfirmClick);
        actionDialog.showDialog(getChildFragmentManager());
    }

    private void onConfirmDeleteClick(View v) {
        showDeleteDialog();
    }

    private void onDialogCancel(View v) {
        if (actionDialog != null) {
            actionDialog.dismissAllowingStateLoss();
        }
    }

    // 核心邏輯使用到的方法
    public final void requestRemoteCount() {
        // Each request here only sends a command to the device; its answer comes back later
        // through onMessageEvent, which sends the next request.
        device.readRemoteControlLimit();
    }

    public final void requestSensorCount() {
        device.readSensorLimit();
    }

    /**
     * startIndex is the first entry to read and itemNum how many; the list handlers always ask for
     * 5.
     */
    public final void requestRemoteList(int startIndex, int itemNum) {
        device.readRemoteList(startIndex, itemNum);
    }

    public final void requestSensorList(int startIndex, int itemNum) {
        device.readSensorList(startIndex, itemNum);
    }

    /**
     * Asks the backend for the records of this one device and merges them into the rows already
     * built from the device, so it runs at the end of the chain, after the remote and sensor rows
     * are appended.
     */
    public void fetchRemoteData() {
        ArrayList<String> uuidList = new ArrayList<>();
        uuidList.add(deviceUid);
        RequestRemoteData frqrd = new RequestRemoteData(uuidList);
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestRemoteGet(frqrd, new BackendRestCmdModel.IRemoteGetCallbackEventHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.RemoteGetCallbackEvent web) {
                Debug.logVerbose("U211 遙控器 RemoteGet Response");
                if (!HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getAppContext(), web, null)) {
                    return;
                }
                // A page the user left before the answer has no views to fill; it asks again
                // when it is shown again.
                if (getView() == null) {
                    return;
                }

                if (web.getResponse() == null) {
                    Debug.invalidPrecondition();
                    return;
                } else {
                    // Only the first element of the reply body is read, the one for the single uid
                    // sent.
                    ResponseRemoteData responseRemoteData = ((List<ResponseRemoteData>) web.getResponse().body()).get(0);
                    for (ResponseRemoteData.RemoteItem remoteItem : responseRemoteData.getRemoteList()) {
                        // Each record's timestamp is parsed as epoch seconds; backupTimestamp
                        // keeps the largest, so the time text shows the most recent backup.
                        long timeStamp = Long.parseLong(remoteItem.getTimestamp());
                        if (timeStamp > backupTimestamp) {
                            backupTimestamp = timeStamp;
                        }
                        // adapter.notifyDataSetChanged() 之前，更新自訂名到 remoteItems
                        remoteRecords = responseRemoteData.getRemoteList();
                        // Every row whose serial equals the record's serial takes the record's
                        // name and is marked backed up; rows without a match keep whatever name
                        // they had.
                        for (RemoteItem item : remoteItems) {
                            if (remoteItem.getSerialNum().equals(item.getSerialNum())) {
                                item.setName(remoteItem.getName());          // 設定自訂名
                                item.setBackedUp(true);                  // 標記此筆為雲端備份
                            }
                        }
                    }

                    updateBackupTimeText();
                    adapter.notifyDataSetChanged();
                    // When the chain ends with the sensor list, this is the only place loading
                    // ends.
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Counts the door settings whose enable flag is 1 into enabledDoorCount, which limits how many
     * rows after the remotes may show a door name and is passed to the add pages.
     */
    public void fetchDoorSettings() {
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestRelaysSettingGet(deviceUid, new BackendRestCmdModel.IRelaysSettingGetCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.RelaysSettingGetCallbackEvent web) {
                Debug.logVerbose("遙控器 U18 取得doorSetting資訊");
                if (!HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getAppContext(), web, null)) {
                    return;
                }
                doorSettings = (ArrayList<RelaysSetting.DoorSetting>) ((RelaysSetting) web.getResponse().body()).getDoorSetting();
                for (RelaysSetting.DoorSetting doorSetting : doorSettings) {
                    if (doorSetting.getEnable() == 1) {
                        enabledDoorCount += 1;
                    }
                }
            }
        });
    }

    /**
     * Reads all purchase records; use type 6 turns on the cloud features and use type 7 sets
     * hasSecondPurchase, each also saved in shared preferences. The flags are only set to true
     * here, never cleared.
     */
    public final void fetchPurchases() {
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestAllPurchasesInfoGet(new BackendRestCmdModel.IAllPurchasesInfoGetCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.AllPurchasesInfoGetCallbackEvent web) {
                if (!HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getAppContext(), web, null)) {
                    return;
                }
                if (web.getResponse() == null) {
                    Debug.invalidPrecondition();
                    return;
                }
                List<ResponseAllPurchasesInfoGet> respAllPurchaseInfoList = (List) web.getResponse().body();
                if (respAllPurchaseInfoList == null || respAllPurchaseInfoList.size() == 0) {
                    return;
                }
                for (int i = 0; i < respAllPurchaseInfoList.size(); ++i) {
                    ResponseAllPurchasesInfoGet respAllPurchaseInfo = respAllPurchaseInfoList.get(i);
                    if (respAllPurchaseInfo.getUse_type() == 6) {
                        SharedPreferencesDatabase.getInstance().saveHasBoughtRemoteProduct(String.valueOf(6), Boolean.TRUE);
                        supportsCloud = true;
                    } else if (respAllPurchaseInfo.getUse_type() == 7) {
                        SharedPreferencesDatabase.getInstance().saveHasBoughtRemoteProduct(String.valueOf(7), Boolean.TRUE);
                        hasSecondPurchase = true;
                    }
                }
                Debug.logVerbose("遙控器 遙控器還原內購 " + SharedPreferencesDatabase.getInstance().getHasBoughtRemoteProduct(String.valueOf(6)));
            }
        });
    }

    /**
     * Devices for which isRelayTrigger2 holds get the name of door currentIndex from the relay
     * product's door control mode, or an empty string when there is no mode or no name; other
     * devices get their display name. The adapter passes productIndex as the index.
     */
    public final String resolveDoorName(PKDevice device, int currentIndex) {
        if (device.isRelayTrigger2()) {
            RelaysTrigger.DoorControlMode doorControlMode = null;
            if (device.getProductOrCreate().isRelayTrigger()) {
                doorControlMode = (((RelaysTrigger) device.getProductOrCreate()).getDoorControlMode());
            }
            if (doorControlMode == null) {
                return "";
            } else {
                String doorName = doorControlMode.getDoorName(currentIndex);
                if (doorName == null) {
                    return "";
                } else {
                    return doorName;
                }
            }
        } else {
            return device.getDisplayName();
        }
    }

    /**
     * Each entry is cut by position: character 0 as type, 1 to 7 as serial, 8 to 15 as function
     * codes, and each two-character code in 8 to 15 becomes a label through RemoteFunctionMap.
     * Entries shorter than 16 characters throw.
     */
    public void appendRemoteItems(ArrayList<String> dataList) {
        for (String serialNum : dataList) {
            remoteItems.add(new RemoteItem(serialNum.substring(0, 1), serialNum.substring(1, 8), serialNum.substring(8, 16),
                    getString(RemoteFunctionMap.getStringResId(serialNum.substring(8, 10))), getString(RemoteFunctionMap.getStringResId(serialNum.substring(10, 12))),
                    getString(RemoteFunctionMap.getStringResId(serialNum.substring(12, 14))), getString(RemoteFunctionMap.getStringResId(serialNum.substring(14, 16)))));
        }
        // The adapter already holds this same remoteItems list; the notify redraws it with the new
        // rows.
        adapter.setItems(remoteItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sensor rows have type 8 and only a serial, and land after the remote rows, which the
     * door-name test in onBindViewHolder relies on.
     */
    public void appendSensorItems(ArrayList<String> dataList) {
        // 加入感測器後，再向雲端取得備份資料
        for (String serialNum : dataList) {
            remoteItems.add(new RemoteItem("8", serialNum));
        }
        adapter.setItems(remoteItems);
        fetchRemoteData();
        adapter.notifyDataSetChanged();
    }

    // view
    public final void enterDeleteMode() {
        selectionMode = 1;
        tvBackupTime.setVisibility(View.GONE);
        cbSelectAll.setVisibility(View.VISIBLE);
        cbSelectAll.setChecked(false);
        tvRemoteCount.setVisibility(View.GONE);
        tvSelectCount.setVisibility(View.VISIBLE);
        bottomArea.setVisibility(View.GONE);
        btnDelete_Backup.setVisibility(View.VISIBLE);
        btnDelete_Backup.setText(getString(R.string.manager_remote_title_delete));
        btnCancel.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Mode 2 differs from delete mode only in showing the backup time and labelling the button
     * Save.
     */
    public final void enterBackupMode() {
        selectionMode = 2;
        tvBackupTime.setVisibility(View.VISIBLE);
        cbSelectAll.setVisibility(View.VISIBLE);
        cbSelectAll.setChecked(false);
        tvRemoteCount.setVisibility(View.GONE);
        tvSelectCount.setVisibility(View.VISIBLE);
        bottomArea.setVisibility(View.GONE);
        btnDelete_Backup.setVisibility(View.VISIBLE);
        btnDelete_Backup.setText(getString(R.string.save));
        btnCancel.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * refreshSelectionViews runs first so the counts and button state match the current selection;
     * rows rebind without checkboxes.
     */
    public final void exitSelectionMode() {
        selectionMode = 0;
        refreshSelectionViews();
        tvBackupTime.setVisibility(View.GONE);
        cbSelectAll.setVisibility(View.GONE);
        tvRemoteCount.setVisibility(View.VISIBLE);
        tvSelectCount.setVisibility(View.GONE);
        bottomArea.setVisibility(View.VISIBLE);
        btnDelete_Backup.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    public final void refreshSelectionViews() {
        // update learned remote count
        String remoteCountText = getString(R.string.already_learn_counts, remoteLearnedCount + sensorLearnedCount + " / " + (remoteLimit + sensorLimit));
        tvRemoteCount.setText(remoteCountText);

        // Shared devices lose the options menu and the bottom area.
        if (!isOwnDevice) {
            setHasOptionsMenu(false);
            bottomArea.setVisibility(View.GONE);
        }

        // update selected remote count
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> onSelectAllChanged(buttonView, isChecked));

        String selectedCountText = getString(R.string.selected_counts) + " " + selectedCount + " / " + (remoteLearnedCount + sensorLearnedCount);
        tvSelectCount.setText(selectedCountText);

        // The bottom button only has a handler while at least one row is checked: in delete mode
        // it opens the delete confirmation, in backup mode it starts the save; with none checked
        // it gets the disabled look and no handler.
        if (selectedCount > 0) {
            if (selectionMode == 1) {
                btnDelete_Backup.setBackgroundResource(R.drawable.shape_button_delete);
                btnDelete_Backup.setOnClickListener(view -> onConfirmDeleteClick(view));
            } else if (selectionMode == 2) {
                btnDelete_Backup.setBackgroundResource(R.drawable.selector_button);
                btnDelete_Backup.setOnClickListener(this::onDeleteBackupClick);
            }
        } else {
            btnDelete_Backup.setBackgroundResource(R.drawable.shape_button_disable);
            btnDelete_Backup.setOnClickListener(null);
        }
    }

    /**
     * Formats backupTimestamp as local date and time in the system zone, to the minute; values
     * below the default stamp leave the text unchanged.
     */
    public void updateBackupTimeText() {
        if (backupTimestamp < Long.parseLong(DEFAULT_TIME_STAMP)) {
            return;
        }
        String date = LocalDateTime.ofInstant(Instant.ofEpochSecond(backupTimestamp), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        tvBackupTime.setText(getString(R.string.manager_edit_remote_backup_time) + " " + date);
    }

    /**
     * Builds one update per checked row with the device uid, serial, name and data; remotes split
     * their eight-character function codes into four two-character codes, while sensors send empty
     * codes.
     */
    public void saveRemoteData() {
        ArrayList<RequestRemoteUpdate> requestRemoteUpdateList = new ArrayList<>();
        adapter.collectChecked();

        RequestRemoteUpdate.RemoteData remoteData;
        for (RemoteItem item : checkedItems) {
            if (item.getType().equals("8")) {
                remoteData = new RequestRemoteUpdate.RemoteData(item.getSerialNum(), item.getType(), "", "", "", "");
            } else {
                remoteData = new RequestRemoteUpdate.RemoteData(item.getSerialNum(), item.getType(), item.getFunctionCodes().substring(0, 2), item.getFunctionCodes().substring(2, 4), item.getFunctionCodes().substring(4, 6), item.getFunctionCodes().substring(6, 8));
            }
            requestRemoteUpdateList.add(new RequestRemoteUpdate(deviceUid, item.getSerialNum(), item.getName(), remoteData));
        }

        tw.evvedor.model.wrapper.BackendRestCmdModel.requestRemoteUpdate(requestRemoteUpdateList, new BackendRestCmdModel.IRemoteUpdateCallbackEventHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.RemoteUpdateCallbackEvent web) {
                Debug.logVerbose("U212 遙控器 RemoteUpdate Response, 備份成功");
                if (!HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getAppContext(), web, null)) {
                    dismissWaitingDialog(null);
                    return;
                }
                // On success the toast, the dismissal of the waiting dialog and the return to
                // normal mode wait one second; a failed reply only dismisses the dialog and leaves
                // backup mode on.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A page the user left has no views any more; its waiting dialog went with them.
                        if (getView() == null) {
                            return;
                        }
                        Toast.makeText(FragmentRemoteControlHome.this.getContext(), FragmentRemoteControlHome.this.getContext().getString(R.string.backup_successfully), Toast.LENGTH_LONG).show();
                        dismissWaitingDialog(null);
                        onCancelClick();
                    }
                }, 1000L);
            }
        });
    }

    // 核心邏輯
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_remote_control_management, container, false);
        unbinder = ButterKnife.bind(this, root);
        setHasOptionsMenu(true);

        // Reads the uid, the product index (1 when missing) and the shared flag, then looks up the
        // device the requests go to.
        if (getArguments() == null) {
            Debug.invalidPrecondition();
            // Without arguments the page asks the activity to go back.
            getActivity().onBackPressed();
        } else {
            deviceUid = getArguments().getString("Uid");
            productIndex = getArguments().getInt("Product Index", 1);
            isOwnDevice = !getArguments().getBoolean("isSharedDevice");
            device = PKApplication.getDevice(deviceUid);
        }

        // Door settings, purchases and the device request chain start together. Their replies can
        // arrive in any order, so the page listens before it asks, not only from onStart.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        fetchDoorSettings();
        fetchPurchases();
        resetState();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter wraps the remoteItems list itself, so rows appended by the list handlers
        // appear at the next notify.
        adapter = createAdapter();
        rvRemoteList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvRemoteList.setAdapter(adapter);
        resetViews();
        refreshSelectionViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted as sticky so the title reaches the host even if it subscribes after this post.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.title_manager_remote)));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes an open add or cloud sheet when the page stops.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentRemoteFunctionPremiumMain.newInstance()));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_toolbar, menu);
    }

    public final RemoteAdapter createAdapter() {
        return new RemoteAdapter(remoteItems);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings made in onCreateView.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Handles device replies on the main thread and ignores those for other uids. Replies are told
     * apart by the text they contain and split on commas, the values sitting in the fields after
     * the first; each branch sends the next request, so every reply drives one step of the chain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent messageEvent) {
        if (!messageEvent.getUUID().equals(deviceUid)) {
            return;
        }

        String command = messageEvent.getCommand();
        Debug.logVerbose("遙控器首頁_收到command = " + command);

        // Remote limit reply: field 1 is the limit and field 2 the learned count; the sensor limit
        // is asked next.
        if (command.contains("ACK RC LIMIT")) {
            Debug.logVerbose("\r\n遙控器UID = " + messageEvent.getUUID() + "\r\n遙控器支援總數 = " + command.split(",")[1] + "\r\n遙控器已學數量 = " + command.split(",")[2]);
            remoteLimit = Integer.parseInt(command.split(",")[1]);
            remoteLearnedCount = Integer.parseInt(command.split(",")[2]);

            refreshSelectionViews();
            requestSensorCount();

            return;
        }

        if (command.contains("ACK SENSOR LIMIT")) {
            Debug.logVerbose("\r\n遙控器UID = " + messageEvent.getUUID() + "\r\n遙控器Sensor 支援數量 = " + command.split(",")[1] + "\r\n遙控器Sensor 已學數量 = " + command.split(",")[2]);
            sensorLimit = Integer.parseInt(command.split(",")[1]);
            sensorLearnedCount = Integer.parseInt(command.split(",")[2]);
            // Field 3 holds one digit per sensor slot: "1010" becomes [1, 0, 1, 0]. The next step
            // is the remote list, else the sensor list, else, with nothing learned, the backend
            // records at once.
            sensorPositionsText = command.split(",")[3];

            for (int i = 0; i < sensorPositionsText.length(); i++) {
                sensorPositionList.add(Character.getNumericValue(sensorPositionsText.charAt(i)));
            }
            Debug.logVerbose("\r\n遙控器Sensor 學習位置 = " + sensorPositionList);
            refreshSelectionViews();

            if (remoteLearnedCount != 0) {
                requestRemoteList(0, 5);
            } else if (sensorLearnedCount != 0) {
                requestSensorList(0, 5);
            } else {
                fetchRemoteData();
                setLoading(false);
            }

            return;
        }

        if (command.contains("ACK RC LIST")) {
            String[] substrings = command.split(",");
            // Entries after the first field are added and the next page starts at the list's size:
            // with 7 learned, a first reply of 5 leads to a request at 5, and a reply with 2 more
            // completes the list.
            remoteDataList.addAll(Arrays.asList(substrings).subList(1, substrings.length));
            if (remoteDataList.size() < remoteLearnedCount) {
                requestRemoteList(remoteDataList.size(), 5);
            } else {
                Debug.logVerbose("遙控器remote data = " + remoteDataList);
                Debug.logVerbose("遙控器RC LIST, Finished.");
                appendRemoteItems(remoteDataList);
                if (sensorLearnedCount != 0) {
                    requestSensorList(0, 5);
                } else {
                    fetchRemoteData();
                    setLoading(false);
                }
            }

            return;
        }

        // Entries equal to "FFFFFFF" are skipped and do not count. With 7 sensors learned, 5
        // entries from the first page lead to a request at 5 (offset becomes 10), and 2 more
        // complete the list and reset the offset to 5.
        if (command.contains("ACK SENSOR LIST")) {
            String[] substrings = command.split(",");

            // With no sensors learned, nothing is read from the reply and the empty sensor list is
            // appended, which still starts the backend fetch.
            if (sensorLearnedCount == 0) {
                appendSensorItems(sensorDataList);
            } else {
                int i = 1;
                while (i < substrings.length) {
                    if (!substrings[i].equals("FFFFFFF")) {
                        sensorDataList.add(substrings[i]);
                    }
                    i++;
                }

                if (sensorDataList.size() < sensorLearnedCount) {
                    Debug.logVerbose("遙控器 sensor index starts from = " + sensorIndexOffset);
                    requestSensorList(sensorIndexOffset, 5);
                    sensorIndexOffset += 5;
                } else {
                    Debug.logVerbose("遙控器sensor data = " + sensorDataList);
                    Debug.logVerbose("遙控器SENSOR LIST, Finished.");
                    sensorIndexOffset = 5;
                    appendSensorItems(sensorDataList);
                }
            }
        }
    }

    // RecyclerView Adapter
    public class RemoteAdapter extends RecyclerView.Adapter<RemoteAdapter.RemoteItemHolder> {

        public List<RemoteItem> items;

        public RemoteAdapter(final List<RemoteItem> items) {
            this.items = items;
        }

        public void setItems(ArrayList<RemoteItem> items) {
            this.items = items;
        }

        // 全選/全不選
        public void setAllChecked(boolean checked) {
            // Rows rebind afterwards; each visible checkbox whose state changes fires its
            // listener, which recounts selectedCount over all items.
            for (RemoteItem item : items) {
                item.setChecked(checked);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(FragmentRemoteControlHome.RemoteAdapter.RemoteItemHolder holder, int position) {
            final RemoteItem item = this.items.get(position);

            // A row shows a door name when it lies within the first enabledDoorCount rows after
            // the remotes and its slot digit is 1: with 3 remotes, 2 enabled doors and positions
            // "01", position 4 maps to slot 1 and shows the door name.
            boolean isDoorControllerRemote = (position - remoteLearnedCount >= 0) && (position - remoteLearnedCount < enabledDoorCount) && (sensorPositionList.get(position - remoteLearnedCount) == 1);
            if (isDoorControllerRemote) {
                holder.nameText.setText(resolveDoorName(device, productIndex));
            } else {
                // Other rows show their name, or a masked serial when they have none.
                if (item.getName() != null) {
                    holder.nameText.setText(item.getName());
                } else {
                    holder.nameText.setText(maskSerial(item.getSerialNum()));
                }
            }

            // Sensors show no button summary and an icon that tells whether a backend record
            // matched; remotes show their button summary and a different icon once backed up.
            if (item.getType().equals("8"))  // 感測器
            {
                holder.serialText.setText("");
                holder.icon.setImageResource(R.drawable.icon_checkstatus_nocloud);

                if (item.isBackedUp()) {         // 已有雲端備份
                    holder.icon.setImageResource(R.drawable.icon_checkstatus_cloud);
                }
            } else {
                holder.serialText.setText(item.getButtonSummary());
                holder.icon.setImageResource(R.drawable.menu_animation);

                if (item.isBackedUp())           // 已有雲端備份
                {
                    holder.icon.setImageResource(R.drawable.icon_checkstatus_slow);
                }
            }
            // 點擊進入編輯
            FragmentRemoteControlEdit frce = new FragmentRemoteControlEdit(deviceUid, productIndex, isDoorControllerRemote, item);
            holder.root.setOnClickListener(x -> EventBus.getDefault().post(new CurrentFragmentSwitchEvent(frce)));
            holder.editIcon.setOnClickListener(x -> EventBus.getDefault().post(new CurrentFragmentSwitchEvent(frce)));

            // 選取
            if (!isOwnDevice) {
                holder.root.setOnClickListener(null);
                holder.editIcon.setVisibility(View.GONE);
                return;
            }
            // The listener is replaced before setChecked below, so a recycled holder's callback
            // updates this row's item and not the one it showed before.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setChecked(isChecked);
                    selectedCount = countChecked();
                    refreshSelectionViews();
                }
            });
            // In normal mode the checkbox is hidden and taps open the editor; in either selection
            // mode the checkbox shows this item's state and taps no longer open the editor.
            if (selectionMode == 0) {
                holder.checkBox.setVisibility(View.GONE);
            } else if (selectionMode == 1 || selectionMode == 2) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(item.isChecked());
                holder.root.setOnClickListener(null);
                holder.editIcon.setOnClickListener(null);
            }
        }

        @Override
        public RemoteItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.layout_holder_remote_manage_item, parent, false);
            return new RemoteItemHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Counts over all items, not only the visible rows.
         */
        public int countChecked() {
            int count = 0;
            for (RemoteItem item : items) {
                if (item.isChecked()) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Refills the fragment's checkedItems with the rows checked now.
         */
        public void collectChecked() {
            checkedItems.clear();
            for (RemoteItem item : items) {
                if (item.isChecked()) {
                    checkedItems.add(item);
                }
            }
        }

        /**
         * Keeps characters 2 to 4 between asterisks: "1234567" becomes "***345***"; serials
         * shorter than 5 characters throw.
         */
        public String maskSerial(String serialNumber) {
            return "***" + serialNumber.substring(2, 5) + "***";
        }

        // RecyclerView Holder
        public class RemoteItemHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout root;
            public CheckBox checkBox;
            public TextView nameText, serialText;
            public ImageView icon, editIcon;

            public RemoteItemHolder(View itemView) {
                super(itemView);
                this.root = itemView.findViewById(R.id.root);
                this.checkBox = itemView.findViewById(R.id.cb_remote_item);
                this.nameText = itemView.findViewById(R.id.tv_remote_item_name);
                this.serialText = itemView.findViewById(R.id.tv_remote_item_serial);
                this.icon = itemView.findViewById(R.id.icon);
                this.editIcon = itemView.findViewById(R.id.img_remote_edit);
            }
        }
    }
}
