/*
 * Shows an incoming doorbell call screen: it rings, shows the calling device's name and priority,
 * fetches the latest snapshot two seconds later, and ends by accept, cancel, or a 20-second
 * timeout that acts as cancel. The factory methods must set the static devId (and callModel)
 * before construction, because the device field is resolved from devId in its initializer.
 * handler3 carries the timeout, the delayed snapshot fetch and the main-thread image update, and
 * onDestroyView drops every pending callback on it. Accept and cancel both switch to the device
 * manager fragment and post sticky device-selection and speak events.
 */
package tw.evvedor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.thingclips.drawee.view.DecryptImageView;
import com.thingclips.smart.android.camera.sdk.bean.ThingDoorBellCallModel;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.sdk.api.IThingDataCallback;
import com.thingclips.smart.sdk.bean.DeviceBean;
import com.thingclips.smart.sdk.bean.message.MessageListBean;
import com.thingclips.smart.sdk.bean.message.MessageType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.Utility.ViewSetter;
import tw.evvedor.ViewModel.TuyaNotificationBufferModel;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.EventTuyaBellSpeakEnable;
import tw.evvedor.events.PtDeviceSelectEvent;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.log.Debug;

public class FragmentDoorBellCalling extends FragmentBasic {

    @BindView(R.id.fragment_tuya_bell_device_name)
    TextView deviceName;
    @BindView(R.id.fragment_tuya_bell_device_priority)
    TextView devicePriority;

    /**
     * Created on the constructing thread and used both for delayed tasks and for handing decoded
     * bitmaps back from the download thread.
     */
    public Handler handler3 = new Handler();
    public String snapshotUrl;
    public DecryptImageView snapshotView;
    public TuyaNotificationBufferModel bufferModel;


    /**
     * Static, so it is shared by every instance and overwritten by each factory call.
     */
    public static String devId = "";
    public static ThingDoorBellCallModel callModel;
    public Unbinder unbinder;

    /**
     * Resolved once per instance at construction from the static devId. If it is null, accept,
     * cancel and onViewCreated all return early.
     */
    public PKDevice device = PKApplication.findDeviceByUuid(findDeviceUuid(devId));

    private void scheduleSnapshotFetch(){
        fetchSnapshot();
    }

    public static FragmentDoorBellCalling newInstanceFromModel(ThingDoorBellCallModel model) {
        //Fragment建立的時候會呼叫此方法(帶入傳入參數model)
        Bundle bundle = new Bundle();
        callModel = model;
        devId = model.getDevId();
        FragmentDoorBellCalling f = new FragmentDoorBellCalling();
        f.setArguments(bundle);
        return f;
    }
    public static FragmentDoorBellCalling newInstanceFromDevId(String devID) {

        Bundle bundle = new Bundle();
        devId = devID;
        FragmentDoorBellCalling f = new FragmentDoorBellCalling();
        f.setArguments(bundle);
        return f;
    }

    /**
     * A URL without '@' is downloaded and decoded on a new thread, and the bitmap is posted
     * through handler3. A URL with '@' is split at its last '@': "a@b@k" gives image URL "a@b" and
     * key "k", whose bytes go to the DecryptImageView.
     */
    public void loadImage(final String url){
        //不含@的網址 直接下載圖片
        if (!url.contains("@")){
            new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoInput(true);
                connection.connect();
                Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                handler3.post(() -> {
                if (snapshotView != null) {
                    snapshotView.setImageBitmap(bitmap);
                }
                else if (getView() != null){
                    snapshotView = getView().findViewById(R.id.fragment_tuya_bell_snapshot);
                    snapshotView.setImageBitmap(bitmap);
                }
                else
                    Debug.logVerbose("Something get wrong! by TuyaBell");
                });
            } catch (IOException e) {
                // A failed download is only logged, and the snapshot stays empty.
                e.printStackTrace();
            }
            }).start();

        }else {
            String imgUrl = url.substring(0, url.lastIndexOf("@"));
            String snapshotUrl = url.substring(url.lastIndexOf("@") + 1);

            // 處理Tuya加密圖片 (@後為解密金鑰)
            ImagePipelineFactory.initialize(getContext());
            snapshotView.setImageURI(imgUrl, snapshotUrl.getBytes());
        }
    }

    /**
     * Asks the SDK for report messages from devId. On success, only the first entry's attached
     * picture URL is used, and an empty or null list changes nothing.
     */
    public final void fetchSnapshot(){
        // 透過DeviceID來拿取訊息列表
        ThingHomeSdk.getMessageInstance().getMessageListByMsgSrcId(0, 2, MessageType.MSG_REPORT, devId, false, new IThingDataCallback<MessageListBean>() {
            @Override
            public void onSuccess(MessageListBean messageListBean) {
                Debug.logVerbose("Tuya相關__門鈴截圖__onSuccess");
                if (messageListBean != null && messageListBean.getDatas() != null && messageListBean.getDatas().size() > 0) {

                    // Stored in the field; loadImage's local variable of the same name holds only
                    // the key part.
                    snapshotUrl = messageListBean.getDatas().get(0).getAttachPics();
                    Debug.logVerbose("url = "+snapshotUrl);
                    loadImage(snapshotUrl);

                    Debug.logVerbose("Tuya相關__門鈴截圖__onSuccess = "+snapshotUrl);
                }
            }

            @Override
            public void onError(String s, String s1) {
                Debug.logVerbose("Tuya相關__門鈴截圖__onError = "+s);
                Debug.logVerbose("Tuya相關__門鈴截圖__onError = "+s1);
            }
        });
    }

    /**
     * Scans the current home's devices and matches when tuyaDevId contains a device's id as a
     * substring. The last match wins, and "" is returned when none match. For example, with
     * devices "ab" and "abc" and tuyaDevId "abc", both match and "abc"'s uuid is returned. It runs
     * during construction, via the field initializer.
     */
    public final String findDeviceUuid(String tuyaDevId){


        HomeBean currentHome = FamilyManager.getInstance(PKApplication.getInstance()).getCurrentHome();
        String uuid = "";
        if (currentHome.getDeviceList().size() > 0) {
            List<DeviceBean> deviceBeans = currentHome.getDeviceList();
            for (int i = 0; i < deviceBeans.size(); i++) {
                if(tuyaDevId.contains(deviceBeans.get(i).getDevId())){
                    uuid = deviceBeans.get(i).getUuid();
                }

            }
        }
        Debug.logVerbose("Tuya推播相關__取得Tuya設備UUID = "+uuid);
        return uuid;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v;

        // Inflate the layout for this fragment
        Fresco.initialize(getActivity());
        v = inflater.inflate(R.layout.fragment_tuya_bell, container, false);

        // The unbinder is kept so onDestroyView can release these bindings.
        unbinder = ButterKnife.bind(this, v);

        snapshotView = v.findViewById(R.id.fragment_tuya_bell_snapshot);

        // Load model Fragment以外界共用MVVM的方式
        // 若ViewModel與Activity同步 則可以使用getActivity()方式取得
        if(getActivity() !=null) {
            // The activity-scoped ViewModel is shared with the activity; it stays null if the
            // fragment is not attached.
            bufferModel = ViewModelProviders.of(getActivity()).get(TuyaNotificationBufferModel.class);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Ringing is stopped here too, in case the view is destroyed without accept or cancel.
        SystemServiceInfo.stopAlerts();
        handler3.removeCallbacks(timeoutRunnable);
        // Also drops the pending snapshot fetch and any bitmap post, so none runs against a
        // destroyed view.
        handler3.removeCallbacksAndMessages(null);
        unbinder.unbind();

        if(bufferModel!=null){
            bufferModel.clear();
        }
    }

    /**
     * Posted 20 s after the view is created; it takes the cancel path if nobody answers.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handler3.removeCallbacks(timeoutRunnable);
            onImgBtnCancelPhoneClicked();
        }
    };

    /**
     * Stops ringing and the timeout, then switches fragments. It selects the saved default device
     * (type from getDeviceSelectType) when that uuid is non-empty, or else the calling device with
     * type 1. Finally it enables speaking. The events are sticky so subscribers that register
     * after the switch still receive them.
     */
    @OnClick(R.id.fragment_tuya_bell_accept_btn)
    public void onImgBtnAcceptPhoneClicked(){

        Debug.logVerbose("Accept Clicked");
        if (device == null) return;
        SystemServiceInfo.stopAlerts();
        handler3.removeCallbacks(timeoutRunnable);


        final String phoneDeviceUuid = device.getUuid();
        String defaultDeviceUUID = PKApplication.getDefaultDeviceUuid(phoneDeviceUuid);

        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));

        // 選取預設裝置 並做連線
        if (defaultDeviceUUID != null && !defaultDeviceUUID.equals("")) {
            EventBus.getDefault().postSticky(new PtDeviceSelectEvent(defaultDeviceUUID, PKApplication.getInstance().getDeviceSelectType(defaultDeviceUUID, phoneDeviceUuid)));
        } else {
            EventBus.getDefault().postSticky(new PtDeviceSelectEvent(device.getUuid(), 1));
        }
        // 選取裝置使用發聲功能
        EventBus.getDefault().postSticky(new EventTuyaBellSpeakEnable(true));

    }

    @OnClick(R.id.fragment_tuya_bell_cancel_btn)
    public void onImgBtnCancelPhoneClicked(){
        // The timeout is removed before the null check, so it stops even when no device was found.
        handler3.removeCallbacks(timeoutRunnable);
        if (device == null) return;

        final String deviceUuid = device.getUuid();
        final String savedDeviceUuid = PKApplication.getDefaultDeviceUuid(deviceUuid);

        SystemServiceInfo.stopAlerts();
        // Unlike accept, cancel also clears the shared notification buffer.
        if(bufferModel != null){
            bufferModel.clear();
        }

        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));

        // 選取預設裝置 並做連線
        if (savedDeviceUuid != null && !savedDeviceUuid.equals("")) {
            EventBus.getDefault().postSticky(new PtDeviceSelectEvent(savedDeviceUuid, PKApplication.getInstance().getDeviceSelectType(savedDeviceUuid, deviceUuid)));
        } else {
            EventBus.getDefault().postSticky(new PtDeviceSelectEvent(device.getUuid(), 1));
        }
        // 選取裝置不使用發聲功能
        EventBus.getDefault().postSticky(new EventTuyaBellSpeakEnable(false));
    }


    // 將活動初始化
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (device == null) return;

        String priorityString = "";
        // Priority 0 shows nothing, 1 first, 2 second and 3 highest. Any other value reports
        // Debug.invalidPrecondition and leaves the text empty.
        switch (device.getPriority()) {
            case 0:

                break;
            case 1:
                priorityString = getString(R.string.first_priority);
                break;
            case 2:
                priorityString = getString(R.string.second_priority);
                break;
            case 3:
                priorityString = getString(R.string.highest_priority);
                break;
            default:
                Debug.invalidPrecondition();
        }
        SystemServiceInfo.alertByRingerMode(getActivity());
        // The timeout is armed only after ringing starts; 20 * 1000 ms = 20 s.
        handler3.postDelayed(timeoutRunnable, 20 * 1000);

        deviceName.setText(device.getDisplayName());
        devicePriority.setText(priorityString);

        // The fetch is delayed 2000 ms and is cancelled with the other callbacks if the view is
        // destroyed first.
        handler3.postDelayed(this::scheduleSnapshotFetch, 2000);

        ViewSetter.setVisibilityIfChanged(deviceName, View.VISIBLE);
        ViewSetter.setVisibilityIfChanged(devicePriority, View.VISIBLE);

    }

}
