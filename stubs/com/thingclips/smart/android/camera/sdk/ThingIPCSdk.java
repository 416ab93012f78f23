// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.android.camera.sdk;

import android.os.Handler;
import android.os.Looper;

import com.thingclips.smart.android.camera.sdk.api.IThingIPCCore;
import com.thingclips.smart.android.camera.sdk.api.IThingIPCDoorBellManager;
import com.thingclips.smart.android.camera.sdk.api.IThingIPCDoorbell;
import com.thingclips.smart.android.camera.sdk.api.IThingIPCDpHelper;
import com.thingclips.smart.android.camera.sdk.api.IThingIPCPTZ;
import com.thingclips.smart.android.camera.sdk.bean.ThingDoorBellCallModel;
import com.thingclips.smart.android.camera.sdk.callback.ThingSmartDoorBellObserver;
import com.thingclips.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.thingclips.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.thingclips.smart.camera.middleware.p2p.IThingSmartCameraP2P;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.bean.DeviceBean;
import com.thingclips.smart.sdk.enums.ThingDevicePublishModeEnum;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Cameras of the stand-in. A session opens to a paired, online camera; it lists and plays back the
 * recordings that a run puts on its storage card, and it sends no video.
 */
public class ThingIPCSdk {
    private static final Map<String, Integer> clarity = new HashMap<>();
    /** The recordings on each camera's storage card, by device id: start and end in seconds since the epoch. */
    private static final Map<String, List<int[]>> cards = new HashMap<>();
    private static int nextSession = 1;

    /** Puts a recording from start to end on the paired camera's storage card; a camera with a card reports it as dp 110, 1 for a working card. */
    public static synchronized void record(String devId, int startTime, int endTime) {
        cards.computeIfAbsent(devId, id -> new ArrayList<>()).add(new int[]{startTime, endTime});
        ThingHomeSdk.getDataInstance().getDeviceBean(devId).getDps().put("110", 1);
    }

    /** The camera's recordings that start on a day whose yyyyMMdd begins with the prefix. */
    private static synchronized List<int[]> recordings(String devId, String dayPrefix) {
        List<int[]> found = new ArrayList<>();
        for (int[] recording : cards.getOrDefault(devId, Collections.emptyList())) {
            if (new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(recording[0] * 1000L)).startsWith(dayPrefix)) {
                found.add(recording);
            }
        }
        return found;
    }

    public static IThingIPCCore getCameraInstance() {
        return CameraP2P::new;
    }

    private static final List<ThingSmartDoorBellObserver> doorBellObservers = new ArrayList<>();

    public static IThingIPCDoorbell getDoorbell() {
        return () -> new IThingIPCDoorBellManager() {
            @Override
            public void addObserver(ThingSmartDoorBellObserver observer) {
                doorBellObservers.add(observer);
            }

            @Override
            public void removeObserver(ThingSmartDoorBellObserver observer) {
                doorBellObservers.remove(observer);
            }
        };
    }

    /** A run or test presses the button of a paired doorbell: each observer hears of its call on the main thread. */
    public static void ringDoorbell(String devId) {
        ThingDoorBellCallModel call = new ThingDoorBellCallModel();
        call.setDevId(devId);
        DeviceBean device = ThingHomeSdk.getDataInstance().getDeviceBean(devId);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ThingSmartDoorBellObserver observer : new ArrayList<>(doorBellObservers)) {
                observer.doorBellCallDidReceivedFromDevice(call, device);
            }
        });
    }

    public static IThingIPCDpHelper createIPCDpHelper(String devId) {
        return (dps, mode, callback) -> ThingHomeSdk.newDeviceInstance(devId).publishDps(dps, mode, callback);
    }

    /** The camera supports a data point code that it reports. */
    public static IThingIPCPTZ getPTZInstance(String devId) {
        return new IThingIPCPTZ() {
            @Override
            public boolean querySupportByDPCode(String dpCode) {
                DeviceBean device = ThingHomeSdk.getDataInstance().getDeviceBean(devId);
                return device != null && device.getDps().containsKey(dpCode);
            }

            @Override
            public void publishDps(String dpCode, Object value, IResultCallback callback) {
                String dps = new JSONObject(Collections.singletonMap(dpCode, value)).toString();
                ThingHomeSdk.newDeviceInstance(devId).publishDps(dps, ThingDevicePublishModeEnum.ThingDevicePublishModeAuto, callback);
            }
        };
    }

    private static class CameraP2P implements IThingSmartCameraP2P {
        private final String devId;
        private final List<AbsP2pCameraListener> listeners = new ArrayList<>();
        private int session = -1;
        private String monthKey = "";
        private String dayKey = "";
        private boolean playing;

        CameraP2P(String devId) {
            this.devId = devId;
        }

        /** Runs the operation when a session is open, else reports the failure; a null callback wants no answer. */
        private void op(OperationDelegateCallBack callBack, String data) {
            if (callBack == null) {
                return;
            }
            if (session < 0) {
                callBack.onFailure(session, 0, -1);
            } else {
                callBack.onSuccess(session, 0, data);
            }
        }

        @Override
        public void connect(String devId, OperationDelegateCallBack callBack) {
            DeviceBean device = ThingHomeSdk.getDataInstance().getDeviceBean(devId);
            if (device == null || !device.getIsOnline()) {
                callBack.onFailure(session, 0, -3);
                return;
            }
            session = nextSession++;
            callBack.onSuccess(session, 0, "");
            for (AbsP2pCameraListener l : new ArrayList<>(listeners)) {
                l.onSessionStatusChanged(this, session, 0);
            }
        }

        @Override
        public void disconnect(OperationDelegateCallBack callBack) {
            op(callBack, "");
            session = -1;
        }

        @Override
        public boolean isConnecting() {
            return session >= 0;
        }

        /** No video arrives to draw on the view. */
        @Override
        public void generateCameraView(Object view) {
        }

        @Override
        public void registerP2PCameraListener(AbsP2pCameraListener listener) {
            listeners.add(listener);
        }

        @Override
        public void registorOnP2PCameraListener(AbsP2pCameraListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeOnP2PCameraListener() {
            listeners.clear();
        }

        @Override
        public void removeOnP2PCameraListener(AbsP2pCameraListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void startPreview(OperationDelegateCallBack callBack) {
            op(callBack, "");
        }

        @Override
        public void stopPreview(OperationDelegateCallBack callBack) {
            op(callBack, "");
        }

        @Override
        public void setMute(int mute, OperationDelegateCallBack callBack) {
            op(callBack, String.valueOf(mute));
        }

        @Override
        public void getVideoClarity(OperationDelegateCallBack callBack) {
            Integer value = clarity.get(devId);
            op(callBack, String.valueOf(value == null ? 2 : value));
        }

        @Override
        public void setVideoClarity(int value, OperationDelegateCallBack callBack) {
            if (session >= 0) {
                clarity.put(devId, value);
            }
            op(callBack, String.valueOf(value));
        }

        @Override
        public void startAudioTalk(OperationDelegateCallBack callBack) {
            op(callBack, "");
        }

        @Override
        public void stopAudioTalk(OperationDelegateCallBack callBack) {
            op(callBack, "");
        }

        /** The camera has no speaker to play the talk audio on. */
        @Override
        public void sendAudioTalkData(byte[] data, int length) {
        }

        @Override
        public void stopRecordLocalMp4(OperationDelegateCallBack callBack) {
            op(callBack, "");
        }

        @Override
        public void queryRecordDaysByMonth(int year, int month, OperationDelegateCallBack callBack) {
            monthKey = String.format(Locale.US, "%04d%02d", year, month);
            List<String> days = new ArrayList<>();
            for (int[] recording : recordings(devId, monthKey)) {
                String day = new SimpleDateFormat("dd", Locale.US).format(new Date(recording[0] * 1000L));
                if (!days.contains(day)) {
                    days.add(day);
                }
            }
            op(callBack, "{\"dataDays\":" + new JSONArray(days) + "}");
        }

        @Override
        public void queryRecordTimeSliceByDay(int year, int month, int day, OperationDelegateCallBack callBack) {
            dayKey = String.format(Locale.US, "%04d%02d%02d", year, month, day);
            JSONArray items = new JSONArray();
            for (int[] recording : recordings(devId, dayKey)) {
                Map<String, Object> item = new HashMap<>();
                item.put("startTime", recording[0]);
                item.put("endTime", recording[1]);
                items.put(new JSONObject(item));
            }
            op(callBack, "{\"count\":" + items.length() + ",\"items\":" + items + "}");
        }

        @Override
        public String getMonthKey() {
            return monthKey;
        }

        @Override
        public String getDayKey() {
            return dayKey;
        }

        /** Plays the recording on the card that holds the play time; none fails. */
        @Override
        public void startPlayBack(int startTime, int endTime, int playTime, OperationDelegateCallBack callBack, OperationDelegateCallBack finishCallBack) {
            // The start and end of the range are not checked against the card. The finishCallBack
            // is never called, so the caller never hears that playback ran to its end, as it would
            // from the SDK.
            playing = false;
            for (int[] recording : recordings(devId, "")) {
                playing |= session >= 0 && recording[0] <= playTime && playTime < recording[1];
            }
            if (playing) {
                op(callBack, "");
            } else {
                callBack.onFailure(session, 0, -1);
            }
        }

        @Override
        public void pausePlayBack(OperationDelegateCallBack callBack) {
            playback(callBack);
        }

        @Override
        public void resumePlayBack(OperationDelegateCallBack callBack) {
            playback(callBack);
        }

        private void playback(OperationDelegateCallBack callBack) {
            if (playing) {
                op(callBack, "");
            } else {
                callBack.onFailure(session, 0, -1);
            }
        }

        @Override
        public void stopPlayBack(OperationDelegateCallBack callBack) {
            playing = false;
            op(callBack, "");
        }
    }
}
