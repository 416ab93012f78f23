/*
 * Builds the screen where the user picks devices to share with another account, sets a share
 * priority for each, and sends the share. loadSharedDevices asks the backend for each filtered
 * device's users and records in sharedUserMap whether currentAccount is new to that device. It
 * then adds that device to ShareDeviceListAdapter as a ShareDeviceInfo row. The share button first
 * runs TuyaLib.addDeviceShare for selected devices with a TuyaConnection, counting answers in
 * completedCount, then calls shareDevices with the selection minus the failed ones. shareDevices
 * posts the backend request and, from the result, shows a confirm, partial-failure, error or hint
 * dialog. The lists errorMessages, failedAccounts and sharedAccounts are reset on every share tap
 * and read by those dialogs afterwards.
 */
package tw.evvedor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.home.sdk.bean.SharedUserInfoBean;
import com.thingclips.smart.home.sdk.callback.IThingResultCallback;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.bean.DeviceBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.backend.RequestShareCreate;
import tw.selvitro.model.backend.ResponseDeviceUser;
import tw.selvitro.model.backend.ResponseShareCreate;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.Utility.ViewSetter;
import tw.evvedor.ViewModel.SharedDeviceViewModel;
import tw.evvedor.demo.FragmentDemoBehavior;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.inAppPurchase.FragmentMemberExtendMain;
import tw.evvedor.inAppPurchase.ViewModelInAppPurchase;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.calrinor.TuyaLib;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.log.Debug;

// 選擇分享設備的畫面
public class FragmentShareDeviceSetting
        extends Fragment {
    /**
     * Shown while devices load or a share runs; onShareClicked returns early while it is shown, so
     * it also acts as the busy guard against a second tap.
     */
    public ProgressBar progressBar;
    public Button shareButton;
    public Context context;
    public ListView deviceListView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in onViewCreated; loadSharedDevices and addDeviceToAdapter both check it for null
     * before use.
     */
    public ShareDeviceListAdapter adapter;
    /**
     * Holds the ShareDeviceInfo rows whose switch is on: onShareChecked adds on check and removes
     * on uncheck, and both a reload and onCreateView empty it.
     */
    public List selectedDevices=new ArrayList();
    /**
     * Filled by the TuyaLib onError callback in the same step that may add to failedAccounts; both
     * dialogs read the two lists by the same index.
     */
    public ArrayList errorMessages =new ArrayList();
    /**
     * Uuids whose TuyaLib share reported an error; shareDevices drops these uuids from the backend
     * request and the dialogs list them as failures.
     */
    public ArrayList failedAccounts=new ArrayList();
    /**
     * Uuids whose TuyaLib share succeeded; if the backend request then returns an error body,
     * removeSharedUsers is run over these to undo them.
     */
    public ArrayList sharedAccounts=new ArrayList();
    /**
     * Copied from the view model in onViewCreated before loading starts, because isNewShareUser
     * compares every device's user list against it.
     */
    public String currentAccount;
    public SharedDeviceViewModel sharedDeviceViewModel;
    public ViewModelInAppPurchase purchaseViewModel;
    public DialogMessage hintDialog;
    public DialogMessage partialFailDialog;
    public DialogMessage errorDialog;
    public DialogMessage listDialog;
    public DialogMessage confirmDialog;
    public DialogMessage loadingDialog;
    /**
     * Passed to DeviceManagerModel.getFilteredDevices to choose which devices the list offers.
     */
    public int deviceMode = 3;
    /**
     * Maps uuid to the Boolean from isNewShareUser; replaced by a new map on each load and handed
     * to the view model, which getView reads to disable rows.
     */
    public HashMap sharedUserMap;
    /**
     * Reset to 0 on each share tap and raised by both TuyaLib callbacks, success or error, so the
     * count reaching the list size marks the end of that phase.
     */
    public int completedCount;//TUYA分享結束的數量
    /**
     * Recreated on each load; handleDeviceUserResponse removes each uuid that gets an answer.
     */
    public ArrayList pendingUuids;

    public interface IThingResultCallbackTest{

    }

    // Load Device List and User Info from Remote Server
    public final void loadSharedDevices(){
        // A fresh map for this load; each successful response adds an entry and the whole map is
        // handed to the view model again.
        sharedUserMap= new HashMap();
        pendingUuids=new ArrayList();
        progressBar.setVisibility(View.VISIBLE);

        // Clearing selectedDevices together with the rows keeps the selection from pointing at
        // rows that are no longer displayed.
        if(adapter!=null)
        {
            adapter.clearItems();
            selectedDevices.clear();
        }

        ArrayList<PKDevice> devices= DeviceManagerModel.getFilteredDevices(this.deviceMode);
        Debug.logVerbose("目前分享設備__刷新數量 = "+devices.size());

        for (PKDevice device: devices) {
            // One backend request per device; the lambda captures the device so its callback can
            // add the matching row once the user list is known.
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(device.getUuid(), (event) -> onDeviceUserCallback(device, event));
        }

    }

    /**
     * Devices whose user query fails get no row at all; for the rest, the updated map reaches the
     * view model before the row is added, so getView sees the entry.
     */
    private void onDeviceUserCallback(PKDevice device, BackendRestCmdModel.DeviceUserCallbackEvent event){
        if (handleDeviceUserResponse(event) == false)
            return;

        sharedDeviceViewModel.setAccountMap(this.sharedUserMap);
        addDeviceToAdapter(device.getUuid());
    }

    /**
     * Swipe-to-refresh handler; the refresh spinner is stopped in addDeviceToAdapter when the
     * first row comes back.
     */
    private void onRefreshList(){
        loadSharedDevices();
    }

    private void onShareClicked(View sender){
        // While the progress bar is visible a load or share is still running, so the tap is
        // ignored until hideLoadingState or addDeviceToAdapter hides it.
        if(progressBar!=null)
        {
            if(progressBar.isShown())
            {
                return;
            }
        }

        // Shows the progress bar and disables the button until hideLoadingState runs at the end of
        // shareDevices.
        this.showLoadingState();
        errorMessages.clear();
        failedAccounts.clear();
        sharedAccounts.clear();
        completedCount=0;//TUYA分享結束的數量
        sharedDeviceViewModel.setDeviceList(this.selectedDevices);//把目前選的所有設備準備勾選狀態資訊set進去ViewModel

        ArrayList<RequestShareCreate.SharedInfoConvert> convertedDeviceList=new ArrayList<>();
        ArrayList<BasicDevice> tuyaDeviceList=new ArrayList<>();

        //將勾選的設備轉成分享設定
        for(int i=0;i<selectedDevices.size();i++)
        {
            ShareDeviceInfo item=(ShareDeviceInfo) this.selectedDevices.get(i);
            if(item.isSelected())
            {
                // Each entry carries uuid, pin code and the row's priority, which is 2 unless the
                // user picked 1.
                convertedDeviceList.add(new RequestShareCreate.SharedInfoConvert(item.getDevice().getUuid(),item.getDevice().getPinCode(), item.getPriority2()));
            }
        }

        //選取需要分享的設備，再次確認真的是不是Tuya的設備，將分享的Tuya過濾成另外一個場
        for(int i=0;i<convertedDeviceList.size();i++)
        {
            // Only uuids that resolve to a device with a TuyaConnection need the TuyaLib share
            // before the backend request; all other selections go to the backend directly.
            BasicDevice device = PKApplication.findDeviceByUuid(convertedDeviceList.get(i).getUuid());
            if(device != null && device.getConnection() instanceof TuyaConnection)
            {
                tuyaDeviceList.add(device);
            }
        }

        //有Tuya設備要添加設備新增分享 就執行Tuya的分享
        if(tuyaDeviceList.size()>0)
        {
            // The TuyaLib share targets the current home and the account typed for the backend
            // share, held in the view model.
            long homeId= FamilyManager.getInstance(PKApplication.getAppContext()).getCurrentHomeId();
            String account =this.sharedDeviceViewModel.getDeviceId();//目前輸入的Backend帳號

            for(int i=0;i<tuyaDeviceList.size();i++)
            {
                // A uuid can match zero or more devIds in the current home; the whole list is
                // passed in one addDeviceShare call.
                List<String> devIdList = getDevIdsByUuid(((PKDevice) tuyaDeviceList.get(i)).getUuid());

                // Callbacks may arrive in any order; success and error both advance
                // completedCount, and whichever brings it to tuyaDeviceList size starts the
                // backend share. Example: three devices, two succeed and one fails; the third
                // answer calls shareDevices with one uuid in failedAccounts.
                TuyaLib.addDeviceShare(homeId, account, devIdList, new TuyaLib.ITuyaShareDeviceResultCallback() {
                    @Override
                    public void onShareSuccess(SharedUserInfoBean sharedUserInfoBean, String s) {
                        Debug.logVerbose("Tuya設備分享_成功 = "+(new Gson().toJson(sharedUserInfoBean)));

                        completedCount = (completedCount + 1);

                        // The callback reports a devId, which is mapped back to a uuid through the
                        // current home; only the first match is kept, and with no match nothing is
                        // recorded but the count still advances.
                        if(getUuidsByDevId(s).size()>0) {
                            sharedAccounts.add(getUuidsByDevId(s).get(0));
                        }

                        //如果所有Tuya設備完成分享 add分享的Map新增分享設備連接
                        if(completedCount==tuyaDeviceList.size())
                        {
                            FragmentShareDeviceSetting.this.shareDevices(convertedDeviceList);
                        }
                    }

                    @Override
                    public void onError(String s, String s1,String s2) {
                        // s2 is taken as the devId and s1 as the message shown to the user.
                        completedCount = (completedCount + 1);

                        if(getUuidsByDevId(s2).size()>0) {
                            failedAccounts.add(getUuidsByDevId(s2).get(0));
                        }

                        errorMessages.add(s1);

                        //如果所有Tuya設備完成分享 add分享的Map新增分享設備連接
                        if(completedCount==tuyaDeviceList.size())
                        {
                            FragmentShareDeviceSetting.this.shareDevices(convertedDeviceList);
                        }
                    }
                });
            }
        }
        //沒有要分享TUYA設備，直接執行Backend的分享
        else{
            // With no TuyaConnection device selected the backend share starts at once; an empty
            // selection ends in the hint dialog inside shareDevices.
            FragmentShareDeviceSetting.this.shareDevices(convertedDeviceList);
        }
    }

    /**
     * The list button opens a separate dialog with one line per failure.
     */
    private void onErrorDialogConfirm(ArrayList errorList,View customerView){
        showListDialog(errorList);
    }

    /**
     * Fills the dialog_msg_partial_fail layout that the partial-failure dialog also uses, but with
     * a fixed error text instead of a count.
     */
    private void setupErrorDialogView(ArrayList errorList,View customerView){
        TextView title = (TextView) customerView.findViewById(R.id.textViewContent);
        TextView showListButton = (TextView) customerView.findViewById(R.id.buttonShowList);
        title.setText(getString(R.string.dialog_error_msg));
        showListButton.setOnClickListener((view) -> onErrorDialogConfirm(errorList,view));
    }

    /**
     * Unlike the confirm and partial-failure dialogs, OK here dismisses the dialog and leaves the
     * screen through onBackPressed instead of opening the shared-device manager.
     */
    private void onErrorDialogCancel(View sender){
        this.errorDialog.dismiss();
        getActivity().onBackPressed();
    }

    private void onPartialFailConfirm(ArrayList errorList, View sender){
        showListDialog(errorList);
    }

    private void setupPartialFailDialogView(int errorCount, ArrayList errorList,View customerView){
        TextView title = (TextView) customerView.findViewById(R.id.textViewContent);
        TextView showListButton = (TextView) customerView.findViewById(R.id.buttonShowList);
        // errorCount is inserted into the partial_share_error_message string.
        title.setText(getString(R.string.partial_share_error_message,String.valueOf(errorCount)));
        showListButton.setOnClickListener((view) -> onPartialFailConfirm(errorList,view));
    }

    private void onHintDialogClosed(View sender){
        this.hintDialog.dismissAllowingStateLoss();
    }

    // Check whether the deviceUserCallbackEvent is valid.
    // If the event is valid, save the server data to memory (sharedUserMap).
    // Return true if the event is valid, otherwise return false.
    public final boolean handleDeviceUserResponse(BackendRestCmdModel.DeviceUserCallbackEvent deviceUserCallbackEvent){
        // The uuid is removed before any check, so it leaves pendingUuids even when the response
        // is rejected.
        this.pendingUuids.remove(deviceUserCallbackEvent.getUid());

        // A rejected response returns false, and onDeviceUserCallback then adds no row for that
        // device.
        if (HttpURLConnectionModel.checkResponseWithDefault(this.context, deviceUserCallbackEvent, null) == false)
            return false;

        if (deviceUserCallbackEvent.getResponse() == null || deviceUserCallbackEvent.getResponse().body() == null)
            return false;
        else {
            // Stores true when currentAccount is not yet among the device's users, false when it
            // already is; getView disables rows whose value is false.
            boolean isNewShareUser = isNewShareUser((ResponseDeviceUser) deviceUserCallbackEvent.getResponse().body(), currentAccount);
            this.sharedUserMap.put(deviceUserCallbackEvent.getUid(), isNewShareUser);
            return true;
        }
    }

    public final void showErrorDialog(HashMap accountAndMessage){
        // Backend failures come first as "name : message" lines, then TuyaLib failures; a null or
        // empty map leaves only the TuyaLib lines.
        ArrayList errorList = new ArrayList();

        if (accountAndMessage != null && accountAndMessage.size() > 0)
            for (Map.Entry<String, String> entry: (Set<Map.Entry<String, String>>)accountAndMessage.entrySet()) {
                String failedUuid =entry.getKey();
                String message = entry.getValue();
                errorList.add(PKApplication.getDeviceNameByUuid(failedUuid)+" : "+message);
            }

        if(this.failedAccounts.size()>0)
        {
            //add UUID as Error message
            for(int i=0;i<this.failedAccounts.size();i++)
            {
                // failedAccounts and errorMessages are paired by index, so entry i of one is
                // reported with entry i of the other.
                errorList.add(PKApplication.getDeviceNameByUuid((String) (this.failedAccounts.get(i)))+" : "+(String)this.errorMessages.get(i));
            }
        }

        // The dialog is configured on the first call only and reused afterwards; when it is
        // already visible the call returns without showing it again.
        if (this.errorDialog == null) {
            this.errorDialog = DialogMessage.create();
            this.errorDialog.setTitleText(this.context.getString(R.string.dialog_operating_error_title))
                    .setCustomerLayout(R.layout.dialog_msg_partial_fail, (view) -> setupErrorDialogView(errorList,view))
                    .setPositiveButton(context.getString(R.string.btn_ok), (sender) -> onErrorDialogCancel(sender))
                    .setTouchOutsideCancelable(false);
        } else {
            if (this.errorDialog.isVisible())
                return;
        }

        this.errorDialog.showDialog(this.getChildFragmentManager());
    }

    public final void showConfirmDialog(boolean selectMode){
        // Shown only when the backend returns 201 with no failed uuids and no TuyaLib failure; OK
        // opens the shared-device manager with the select mode from the response.
        if (this.confirmDialog == null) {
            this.confirmDialog = DialogMessage.create();
            this.confirmDialog.setTitleText(context.getString(R.string.content_share_success))
                    .setMessage(getString(R.string.content_share_success_to_do))
                    .setPositiveButton(context.getString(R.string.btn_ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FragmentShareDeviceSetting.this.confirmDialog.dismiss();
                                    openSharedDeviceManager(selectMode);
                                }
                            })
                    .setTouchOutsideCancelable(false);
        } else {
            if (this.confirmDialog.isVisible())
                return;
        }

        this.confirmDialog.showDialog(this.getChildFragmentManager());
    }

    /**
     * Opened from a row's icon; it has only a custom layout and no buttons, and it is built once
     * and reused.
     */
    public final void showLoadingDialog(){
        if(this.loadingDialog==null) {
            this.loadingDialog = DialogMessage.create();
            this.loadingDialog.setCustomerLayoutRes(R.layout.dialog_share_loading);
        }

        if(this.loadingDialog.isVisible())
        {
            return;
        }

        this.loadingDialog.showDialog(this.getChildFragmentManager());
    }

    public final void showPartialFailDialog(HashMap accountAndMessage,boolean userEnable){
        // The count shown combines backend and TuyaLib failures; example: two entries in the map
        // plus one failed account shows 3. The map must be non-null because size is read first;
        // both callers pass either getFailedUuid after a null check or a new HashMap.
        int errorNum = accountAndMessage.size()+this.failedAccounts.size();
        ArrayList errorList = new ArrayList();
        if (accountAndMessage.size() > 0)
            for (Map.Entry<String, String> entry: (Set<Map.Entry<String, String>>)accountAndMessage.entrySet()) {
                String failedUuid =entry.getKey();
                String message = entry.getValue();
                errorList.add(PKApplication.getDeviceNameByUuid(failedUuid)+" : "+message);
            }

        if(this.failedAccounts.size()>0)
        {
            //add UUID as Error message
            for(int i=0;i<this.failedAccounts.size();i++)
            {
                errorList.add(PKApplication.getDeviceNameByUuid((String) (this.failedAccounts.get(i)))+" : "+(String)this.errorMessages.get(i));
            }
        }

        // Built on the first call and reused; OK dismisses it and opens the shared-device manager
        // with userEnable.
        if(this.partialFailDialog==null)
        {
            this.partialFailDialog= DialogMessage.create();
            this.partialFailDialog.setTitleText(this.context.getString(R.string.content_share_success2))
                    .setCustomerLayout(R.layout.dialog_msg_partial_fail,(view)->setupPartialFailDialogView(errorNum,errorList,view))
                    .setPositiveButton(this.context.getString(R.string.btn_ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FragmentShareDeviceSetting.this.partialFailDialog.dismiss();

                                    openSharedDeviceManager(userEnable);
                                }
                            })
                    .setTouchOutsideCancelable(false);
        }
        else
        {
            if(this.partialFailDialog.isVisible())
            {
                return;
            }
        }

        this.partialFailDialog.showDialog(this.getChildFragmentManager());
    }

    // 以清單顯示所有錯誤訊息
    public final void showListDialog(ArrayList errorList){
        // A new dialog is built on every call; each error line becomes a DisplayItem with a null
        // second argument in FragmentDemoBehavior.Adapter, and it closes through the cancel icon.
        this.listDialog = DialogMessage.create();
        this.listDialog.setTitleText(getString(R.string.text_share_error_list))
                .setCustomerLayout(R.layout.dialog_msg_list, (view) -> {
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
                    List displayItems = new ArrayList();
                    for (int i = 0; i < errorList.size(); i++) {
                        displayItems.add(new FragmentDemoBehavior.Adapter.DisplayItem((String) errorList.get(i), null));
                    }
                    recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
                    recyclerView.setAdapter(new FragmentDemoBehavior.Adapter(displayItems));
                    recyclerView.getAdapter().notifyDataSetChanged();
                })
                .setShowCancelIcon(true)
                .setTouchOutsideCancelable(false);

        if(this.listDialog.isVisible())
        {
            return;
        }

        this.listDialog.showDialog(this.getChildFragmentManager());
    }

    public final void shareDevices(ArrayList<RequestShareCreate.SharedInfoConvert> sharedInfoList){
        // When failedAccounts is non-empty, each entry is kept only if its uuid matches none of
        // them. Example: A, B, C with B failed sends A and C; with no failures the list passes
        // unchanged.
        ArrayList<RequestShareCreate.SharedInfoConvert> newList = new ArrayList();

        //將失敗的Tuya設備過濾換成正式要傳到Backend的設備
        if (this.failedAccounts.size() > 0) {
            for (int i = 0; i < sharedInfoList.size(); i++) {
                boolean hasError = false;
                for (int k = 0; k < this.failedAccounts.size(); k++) {
                    if (sharedInfoList.get(i).getUuid().equals(this.failedAccounts.get(k))) {
                        hasError = true;
                        break;
                    }
                }
                if (hasError == false) {
                    newList.add(sharedInfoList.get(i));
                }
            }

            // 最終要分享的內容
            sharedInfoList = newList;
        }

        Debug.logVerbose("真正要分享的設備數量 = "+ sharedInfoList.size());
        Debug.logVerbose("真正要分享的設備數量 = "+(new Gson()).toJson(sharedInfoList));

        if(sharedInfoList.size()>0) {
            // The request carries the target account from the view model, the device's default
            // TimeZone and the filtered list; every branch of the callback ends with
            // hideLoadingState.
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestSharedDevice(this.sharedDeviceViewModel.getDeviceId(), TimeZone.getDefault(), sharedInfoList,
                    new BackendRestCmdModel.ISharedDeviceCallbackHandleInUIThread() {
                        @Override
                        public void onFinished(BackendRestCmdModel.SharedDeviceCallbackEvent event) {
                            // An error body means the backend refused the share, so TuyaLib shares
                            // already made in this attempt are undone before the user is told.
                            if (event.getErrorResponseBody() != null) {
                                Debug.logVerbose("分享設備U29結果_ErrorResponse = " + (new Gson()).toJson((event.getErrorResponseBody())));
                                Debug.logVerbose("分享設備U29結果_ErrorResponse = " + (new Gson()).toJson((event.getErrorResponseBody().getError())));

                                if (FragmentShareDeviceSetting.this.sharedAccounts.size() > 0) {
                                    //Undo Tuya Shared Users
                                    removeSharedUsers(FragmentShareDeviceSetting.this.sharedAccounts);
                                }

                                // Falls back to the fragment's current context when the field was
                                // never set by onCreateView.
                                if (context == null) {
                                    context = getContext();
                                }

                                // A null error text is only logged to analytics with no dialog or
                                // toast.
                                if (event.getErrorResponseBody().getError() == null) {
                                    WrapperAnalytics.logUserShareDevice("share_fail");
                                } else {
                                    String error = event.getErrorResponseBody().getError();
                                    // Matches the backend error text exactly: two known texts each
                                    // log their own analytics tag and show a short toast, and any
                                    // other text opens the error dialog with the failed-uuid map
                                    // from the body when present, else only the TuyaLib failures.
                                    switch (error) {
                                        case "user can not find":
                                            // 指定分析的結果
                                            WrapperAnalytics.logUserShareDevice("share_fail_account_error");
                                            Toast.makeText(context, context.getString(R.string.content_tuya_doorbell_disable_share),Toast.LENGTH_SHORT).show();
                                            break;
                                        case "email is not valid":
                                            WrapperAnalytics.logUserShareDevice("share_fail_email_fail");
                                            Toast.makeText(context, context.getString(R.string.content_share_error_3),Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            WrapperAnalytics.logUserShareDevice("share_fail_uid_error");
                                            showErrorDialog(event.getResponse() != null && event.getResponse().body() != null ? ((ResponseShareCreate) event.getResponse().body()).getFailedUuid() : null);
                                            break;
                                    }
                                }

                            } else if (event.getResponse() != null) {
                                Debug.logVerbose("分享設備U29結果_Response = " + (new Gson()).toJson((event.getResponse().body())));
                                Debug.logVerbose("分享設備U29結果_Response = " + (new Gson()).toJson((event.getResponse().code())));
                                Debug.logVerbose("分享設備U29結果_Response = " + (new Gson()).toJson((event.getResponse().errorBody())));
                                Debug.logVerbose("分享設備U29結果_Response = " + (new Gson()).toJson((event.getResponse().isSuccessful())));
                                Debug.logVerbose("分享設備U29結果_Response = " + (new Gson()).toJson((event.getResponse().message())));

                                // The event is stored in the view model before any dialog so the
                                // next screen can read the result.
                                sharedDeviceViewModel.setCallbackEvent(event);

                                // Only 201 counts as success; any other code logs
                                // share_other_error and only hides the loading state, with no
                                // dialog.
                                if (event.getResponse().code() == 201) {
                                    // The shares now count against each device's quota, which only the device list carries.
                                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceList(null);
                                    // 這裡是將設定要變成多人選擇模式的指令，透過ViewModel送到下一個畫面
                                    sharedDeviceViewModel.setSelectMode(((ResponseShareCreate) event.getResponse().body()).isUserEnable());

                                    // Three outcomes: backend-reported failed uuids give the
                                    // partial dialog with that map; otherwise TuyaLib failures
                                    // alone give the partial dialog with an empty map, so its
                                    // count equals failedAccounts size; otherwise the confirm
                                    // dialog.
                                    if (((ResponseShareCreate) event.getResponse().body()).getFailedUuid() != null) {
                                        WrapperAnalytics.logUserShareDevice("share_fail_uid_error");
                                        // 顯示 指定分析 的結果
                                        showPartialFailDialog(((ResponseShareCreate) event.getResponse().body()).getFailedUuid(), ((ResponseShareCreate) event.getResponse().body()).isUserEnable());
                                    } else if (FragmentShareDeviceSetting.this.failedAccounts.size() > 0) {
                                        // 顯示 其他錯誤 的結果
                                        // 這個狀況只會有Tuya設備分享失敗時才會出現，代表可以操作分享UI
                                        WrapperAnalytics.logUserShareDevice("share_other_error");
                                        showPartialFailDialog(new HashMap(), ((ResponseShareCreate) event.getResponse().body()).isUserEnable());
                                    } else {
                                        // 顯示全部成功
                                        WrapperAnalytics.logUserShareDevice("share_success");
                                        showConfirmDialog(((ResponseShareCreate) event.getResponse().body()).isUserEnable());
                                    }
                                } else {
                                    WrapperAnalytics.logUserShareDevice("share_other_error");
                                }
                            }

                            FragmentShareDeviceSetting.this.hideLoadingState();
                        }
                    });
        }
         else{
            // An empty list here means either every selected device was a failed TuyaLib share,
            // which shows the error dialog with only those failures, or nothing was selected,
            // which shows the hint dialog.
            this.hideLoadingState();

            if(this.failedAccounts.size()>0)
            {
                WrapperAnalytics.logUserShareDevice("share_fail");
                this.showErrorDialog(new HashMap());
            }else {
                this.showHintDialog();
            }
        }
    }

    // Query the owner's member id of each shared Tuya device and disable its share
    // member_id is owner share user's id to disable
    public final void removeSharedUsers(ArrayList uuid){
        // Each entry runs its own query then disable pair with no ordering between entries;
        // results are only logged, so a failed undo leaves that share in place.
        for(int i=0;i<uuid.size();i++)
        {
            String b=(String) uuid.get(i);

            // b is captured by both nested callbacks, so the disable call targets the same id that
            // was queried.
            TuyaLib.queryShareDevInfo(b,new IThingResultCallback<SharedUserInfoBean>() {
                public String uuid;

                {
                    this.uuid=b;
                }

                @Override
                public void onSuccess(SharedUserInfoBean sharedUserInfoBean) {
                    // The member id from the query names the share to disable for this id.
                    TuyaLib.disableDeviceShare(b,sharedUserInfoBean.getMemeberId(), new IResultCallback() {
                        @Override
                        public void onError(String s, String code) {
                            Debug.logVerbose("設備分享頁_owner刪除設備分享失敗 = "+s+"  ____Error = "+code);
                        }

                        @Override
                        public void onSuccess() {
                            Debug.logVerbose("設備分享頁_owner刪除設備分享成功");
                        }
                    });
                }

                @Override
                public void onError(String s, String s1) {
                    Debug.logVerbose("設備分享頁_取得Tuya設備 owner memberId失敗");
                }
            });
        }
    }

    /**
     * Returns false as soon as newUserName equals the admin, a share user or a generic user
     * account, else true. newUserName and the admin user must be non-null since equals and the
     * field are read on them. Example: currentAccount equal to a generic user gives false, and
     * that row shows content_share_error_4.
     */
    public final boolean isNewShareUser(ResponseDeviceUser body, String newUserName){
        ResponseDeviceUser.User adminUser = body.getAdminUser();
        if (newUserName.equals(adminUser.account) == true)
            return false;

        for (ResponseDeviceUser.User user: body.getShareUsers()) {
            if (newUserName.equals(user.account) == true)
                return false;
        }

        for (ResponseDeviceUser.User user: body.getGenericUsers()) {
            if (newUserName.equals(user.account) == true)
                return false;
        }

        return true;
    }

    public final void showHintDialog() {
        // A new dialog is built whenever none exists or the previous one is hidden, so repeated
        // empty shares never stack two visible hints.
        if (this.hintDialog == null || !this.hintDialog.isVisible()) {
            this.hintDialog = DialogMessage.create();
            this.hintDialog.setTitleText(getString(R.string.hint_select_device_title))
                    .setMessage(getString(R.string.hint_select_device_message))
                    .setPositiveButton(getString(R.string.btn_ok), (view)->onHintDialogClosed(view))
                    .showDialog(this.getChildFragmentManager());
        }
    }

    // Get Tuya devIds of the devices in the current home that match the uuid
    public final List getDevIdsByUuid(String uuid){
        // Scans the current home's device list, which must be non-null; an unknown uuid yields an
        // empty list.
        List devIds = new ArrayList();
        HomeBean homeBean = FamilyManager.getInstance(PKApplication.getAppContext()).getCurrentHome();
        if(homeBean.getDeviceList().size()>0) {
            List<DeviceBean> deviceBeans = homeBean.getDeviceList();
            for(int i=0;i<deviceBeans.size();i++)
            {
                if(deviceBeans.get(i).getUuid().equals(uuid)==true)
                {
                    devIds.add(deviceBeans.get(i).getDevId());
                }
            }
        }

        return devIds;
    }

    public final void openSharedDeviceManager(boolean selectMode){
        // The select mode rides on the activity-scoped view model's refreshing flag, with hasMore
        // cleared, so the next screen reads them before the EventBus event switches to it.
        this.sharedDeviceViewModel.setRefreshing(selectMode);
        this.sharedDeviceViewModel.setHasMore(false);

        FragmentManageSharedDeviceSetting1 settingFragment = new FragmentManageSharedDeviceSetting1();
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(settingFragment));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =
                inflater.inflate(R.layout.fragment_share_device_setting, container, false);
        // Kept for dialogs and toasts; shareDevices falls back to getContext if it is still null.
        this.context = inflater.getContext();
        this.progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        this.shareButton = (Button) root.findViewById(R.id.shareButton);
        this.deviceListView = (ListView) root.findViewById(R.id.deviceList);
        this.swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefresh);

        FragmentActivity activity = getActivity();
        if (null != activity) {
            // Both view models are scoped to the activity, so the account, device list and select
            // mode set here are seen by the other share screens.
            this.sharedDeviceViewModel = ViewModelProviders.of(activity).get(SharedDeviceViewModel.class);
            this.purchaseViewModel = ViewModelProviders.of(activity).get(ViewModelInAppPurchase.class);
        } else {
            Debug.invalidPrecondition();
        }

        // The fragment object and its fields can outlive its view, so these lists are emptied each
        // time the view is rebuilt.
        this.selectedDevices.clear();
        this.errorMessages.clear();
        this.failedAccounts.clear();
        this.sharedAccounts.clear();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        //Fragment 目前得title顯示
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.text_share_device)));
    }

    /**
     * Rows live in items; viewModel supplies the account map read in getView, and the switch and
     * radio callbacks write back into the outer fragment's selectedDevices and each
     * ShareDeviceInfo.
     */
    public class ShareDeviceListAdapter
            extends BaseAdapter {
        public LayoutInflater inflater;
        public List items;
        public SharedDeviceViewModel viewModel;

        public ShareDeviceListAdapter(Context context, List items, SharedDeviceViewModel viewModel) {
            // With a null context every field stays null: getCount then returns 0 and addItem
            // creates its own list.
            if (context == null)
                return;

            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.viewModel = viewModel;
        }

        private void onShareChecked(ShareDeviceInfo item, CompoundButton sender, boolean isChecked) {

            // notifyDataSetChanged makes getView run again, showing or hiding the priority group,
            // note, icon and extend button for the new state.
            item.setSelected(isChecked);
            this.notifyDataSetChanged();

            if(isChecked==true)
            {
                FragmentShareDeviceSetting.this.selectedDevices.add(item);
            }else {
                FragmentShareDeviceSetting.this.selectedDevices.remove(item);
            }
        }

        private void onPriorityTwoChecked(ShareDeviceInfo item,CompoundButton sender,boolean isChecked) {
            // Checking one radio in the group unchecks the other, which fires this with false;
            // only the newly checked button changes the priority.
            if (isChecked == false)
                return;

            item.setPriority(2);
        }

        private void onPriorityOneChecked(ShareDeviceInfo item,CompoundButton sender,boolean isChecked) {
            if (isChecked == false)
                return;

            item.setPriority(1);
        }

        private void onLoadDialogClicked(View view){
            // Tapping a row's icon opens the loading dialog.
            showLoadingDialog();
        }

        private void onMemberExtendClicked(View view){
            // Prepares the activity-scoped purchase view model, then leaves this screen through
            // the same EventBus fragment-switch event used by openSharedDeviceManager.
            purchaseViewModel.enable();
            purchaseViewModel.setEnabled(false);

            FragmentMemberExtendMain fragment = FragmentMemberExtendMain.newInstance();
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(fragment));
        }

        //透過內部類別 將UI/item Click/事件處理/資料放在一起
        public class ViewHolder {
            public TextView nameText;
            public TextView statusText;
            public TextView countText;
            public RadioButton priorityTwoButton;
            public RadioButton priorityOneButton;
            public RadioGroup priorityGroup;
            public SwitchButton shareSwitch;
            public TextView noteText;
            public ImageView iconImage;
            public ImageView arrowImage;
            public Button extendButton;

            private ViewHolder() {
            }
        }

        public void addItem(ShareDeviceInfo item) {
            if (this.items == null)
                this.items = new ArrayList();

            // Each call notifies the list, so rows appear one by one as device user queries
            // finish.
            this.items.add(item);
            Debug.logVerbose("目前分享設備__adapter數量 = "+this.items.size());
            this.notifyDataSetChanged();
        }

        public void clearItems() {
            if (this.items != null)
                this.items.clear();

            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (this.items == null)
                return 0;

            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public final void setRadioChecked(RadioButton button, boolean isChecked) {
            // Skips setChecked when the button is already in the wanted state.
            if (button.isChecked() == isChecked)
                return;

            button.setChecked(isChecked);
        }

        //調整RadioButton的User enabled Icon
        public final void updateRadioStyle(RadioButton radioButton, boolean userEnable) {
            // setCompoundDrawables uses the drawables' own bounds, so each star gets bounds from
            // its minimum size before being set.
            Drawable dis = getResources().getDrawable(R.drawable.ic_star_disabled);
            dis.setBounds(0, 0, dis.getMinimumWidth(), dis.getMinimumHeight());
            Drawable en = getResources().getDrawable(R.drawable.ic_star_enabled_2);
            en.setBounds(0, 0, en.getMinimumWidth(), en.getMinimumHeight());
            radioButton.setCompoundDrawables(userEnable == true ? en : dis, null, null, null);

            // The star shows the state and setEnabled blocks picking a priority the device does
            // not allow.
            if (radioButton.isEnabled() == userEnable)
                return;

            radioButton.setEnabled(userEnable);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled: a new row view stores its ViewHolder as tag, and a reused one
            // takes it back, so every field below must be reset for the new item.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.item_share_device_setting, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.statusText = (TextView) convertView.findViewById(R.id.statusText);
                holder.countText = (TextView) convertView.findViewById(R.id.countText);
                holder.priorityTwoButton = (RadioButton) convertView.findViewById(R.id.priority2);
                holder.priorityOneButton = (RadioButton) convertView.findViewById(R.id.priority1);
                holder.shareSwitch = (SwitchButton) convertView.findViewById(R.id.shareSwitch);
                holder.noteText = (TextView) convertView.findViewById(R.id.noteText);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.iconImage);
                holder.priorityGroup = (RadioGroup) convertView.findViewById(R.id.priorityGroup);
                holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrowImage);
                holder.extendButton = (Button) convertView.findViewById(R.id.extendButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //Position To The Item View
            ShareDeviceInfo item = (ShareDeviceInfo) this.items.get(position);

            //Device Name
            holder.nameText.setText(item.device.getDisplayName());

            //Device Status
            String uuid = item.device.getUuid();
            // Boolean from isNewShareUser: true means the account is new to this device, false
            // means it is already a user, null means no entry.
            Boolean userInvalid = ((Boolean)this.viewModel.getAccountMap().get(uuid));
            // Missing usage or maximum counts as 0; a maximum of 0 puts the row in the over-count
            // case below.
            int usage = item.device.getUsage()==null?0:item.device.getUsage();
            int maxUsage = item.device.getMaxUsage()==null?0:item.device.getMaxUsage();
            holder.countText.setText(String.format(getString(R.string.text_share_count), maxUsage + ""));

            boolean enabled = true;
            // Status is chosen in order: priority of 1 or less shows admin; a pin code that is
            // null or not exactly 6 characters shows a warning; usage at or above the maximum
            // shows the over-count warning; an account already on the device shows
            // content_share_error_4. Example: priority 3, valid pin, usage 2 of 5, new account
            // reaches the enabled branch.
            if (item.device.getPriority() <= 1) {
                holder.statusText.setText(getString(R.string.text_admin));
                holder.extendButton.setVisibility(View.GONE);
                enabled = false;
            }
            else if (item.device.getPinCode() == null || item.device.getPinCode().length() != 6) {
                holder.statusText.setText(getString(R.string.warning_no_pin_code));
                holder.extendButton.setVisibility(View.GONE);
                enabled = false;
            }
            else if (usage >= maxUsage) {
                holder.statusText.setText(getString(R.string.warning_over_share_count));
                holder.extendButton.setVisibility(View.GONE);
                enabled = false;
            }
            else if (userInvalid!=null && userInvalid == false) {
                holder.statusText.setText(getString(R.string.content_share_error_4));
                holder.extendButton.setVisibility(View.GONE);
                enabled = false;
            }
            else {
                holder.statusText.setText(String.format(getString(R.string.text_shared_count), usage));
                holder.extendButton.setVisibility(View.VISIBLE);

                //顯示時效性
                if(item.device.getUsagePurchasePlanExpiryDate()!=null)
                {
                    String formatter ="yyyy/MM/dd";
                    SimpleDateFormat sdf2 = new SimpleDateFormat(formatter);
                    // Takes the first 10 characters, so the value must be at least that long, and
                    // turns a YYYY-MM-DD start into "(~YYYY/MM/DD)" after the usage count.
                    String expiryDate = item.device.getUsagePurchasePlanExpiryDate().substring(0,10);
                    expiryDate = expiryDate.replace("-", "/");
                    String effectiveDate = "(~"+ expiryDate+")";
                    holder.countText.setText(String.format(getString(R.string.text_share_count), (usage +" "+effectiveDate) ));
                }
                enabled = true;
            }

            // Disabled rows keep only the status text and an arrow, hiding every sharing control.
            if (enabled == false) {
                holder.shareSwitch.setVisibility(View.GONE);
                holder.countText.setVisibility(View.GONE);
                holder.noteText.setVisibility(View.GONE);
                holder.iconImage.setVisibility(View.GONE);
                holder.priorityGroup.setVisibility(View.GONE);
                holder.arrowImage.setVisibility(View.VISIBLE);
            }
            else {
                holder.shareSwitch.setVisibility(View.VISIBLE);
                holder.countText.setVisibility(View.VISIBLE);
                holder.arrowImage.setVisibility(View.GONE);
            }

            //卡位狀況
            boolean priorityTwoChecked = item.device.getPriority() > 1;
            // Device priority 2 enables only the second-priority star and radio; priority 3
            // enables both.
            boolean priorityOneChecked = item.device.getPriority() > 2;
            this.updateRadioStyle(holder.priorityTwoButton, priorityTwoChecked);
            this.updateRadioStyle(holder.priorityOneButton, priorityOneChecked);

            //選取分享設備
            holder.shareSwitch.setOnCheckedChangeListener(null);

            // The switch listener was cleared first so the state set below on a recycled view does
            // not run the previous row's callback.
            if (item.isSelected() == false) {
                holder.noteText.setVisibility(View.GONE);
                holder.iconImage.setVisibility(View.GONE);
                holder.priorityGroup.setVisibility(View.GONE);
            }
            else {
                holder.noteText.setVisibility(View.VISIBLE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.priorityGroup.setVisibility(View.VISIBLE);

                // Child index 1 is made visible again because a recycled view may have hidden it
                // for a TuyaConnection row.
                if(holder.priorityGroup.getChildCount() >= 2) {
                    holder.priorityGroup.getChildAt(1).setVisibility(View.VISIBLE);
                }
                // For Tuya devices, hide the second priority option and the icon.
                if(item.getDevice().getConnection() instanceof TuyaConnection){
                    if(holder.priorityGroup.getChildCount() >= 2) {
                        holder.priorityGroup.getChildAt(1).setVisibility(View.GONE);
                    }
                    holder.iconImage.setVisibility(View.GONE);
                }
            }

            // Sets the switch without firing an event, then attaches the listener bound to this
            // row's item.
            holder.shareSwitch.setCheckedImmediatelyNoEvent(item.isSelected());
            holder.shareSwitch.setOnCheckedChangeListener((sender,isChecked) -> onShareChecked(item, sender, isChecked));

            //Checked Priority 2
            holder.priorityTwoButton.setOnCheckedChangeListener(null);
            // Each radio's listener is cleared before its state is set, so the state shown comes
            // from getPriority2 without writing back into the item.
            this.setRadioChecked(holder.priorityTwoButton, item.getPriority2() == 2);
            holder.priorityTwoButton.setOnCheckedChangeListener((sender,isChecked) -> onPriorityTwoChecked(item,sender,isChecked));

            //Checked Priority 1
            holder.priorityOneButton.setOnCheckedChangeListener(null);
            this.setRadioChecked(holder.priorityOneButton, item.getPriority2() == 1);
            holder.priorityOneButton.setOnCheckedChangeListener((sender,isChecked) -> onPriorityOneChecked(item,sender,isChecked));

            holder.iconImage.setOnClickListener(view->onLoadDialogClicked(view));

            //Only enable the buy button for eligible selected devices
            if((item.getDevice().getConnection() instanceof TuyaConnection && maxUsage==20)||item.getDevice().getConnection() instanceof GWellDoorBellConnection||(item.getDevice().getPriority()!=3||enabled==false||holder.shareSwitch.isChecked()==false))
            {
                // The extend button stays hidden for a TuyaConnection device with maxUsage 20, a
                // GWellDoorBellConnection device, any device whose priority is not 3, a disabled
                // row or an unchecked switch.
                holder.extendButton.setEnabled(false);
                holder.extendButton.setVisibility(View.GONE);
            }else
            {
                holder.extendButton.setEnabled(true);
                holder.extendButton.setOnClickListener(view->onMemberExtendClicked(view));
            }

            return convertView;
        }
    }

    // Get uuids of the devices in the current home that match the Tuya devId
    public final List getUuidsByDevId(String devId) {
        // Reverse of getDevIdsByUuid over the current home's device list; an unknown devId yields
        // an empty list.
        List uuids = new ArrayList();
        HomeBean homeBean = FamilyManager.getInstance(PKApplication.getAppContext()).getCurrentHome();
        if(homeBean.getDeviceList().size()>0) {
            List<DeviceBean> deviceBeans = homeBean.getDeviceList();
            for(int i=0;i<deviceBeans.size();i++)
            {
                if(deviceBeans.get(i).getDevId().equals(devId)==true)
                {
                    uuids.add(deviceBeans.get(i).getUuid());
                }
            }
        }

        return uuids;
    }

    /**
     * Per-row state: the device, a share priority that starts at 2, and a selected flag that
     * starts false.
     */
    public class ShareDeviceInfo {
        public PKDevice device;
        public int priority;
        public boolean selected;

        public ShareDeviceInfo(PKDevice device) {
            this.device = device;
            this.priority = 2;
        }

        public PKDevice getDevice() {
            return device;
        }

        public int getPriority2() {
            return priority;
        }

        public void setPriority(int priority) {
            // Only 1 and 2 are accepted; any other value is logged and the priority falls back to
            // 2.
            if (priority != 2 && priority != 1) {
                Debug.logMessage("Unknown Shared Priority");
                this.priority = 2;
                return;
            }

            this.priority = priority;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean isSelected) {
            this.selected = isSelected;
        }
    }

    //隱藏 loading 圖樣
    public final void hideLoadingState(){
        // Hides the progress bar that onShareClicked checks and re-enables the share button.
        ViewSetter.setVisibilityIfChanged(this.progressBar, View.GONE);
        ViewSetter.setEnabledIfChanged(this.shareButton, true);
    }

    //顯示 loading 圖樣
    public final void showLoadingState(){
        ViewSetter.setVisibilityIfChanged(this.progressBar, View.VISIBLE);
        ViewSetter.setEnabledIfChanged(this.shareButton, false);
    }

    public final void addDeviceToAdapter(String uuid){
        PKDevice item = null;
        // Takes the first device in PKApplication.getDevices with the uuid; when none matches or
        // the adapter is null no row is added, but the spinners below still stop.
        for (int i = 0; i < PKApplication.getDevices().size(); i++) {
            if (((PKDevice) PKApplication.getDevices().get(i)).getUuid().equals(uuid)) {
                //這會給adapter這台設備的資訊
                item = (PKDevice) PKApplication.getDevices().get(i);
                break;
            }
        }
        if(item!=null)
        {
            if(this.adapter!=null)
            {
                ShareDeviceInfo device = new ShareDeviceInfo(item);
                this.adapter.addItem(device);
            }
        }
        // The first response of a load ends both loading indicators, even while other devices are
        // still pending.
        if(this.progressBar!=null)
        {
            if(this.progressBar.isShown())
            {
                this.progressBar.setVisibility(View.GONE);
            }
        }
        if(this.swipeRefreshLayout!=null)
        {
            if(this.swipeRefreshLayout.isShown())
            {
                this.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on onCreateView having found an activity, since sharedDeviceViewModel is only
        // assigned there.
        this.currentAccount = this.sharedDeviceViewModel.getDeviceId();
        this.adapter = (new ShareDeviceListAdapter(this.getContext(), new ArrayList(), this.sharedDeviceViewModel));
        this.deviceListView.setAdapter(this.adapter);

        // Runs after the adapter is attached and currentAccount is read, since responses add rows
        // and compare against that account.
        this.loadSharedDevices();

        this.swipeRefreshLayout.setOnRefreshListener(() -> FragmentShareDeviceSetting.this.onRefreshList());

        this.shareButton.setOnClickListener((view1) -> FragmentShareDeviceSetting.this.onShareClicked(view1));
    }
}
