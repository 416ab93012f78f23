// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.home.sdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.thingclips.smart.android.device.builder.ThingTimerBuilder;
import com.thingclips.smart.android.device.enums.TimerDeviceTypeEnum;
import com.thingclips.smart.android.hardware.bean.HgwBean;
import com.thingclips.smart.android.user.api.ILogoutCallback;
import com.thingclips.smart.android.user.api.IUidLoginCallback;
import com.thingclips.smart.android.user.bean.User;
import com.thingclips.smart.home.sdk.api.IGwSearchListener;
import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.home.sdk.bean.SharedUserInfoBean;
import com.thingclips.smart.home.sdk.builder.ThingCameraActivatorBuilder;
import com.thingclips.smart.home.sdk.builder.ThingGwActivatorBuilder;
import com.thingclips.smart.home.sdk.callback.IThingGetHomeListCallback;
import com.thingclips.smart.home.sdk.callback.IThingHomeResultCallback;
import com.thingclips.smart.home.sdk.callback.IThingResultCallback;
import com.thingclips.smart.home.sdk.constant.TimerUpdateEnum;
import com.thingclips.smart.sdk.api.IDevListener;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.api.IThingActivator;
import com.thingclips.smart.sdk.api.IThingActivatorGetToken;
import com.thingclips.smart.sdk.api.IThingCameraDevActivator;
import com.thingclips.smart.sdk.api.IThingDataCallback;
import com.thingclips.smart.sdk.api.IThingDevice;
import com.thingclips.smart.sdk.api.IThingSmartCameraActivatorListener;
import com.thingclips.smart.sdk.api.WifiSignalListener;
import com.thingclips.smart.sdk.bean.DeviceBean;
import com.thingclips.smart.sdk.bean.Timer;
import com.thingclips.smart.sdk.bean.TimerTask;
import com.thingclips.smart.sdk.bean.message.MessageListBean;
import com.thingclips.smart.sdk.bean.message.MessageType;
import com.thingclips.smart.sdk.bean.push.PushType;
import com.thingclips.smart.sdk.enums.ThingDevicePublishModeEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The cloud side of the stand-in: users, their homes, the devices paired into them, shares,
 * timers, push settings and linkage switches, all in memory. Callbacks come on the main thread.
 */
public class ThingHomeSdk {
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Long> tokens = new HashMap<>();
    private static final List<Share> shares = new ArrayList<>();
    private static final Map<String, List<IDevListener>> devListeners = new HashMap<>();
    private static final Map<String, ArrayList<Timer>> timers = new HashMap<>();
    private static final Map<String, Boolean> linkage = new HashMap<>();
    private static final List<String> waitingCameras = new ArrayList<>();
    private static final List<HgwBean> lanGateways = new ArrayList<>();
    private static final Map<String, IThingSmartCameraActivatorListener> cameraActivators = new HashMap<>();
    private static long nextId = 1;
    private static Account current;

    /** Puts an unpaired camera with this uuid in front of the phone: it reads the next pairing QR code held up to it (showToCamera). */
    public static synchronized void placeCamera(String uuid) {
        waitingCameras.add(uuid);
    }

    /**
     * Holds a picture up to the placed camera: it reads the pairing QR code in it and joins the home of
     * the code's token, and the started camera activator of that token hears of it. False when the
     * picture holds no code.
     */
    public static boolean showToCamera(Bitmap picture) {
        int width = picture.getWidth(), height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // A see-through pixel shows the white screen behind it.
            pixels[i] = (pixels[i] >>> 24) < 0x80 ? 0xFFFFFFFF : pixels[i];
        }
        String token;
        try {
            token = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText()).getString("t");
        } catch (ReaderException | JSONException e) {
            return false;
        }
        DeviceBean device = activate(token, nextCamera());
        IThingSmartCameraActivatorListener listener;
        synchronized (ThingHomeSdk.class) {
            listener = cameraActivators.get(token);
        }
        if (listener != null) {
            post(() -> {
                if (device == null) {
                    listener.onError("TOKEN_INVALID", "unknown pairing token");
                } else {
                    listener.onActiveSuccess(device);
                }
            });
        }
        return true;
    }

    /** Puts an unpaired gateway with this id on the phone's local network, where a gateway search finds it. */
    public static synchronized void placeGateway(String gwId) {
        lanGateways.add(new HgwBean(gwId));
    }

    /** The uuid of the next camera to read a code: a placed one, else a new one of the 20 characters the maker's uuids have. */
    private static synchronized String nextCamera() {
        return waitingCameras.isEmpty() ? String.format("TUYACAM%013d", nextId++) : waitingCameras.remove(0);
    }

    private static class Account {
        final String name;
        final String password;
        final User user = new User();
        final List<HomeBean> homes = new ArrayList<>();
        String pushToken;
        final Map<Object, Boolean> push = new HashMap<>();

        Account(String name, String password) {
            this.name = name;
            this.password = password;
            user.setUid("u" + nextId++);
        }
    }

    private static class Share {
        final long memberId = nextId++;
        final Account owner;
        final Account receiver;
        final long homeId;
        final List<String> devIds = new ArrayList<>();

        Share(Account owner, Account receiver, long homeId) {
            this.owner = owner;
            this.receiver = receiver;
            this.homeId = homeId;
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static HomeBean ownHome(long homeId) {
        if (current != null) {
            for (HomeBean home : current.homes) {
                if (home.getHomeId() == homeId) {
                    return home;
                }
            }
        }
        return null;
    }

    private static DeviceBean findDevice(String devId) {
        for (Account account : accounts.values()) {
            for (HomeBean home : account.homes) {
                for (DeviceBean device : home.getDeviceList()) {
                    if (device.getDevId().equals(devId)) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    /** A copy of the home with the devices other users share with the signed-in user. */
    private static HomeBean detail(HomeBean home) {
        HomeBean bean = new HomeBean();
        bean.setHomeId(home.getHomeId());
        bean.setDeviceList(new ArrayList<>(home.getDeviceList()));
        for (Share share : shares) {
            if (share.receiver == current) {
                for (String devId : share.devIds) {
                    DeviceBean device = findDevice(devId);
                    if (device != null && !bean.getSharedDeviceList().contains(device)) {
                        bean.getSharedDeviceList().add(device);
                    }
                }
            }
        }
        return bean;
    }

    private static List<IDevListener> listeners(String devId) {
        List<IDevListener> list = devListeners.get(devId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Pairs the device with this uuid into the token's home; null when the token is unknown. */
    private static DeviceBean activate(String token, String uuid) {
        Long homeId = token == null ? null : tokens.get(token);
        HomeBean home = homeId == null ? null : ownHome(homeId);
        if (home == null) {
            return null;
        }
        for (DeviceBean device : home.getDeviceList()) {
            if (device.getUuid().equals(uuid)) {
                return device;
            }
        }
        DeviceBean device = new DeviceBean();
        device.setDevId("d" + nextId++);
        device.setUuid(uuid);
        device.setIsOnline(true);
        home.getDeviceList().add(device);
        return device;
    }

    public static UserManager getUserInstance() {
        return new UserManager();
    }

    public static HomeManager getHomeManagerInstance() {
        return new HomeManager();
    }

    public static Home newHomeInstance(long homeId) {
        return new Home(homeId);
    }

    public static ActivatorManager getActivatorInstance() {
        return new ActivatorManager();
    }

    public static DeviceShareManager getDeviceShareInstance() {
        return new DeviceShareManager();
    }

    public static DataManager getDataInstance() {
        return new DataManager();
    }

    public static IThingDevice newDeviceInstance(String devId) {
        return new Device(devId);
    }

    public static PushManager getPushInstance() {
        return new PushManager();
    }

    public static MessageManager getMessageInstance() {
        return new MessageManager();
    }

    public static RequestManager getRequestInstance() {
        return new RequestManager();
    }

    public static TimerManager getTimerInstance() {
        return new TimerManager();
    }

    /** Drops every device listener. */
    public static void onDestroy() {
        devListeners.clear();
    }

    public static class UserManager {
        /** Signs in, registering the user (and a first home when createHome) on first use. */
        public void loginOrRegisterWithUid(String countryCode, String uid, String password, boolean createHome, IUidLoginCallback callback) {
            String key = countryCode + "/" + uid;
            Account account = accounts.get(key);
            if (account == null) {
                account = new Account(uid, password);
                accounts.put(key, account);
            } else if (!account.password.equals(password)) {
                post(() -> callback.onError("USER_PASSWD_WRONG", "wrong password"));
                return;
            }
            if (createHome && account.homes.isEmpty()) {
                HomeBean home = new HomeBean();
                home.setHomeId(nextId++);
                account.homes.add(home);
            }
            current = account;
            Account signedIn = account;
            long homeId = account.homes.isEmpty() ? 0 : account.homes.get(0).getHomeId();
            post(() -> callback.onSuccess(signedIn.user, homeId));
        }

        public boolean isLogin() {
            return current != null;
        }

        public User getUser() {
            return current == null ? null : current.user;
        }

        /** Makes the registered user with this uid the signed-in one. */
        public void saveUser(User user) {
            for (Account account : accounts.values()) {
                if (account.user.getUid().equals(user.getUid())) {
                    current = account;
                }
            }
        }

        public void logout(ILogoutCallback callback) {
            current = null;
            post(callback::onSuccess);
        }
    }

    public static class HomeManager {
        public void queryHomeList(IThingGetHomeListCallback callback) {
            if (current == null) {
                post(() -> callback.onError("USER_NOT_LOGIN", "not signed in"));
                return;
            }
            List<HomeBean> list = new ArrayList<>();
            for (HomeBean home : current.homes) {
                list.add(detail(home));
            }
            post(() -> callback.onSuccess(list));
        }
    }

    public static class Home {
        private final long homeId;

        Home(long homeId) {
            this.homeId = homeId;
        }

        public void getHomeDetail(IThingHomeResultCallback callback) {
            HomeBean home = ownHome(homeId);
            if (home == null) {
                post(() -> callback.onError("HOME_NOT_EXIST", "no such home: " + homeId));
            } else {
                HomeBean bean = detail(home);
                post(() -> callback.onSuccess(bean));
            }
        }
    }

    public static class ActivatorManager {
        /** Issues a pairing token for one of the signed-in user's homes. */
        public void getActivatorToken(long homeId, IThingActivatorGetToken callback) {
            if (ownHome(homeId) == null) {
                post(() -> callback.onFailure("HOME_NOT_EXIST", "no such home: " + homeId));
                return;
            }
            String token = "t" + nextId++;
            tokens.put(token, homeId);
            post(() -> callback.onSuccess(token));
        }

        /** A paired gateway leaves pairing mode: searches no longer find it. */
        public IThingActivator newGwActivator(ThingGwActivatorBuilder builder) {
            return () -> {
                DeviceBean device = activate(builder.getToken(), builder.getHgwBean().getGwId());
                if (device != null) {
                    synchronized (ThingHomeSdk.class) {
                        lanGateways.removeIf(gateway -> gateway.getGwId().equals(device.getUuid()));
                    }
                }
                post(() -> {
                    if (device == null) {
                        builder.getListener().onError("TOKEN_INVALID", "unknown pairing token");
                    } else {
                        builder.getListener().onActiveSuccess(device);
                    }
                });
            };
        }

        /** From start until stop, the activator hears of a camera that reads its code (showToCamera). */
        public IThingCameraDevActivator newCameraDevActivator(ThingCameraActivatorBuilder builder) {
            return new IThingCameraDevActivator() {
                @Override
                public void createQRCode() {
                    String code;
                    try {
                        code = new JSONObject().put("s", builder.getSsid()).put("p", builder.getPassword())
                                .put("t", builder.getToken()).toString();
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    post(() -> builder.getListener().onQRCodeSuccess(code));
                }

                @Override
                public void start() {
                    synchronized (ThingHomeSdk.class) {
                        cameraActivators.put(builder.getToken(), builder.getListener());
                    }
                }

                @Override
                public void stop() {
                    synchronized (ThingHomeSdk.class) {
                        cameraActivators.remove(builder.getToken(), builder.getListener());
                    }
                }

                @Override
                public void onDestroy() {
                    stop();
                }
            };
        }

        public GwActivator newThingGwActivator() {
            return new GwActivator();
        }
    }

    public static class GwActivator {
        public GwSearcher newSearcher() {
            return new GwSearcher();
        }
    }

    /** Looks for gateways on the local network: each placed gateway answers. */
    public static class GwSearcher {
        /**
         * The placed gateways are reported once, when the listener registers, so a gateway placed
         * later is never heard of; the SDK's searcher keeps listening on the network.
         */
        public void registerGwSearchListener(IGwSearchListener listener) {
            List<HgwBean> found;
            synchronized (ThingHomeSdk.class) {
                found = new ArrayList<>(lanGateways);
            }
            post(() -> found.forEach(listener::onDevFind));
        }
    }

    public static class DataManager {
        /**
         * The device is looked up in every registered user's homes, whether that user is signed in
         * or not; the SDK's data cache holds only the devices of the signed-in user's homes and
         * shares.
         */
        public DeviceBean getDeviceBean(String devId) {
            return findDevice(devId);
        }
    }

    private static class Device implements IThingDevice {
        private final String devId;
        private IDevListener listener;

        Device(String devId) {
            this.devId = devId;
        }

        /** A callback may be null: the caller then wants no answer. */
        private boolean missing(IResultCallback callback) {
            if (findDevice(devId) == null) {
                post(() -> {
                    if (callback != null) {
                        callback.onError("DEVICE_NOT_EXIST", "no such device: " + devId);
                    }
                });
                return true;
            }
            return false;
        }

        @Override
        public void registerDevListener(IDevListener listener) {
            unRegisterDevListener();
            this.listener = listener;
            List<IDevListener> list = devListeners.get(devId);
            if (list == null) {
                list = new ArrayList<>();
                devListeners.put(devId, list);
            }
            list.add(listener);
        }

        @Override
        public void unRegisterDevListener() {
            List<IDevListener> list = devListeners.get(devId);
            if (list != null) {
                list.remove(listener);
            }
            listener = null;
        }

        @Override
        public void publishDps(String dps, IResultCallback callback) {
            publishDps(dps, ThingDevicePublishModeEnum.ThingDevicePublishModeAuto, callback);
        }

        /** Sets the data points of a JSON object such as {"160": 5}, or with null asks for one; listeners get onDpUpdate. */
        @Override
        public void publishDps(String dps, ThingDevicePublishModeEnum mode, IResultCallback callback) {
            // The publish mode is ignored, and every publish takes the same in-memory path, while
            // the SDK uses the mode to choose how the command reaches the device.
            if (missing(callback)) {
                return;
            }
            DeviceBean device = findDevice(devId);
            if (!device.getIsOnline()) {
                post(() -> {
                    if (callback != null) {
                        callback.onError("DEVICE_OFFLINE", "device offline: " + devId);
                    }
                });
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(dps);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (json.isNull(key)) {
                        // A null value asks for the data point: the device reports the value it holds.
                        Object value = device.getDps().get(key);
                        json.put(key, value == null ? JSONObject.NULL : value);
                        continue;
                    }
                    device.getDps().put(key, json.get(key));
                }
            } catch (JSONException e) {
                post(() -> {
                    if (callback != null) {
                        callback.onError("PARAM_ERROR", e.getMessage());
                    }
                });
                return;
            }
            String reported = json.toString();
            post(() -> {
                if (callback != null) {
                    callback.onSuccess();
                }
                for (IDevListener l : listeners(devId)) {
                    l.onDpUpdate(devId, reported);
                }
            });
        }

        @Override
        public void renameDevice(String name, IResultCallback callback) {
            if (missing(callback)) {
                return;
            }
            findDevice(devId).setName(name);
            post(() -> {
                callback.onSuccess();
                for (IDevListener l : listeners(devId)) {
                    l.onDevInfoUpdate(devId);
                }
            });
        }

        /** Unpairs the device from its home and from every share. */
        @Override
        public void removeDevice(IResultCallback callback) {
            if (missing(callback)) {
                return;
            }
            DeviceBean device = findDevice(devId);
            for (Account account : accounts.values()) {
                for (HomeBean home : account.homes) {
                    home.getDeviceList().remove(device);
                }
            }
            for (Share share : shares) {
                share.devIds.remove(devId);
            }
            post(() -> {
                callback.onSuccess();
                for (IDevListener l : listeners(devId)) {
                    l.onRemoved(devId);
                }
            });
        }

        /** An online stand-in device always reports full strength. */
        @Override
        public void requestWifiSignal(WifiSignalListener listener) {
            DeviceBean device = findDevice(devId);
            if (device == null || !device.getIsOnline()) {
                post(() -> listener.onError("DEVICE_OFFLINE", "device offline: " + devId));
            } else {
                post(() -> listener.onSignalValueFind("100"));
            }
        }

        @Override
        public void onDestroy() {
            unRegisterDevListener();
        }
    }

    public static class DeviceShareManager {
        private static List<SharedUserInfoBean> none() {
            return new ArrayList<>();
        }

        /** Shares devices of the signed-in user's home with the registered user of that account. */
        public void addShareWithHomeId(long homeId, String countryCode, String userAccount, List<String> devIds, IThingResultCallback<SharedUserInfoBean> callback) {
            Account receiver = accounts.get(countryCode + "/" + userAccount);
            if (ownHome(homeId) == null) {
                post(() -> callback.onError("HOME_NOT_EXIST", "no such home: " + homeId));
                return;
            }
            if (receiver == null || receiver == current) {
                post(() -> callback.onError("USER_NOT_EXIST", "no such user: " + userAccount));
                return;
            }
            Share share = null;
            for (Share s : shares) {
                if (s.owner == current && s.receiver == receiver && s.homeId == homeId) {
                    share = s;
                }
            }
            if (share == null) {
                share = new Share(current, receiver, homeId);
                shares.add(share);
            }
            for (String devId : devIds) {
                if (!share.devIds.contains(devId)) {
                    share.devIds.add(devId);
                }
            }
            SharedUserInfoBean bean = new SharedUserInfoBean(share.memberId, receiver.name);
            post(() -> callback.onSuccess(bean));
        }

        /** The users the signed-in user shares this device with. */
        public void queryDevShareUserList(String devId, IThingResultCallback<List<SharedUserInfoBean>> callback) {
            List<SharedUserInfoBean> list = none();
            for (Share share : shares) {
                if (share.owner == current && share.devIds.contains(devId)) {
                    list.add(new SharedUserInfoBean(share.memberId, share.receiver.name));
                }
            }
            post(() -> callback.onSuccess(list));
        }

        /** Who shared this device with the signed-in user. */
        public void queryShareDevFromInfo(String devId, IThingResultCallback<SharedUserInfoBean> callback) {
            for (Share share : shares) {
                if (share.receiver == current && share.devIds.contains(devId)) {
                    SharedUserInfoBean bean = new SharedUserInfoBean(share.memberId, share.owner.name);
                    post(() -> callback.onSuccess(bean));
                    return;
                }
            }
            post(() -> callback.onError("SHARE_NOT_EXIST", "device not shared with you: " + devId));
        }

        public void removeReceivedDevShare(String devId, IResultCallback callback) {
            for (Share share : shares) {
                if (share.receiver == current) {
                    share.devIds.remove(devId);
                }
            }
            post(callback::onSuccess);
        }

        /** Ends the share with this id, on either side of it. */
        public void removeReceivedUserShare(long memberId, IResultCallback callback) {
            for (Iterator<Share> it = shares.iterator(); it.hasNext(); ) {
                Share share = it.next();
                if (share.memberId == memberId && current != null && (share.receiver == current || share.owner == current)) {
                    it.remove();
                    post(callback::onSuccess);
                    return;
                }
            }
            post(() -> callback.onError("SHARE_NOT_EXIST", "no such share: " + memberId));
        }

        /** Stops sharing the device of this home with anyone. */
        public void disableDevShare(String devId, long homeId, IResultCallback callback) {
            if (ownHome(homeId) == null) {
                post(() -> callback.onError("HOME_NOT_EXIST", "no such home: " + homeId));
                return;
            }
            for (Share share : shares) {
                if (share.owner == current && share.homeId == homeId) {
                    share.devIds.remove(devId);
                }
            }
            post(callback::onSuccess);
        }
    }

    public static class PushManager {
        public void registerDevice(String token, String pushProvider, IResultCallback callback) {
            if (current == null) {
                post(() -> callback.onError("USER_NOT_LOGIN", "not signed in"));
                return;
            }
            current.pushToken = token;
            post(callback::onSuccess);
        }

        public void setPushStatus(boolean open, IThingDataCallback<Boolean> callback) {
            setPushStatusByType(null, open, callback);
        }

        /** A null type is the switch for all pushes. */
        public void setPushStatusByType(PushType type, boolean open, IThingDataCallback<Boolean> callback) {
            if (current == null) {
                post(() -> callback.onError("USER_NOT_LOGIN", "not signed in"));
                return;
            }
            current.push.put(type, open);
            post(() -> callback.onSuccess(true));
        }
    }

    public static class MessageManager {
        /** The stand-in's devices report no events, so every message list is empty. */
        public void getMessageListByMsgSrcId(int offset, int limit, MessageType type, String srcId, boolean unreadOnly, IThingDataCallback<MessageListBean> callback) {
            post(() -> callback.onSuccess(new MessageListBean(new ArrayList<>())));
        }
    }

    /** The cloud's offline-notice linkage for devices: function lists, their switches and the device configuration. */
    public static class RequestManager {
        /**
         * Only three API names are answered here, from the in-memory linkage switches and the
         * device list, and any other name fails at once with API_NOT_FOUND; the SDK instead sends
         * whatever API name it is given to the cloud and returns the cloud's answer.
         */
        public <T> void requestWithApiName(String apiName, String version, Map<String, Object> postData, Class<T> cls, IThingDataCallback<T> callback) {
            String result;
            if (apiName.equals("tuya.m.linkage.quick.function.switch")) {
                linkage.put(postData.get("devId") + "/" + postData.get("functionType"), (Boolean) postData.get("enable"));
                result = "true";
            } else if (apiName.equals("tuya.m.linkage.quick.function.list")) {
                Object type = postData.get("functionType");
                Boolean enabled = linkage.get(postData.get("devId") + "/" + type);
                try {
                    result = new JSONArray().put(new JSONObject().put("functionType", type)
                            .put("enabled", enabled != null && enabled)).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            } else if (apiName.equals("tuya.m.linkage.dynamic.configuration")) {
                result = "{\"offlineReminder\":" + (findDevice((String) postData.get("entityId")) != null) + "}";
            } else {
                post(() -> callback.onError("API_NOT_FOUND", apiName));
                return;
            }
            // The answer is always a String, so only a String (or Object) class gets through the
            // cast, and any other class throws ClassCastException; the SDK instead converts the
            // cloud's response into the requested class.
            T value = cls.cast(result);
            post(() -> callback.onSuccess(value));
        }
    }

    /** Device timers, kept per device and task name. */
    public static class TimerManager {
        private static String time(ThingTimerBuilder builder) {
            try {
                return new JSONObject(builder.actions()).optString("time");
            } catch (JSONException e) {
                return null;
            }
        }

        public void addTimer(ThingTimerBuilder builder, IResultCallback callback) {
            String time = time(builder);
            if (findDevice(builder.getDevId()) == null || time == null) {
                post(() -> callback.onError("PARAM_ERROR", "no such device or no time"));
                return;
            }
            String key = builder.getDevId() + "/" + builder.getTaskName();
            if (!timers.containsKey(key)) {
                timers.put(key, new ArrayList<>());
            }
            timers.get(key).add(new Timer(String.valueOf(nextId++), time, builder.getLoops(), builder.getStatus(), builder.getAliasName()));
            post(callback::onSuccess);
        }

        public void updateTimer(ThingTimerBuilder builder, IResultCallback callback) {
            String time = time(builder);
            for (Map.Entry<String, ArrayList<Timer>> entry : timers.entrySet()) {
                for (Timer timer : entry.getValue()) {
                    if (entry.getKey().startsWith(builder.getDevId() + "/") && timer.getTimerId().equals(String.valueOf(builder.getTimerId())) && time != null) {
                        timer.set(time, builder.getLoops(), builder.getStatus(), builder.getAliasName());
                        post(callback::onSuccess);
                        return;
                    }
                }
            }
            post(() -> callback.onError("TIMER_NOT_EXIST", "no such timer: " + builder.getTimerId()));
        }

        /**
         * The update kind and the device type are ignored, so the listed timers are always
         * removed; in the SDK, the kind can also switch the timers on or off.
         */
        public void updateTimerStatus(String devId, TimerDeviceTypeEnum type, List<String> timerIds, TimerUpdateEnum update, IResultCallback callback) {
            for (Map.Entry<String, ArrayList<Timer>> entry : timers.entrySet()) {
                if (entry.getKey().startsWith(devId + "/")) {
                    entry.getValue().removeIf(timer -> timerIds.contains(timer.getTimerId()));
                }
            }
            post(callback::onSuccess);
        }

        public void getTimerList(String taskName, String devId, TimerDeviceTypeEnum type, IThingDataCallback<TimerTask> callback) {
            ArrayList<Timer> list = timers.get(devId + "/" + taskName);
            TimerTask task = new TimerTask(list == null ? new ArrayList<>() : new ArrayList<>(list));
            // The list comes from the cloud, a round trip later.
            new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onSuccess(task), 100);
        }
    }
}
