/*
 * Wraps one Bluetooth LE peripheral and turns Android's asynchronous GATT calls into tracked
 * actions. Each start method checks that the link is connected, and read, write and discovery then
 * run on a new thread that waits out a short gap since the last GATT completion. That thread
 * issues the request and registers an ActionCallbackReceiver, which pairs a handler with a
 * finished callback and a timeout. The inner BluetoothGattCallback hands every platform event for
 * the owned BluetoothGatt to all registered receivers through dispatchReceivedData. When an action
 * ends, BasicActionFinishedCallback stamps the completion time, unregisters that receiver and
 * forwards the result to the caller. Connection state is mirrored into an int, a LiveData string
 * and an optional listener, a disconnect cancels pending non-connect actions and posts an EventBus
 * event, and wipeData clears everything.
 */
package tw.torromex.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.databinding.BaseObservable;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

import tw.torromex.device.action.ActionCallbackHandler;
import tw.torromex.device.action.ActionCallbackReceiver;
import tw.torromex.device.action.IActionFinishedCallback;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.action.handler.ConnectGattCallbackHandler;
import tw.torromex.device.action.handler.DisconnectGattCallbackHandler;
import tw.torromex.device.action.handler.DiscoverServiceCallbackHandler;
import tw.torromex.device.action.handler.GattConnectionCallbackHandler;
import tw.torromex.device.action.handler.ReadCharacteristicCallbackHandler;
import tw.torromex.device.action.handler.ReadDeviceNameCallbackHandler;
import tw.torromex.device.action.handler.WriteCharacteristicCallbackHandler;
import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

/**
 * A BaseObservable; subclasses override exportNotifyCharDecoder to turn incoming notifications
 * into decoded values for the registered CharacteristicChangedCallback.
 */
public class GattDevice extends BaseObservable {
    /**
     * Descriptor that enableNotification writes with ENABLE_NOTIFICATION_VALUE to switch
     * notifications on at the peripheral.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * 30 s: on a fresh connect the timeout thread waits this long for any state change before
     * forcing a disconnect and stopping the scan.
     */
    private static final int CONNECT_TIMEOUT_MS = 1000 * 30;

    /**
     * Codes stored in mLatestStartActionStatus by the start methods, so a caller that got false
     * can ask why through getLatestStartActionStatus; toStartActionStatusStr turns them into text.
     */
    public static final int START_ACTION_STATUS_NO_ERROR = 0;
    public static final int START_ACTION_STATUS_START_CONNECT_FAIL = 1;
    public static final int START_ACTION_STATUS_ACTION_BEFORE_CONNECTED = 2;
    public static final int START_ACTION_STATUS_START_ACTION_FAIL = 3;
    public static final int START_ACTION_STATUS_WAIT_PREVIOUS_ACTION_CANCEL = 4;
    /**
     * Minimum gap in ms between the completion of one GATT operation and the issue of the next,
     * enforced by waitGattBehaviorInterval through getGattBehaviorIntervalMs.
     */
    private static final int GATT_BEHAVIOR_INTERVAL_MS = 100;

    @NonNull
    protected BluetoothDevice mBTDev;
    /**
     * Set by the first connectGatt in startConnectGatt and cleared only by wipeData;
     * isCorrespondingGatt drops every callback whose BluetoothGatt is not this object.
     */
    @Nullable
    private BluetoothGatt mBTGatt;
    /**
     * Updated with postValue, so setConnectionState may run on the binder callback thread or on
     * worker threads.
     */
    @NonNull
    private MutableLiveData<String> mConnectionStateStr;
    /**
     * Null until the first GATT completion, and while it is null waitGattBehaviorInterval does not
     * wait at all.
     */
    @Nullable
    protected Date mLatestGattBehaviorFinishedTime = null;
    /**
     * Holds a BluetoothProfile STATE_ value; start methods set it ahead of the platform, and
     * onConnectionStateChange then overwrites it with what the platform reports.
     */
    private int mConnectionState;
    /**
     * Stored by startConnectGatt so that startReconnectGatt can connect again without a Context;
     * wipeData keeps it.
     */
    @Nullable
    protected Context mContext = null;

    /**
     * Sleeps for CONNECT_TIMEOUT_MS; the first onConnectionStateChange interrupts it and clears
     * the field.
     */
    @Nullable
    private Thread connectTimeoutCheckThread;


    /**
     * One instance is passed to every connectGatt call. Its methods run on the platform's callback
     * thread, so they only record timestamps and fan the data out to receivers or listeners.
     */
    @NonNull
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Ignores events from any other BluetoothGatt, such as one already closed by wipeData.
            if (!isCorrespondingGatt(gatt))
                return;

            Debug.logVerbose(getDeviceAddressLogTag() +
                    String.format("%s: %s (%s) to %s.",
                            gatt.getDevice().getAddress(),
                            connectionStateToStr(status), mConnectionState,
                            connectionStateToStr(newState)));
            // Any reported state, including a failure to disconnected, counts as an answer; the
            // interrupt makes the thread's sleep throw, and it returns without disconnecting.
            if(connectTimeoutCheckThread!=null){
                connectTimeoutCheckThread.interrupt();
                connectTimeoutCheckThread=null;
            }
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTING:
                    setConnectionState(BluetoothProfile.STATE_CONNECTING);
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    setConnectionState(BluetoothProfile.STATE_CONNECTED);
                    // Once connected, the scan started alongside the direct connect in
                    // startConnectGatt is no longer needed.
                    stopScan();
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    setConnectionState(BluetoothProfile.STATE_DISCONNECTING);
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    setConnectionState(BluetoothProfile.STATE_DISCONNECTED);

                    // Reads, writes and discovery cannot finish on a dropped link, so their
                    // receivers are cancelled. Connect and disconnect receivers stay registered
                    // and still get the state data dispatched at the end of this method. The loop
                    // walks a snapshot of the CopyOnWriteArrayList, so list changes made during it
                    // are not seen.
                    for (ActionCallbackReceiver receiver : mActionCallbackReceiverList) {
                        ActionCallbackHandler handler = receiver.getHandler();
                        if ((handler instanceof ConnectGattCallbackHandler) ||
                                handler instanceof DisconnectGattCallbackHandler) {
                        } else {
                            receiver.cancel();
                        }
                    }
                    Debug.logVerbose("發出GattDevice斷線事件");
                    // The event carries the same transition text as the verbose log above:
                    // address, status text, previous state number and new state text.
                    EventBus.getDefault().post(new EventGattDeviceDisconnect(
                            String.format("%s: %s (%s) to %s.",
                                    gatt.getDevice().getAddress(),
                                    connectionStateToStr(status), mConnectionState,
                                    connectionStateToStr(newState))
                    ));
                    break;
            }

            // Pauses the callback thread 100 ms before receivers see the state; an interrupt is
            // only printed and the dispatch still happens.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Every transition, CONNECTING and DISCONNECTING included, is offered to all
            // receivers; each handler decides whether the data belongs to its action.
            dispatchReceivedData(new GattConnectionCallbackHandler.ReceivedCallBackData(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (!isCorrespondingGatt(gatt))
                return;

            Debug.logVerbose(getDeviceAddressLogTag());
            // Discovery, read, write, notify and MTU events all stamp the completion time, which
            // sets the start of the next 100 ms wait.
            mLatestGattBehaviorFinishedTime = new Date();

            dispatchReceivedData(new DiscoverServiceCallbackHandler.ReceivedCallBackData(gatt, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!isCorrespondingGatt(gatt))
                return;

            if (characteristic == null) {
                Debug.logInvalidPrecondition(getDeviceAddressLogTag());
                return;
            }

            // getStringValue(0) decodes the bytes from offset 0 only for this log line.
            Debug.logVerbose(getDeviceAddressLogTag() +
                    String.format("UUID = %s, value = %s", characteristic.getUuid(), characteristic.getStringValue(0)));
            mLatestGattBehaviorFinishedTime = new Date();

            dispatchReceivedData(new ReadCharacteristicCallbackHandler.ReceivedCallBackData(gatt, characteristic, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!isCorrespondingGatt(gatt))
                return;

            if (characteristic == null) {
                Debug.logInvalidPrecondition(getDeviceAddressLogTag());
                return;
            }

            Debug.logVerbose(getDeviceAddressLogTag() +
                    String.format("UUID = %s, value = %s, status = %d",
                            characteristic.getUuid(), characteristic.getStringValue(0), status));
            mLatestGattBehaviorFinishedTime = new Date();

            dispatchReceivedData(new WriteCharacteristicCallbackHandler.ReceivedCallBackData(gatt, characteristic, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!isCorrespondingGatt(gatt))
                return;

            if (characteristic == null) {
                Debug.logInvalidPrecondition(getDeviceAddressLogTag());
                return;
            }

            Debug.logVerbose(getDeviceAddressLogTag() +
                    String.format("UUID = %s, value = %s", characteristic.getUuid(), characteristic.getStringValue(0)));
            mLatestGattBehaviorFinishedTime = new Date();
            // Notifications belong to no pending action, so they skip the receivers and go to the
            // outer class's decoder and listener path.
            GattDevice.this.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (!isCorrespondingGatt(gatt))
                return;

            Debug.logVerbose(getDeviceAddressLogTag() +
                    String.format("mtu = %s, status = %d", mtu, status));
            mLatestGattBehaviorFinishedTime = new Date();

            // MTU changes also skip the receivers and reach only the optional MtuChangedCallback.
            GattDevice.this.onMtuChanged(gatt, mtu, status);
        }
    };


    /*
     *  Setting Functions For Extend
     * */
    public interface CharacteristicChangedCallback {
        /**
         * Called with the decoder that exportNotifyCharDecoder returned for a notification; it is
         * not called when that decoder is null.
         */
        void onCharacteristicDecoded(BluetoothGatt btGatt, BluetoothGattCharacteristic btGattChar, CharEditor.ICharDecoder decoder);
    }

    /**
     * Set through setMtuChangedCallback; it gets the MTU and status exactly as the platform
     * reported them.
     */
    public interface MtuChangedCallback {
        void onMtuChanged2(BluetoothGatt btGatt, int mtu, int status);
    }

    /**
     * Called by setConnectionState with mBTGatt; it is skipped whenever mBTGatt is null.
     */
    public interface ConnectionStateChangedCallback {
        /**
         * @param newState one of the {@link BluetoothProfile} STATE_ values
         */
        void onConnectionStateChanged(BluetoothGatt btGatt, int newState);
    }

    /**
     * Wraps the caller's callback, which may be null, for every receiver the start methods
     * register, so each completion is handled the same way before the caller hears of it.
     */
    public class BasicActionFinishedCallback implements IActionFinishedCallback {

        @Nullable
        protected IActionFinishedCallback mActionFinishedCallback;

        @NonNull
        private GattDevice mGattDevice;

        public BasicActionFinishedCallback(IActionFinishedCallback actionFinishedCallback) {
            mActionFinishedCallback = actionFinishedCallback;
            // Keeps an explicit reference to the enclosing device so the completion time is
            // stamped on it.
            mGattDevice = GattDevice.this;
        }

        @Override
        public void onActionFinished(IActionInfo reason, int actionResult) {
            // Stamped before forwarding, so a follow-up action started from the caller's callback
            // already waits the full gap after this one.
            mGattDevice.mLatestGattBehaviorFinishedTime = new Date();
            // The cast needs reason to be an ActionCallbackHandler, and it throws otherwise. Only
            // the first receiver that matches the handler is removed.
            removeActionCallbackReceiver((ActionCallbackHandler) reason);

            onActionCallbackFinished(mActionFinishedCallback, reason, actionResult);
        }
    }

    /*
     *  User Behavior Functions
     * */

    @RequiresPermission
    public boolean enableNotification(@NonNull  BluetoothGattCharacteristic btGattChar) {

        // Runs synchronously: it checks the link, checks the NOTIFY property, enables local
        // delivery, then writes the configuration descriptor. It neither waits the behavior
        // interval nor registers a receiver, so true only means the descriptor write was queued;
        // each failure sets START_ACTION_STATUS_START_ACTION_FAIL.
        mLatestStartActionStatus = START_ACTION_STATUS_NO_ERROR;

        BluetoothGatt btGatt = getConnectedBTGatt();
        if (btGatt == null) {
            mLatestStartActionStatus = START_ACTION_STATUS_ACTION_BEFORE_CONNECTED;
            return false;
        }

        // Only PROPERTY_NOTIFY is tested, so a characteristic that offers indications alone is
        // rejected here.
        if ((btGattChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            Debug.logError(getDeviceAddressLogTag() + "Not support notification, UUID = " + btGattChar.getUuid());
            mLatestStartActionStatus = START_ACTION_STATUS_START_ACTION_FAIL;
            return false;
        }

        // Enables local routing of this characteristic's notifications to onCharacteristicChanged;
        // the peripheral still needs the descriptor write below.
        if (!btGatt.setCharacteristicNotification(btGattChar, true)) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot setCharacteristicNotification, UUID = " + btGattChar.getUuid());
            mLatestStartActionStatus = START_ACTION_STATUS_START_ACTION_FAIL;
            return false;
        }

        BluetoothGattDescriptor descriptor = btGattChar.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        if (descriptor == null) {
            Debug.logError(getDeviceAddressLogTag() + "Invalid descriptor, UUID = " + btGattChar.getUuid());
            mLatestStartActionStatus = START_ACTION_STATUS_START_ACTION_FAIL;
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        Debug.logSimple(btGattChar.getUuid().toString() + " start open notification");
        // The callback above does not override onDescriptorWrite, so the outcome of this write is
        // never reported back through this class.
        if (!btGatt.writeDescriptor(descriptor)) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot writeDescriptor, UUID = " + btGattChar.getUuid());
            mLatestStartActionStatus = START_ACTION_STATUS_START_ACTION_FAIL;
            return false;
        }
        return true;
    }

    @Nullable
    public BluetoothGatt getBTGatt() {
        return mBTGatt;
    }

    @NonNull
    public BluetoothDevice getBluetoothDevice() {
        return mBTDev;
    }

    @Nullable
    @RequiresPermission
    public String getBluetoothDeviceName() {
        // Prefers the name the platform holds for the device. Otherwise it decodes the bytes last
        // read through startReadDeviceName with the platform default charset, and it returns null
        // when neither is available.
        if (mBTDev.getName() != null)
            return mBTDev.getName();

        else {
            if (deviceNameCharacteristic != null && deviceNameCharacteristic.getValue() != null) {
                byte[] receivedData = deviceNameCharacteristic.getValue();
                if (receivedData != null)
                    return new String(receivedData);

                else
                    Debug.logError("Received Bluetooth device name is null");
            }
        }
        return null;
    }

    @Nullable
    public BluetoothGattCharacteristic getCharacteristic(@NonNull UUID uuid) {
        // Linear search of the list filled by a successful discovery; before discovery the list is
        // empty and the result is null. When several services share a UUID, the first match wins.
        for (BluetoothGattCharacteristic characteristic : mCharacteristicList) {
            if (characteristic.getUuid().compareTo(uuid) == 0)
                return characteristic;
        }
        return null;
    }

    @NonNull
    public List<BluetoothGattCharacteristic> getCharacteristicList() {
        // Returns the live list, not a copy; updateBTGattServicesList clears and refills it in
        // place.
        return mCharacteristicList;
    }

    /**
     * @return one of the {@link BluetoothProfile} STATE_ values
     */
    public int getConnectionState() {
        return mConnectionState;
    }

    @NonNull
    public MutableLiveData<String> getConnectionStateStr() {
        return mConnectionStateStr;
    }

    public int getLatestStartActionStatus() {
        return mLatestStartActionStatus;
    }

    @NonNull
    public List<BluetoothGattService> getServicesList() {
        return mServicesList;
    }

    @NonNull
    public String toStartActionStatusStr(int startActionStatus) {
        switch (startActionStatus) {
            case START_ACTION_STATUS_NO_ERROR:
                return "No Error";
            case START_ACTION_STATUS_START_CONNECT_FAIL:
                return "Start Connect Fail";
            case START_ACTION_STATUS_ACTION_BEFORE_CONNECTED:
                return "Start Action Before Connected";
            case START_ACTION_STATUS_START_ACTION_FAIL:
                return "Start Action Fail";
            case START_ACTION_STATUS_WAIT_PREVIOUS_ACTION_CANCEL:
                return "Waiting Previous Action Cancel";
            default:
                return "Unknown Action State";
        }
    }

    public boolean isCorrespondingGatt(@Nullable BluetoothGatt gatt) {
        // While mBTGatt is null every gatt is rejected, so events arriving after wipeData are
        // dropped.
        return (gatt != null) && gatt.equals(mBTGatt);
    }

    @RequiresPermission
    public boolean startConnectGatt(@NonNull Context context, @Nullable IActionFinishedCallback actionFinishedCallback, long timeoutMs) {
        // Takes one of two paths. With no BluetoothGatt yet, it starts a timeout thread, a scan
        // and a direct connectGatt. With an existing one, it returns early when connected or
        // connecting and otherwise calls connect(). Both paths then mark CONNECTING and register a
        // connect receiver with the caller's timeoutMs.
        Debug.logSimple(mBTDev.getAddress() + ", mConnectionState = " + mConnectionState);
        mContext = context;

        mLatestStartActionStatus = START_ACTION_STATUS_NO_ERROR;

        if (mBTGatt == null) {//如果沒有任何連接則透過BLEScanner
            // After 30 s with no state change, the thread calls startDisconnectGatt with no
            // callback; the state is still CONNECTING, so that method sets DISCONNECTED directly.
            // The scan is then stopped.
            connectTimeoutCheckThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(CONNECT_TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        return;//中斷表示已收到連線狀態變化
                    }
                    startDisconnectGatt(null, CONNECT_TIMEOUT_MS);
                    stopScan();
                }
            });
            connectTimeoutCheckThread.start();

            // The scan callback is built once and reused. It acts only while
            // mIsWaitConnectAfterScan is true and the result's address equals this device's; it
            // then calls connectGatt again and stops the scan.
            BluetoothLeScanner bls = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (bls != null) {
                if (mScanCallback == null)
                    mScanCallback = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, ScanResult result) {
                            super.onScanResult(callbackType, result);
                            if (!mIsWaitConnectAfterScan) {
                                return;
                            }
                            if (result != null) {
                                if (result.getDevice() != null) {
                                    if (result.getDevice().getAddress().equals(mBTDev.getAddress())) {
                                        mBTDev.connectGatt(context, false, mBluetoothGattCallback);
                                        stopScan();
                                    }
                                }
                            }
                        }
                    };
                bls.startScan(mScanCallback);
            }

            // autoConnect false requests a direct attempt. The returned object becomes the owned
            // gatt that isCorrespondingGatt compares against.
            mBTGatt = mBTDev.connectGatt(context, false, mBluetoothGattCallback);
            if (mBTGatt == null) {
                Debug.logError(getDeviceAddressLogTag() + "Cannot start to connect device.");
                mLatestStartActionStatus = START_ACTION_STATUS_START_CONNECT_FAIL;
                return false;
            }

        } else {

            if (mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                // Already connected: the caller gets result 1 at once with a fresh
                // ConnectGattCallbackHandler, and no receiver is registered.
                onActionCallbackFinished(actionFinishedCallback, new ConnectGattCallbackHandler(mBTDev), 1);
                return true;
            }

            // A connect in progress returns true without a second receiver, so this caller's
            // callback is never called for it.
            if (mConnectionState == BluetoothProfile.STATE_CONNECTING)
                return true;

            // Reuses the same BluetoothGatt object, so its callbacks still pass
            // isCorrespondingGatt.
            if (!mBTGatt.connect()) {
                Debug.logError(getDeviceAddressLogTag() + "Cannot start to re-connect device.");
                mLatestStartActionStatus = START_ACTION_STATUS_START_CONNECT_FAIL;
                return false;
            }
        }
        // Set before the platform reports anything; onConnectionStateChange overwrites it once a
        // real transition arrives.
        setConnectionState(BluetoothProfile.STATE_CONNECTING);

        // The receiver waits up to timeoutMs for its handler to accept one of the state changes
        // dispatched by the callback.
        mActionCallbackReceiverList.add(new ActionCallbackReceiver(
                new ConnectGattCallbackHandler(mBTDev),
                new BasicActionFinishedCallback(actionFinishedCallback),
                timeoutMs));

        return true;
    }

    @RequiresPermission
    public boolean startDisconnectGatt(@Nullable IActionFinishedCallback actionFinishedCallback, long timeoutMs) {
        // Follows the same pattern as connect: with no gatt it returns false with
        // ACTION_BEFORE_CONNECTED. When already disconnected it reports result 1 at once, and when
        // disconnecting it returns true without a new receiver.
        mLatestStartActionStatus = START_ACTION_STATUS_NO_ERROR;

        if (mBTGatt == null) {
            Debug.logMessage(getDeviceAddressLogTag() + "Not yet create the connection.");
            mLatestStartActionStatus = START_ACTION_STATUS_ACTION_BEFORE_CONNECTED;
            return false;
        }

        if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
            onActionCallbackFinished(actionFinishedCallback, new DisconnectGattCallbackHandler(mBTDev), 1);
            return true;
        }

        if (mConnectionState == BluetoothProfile.STATE_DISCONNECTING)
            return true;

        mBTGatt.disconnect();
        // Example: called from the connect timeout thread, the state is CONNECTING, so the else
        // branch sets DISCONNECTED directly. Unlike the platform callback, this path does not
        // cancel other receivers or post the EventBus event.
        if (mConnectionState == BluetoothProfile.STATE_CONNECTED)
            setConnectionState(BluetoothProfile.STATE_DISCONNECTING);
        else
            //在連线动作尚未完成的情况下进行断线，必须在这边手动断开
            setConnectionState(BluetoothProfile.STATE_DISCONNECTED);

        // Registered even when the state was just forced to DISCONNECTED; it then depends on a
        // later dispatched transition or on timeoutMs to finish.
        mActionCallbackReceiverList.add(new ActionCallbackReceiver(new DisconnectGattCallbackHandler(mBTDev),
                new BasicActionFinishedCallback(actionFinishedCallback),
                timeoutMs));

        return true;
    }

    @RequiresPermission
    public boolean startDiscoverServices(@Nullable IActionFinishedCallback actionFinishedCallback, long timeoutMs) {
        // Only the connection check happens here. A refusal by discoverServices happens later on
        // the worker thread and reaches the caller as result 2 through the callback, not through
        // this return value.
        mLatestStartActionStatus = START_ACTION_STATUS_NO_ERROR;

        BluetoothGatt btGatt = getConnectedBTGatt();
        if (btGatt == null) {
            mLatestStartActionStatus = START_ACTION_STATUS_ACTION_BEFORE_CONNECTED;
            return false;
        }

        // Each call spawns its own thread; waitGattBehaviorInterval is synchronized on the device,
        // so concurrent start calls pass through the wait one at a time.
        new Thread(() -> runDiscoverServices(btGatt, actionFinishedCallback, timeoutMs)).start();

        return true;
    }

    @RequiresPermission
    public boolean startReadCharacteristic(@NonNull UUID uuid, @Nullable IActionFinishedCallback actionFinishedCallback, long timeoutMs) {

        // Looks the UUID up in the discovered list, so it fails with START_ACTION_FAIL before
        // discovery or for an unknown UUID. A found characteristic is read with logging on.
        BluetoothGattCharacteristic btGattChar = getCharacteristic(uuid);
        if (btGattChar == null) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            mLatestStartActionStatus = START_ACTION_STATUS_START_ACTION_FAIL;
            return false;
        }

        return startReadCharacteristic(btGattChar, actionFinishedCallback, timeoutMs, false);
    }

    //生成ReadDeviceNameCallbackHandler的讀取流程
    @RequiresPermission
    public boolean startReadDeviceName(@Nullable IActionFinishedCallback actionFinishedCallback, long timeoutMs) {
        // Reads the characteristic with the fixed UUID below through
        // ReadDeviceNameCallbackHandler, so the bytes can later be returned by
        // getBluetoothDeviceName.
        mLatestStartActionStatus = START_ACTION_STATUS_NO_ERROR;

        BluetoothGatt btGatt = getConnectedBTGatt();
        if (btGatt == null) {
            mLatestStartActionStatus = START_ACTION_STATUS_ACTION_BEFORE_CONNECTED;
            return false;
        }

        // Found only after a successful discovery has filled mCharacteristicList.
        BluetoothGattCharacteristic btGattChar = getCharacteristic(UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb"));
        if (btGattChar == null) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            mLatestStartActionStatus = START_ACTION_STATUS_START_ACTION_FAIL;
            return false;
        }

        new Thread(() -> runReadDeviceName(btGatt, btGattChar, actionFinishedCallback, timeoutMs)).start();

        return true;
    }

    @RequiresPermission
    public boolean startReconnectGatt(@Nullable IActionFinishedCallback actionFinishedCallback, long timeoutMs) {
        // Needs a Context stored by an earlier startConnectGatt; this failure leaves
        // mLatestStartActionStatus unchanged.
        if (mContext == null) {
            Debug.logError("Cannot using reconnect before first connect.");
            return false;
        } else
            return startConnectGatt(mContext, actionFinishedCallback, timeoutMs);
    }

    @RequiresPermission
    public boolean startWriteCharacteristic(@NonNull BluetoothGattCharacteristic characteristic, @Nullable IActionFinishedCallback actionFinishedCallback, long timeoutMs) {
        // The connection check happens here, and the write itself is issued later on the worker
        // thread, after the behavior interval.
        mLatestStartActionStatus = START_ACTION_STATUS_NO_ERROR;

        BluetoothGatt btGatt = getConnectedBTGatt();
        if (btGatt == null) {
            mLatestStartActionStatus = START_ACTION_STATUS_ACTION_BEFORE_CONNECTED;
            return false;
        }

        new Thread(() -> runWriteCharacteristic(btGatt, characteristic, actionFinishedCallback, timeoutMs)).start();

        return true;
    }

    @RequiresPermission
    public boolean startWriteCharacteristicWithoutResponse(@NonNull BluetoothGattCharacteristic characteristic, @Nullable IActionFinishedCallback actionFinishedCallback, long timeoutMs) {

        // Changes the write type on the caller's characteristic object itself, so later plain
        // writes of that same object also go without response unless the type is reset.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return startWriteCharacteristic(characteristic, actionFinishedCallback, timeoutMs);
    }

    public void updateBTGattServicesList(@Nullable List<BluetoothGattService> services, @Nullable List<BluetoothGattCharacteristic> characteristics) {
        // Replaces both lists in place; a null argument leaves the matching list empty. Called
        // with discovery results and by wipeData with two nulls.
        mServicesList.clear();
        if (services != null)
            mServicesList.addAll(services);

        mCharacteristicList.clear();
        if (characteristics != null)
            mCharacteristicList.addAll(characteristics);
    }

    //清空Device資料：服務清單、Characteristic清單、回報截取器、BluetoothGatt以及所有註冊的回调函式
    public void wipeData() {
        // Disconnects and closes before nulling, so later callbacks from the closed object fail
        // isCorrespondingGatt. Because mBTGatt is already null, the setConnectionState call below
        // skips the state listener. mBTDev and mContext are kept, so startReconnectGatt later
        // takes the fresh-connect path with scan and timeout.
        mLatestStartActionStatus = START_ACTION_STATUS_NO_ERROR;

        if (mBTGatt != null) {
            mBTGatt.disconnect();
            mBTGatt.close();
            mBTGatt = null;
        }
        setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
        updateBTGattServicesList(null, null);

        // Each pending receiver is released, not cancelled, before the list is emptied.
        for (ActionCallbackReceiver receiver : mActionCallbackReceiverList)
            receiver.release();
        mActionCallbackReceiverList.clear();

        mConnectionStateChangedCallback = null;
        mCharacteristicChangedCallback = null;
        mMtuChangedCallback = null;
    }

    @RequiresPermission
    public boolean startReadCharacteristic(@NonNull BluetoothGattCharacteristic characteristic, @Nullable IActionFinishedCallback actionFinishedCallback, long timeoutMs, boolean isSilent) {
        // isSilent only hides the error log when readCharacteristic refuses; the status code and
        // the result-2 callback are still produced.
        mLatestStartActionStatus = START_ACTION_STATUS_NO_ERROR;

        BluetoothGatt btGatt = getConnectedBTGatt();
        if (btGatt == null) {
            mLatestStartActionStatus = START_ACTION_STATUS_ACTION_BEFORE_CONNECTED;
            return false;
        }

        new Thread(() -> runReadCharacteristic(btGatt, characteristic, isSilent, actionFinishedCallback, timeoutMs)).start();

        return true;
    }

    /**
     * Non-final, so a subclass can change the gap that waitGattBehaviorInterval keeps.
     */
    public int getGattBehaviorIntervalMs() {
        return GATT_BEHAVIOR_INTERVAL_MS;
    }

    @Nullable
    public final BluetoothGatt getConnectedBTGatt() {
        if (mBTGatt == null) {
            Debug.logError(getDeviceAddressLogTag() + "Not yet create the connection.");
            return null;
        }

        if (mConnectionState != BluetoothProfile.STATE_CONNECTED) {
            Debug.logError(getDeviceAddressLogTag() + "Current connection state is not connected. mConnectionState = " + mConnectionState);
            return null;
        }

        return mBTGatt;
    }

    public void onActionCallbackFinished(@Nullable IActionFinishedCallback actionFinishedCallback, @NonNull IActionInfo reason, int actionResult) {
        // Lets every caller pass a null callback; the call is simply skipped.
        if (actionFinishedCallback != null)
            actionFinishedCallback.onActionFinished(reason, actionResult);
    }

    public void onCharacteristicChanged(BluetoothGatt btGatt, BluetoothGattCharacteristic btGattChar) {

        // Does nothing without a listener. Otherwise it asks exportNotifyCharDecoder for a
        // decoder, and a null decoder ends with an error log and no callback.
        if (mCharacteristicChangedCallback != null) {
            CharEditor.ICharDecoder decoder = exportNotifyCharDecoder(btGatt, btGattChar);
            if (decoder == null) {
                Debug.logError(btGattChar.getUuid().toString() + " unknown CharacteristicChangedCallback");
                return;
            }
            mCharacteristicChangedCallback.onCharacteristicDecoded(btGatt, btGattChar, decoder);
        }
    }


    public void onMtuChanged(@NonNull BluetoothGatt btGatt, int mtu, int status) {
        // Forwarded only when a listener has been set.
        if (mMtuChangedCallback != null) {
            mMtuChangedCallback.onMtuChanged2(btGatt, mtu, status);
        }
    }

    //Subclasses return the decoder for a notified characteristic; null means it is not handled
    public CharEditor.ICharDecoder exportNotifyCharDecoder(BluetoothGatt btGatt, BluetoothGattCharacteristic btGattChar) {
        // The base class returns null for every characteristic, so without an override each
        // notification stops at the error log in onCharacteristicChanged.
        return null;
    }

    private void runDiscoverServices(BluetoothGatt btGatt, IActionFinishedCallback actionFinishedCallback, long timeoutMs) {

        // Runs on the worker thread started by startDiscoverServices, so sleeping here does not
        // block the caller.
        waitGattBehaviorInterval();

        // A refusal reports result 2 straight to the caller, bypassing
        // BasicActionFinishedCallback, so no completion time is stamped and no receiver exists to
        // remove.
        if (!btGatt.discoverServices()) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot discover service.");
            mLatestStartActionStatus = START_ACTION_STATUS_START_ACTION_FAIL;
            if (actionFinishedCallback != null)
                actionFinishedCallback.onActionFinished(new DiscoverServiceCallbackHandler(mBTDev), 2);
            return;
        }

        mActionCallbackReceiverList.add(new ActionCallbackReceiver(new DiscoverServiceCallbackHandler(mBTDev),
                new BasicActionFinishedCallback(actionFinishedCallback) {
                    @Override
                    public void onActionFinished(IActionInfo actionInfo, int actionResult) {
                        DiscoverServiceCallbackHandler handler = (DiscoverServiceCallbackHandler) actionInfo;
                        if (actionResult == 1)
                            GattDevice.this.updateBTGattServicesList(handler.getServices2(), handler.getCharacteristics2());
                        super.onActionFinished(actionInfo, actionResult);
                    }
                },
                timeoutMs));
    }

    private void runReadCharacteristic(BluetoothGatt btGatt, BluetoothGattCharacteristic characteristic, boolean isSilent, IActionFinishedCallback actionFinishedCallback, long timeoutMs) {

        // Waits out the gap since the last completion so that this read is not issued right on top
        // of the previous operation.
        waitGattBehaviorInterval();

        if (!btGatt.readCharacteristic(characteristic)) {
            if (!isSilent)
                Debug.logError(getDeviceAddressLogTag() + "Cannot read characteristic. characteristic UUID = " + characteristic.getUuid().toString());
            mLatestStartActionStatus = START_ACTION_STATUS_START_ACTION_FAIL;
            if (actionFinishedCallback != null)
                actionFinishedCallback.onActionFinished(new ReadCharacteristicCallbackHandler(mBTDev, characteristic), 2);
            return;
        }

        mActionCallbackReceiverList.add(new ActionCallbackReceiver(new ReadCharacteristicCallbackHandler(mBTDev, characteristic),
                new BasicActionFinishedCallback(actionFinishedCallback),
                timeoutMs));
    }

    /**
     * Set when a device name read is queued; getBluetoothDeviceName reads its current value, which
     * may still be unset until the read completes.
     */
    @Nullable
    private BluetoothGattCharacteristic deviceNameCharacteristic;

    private void runReadDeviceName(BluetoothGatt btGatt, BluetoothGattCharacteristic btGattChar, IActionFinishedCallback actionFinishedCallback, long timeoutMs) {

        waitGattBehaviorInterval();

        // A refusal reports result 2 with a ReadCharacteristicCallbackHandler and leaves
        // deviceNameCharacteristic unchanged.
        if (!btGatt.readCharacteristic(btGattChar)) {
            mLatestStartActionStatus = START_ACTION_STATUS_START_ACTION_FAIL;
            if (actionFinishedCallback != null)
                actionFinishedCallback.onActionFinished(new ReadCharacteristicCallbackHandler(mBTDev, btGattChar), 2);
            return;
        }

        // Stored as soon as the read is queued, before its result arrives.
        this.deviceNameCharacteristic = btGattChar;

        mActionCallbackReceiverList.add(new ActionCallbackReceiver(new ReadDeviceNameCallbackHandler(mBTDev, btGattChar),
                new BasicActionFinishedCallback(actionFinishedCallback),
                timeoutMs));
    }

    private void runWriteCharacteristic(BluetoothGatt btGatt, BluetoothGattCharacteristic characteristic, IActionFinishedCallback actionFinishedCallback, long timeoutMs) {

        // Waits out the gap since the last completion before this write is issued.
        waitGattBehaviorInterval();

        if (!btGatt.writeCharacteristic(characteristic)) {
            Debug.logError(getDeviceAddressLogTag() + "Cannot write characteristic. characteristic UUID = " + characteristic.getUuid().toString());
            mLatestStartActionStatus = START_ACTION_STATUS_START_ACTION_FAIL;
            if (actionFinishedCallback != null)
                actionFinishedCallback.onActionFinished(new WriteCharacteristicCallbackHandler(mBTDev, characteristic), 2);
            return;
        }

        mActionCallbackReceiverList.add(new ActionCallbackReceiver(new WriteCharacteristicCallbackHandler(mBTDev, characteristic),
                new BasicActionFinishedCallback(actionFinishedCallback),
                timeoutMs));
    }

    /*
     * Basic Value And Tool
     * */


    protected int mLatestStartActionStatus = START_ACTION_STATUS_NO_ERROR;

    /**
     * Filled only by updateBTGattServicesList and emptied by wipeData.
     */
    @NonNull
    protected List<BluetoothGattService> mServicesList;
    @NonNull
    protected List<BluetoothGattCharacteristic> mCharacteristicList;
    /**
     * Receivers for in-flight actions. They are added from caller and worker threads and walked
     * from the callback thread; the CopyOnWriteArrayList gives each walk its own snapshot.
     */
    @NonNull
    private List<ActionCallbackReceiver> mActionCallbackReceiverList;
    @Nullable
    private MtuChangedCallback mMtuChangedCallback = null;
    @Nullable
    private CharacteristicChangedCallback mCharacteristicChangedCallback = null;
    /**
     * Null until set, and cleared again by wipeData.
     */
    private ConnectionStateChangedCallback mConnectionStateChangedCallback = null;
    /**
     * Created on the first fresh connect and reused by later scans.
     */
    private ScanCallback mScanCallback;
    /**
     * Read only by the scan callback; stopScan clears it.
     */
    private boolean mIsWaitConnectAfterScan;

    /**
     * mConnectionStateStr must exist before setConnectionState runs, because that method posts to
     * it; the state listener is still null here, so no callback fires.
     */
    public GattDevice(BluetoothDevice btDev) {
        mBTDev = btDev;

        mBTGatt = null;
        mConnectionStateStr = new MutableLiveData<>();
        setConnectionState(BluetoothProfile.STATE_DISCONNECTED);

        mServicesList = new ArrayList<>();
        mCharacteristicList = new ArrayList<>();
        mActionCallbackReceiverList = new CopyOnWriteArrayList<>();
    }

    @NonNull
    public String getDeviceAddressLogTag() {
        // Prefix put on log lines so messages from several devices can be told apart.
        return "[" + mBTDev.getAddress() + "] ";
    }

    /**
     * Example: the last completion was at t=1000 ms and now is t=1030, so it sleeps
     * 1000+100-1030=70 ms. At t=1150 the result is -50, so it returns at once. An interrupt is
     * only printed and ends the wait early.
     */
    public final synchronized void waitGattBehaviorInterval() {
        if (mLatestGattBehaviorFinishedTime == null)
            return;

        long milliseconds = mLatestGattBehaviorFinishedTime.getTime() + getGattBehaviorIntervalMs() - (new Date()).getTime();
        if (milliseconds <= 0)
            return;

        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void dispatchReceivedData(ActionCallbackHandler.IReceivedCallBackData receivedData) {
        // Offers the data to every receiver in a snapshot of the list; each handler decides
        // whether it applies.
        for (ActionCallbackReceiver receiver : mActionCallbackReceiverList)
            receiver.onReceived(receivedData);
    }

    public final void removeActionCallbackReceiver(ActionCallbackHandler actionCallbackHandler) {
        // Indexed walk over the live list that removes the first receiver whose matchesHandler
        // accepts the handler; with no match, nothing changes.
        for (int i = 0; i < mActionCallbackReceiverList.size(); i++) {
            if (mActionCallbackReceiverList.get(i).matchesHandler(actionCallbackHandler)) {
                mActionCallbackReceiverList.remove(i);
                return;
            }
        }
    }

    public final void stopScan() {
        // Called after a connect succeeds, after a scan match and on connect timeout; it also
        // clears mIsWaitConnectAfterScan so late scan results are ignored.
        BluetoothLeScanner bls = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (bls != null) {
            bls.stopScan(mScanCallback);
        }
        mIsWaitConnectAfterScan = false;
    }

    public final String connectionStateToStr(int connectionState) {
        // Maps the BluetoothProfile STATE_ values to text; any other value gives "Unknown Connect
        // State".
        switch (connectionState) {
            case BluetoothProfile.STATE_CONNECTED:
                return "Connected";
            case BluetoothProfile.STATE_CONNECTING:
                return "Connecting";
            case BluetoothProfile.STATE_DISCONNECTED:
                return "Disconnected";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "Disconnecting";
            default:
                return "Unknown Connect State";
        }
    }

    public void setCharacteristicChangedCallback(@Nullable CharacteristicChangedCallback characteristicChangedCallback) {
        mCharacteristicChangedCallback = characteristicChangedCallback;
    }

    public void setConnectionState(int connectionState) {
        // Values outside the BluetoothProfile range from DISCONNECTED to DISCONNECTING are only
        // logged and still stored. With mBTGatt null, the listener is skipped: silently for
        // DISCONNECTED, as in wipeData, and with invalidPrecondition for any other state.
        if ((connectionState < BluetoothProfile.STATE_DISCONNECTED) || (connectionState > BluetoothProfile.STATE_DISCONNECTING))
            Debug.logError(getDeviceAddressLogTag() + "Invalid connectionState, please check communication SPEC & check relative code, connectionState = " + connectionState);

        mConnectionState = connectionState;
        mConnectionStateStr.postValue(connectionStateToStr(connectionState));
        if (mConnectionStateChangedCallback != null) {
            if (mBTGatt == null) {
                if (mConnectionState != BluetoothProfile.STATE_DISCONNECTED)
                    Debug.invalidPrecondition();
                return;
            }

            mConnectionStateChangedCallback.onConnectionStateChanged(mBTGatt, mConnectionState);
        }

    }

    public void setConnectionStateChangedCallback(ConnectionStateChangedCallback connectionStateChangedCallback) {
        mConnectionStateChangedCallback = connectionStateChangedCallback;
    }

    public void setMtuChangedCallback(@Nullable MtuChangedCallback mtuChangedCallback) {
        mMtuChangedCallback = mtuChangedCallback;
    }
    /**
     * Posted on the default EventBus by onConnectionStateChange whenever the link reports
     * DISCONNECTED; message holds the transition text.
     */
    public static class EventGattDeviceDisconnect{
        public String message;
        public EventGattDeviceDisconnect(String message){
            this.message=message;
        }



        public String getMessage() {
            return message;
        }
    }
}
