/*
 * Drives a Bluetooth clock-in screen: it shows a live clock and today's date, lets the user pick
 * one of the companies stored in shared preferences, scans for that company's registered devices
 * through an activity-scoped view model, and sends a clock-in to the backend when a matching
 * device is seen after a tap. Scan results arrive as EventBus events, which this fragment receives
 * only between onStart and onStop. A found device enables the clock-in button, and if a tap is
 * pending it also triggers sendClockIn with the tap's timestamp. Today's first and last clock-in
 * times are queried after a successful clock-in, on each resume and on each company change. A
 * tapped label starts a handler loop that rebuilds an encrypted, time-stamped QR code every 10
 * seconds, and a broadcast receiver registered in onResume and removed in onPause reacts to the
 * adapter being switched off or on.
 */
package tw.evvedor.punchcard;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.kyleduo.switchbutton.SwitchButton;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import tw.selvitro.model.PKUser;
import tw.selvitro.model.backend.ResponseClockInHistory;
import tw.selvitro.model.backend.ResponseCreateChowClockIn;
import tw.selvitro.model.backend.ResponseQueryKaitronCompanyList;
import tw.selvitro.model.connection.BtWbt01Connection;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.selvitro.viewmodel.WBT01BluetoothViewModel;
import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentBasic;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.evvedor.Utility.ButtonEffectUtility;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.notify.PKNotificationSubscriber;
import tw.lanmeto.log.Debug;

public class FragmentClockInMain extends FragmentBasic {

    /**
     * Static, so it is shared by every instance of this fragment; onDestroyView clears all of its
     * pending callbacks, including clock ticks posted by any instance.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runtime permissions that are checked and requested on API 31 and later, in onCreateView and
     * in onPause, both times under request code 2.
     */
    private static String[] bluetoothPermissions = {
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
    };
    /**
     * Built in onViewCreated only when at least one company is stored; it stays null otherwise.
     */
    AdapterBottomSheetList bottomSheetAdapter;
    /**
     * Created once by startQrRefreshTask and reused, so stopQrRefreshTask can remove exactly this
     * runnable from qrRefreshHandler; the runnable re-posts itself after each run.
     */
    Runnable qrRefreshTask;
    private Unbinder unbinder;
    /**
     * onResume registers this receiver with the activity and onPause unregisters it, so the two
     * calls must stay paired; unregistering a receiver that is not registered throws.
     */
    private BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Runs the Clock loop and is interrupted in onDestroyView, which ends the loop through the
     * InterruptedException raised by its sleep.
     */
    private Thread clockThread;
    @BindView(R.id.img_switchCompany)
    ImageView imgSwitchCompany;
    @BindView(R.id.img_clockIn)
    ImageView imgClockIn;

    @BindView(R.id.img_firstClockBT)
    ImageView imgFirstClockBT;

    @BindView(R.id.img_lastClockBT)
    ImageView imgLastClockBT;

    @BindView(R.id.tv_companyName)
    TextView tvCompanyName;
    //加入渲染活動指示器
    @BindView(R.id.pb_progress)
    ProgressBar pbProgress;
    /**
     * Taken from the activity's ViewModelProvider, so the same instance is shared with the host
     * activity and outlives this fragment's view.
     */
    private WBT01BluetoothViewModel bluetoothViewModel;
    private ArrayList deviceList = new ArrayList();
    private List scannedDevices;

    /**
     * Each of these four flags starts true and is cleared after its prompt has been shown once, so
     * each prompt appears at most once per fragment instance.
     */
    private boolean bluetoothEnablePrompted = true;
    private boolean locationPermissionPrompted = true;
    private boolean bluetoothServicePrompted = true;
    private boolean locationSettingsPrompted = true;
    @BindView(R.id.tv_clockInName)
    TextView tvClockInName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_day)
    TextView tvDay;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_firstClockInTime)
    TextView tvFirstClockInTime;

    @BindView(R.id.tv_lastClockInTime)
    TextView tvLastClockInTime;

    @BindView(R.id.tv_todayClockIn)
    TextView tvTodayClockIn;

    private BottomSheetDialog bottomSheetDialog;
    private ListViewBottomSheet listViewBottomSheet;
    private DialogMessage messageDialog = null;
    private String userName = "";
    private String companyName = "";
    private String companyId = "";
    private String account = "";
    private String deviceUuid = "";
    private String deviceName = "";
    /**
     * Index into the stored company list; it is kept when the view is recreated, so onViewCreated
     * reselects the last chosen company.
     */
    private int selectedCompanyIndex = 0;
    /**
     * Registered devices of the selected company; selectCompany replaces the list and the scan
     * handler matches found devices against it by MAC.
     */
    private ArrayList<ResponseQueryKaitronCompanyList.Device> devices = new ArrayList<>();
    /**
     * Set by a clock-in tap. While it is true, the next scan event that finds a company device
     * calls sendClockIn, which clears it together with pendingClockTime.
     */
    private boolean clockInPending = false;
    /**
     * Epoch milliseconds of the tap, so the clock-in records when the user tapped rather than when
     * the device was found later.
     */
    private long pendingClockTime = 0;
    //藍芽開啟
    private boolean bluetoothEnabled = false;
    /**
     * Page number passed to the history query; nothing here changes it, so only the first page of
     * up to 150 records is read.
     */
    private int historyPage = 0;
    //每10秒執行一次QRCode 更新
    private final Handler qrRefreshHandler = new Handler(Looper.getMainLooper());
    @BindView(R.id.img_chowPadCheckInQRcode)
    ImageView imgChowPadCheckInQRcode;
    @BindView(R.id.sw_setMainPage)
    SwitchButton swSetMainPage;

    public static FragmentClockInMain newInstance() {

        return new FragmentClockInMain();
    }


    public void onSwitchCompanyClick() {


        showBottomSheetDialog();

    }

    /**
     * Maps init-failure codes to one prompt each. 4097 launches the system enable-Bluetooth
     * request with request code 1, which onActivityResult handles; 8193 asks for fine and coarse
     * location under request code 2; 8194 shows an error dialog. Any other code is ignored, and a
     * code whose flag is already cleared returns without doing anything.
     */
    public final void handleBluetoothInitError(int errorCode) {
        if (errorCode == 4097) {
            if (!bluetoothEnablePrompted) {
                return;
            }
            bluetoothEnablePrompted = false;
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        } else if (errorCode == 8193) {
            if (!locationPermissionPrompted) {
                return;
            }
            locationPermissionPrompted = false;
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        } else if (errorCode == 8194) {
            if (!bluetoothServicePrompted) {
                return;
            }
            bluetoothServicePrompted = false;
            // 避免重複顯示同一個提示視窗
            if (messageDialog == null || !messageDialog.isVisible()) {
                Debug.logError("The device does not support the necessary Bluetooth services.");
                messageDialog = DialogMessage.create();
                messageDialog.setTitleText("The device does not support the necessary Bluetooth services.")
                        .setPositiveButton(getString(R.string.confirm), v -> {
                        })
                        .showDialog(getChildFragmentManager());
            }
        }
    }

    @Override
    public int getToolbarType() {
        return 3;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 检查是否是蓝牙开启请求被拒绝
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            // 用户拒绝打开蓝牙
            Debug.logVerbose("藍芽開啟檢查結果__拒絕");
            bluetoothEnabled = false;


            // Switches the button to the no-device state, whose tap opens the scan-failure dialog
            // instead of clocking in.
            updateClockInButton(false);

        } else {
            // 用户同意打开蓝牙
            Debug.logVerbose("藍芽開啟檢查結果__同意");
            // Only a cancelled request 1 leaves Bluetooth marked off. Every other result,
            // including results for other request codes, sets bluetoothEnabled to true.
            bluetoothEnabled = true;
        }

        // Hidden for every result, whether or not the request was accepted.
        pbProgress.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.writeDebug("打卡Main__onCreate");

        // Requests location permission up front when it is missing, before any view exists; the
        // request is made through the activity.
        if (!SystemServiceInfo.hasLocationPermissions(getActivity())) {
            // 如果没有权限，则请求权限
            SystemServiceInfo.requestLocationPermissions(getActivity());
        }

        // 初始化bluetoothViewModel
        FragmentActivity activity = getActivity();
        if (activity != null) {
            bluetoothViewModel = ViewModelProviders.of(activity)
                    .get(WBT01BluetoothViewModel.class);
        }

        // Only a startListening result of 0 goes on to check the passive location provider. When
        // that provider is off and the settings screen has not been opened yet, the settings
        // screen is opened once and the method returns early. The early return skips the receiver
        // assignment below, but the field initialiser has already created a receiver, so onResume
        // still has one to register.
        if (bluetoothViewModel.startListening(getActivity()) == 0) {
            // 检查是否启用了定位服务
            if (!SystemServiceInfo.isPassiveProviderEnabled(getContext()) && locationSettingsPrompted) {
                // 提示用户启用定位服务
                getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                locationSettingsPrompted = false; // 标记已提示
                return;
            }
        }

        bluetoothReceiver = new BluetoothReceiver();//宣告廣播接收器
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_main_repair, container, false);

        unbinder = ButterKnife.bind(this, v);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Fetches the activity-scoped view model again; when there is no activity, the code
            // only reports the broken precondition and leaves the field as onCreate set it.
            bluetoothViewModel = ViewModelProviders.of(activity)
                    .get(WBT01BluetoothViewModel.class);
        } else {
            Debug.invalidPrecondition();
        }
        Debug.logVerbose("打卡Main__onCreateView 開始搜索設備");


        // On API 31 and later, scanning and connecting need runtime permissions. The request is
        // only started here, and the scan in onResume does not wait for its result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // 藍芽掃描掃描、連接設備權限

            if (!EasyPermissions.hasPermissions(PKApplication.getAppContext(), bluetoothPermissions)) {
                EasyPermissions.requestPermissions
                        (
                                //包裝請求參數
                                new PermissionRequest.Builder(this.getActivity(), 2, bluetoothPermissions)

                                        .setRationale(R.string.ok)
                                        .build()
                        );
                Debug.logVerbose("手機藍芽權限2");
            }

        }

        // 检查蓝牙权限
        checkBluetoothEnabled();

        // The company picker dialog is built once per view; its list gets an adapter in
        // onViewCreated, which runs after this method returns.
        bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(R.layout.fragment_company_selector);
        listViewBottomSheet = bottomSheetDialog.findViewById(R.id.listView_bottomSheet);

        ButtonEffectUtility.setButtonEffect(imgSwitchCompany);
        imgSwitchCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchCompanyClick();
            }
        });

        // Tapping the QR image hides it and stops the refresh loop; a later tap on the today label
        // starts the loop again.
        imgChowPadCheckInQRcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


//                ChowPad 打卡用QRCode
                imgChowPadCheckInQRcode.setVisibility(View.GONE);
                stopQrRefreshTask();

            }
        });



        // Starts the QR refresh only when a company is selected. Stopping first matters because
        // startQrRefreshTask posts the runnable again, so without the removal each tap would add
        // another 10-second chain of regenerations.
        tvTodayClockIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                ChowPad 打卡用QRCode
                Debug.logVerbose("ChowPad 打卡用QRCode Dialog生成 公司ID = " + companyId);
                // 检查公司ID

                if (companyId != null && !companyId.equals("")) {
                    // 停止之前的重复任务
                    stopQrRefreshTask();
                    // The image stays hidden until the first generation, which is posted right
                    // away, sets the new bitmap and shows it again.
                    imgChowPadCheckInQRcode.setVisibility(View.GONE);
                    // 创建周期性任务，启动重复生成打卡QRCode的功能
                    startQrRefreshTask();


                }
            }
        });

        // Starts the one-second clock thread; it runs until onDestroyView interrupts it, and each
        // new view starts a new thread.
        Clock clockRunnable = new Clock();
        clockThread = new Thread(clockRunnable);
        clockThread.start();

        setHasOptionsMenu(true);

        return v;
    }

    /**
     * Removing the callbacks also drops a run that is already queued, so no new QR code is
     * generated until startQrRefreshTask posts again.
     */
    private void stopQrRefreshTask() {
        // 移除存储在qrRefreshTask中的重复任务
        if (qrRefreshHandler != null && qrRefreshTask != null) {
            Debug.logVerbose("ChowPad 停止重複產生打卡QRCode");
            qrRefreshHandler.removeCallbacks(qrRefreshTask);
        }
    }

    /**
     * 開始 每間隔10秒重新產生QRCode
     */
    private void startQrRefreshTask() {
        // The runnable reads the account and companyId fields on each run, so a company switch
        // changes the next code without restarting the loop.
        if (qrRefreshTask == null) {
            qrRefreshTask = new Runnable() {
                @Override
                public void run() {


                    // Each run uses a fresh timestamp and IV, so consecutive codes differ even for
                    // the same account.
                    generateQrCode(account, companyId);
                    // 重新排程任务
                    qrRefreshHandler.postDelayed(this, 10 * 1000);
                }
            };
        }


        // 首次执行任务
        qrRefreshHandler.post(qrRefreshTask);
    }

    // 根据account和companyId生成QR码的方法
    private void generateQrCode(String account, String companyId) {


        try {
            // 檢查 companyId 是否為空
            if (companyId == null || companyId.equals("")) {
                Debug.logVerbose("公司ID為空，無法生成QRCode");
                return;
            }

            // 使用 SHA-256 生成公司 ID 的哈希值
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The AES key comes from the company ID alone. Its SHA-256 digest is 32 bytes, and the
            // first 16 bytes become a 128-bit key, so whoever reads the code must derive the same
            // key from the same company ID.
            byte[] companyIdHash = digest.digest(companyId.getBytes(StandardCharsets.UTF_8));

            // 从哈希值中取前 16 字节作为密钥
            byte[] key = new byte[16];
            System.arraycopy(companyIdHash, 0, key, 0, 16);
            // Loaded only for the log line below; the payload itself uses the account parameter.
            PKUser userInfo = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();


            // 要加密的明文数据
            long timestamp = System.currentTimeMillis() / 1000L;
            // The payload is the account, a colon and the current Unix time in seconds, which puts
            // the generation time inside each code.
            String plaintextData = account+ ":" + timestamp;
            byte[] plaintextBytes = plaintextData.getBytes(StandardCharsets.UTF_8);
            Debug.logVerbose("ChowPad 打卡用QRCode Dialog生成 userId = " + userInfo.getId());
            // 使用 AES-GCM 加密
            SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            // 生成随机的 IV值
            byte[] iv = new byte[12];
            // A new random 12-byte IV for every code. GCM needs a distinct IV for each encryption
            // under the same key, and here the key stays fixed for each company.
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);

            // 128 is the authentication tag length in bits; doFinal appends this 16-byte tag to
            // the ciphertext.
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, gcmParameterSpec);

            // 執行加密
            byte[] encryptedBytes = cipher.doFinal(plaintextBytes);

            // 将 IV 和加密后的数据合并
            byte[] combinedBytes = new byte[iv.length + encryptedBytes.length];
            // The layout is the IV followed by the ciphertext and tag. For a 14-byte payload this
            // gives 14 + 16 = 30 encrypted bytes, 12 + 30 = 42 bytes in total, and 56 Base64
            // characters.
            System.arraycopy(iv, 0, combinedBytes, 0, iv.length);
            System.arraycopy(encryptedBytes, 0, combinedBytes, iv.length, encryptedBytes.length);

            // 将合并后的字节数组进行 Base64 编码
            String encryptedString = null;
            // java.util.Base64 exists from API 26. Below that level no string is produced and the
            // QR image is left as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                encryptedString = Base64.getEncoder().encodeToString(combinedBytes);
                Debug.logVerbose("ChowPad 打卡用QRCode Dialog生成結果 = "+encryptedString);

            } else {
                Debug.logVerbose("ChowPad 打卡產生qRCode 手機版本不支援");
            }


            if (encryptedString != null) {


                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                // 使用 encodedEncryptedData 生成二維碼
                Bitmap bitmap = barcodeEncoder.encodeBitmap(encryptedString, BarcodeFormat.QR_CODE, 400, 400);
                imgChowPadCheckInQRcode.setImageBitmap(bitmap);
                imgChowPadCheckInQRcode.setVisibility(View.VISIBLE);


            }

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | WriterException e) {
            // Any checked failure from hashing, encryption or QR encoding is rethrown as a
            // RuntimeException, and nothing in this class catches it.
            throw new RuntimeException("SHA-256 algorithm not found", e);
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound views to null, which is why the clock tick and the history
        // callback check their views for null.
        unbinder.unbind();
        if (bluetoothViewModel != null && getActivity() != null) {
            // Resets the activity-scoped view model, which outlives this view.
            bluetoothViewModel.reset(getActivity());
        }
        // 停止重複產生打卡QRCode
        if (qrRefreshHandler != null && qrRefreshTask != null) {
            stopQrRefreshTask();
        }

        // Drops clock ticks already queued on the shared main handler, so none of them runs
        // against the unbound views.
        mainHandler.removeCallbacksAndMessages(null);
        if (clockThread != null) {
            clockThread.interrupt();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothDiscoveredDeviceEvent event) {
        if (devices == null || devices.isEmpty()) {
            //如果device是空的，就立刻return跳出method
            return;
        }

        //發現藍芽裝置
        if (event.getAction().equals(BluetoothDevice.ACTION_FOUND)) {


            // For ACTION_FOUND, only the newest device, the last one in the event's list, is
            // checked. Colons are stripped and only the stored MAC is uppercased, so an address
            // "AA:BB:CC:DD:EE:FF" matches a stored "aabbccddeeff", while a lowercase event address
            // would not match.
            String devicesMac = event.getDevices().get(event.getDevices().size() - 1).getAddress().replace(":", "");


            for (ResponseQueryKaitronCompanyList.Device device : devices) {
                if (device.getMac().toUpperCase(Locale.ROOT).equals(devicesMac)) {
                    // The first company device with that MAC wins. Its UUID identifies the device
                    // in sendClockIn, and its name is shown in the success dialog.
                    deviceUuid = device.getUuid();

                    deviceName = device.getName();
                    pbProgress.setVisibility(View.GONE);
                    bluetoothViewModel.cancelScan(getActivity());
                    updateClockInButton(true);

                    Debug.logVerbose("Chow打卡__藍芽找到設備A = " + deviceUuid);
                    // 檢查是否需要執行待定的 sendClockIn
                    if (clockInPending) {
                        sendClockIn();
                    }
                    break;
                }


            }

            //發現分類結束
        } else if (event.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {


            // 将MAC提取到devicesMac列表中
            ArrayList<String> devicesMac = new ArrayList<>();
            // For ACTION_DISCOVERY_FINISHED, every device collected during the scan is checked, so
            // a device that was never the newest ACTION_FOUND entry can still match here.
            pbProgress.setVisibility(View.GONE);
            for (BluetoothDevice device : event.getDevices()) {

                devicesMac.add(device.getAddress().replace(":", ""));
            }


            //檢查列表中的所有裝置線否有相同的藍芽MAC
            for (ResponseQueryKaitronCompanyList.Device device : devices) {
                // Each non-matching entry before a match sets the disabled button, but a later
                // match re-enables it and ends the loop, so the button ends enabled exactly when
                // any company device was seen. If none matches, a pending tap stays pending until
                // a later scan finds a device.
                if (devicesMac.contains(device.getMac().toUpperCase(Locale.ROOT))) {
                    deviceUuid = device.getUuid();

                    deviceName = device.getName();
                    pbProgress.setVisibility(View.GONE);
                    updateClockInButton(true);
                    Debug.logVerbose("Chow打卡__藍芽找到設備B");
                    // 檢查是否需要執行待定的 sendClockIn
                    if (clockInPending) {
                        sendClockIn();
                    }
                    break;
                } else {
                    pbProgress.setVisibility(View.GONE);
                    updateClockInButton(false);
                }


            }


        }


    }

    public void onClockInClicked(View view) {


        // 設置待定標誌和時間戳
        clockInPending = true;
        // The tap time is stored before the scan starts, and the scan handler sends the clock-in
        // with it. The new scan must find a company device again before anything is sent; if none
        // is found, nothing is sent and the progress bar is hidden when discovery finishes.
        pendingClockTime = Calendar.getInstance().getTimeInMillis();

        pbProgress.setVisibility(View.VISIBLE);

        // 重新開始掃描藍芽設備
        bluetoothViewModel.startScan(getActivity(), true);
    }

    public void onNoDeviceClicked(View view) {


        showNoDeviceDialog();


    }

    /**
     * The enabled state also cancels the scan, so scanning stops as soon as a company device is
     * found. The click listener is swapped together with the image, so a tap on the disabled
     * button opens the no-device dialog.
     */
    private void updateClockInButton(boolean available) {
        if (available) {
            //pl點線在灰白色打卡按鈕
            imgClockIn.setImageResource(R.drawable.clock_in);
            bluetoothViewModel.cancelScan(getActivity());
            imgClockIn.setOnClickListener(this::onClockInClicked);

        } else {
            //灰白色暫時無裝置按鈕
            imgClockIn.setImageResource(R.drawable.chow_clock_in_btn_disable);
            imgClockIn.setOnClickListener(this::onNoDeviceClicked);

        }
    }

    /**
     * time is in seconds, because sendClockIn divides the server milliseconds by 1000, and
     * sendClockIn passes the device name as UUID.
     */
    public void showClockInSuccess(long time, String UUID, boolean isFailTimeSyncServer) {
        new DialogClockInSuccess(DialogClockInSuccess.DialogType.TYPE_BLUETOOTH, time, UUID, isFailTimeSyncServer)
                .setCustomerLayoutRes(R.layout.dialog_clockin_success)
                .showDialog(getChildFragmentManager());
    }

    public void showNoDeviceDialog() {
        new DialogScanNoClockInDevice(false)
                .setCustomerLayoutRes(R.layout.dialog_scan_no_clockin_device)
                .showDialog(getChildFragmentManager());
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.logVerbose("打卡Main__onPause");
        // 取消掃描藍牙設備
        bluetoothViewModel.cancelScan(getActivity());

        Debug.logVerbose("打卡_取消註冊藍芽廣播接收器");
        // Pairs with the registration in onResume; the scan is cancelled just before, so no
        // discovery keeps running while the screen is hidden.
        getActivity().unregisterReceiver(bluetoothReceiver);
        if (scannedDevices != null && bluetoothViewModel != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !EasyPermissions.hasPermissions(PKApplication.getAppContext(), bluetoothPermissions)) {
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this.getActivity(), 2, bluetoothPermissions)
                                .setRationale(R.string.ok)
                                .build()
                );
                return; // 提前结束方法，直到权限被授予
            }
            bluetoothViewModel.cancelScan(getActivity());
            bluetoothViewModel.close(getActivity());
        }
        // On API 35 and later, the status bar change is posted with true here and with false in
        // onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EventBus.getDefault().post(new MainActivity.PtStatusBarChangeEvent(true));
        }
    }

    /**
     * Returns true only when a default adapter exists and is on. Otherwise it launches the system
     * enable request with code 1, whose answer arrives in onActivityResult, and returns false, so
     * callers such as the retry handler skip scanning for now. A device with no adapter also gets
     * this request.
     */
    public boolean checkBluetoothEnabled() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothEnabled = true;
        } else {
            bluetoothEnabled = false;
            // 开启蓝牙请求
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.logVerbose("打卡__onResume__註冊藍芽廣播接受器");

        // Only adapter state changes are listened for here; scan results arrive through EventBus
        // from the view model instead. On API 34 and later, RECEIVER_EXPORTED is passed
        // explicitly.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getActivity().registerReceiver(bluetoothReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {

            getActivity().registerReceiver(bluetoothReceiver, filter);
        }

        // Refreshes today's times on every resume; companyId is still empty here when no company
        // is stored.
        loadTodayHistory();
        // A scan starts only when Bluetooth was seen as enabled; otherwise a scan starts later,
        // from the retry handler or from the receiver's STATE_ON case.
        if (bluetoothViewModel != null && getActivity() != null && bluetoothEnabled) {

            pbProgress.setVisibility(View.VISIBLE);
            bluetoothViewModel.startScan(getActivity(), true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EventBus.getDefault().post(new MainActivity.PtStatusBarChangeEvent(false));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Debug.writeDebug("打卡Main__onStart");
        // The guard keeps a repeated onStart from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Posted as sticky, so a subscriber that registers later still receives the photo update.
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdatePersonalPhoto());

        EventBus.getDefault().post(new PtFragmentTitleUpdate(""));
        EventBus.getDefault().post(new FragmentManagerDevices.EventUpdateStatusBarColor(true, R.color.transparent));
        EventBus.getDefault().post(new MainActivity.PageFuncTypeChange(MainActivity.PageFuncTypeChange.defaultType));
    }

    @Override
    public void onStop() {
        super.onStop();
        Debug.writeDebug("打卡Main__onStop");
        // While unregistered, scan, retry and init-failure events are dropped, not queued.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * Does nothing when onCreateView has not built the dialog yet.
     */
    private void showBottomSheetDialog() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.show();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PKNotificationSubscriber.reloadFcmToken();
        updateDateDisplay();


        // The switch shows the stored main-page setting, and each change is written straight back
        // through onMainPageSwitchChanged.
        swSetMainPage.setChecked(SharedPreferencesDatabase.getInstance().loadIsSetClockInMainPage());
        swSetMainPage.setOnCheckedChangeListener((v, isChecked) -> {
            onMainPageSwitchChanged(v, isChecked);
        });
        Debug.logVerbose("Chow打卡 目前綁定公司列表數量 = " + SharedPreferencesDatabase.getInstance().loadListClockInCompany().size());
        // With no stored company, nothing is selected, companyId stays empty, the today label's
        // tap does nothing and the picker list gets no adapter.
        if (SharedPreferencesDatabase.getInstance().loadListClockInCompany() != null && SharedPreferencesDatabase.getInstance().loadListClockInCompany().size() > 0) {

            //預設第一個
            selectCompany(selectedCompanyIndex);

            List<ResponseQueryKaitronCompanyList> companyList = SharedPreferencesDatabase.getInstance().loadListClockInCompany();


            // The adapter and selectCompany both read the same stored list, so a clicked position
            // is also a valid index for selectCompany.
            bottomSheetAdapter = new AdapterBottomSheetList(getContext(), companyList);
            listViewBottomSheet.setAdapter(bottomSheetAdapter);

            // 设置 ListView 的项目点击事件监听器
            listViewBottomSheet.setOnItemClickListener((parent, v, position, id) -> {

                onCompanySelected(parent, v, position, id);
            });

        }


    }

    /**
     * Static because it only writes the setting; the switch listener is its only caller here.
     */
    public static void onMainPageSwitchChanged(CompoundButton v, boolean isChecked) {

        SharedPreferencesDatabase.getInstance().saveIsSetClockInMainPage(isChecked);
    }

    private void onCompanySelected(AdapterView parent, View view, int position, long id) {
        // 在这里处理点击事件，position表示点击的项目位置
        // parent表示ListView本身，view表示被点击的项目视图，id表示项目ID


        //選擇公司
        Debug.logVerbose("Chow打卡 bottomSheet點擊位置 = " + position);
        // The scan restarts because found devices are now matched against the new company's
        // devices. The previous deviceUuid and deviceName stay set until a new match replaces
        // them.
        selectedCompanyIndex = position;
        selectCompany(position);
        // 重新開始掃描藍芽設備
        bluetoothViewModel.startScan(getActivity(), true);
        // 關閉彈出視窗
        bottomSheetDialog.dismiss();
    }


    /**
     * 打卡
     */
    public void sendClockIn() {

        // 根據UUID進行打卡
        long timestamp;
        // Uses the stored tap time when a tap is pending, otherwise the current time, both in
        // epoch milliseconds. Clearing the flag before the request means scan events that arrive
        // during the request do not send again.
        if (clockInPending) {
            timestamp = pendingClockTime;
        } else {
            timestamp = Calendar.getInstance().getTimeInMillis();
        }
        // 重置待定時間戳
        clockInPending = false;
        pendingClockTime = 0;
        // The checks in the callback run in a fixed order. Any status of 401 or above shows the
        // 401 message; otherwise an error body shows the no-employee message; 300 to 400 shows the
        // bare status code; a missing body or any status other than 201 ends silently. So an error
        // body only matters for statuses below 401.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestCreateClockIn(companyId, deviceUuid, timestamp, new BackendRestCmdModel.ICreateChowClockInCallbackHandleInUIThread() {

            @Override
            public void onFinished(BackendRestCmdModel.CreateChowClockInCallbackEvent event) {
                Debug.logVerbose("Chow打卡response ");
                if (event.getResponse() != null && event.getResponse().code() >= 401) {
                    showErrorDialog(getString(R.string.error_server_401));
                    return;
                }


                if (event.getErrorResponseBody() != null) {
                    showErrorDialog(getString(R.string.no_employee_message));
                    return;
                }


                if (event.getResponse() != null && event.getResponse().code() >= 300) {
                    showErrorDialog(String.valueOf(event.getResponse().code()));
                    return;
                }

                if (event.getResponse() == null || event.getResponse().body() == null) {
                    return;
                }

                if (event.getResponse().code() != 201) {
                    return;

                }
                // 获取服务器返回的时间戳
                ResponseCreateChowClockIn responseCreateChowClockIn = (ResponseCreateChowClockIn) event.getResponse().body();
                long serverTimestamp = responseCreateChowClockIn.getServerTime();
                long appTimestamp = responseCreateChowClockIn.getAppTime();

// 检查服务器时间戳与APP端时间戳是否超过五秒
                boolean isProblemOrDelay = Math.abs(serverTimestamp - appTimestamp) >= 5000;
                // The dialog gets seconds, and the history is reloaded so the new entry can appear
                // as the first or last time.
                showClockInSuccess(serverTimestamp / 1000, deviceName, isProblemOrDelay);

                loadTodayHistory();


            }

        });
    }

    public void loadTodayHistory() {
        // 获取今天的日期
        LocalDate today = LocalDate.now();

// 获取当天的时间（00:00:00）
        LocalDateTime startOfDay = today.atStartOfDay();
        // The day bounds use the device's time zone: local midnight up to LocalTime.MAX, which
        // toEpochMilli truncates to the last millisecond. On a day without a clock change, the end
        // is midnight plus 86,399,999 ms.
        long beginTimestamp = startOfDay.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Debug.logVerbose("今日日期00:00:00的時間戳: " + beginTimestamp);

// 获取当天的结束时间（23:59:59）
        LocalTime endOfDayTime = LocalTime.MAX;

        LocalDateTime endOfDay = today.atTime(endOfDayTime);
        long endTimestamp = endOfDay.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

        // 输出结束时间戳
        Debug.logVerbose("今日日期23:59:59的時間戳: " + endTimestamp);
        // At most 150 records from page historyPage are requested for the selected company.
        int resultsPerPage = 150;
        // 发送请求并处理返回结果



        tw.evvedor.model.wrapper.BackendRestCmdModel.requestQueryClockInHistory(resultsPerPage, historyPage, companyId, beginTimestamp, endTimestamp, new BackendRestCmdModel.IQueryClockInHistoryCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.QueryClockInHistoryCallbackEvent event) {
                Debug.logVerbose("Chow打卡 歷史紀錄回傳");


                if (event.getErrorResponseBody() != null) {
                    return;
                }


                if (event.getResponse() != null && event.getResponse().code() >= 300) {
                    return;
                }


                if (event.getResponse() != null && event.getResponse().body() != null) {
                    List<ResponseClockInHistory> clockInHistoryList = (List<ResponseClockInHistory>) event.getResponse().body();


                    if (event.getResponse() == null || event.getResponse().body() == null) {
                        return;
                    }

                    // The history query also counts as successful only with status 201.
                    if (event.getResponse().code() != 201) {
                        return;

                    }


                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    long firstServerTime = 0;
                    long lastServerTime = 0;

                    // 遍历打卡记录列表
                    for (ResponseClockInHistory clockInHistory : clockInHistoryList) {
                        // 确保companyId匹配
                        if (clockInHistory.getCompanyId().equals(companyId)) {
                            // Each match overwrites firstServerTime, so it ends as the last
                            // matching entry, while lastServerTime keeps the first match; this
                            // fits a newest-first list. For matches at 18:00, 12:00 and 09:00 in
                            // that order, first is 09:00 and last is 18:00, and a single match
                            // sets both.
                            long currentServerTime = clockInHistory.getServerTime();

                            // 第一次打卡时间取列表中最后一笔符合的记录
                            firstServerTime = currentServerTime;

                            // 最后一次打卡时间取列表中第一笔符合的记录
                            if (lastServerTime == 0) {
                                lastServerTime = currentServerTime;
                            }
                        }
                    }


                    // Server times are read as epoch milliseconds and formatted as HH:mm:ss in the
                    // default zone. A value of 0 means no matching record, which shows dashes and
                    // hides the icon.
                    Date date = new Date(firstServerTime);
                    // These null checks cover a response that arrives after onDestroyView has
                    // unbound the views.
                    if (tvFirstClockInTime != null) {
                        // 如果 tvFirstClockInTime 不为空，则设置文本
                        if (firstServerTime != 0) {
                            tvFirstClockInTime.setText(sdf.format(date));
                            imgFirstClockBT.setVisibility(View.VISIBLE);
                        } else {
                            // 如果 firstServerTime 为 0，则显示 "--:--:--"
                            tvFirstClockInTime.setText("--:--:--");
                            imgFirstClockBT.setVisibility(View.GONE);
                        }
                    }


                    Date date2 = new Date(lastServerTime);
                    if (tvLastClockInTime != null) {
                        if (lastServerTime != 0) {
                            // 如果 tvLastClockInTime 不为空，则设置文本
                            tvLastClockInTime.setText(sdf.format(date2));
                            imgLastClockBT.setVisibility(View.VISIBLE);
                        } else {
                            // 如果 lastServerTime 为 0，则显示 "--:--:--"
                            tvLastClockInTime.setText("--:--:--");
                            imgLastClockBT.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });


    }

    public void updateDateDisplay() {


        Calendar calendar = Calendar.getInstance();
        long primaryTimestamp = calendar.getTimeInMillis();


// 获取今日日期对象
        LocalDate localDate = LocalDate.now();
        // 定义日期格式
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        // 格式化日期并输出
        tvDate.setText(localDate.format(formatter));

        String dayOfWeekString;
        // Maps each Calendar weekday constant to its localized string resource; the date and
        // weekday are set once, when the view is created.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayOfWeekString = getString(R.string.day_sunday);
                break;
            case Calendar.MONDAY:
                dayOfWeekString = getString(R.string.day_monday);
                break;
            case Calendar.TUESDAY:
                dayOfWeekString = getString(R.string.day_tuesday);
                break;
            case Calendar.WEDNESDAY:
                dayOfWeekString = getString(R.string.day_wednesday);
                break;
            case Calendar.THURSDAY:
                dayOfWeekString = getString(R.string.day_thursday);
                break;
            case Calendar.FRIDAY:
                dayOfWeekString = getString(R.string.day_friday);
                break;
            case Calendar.SATURDAY:
                dayOfWeekString = getString(R.string.day_saturday);
                break;
            default:
                dayOfWeekString = "";
                break;
        }

        tvDay.setText(dayOfWeekString);


    }

    /**
     * Each call creates a new dialog, so two failures show two dialogs. The OK button dismisses
     * with state loss allowed, which avoids an exception if the fragment state was already saved.
     */
    public void showErrorDialog(String message) {
        // 设置Dialog的标题和消息内容


        DialogMessage dialogMessage = DialogMessage.create();
        dialogMessage.setTitleText(getString(R.string.alert_error_message_error_title)).setMessage(message).setPositiveButton(getString(R.string.ok), v -> dismissMessageClick(dialogMessage, v)).showDialog(getChildFragmentManager());
    }

    public static void dismissMessageClick(DialogMessage dialogMessage, View v) {
        if (dialogMessage != null) {
            dialogMessage.dismissAllowingStateLoss();
        }
    }

    //選擇公司
    public void selectCompany(int index) {
        // The list is reloaded from preferences on every call, and index must be within it. The
        // bound TextViews are written below, so this must run after onCreateView.
        List<ResponseQueryKaitronCompanyList> companyList = SharedPreferencesDatabase.getInstance().loadListClockInCompany();
        // 塞入公司資訊
        userName = companyList.get(index).getUserName();
        companyName = companyList.get(index).getCompanyName();
        companyId = companyList.get(index).getCompanyId();
        devices = companyList.get(index).getDevices();
        account = companyList.get(index).getAccount();


        // 使用 userName 和 CompanyName 作為文字
        tvClockInName.setText(userName);
        tvCompanyName.setText(companyName);

        // 更新歷史紀錄列表
        loadTodayHistory();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DialogScanNoClockInDevice.EventRetry event) {
        // The progress bar is shown even when Bluetooth is off; onActivityResult hides it once the
        // enable request is answered.
        pbProgress.setVisibility(View.VISIBLE);
        if (checkBluetoothEnabled()) {
            bluetoothViewModel.startScan(getActivity(), true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BtWbt01Connection.BluetoothInitFail event) {
        handleBluetoothInitError(event.getErrorCode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtConnectionEvent event) {
        // Only logs the connection event; nothing is stored here.
        Debug.logVerbose("連線事件返回__連線__儲存設備至DB = " + event.getUID());
    }

    // 監聽藍芽開關狀態的廣播接收器
    public class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra falls back to ERROR, which matches no case and is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Debug.logVerbose("藍芽關閉");
                        // On STATE_OFF the adapter is read again, and if it is still off, the
                        // system enable request is shown each time Bluetooth goes off while the
                        // receiver is registered. The button goes to the no-device state either
                        // way.
                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 获取默认蓝牙适配器
                        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                            // 如果蓝牙未打开，请求用户开启蓝牙
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, 1); // 请求蓝牙开启，1是请求码
                        }

                        updateClockInButton(false);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Debug.logVerbose("藍芽關閉中");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Debug.logVerbose("藍芽開啟");
                        // Turning Bluetooth back on restarts the scan without changing
                        // bluetoothEnabled.
                        bluetoothViewModel.startScan(getActivity(), true);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Debug.logVerbose("藍芽開啟中");
                        break;
                }
            }
        }
    }

    /**
     * Formats the current time every second on its own thread and posts the text to the main
     * thread, since the TextView may only be changed there.
     */
    private class Clock implements Runnable {
        public void run() {
            try {
                while (true) {

                    Date currentTime = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    final String dateString = simpleDateFormat.format(currentTime);
                    Handler uiThreadHandler = mainHandler;
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //Display the text in the textView
                            try {
                                if (tvTime != null) {
                                    tvTime.setText(dateString);
                                }

                            } catch (NullPointerException e) {
                                // Handle the NullPointerException here
                                Debug.logVerbose("打卡__時間回傳，UI已destroy");
                                e.printStackTrace();
                            }

                        }

                    });
                    // The interrupt from onDestroyView arrives here; the exception leaves the
                    // while loop and ends the thread.
                    Thread.sleep(1000);

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists company names for the picker. getItem returns the position rather than the company, so
     * the click handler works only with positions.
     */
    public static class AdapterBottomSheetList extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ResponseQueryKaitronCompanyList> companies;

        public AdapterBottomSheetList(Context context, List<ResponseQueryKaitronCompanyList> CompanyList) {
            companies = CompanyList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return companies.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AdapterBottomSheetList.ViewHolder viewHolder;
            // Row views are reused through the ViewHolder kept in the tag, so only the first
            // inflation of a row looks up its TextView.
            if (position < getCount()) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_bottom_sheet, parent, false);

                    viewHolder = new AdapterBottomSheetList.ViewHolder();

                    viewHolder.nameText = convertView.findViewById(R.id.tv_company_in_bottomSheet);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (AdapterBottomSheetList.ViewHolder) convertView.getTag();
                }

                List<ResponseQueryKaitronCompanyList> companiesList = companies;
                viewHolder.nameText.setText(companiesList.get(position).getCompanyName());
            }


            return convertView;
        }

        public static class ViewHolder {
            public TextView nameText;

            private ViewHolder() {
            }
        }
    }
}
