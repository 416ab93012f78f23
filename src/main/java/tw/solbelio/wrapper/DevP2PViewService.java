/*
 * Runs one process-wide video session for a P2P camera or doorbell device: it starts a live or
 * recorded-playback stream into a P2PView, passes the native player's callbacks on to an app
 * listener, and tears the session down. The singleton service holds the shared state: the running
 * start action, a pending start action, a finishing action, the stream connection and the current
 * view. startLive and startPlayback either start their action at once or stop the current session
 * and park the new action as pending. FinishDoorBellView.releaseResource later promotes the
 * pending action. The listener's callbacks move the running action through state codes 3 and 4,
 * start the MediaPlayer and complete the action, while stopPlayback clears every piece of state.
 */
package tw.solbelio.wrapper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.p2p.core.GestureDetector;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PView;
import com.p2p.core.utils.MyUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import tw.solbelio.wrapper.action.GroupActionWithoutTimeout;
import tw.solbelio.wrapper.action.callback.GWellActionCallback;
import tw.solbelio.wrapper.action.data.DeviceId;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordInfo;
import tw.solbelio.wrapper.action.data.DeviceIdInfo;
import tw.lanmeto.action.ActionWithStartCallback;
import tw.lanmeto.action.callback.SimpleStartAndCustomResponseCallback;
import tw.lanmeto.action.data.ActionStateCode;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.log.Debug;

/**
 * Singleton reached through getInstance3. Nested actions read and change its package-private
 * fields through the accessors below, and most mutations lock on the service instance.
 */
public class DevP2PViewService extends BaseDevService {

    // 存放目前執行服務的類別
    private StartDoorBellView runningView = null;
    // 執行連結服務的類別
    private DevControlService.GWellP2PViewStreamConnect streamConnect = null;
    // 準備要執行的服務
    private StartDoorBellView pendingView = null;

    /**
     * Created lazily by getInstance3 and set back to null by release, so the next getInstance3
     * call builds a service whose fields are all at their defaults again.
     */
    private static DevP2PViewService instance3 = null;
    /**
     * Set by setupPlayerView when a start action begins and cleared by stopPlayback. Callbacks
     * treat a non-null value as an active session, and stopPlayback ignores requests that name any
     * other view.
     */
    private P2PView p2pView;
    /**
     * Non-null while a teardown is in progress. Start requests made during that time are parked as
     * pending, and the accept and connect-ready callbacks skip their work.
     */
    private FinishDoorBellView finishView = null;
    /**
     * Service-side listener. Each override does its session bookkeeping first and then calls
     * super, which forwards the event to the app listener set through setEventListener.
     */
    private P2PViewListener listener = new P2PViewListener() {

        @Override
        public void onDoorBellCalling(boolean flag, String name, int value) {
            Debug.logWithTag(TAG);
            super.onDoorBellCalling(flag, name, value);
        }

        @Override
        public void onDoorBellAccept(int type, int scale) {
            // Reached once the device accepts the stream. It records the stream parameters and
            // starts audio and playback, but only when no teardown is running and a view is still
            // bound.
            Debug.logWithTagAndMessage(TAG,  "监控数据接收");

            // 尚未准备结束服务时才处理
            if (getFinishView() == null && getInstance3().p2pView != null) {
                synchronized (this) {
                    if (getRunningView() != null) {
                        // Live actions move to state 3 and call openAudioAndStartPlaying(1).
                        // Playback actions move to state 3 and call it with 2. The accept values
                        // go into P2PView's static type and scale fields first.
                        P2PView.type = type;
                        P2PView.scale = scale;
                        if (getRunningView() instanceof StartDoorBellLive) {
                            ((StartDoorBellLive) getRunningView()).setActionState(new StartDoorBellView.ActionState(3));
                            P2PHandler.getInstance().openAudioAndStartPlaying(1);
                        } else if (getRunningView() instanceof StartDoorBellPlayback) {
                            ((StartDoorBellPlayback) getRunningView()).setActionState(new StartDoorBellView.ActionState(3));
                            P2PHandler.getInstance().openAudioAndStartPlaying(2);
                        } else {
                            // A running action of any other subclass gets no audio start, and the
                            // return also skips forwarding to the app listener.
                            Debug.invalidPrecondition();
                            return;
                        }
                    } else {
                        // With no running action the values are still stored and playback is
                        // started with argument 2.
                        Debug.logMessage("currentRunningStartDoorBellView is stop!");
                        P2PView.type = type;
                        P2PView.scale = scale;
                        P2PHandler.getInstance().openAudioAndStartPlaying(2);
                    }
                }
            }

            // Forwarding is reached only when neither earlier branch returned.
            super.onDoorBellAccept(type, scale);
        }

        @Override
        public void onDoorBellReject(String reason, int acceptType, int scale, int type) {
            // The log shows acceptType, scale and type. The reason string is passed on to the app
            // listener but is not part of this message.
            Debug.logWithTagAndMessage(TAG, String.format("监控挂断(reson:%d,code1:%d,code2:%d)", acceptType, scale, type));
            // Resets the static stream parameters so a later session does not start with this
            // session's values.
            P2PView.type = 0;
            P2PView.scale = 0;
            // Captures the finish action that exists when the hang-up arrives, so the thread below
            // can tell whether it was replaced while it waited.
            FinishDoorBellView finishDoorBellView = getFinishView();
            if (finishDoorBellView != null) {
                // Waits 500 ms off the callback thread. It then gives result 1 to the captured
                // finish action if it is still the service's current one, or if it was replaced
                // but is still running. If no finish action existed, the hang-up is only
                // forwarded.
                new Thread(() -> {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    FinishDoorBellView finishView = getFinishView();
                    if( finishView != null && finishDoorBellView == finishView){
                        try {
                            finishView.setActionResult(1, null);
                        }catch (NullPointerException e){
                            Debug.logError(e.toString());
                        }
                    }else if (finishDoorBellView.isRunning()){
                        try {
                            finishDoorBellView.setActionResult(1, null);
                        }catch (NullPointerException e){
                            Debug.logError(e.toString());
                        }
                    }
                }).start();
            }

            super.onDoorBellReject(reason, acceptType, scale, type);
        }

        @Override
        public void onDoorBellConnectReady() {
            // Signals that the stream can be displayed. A running start action moves to state 4
            // and the player is started. With no running action, only the view is told to start.
            Debug.logWithTagAndMessage(TAG, "监控准备,开始监控");
            // 尚未准备結束服務时才处理
            if (getFinishView() == null && getInstance3().p2pView != null) {
                if (getRunningView() != null) {
                    if (getRunningView() instanceof StartDoorBellLive) {
                        ((StartDoorBellLive) getRunningView()).setActionState(new StartDoorBellView.ActionState(4));
                    } else if (getRunningView() instanceof StartDoorBellPlayback) {
                        ((StartDoorBellPlayback) getRunningView()).setActionState(new StartDoorBellView.ActionState(4));
                    } else {
                        Debug.invalidPrecondition();
                        return;
                    }
                    // Runs on a new thread because startPlaybackWhenShown may sleep for up to 1 s
                    // while it waits for the view to be shown.
                    new Thread(() -> startPlaybackWhenShown()).start();

                } else {
                    // Without a running action, a missing or hidden view ends the session.
                    // Otherwise the view only gets sendStartBrod, and the MediaPlayer is not
                    // started here.
                    Debug.logMessage("currentRunningStartDoorBellView is stop!");
                    synchronized (this) {
                        P2PView pView = getInstance3().p2pView;
                        if (pView == null || !pView.isShown()) {
                            stopPlayback(pView, "!pView.isShown()");
                            return;
                        }
                        pView.sendStartBrod();
                    }
                }
            }
            // Forwarding is skipped whenever one of the returns above was taken.
            super.onDoorBellConnectReady();
        }

        @Override
        public void onVideoPTS(long ptsTime) {
            Debug.logVerboseWithTag(TAG);
            super.onVideoPTS(ptsTime);
        }

        @Override
        public void onPreCapture(int msg, int arg2) {
            Debug.logWithTag(TAG);
            super.onPreCapture(msg, arg2);
        }

        @Override
        public void onCaptureScreenResult(boolean result, int type) {
            Debug.logWithTag(TAG);
            super.onCaptureScreenResult(result, type);
        }

        @Override
        public void onAvBytesPerSec(int avBytesPerSec) {
            Debug.logVerboseWithTagAndMessage(TAG, "videoPTS = " + avBytesPerSec);
            super.onAvBytesPerSec(avBytesPerSec);
        }

        @Override
        public void onRetPlayBackStatus(int status) {
            // Status 2 gives result 1 to a running playback action. A running live action is left
            // alone. With no running action and no view, teardown is forced with a null view,
            // which stopPlayback never filters out.
            if (status == 2) {
                if (getRunningView() != null) {
                    if (getRunningView() instanceof StartDoorBellPlayback)
                        ((StartDoorBellPlayback) getRunningView()).setActionResult(1, null);
                } else {
                    if (getInstance3().p2pView == null) {
                        Debug.logError("onRetPlayBackStatus but (pView == null)");
                        DevP2PViewService.getInstance3().stopPlayback(null, "onRetPlayBackStatus but (pView == null)");
                    }
                }
            }

            super.onRetPlayBackStatus(status);
        }

        @Override
        public void onRetPostFromeNative(int commandType, int status, int arg2, int arg3, String arg4) {

            // Command type 10 plays the same part for live actions: it completes a running
            // StartDoorBellLive with result 1, or forces teardown when nothing is running and no
            // view is bound.
            if (commandType == 10) {
                if (getRunningView() != null) {
                    if (getRunningView() instanceof StartDoorBellLive)
                        ((StartDoorBellLive) getRunningView()).setActionResult(1, null);
                } else {
                    if (getInstance3().p2pView == null) {
                        Debug.logError("onRetPostFromeNative but (pView == null)");
                        DevP2PViewService.getInstance3().stopPlayback(null, "onRetPostFromeNative but (pView == null)");
                    }
                }
            }

            super.onRetPostFromeNative(commandType, status, arg2, arg3, arg4);
        }

        // Reads the service's view once, waits for it to be shown, then binds the MediaPlayer to
        // it and starts a stream of type streamType. If the player throws, the session is stopped
        // with the running action's device id as the reason.
        private void startPlaybackWhenShown() {
            synchronized (this) {
                P2PView pView = DevP2PViewService.getInstance3().p2pView;
                // 最多等待兩次 view 顯示
                for (int i = 0; i < 2 && pView != null && !pView.isShown(); i++) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // check again
                if (pView == null || !pView.isShown()) {
                    stopPlayback(pView, "!pView.isShown()");
                    return;
                }

                pView.sendStartBrod();
                // The shared MediaPlayer gets a fresh native init each time before its display is
                // set, so a reused player starts from a new native state.
                MediaPlayer player = MediaPlayer.getInstance();
                MediaPlayer.nativeInit(player);
                try {
                    player.setDisplay(pView);
                    player.start(streamType);
                } catch (Exception e) {
                    Debug.logError(e.getMessage());
                    DevP2PViewService.getInstance3().stopPlayback(null, DevP2PViewService.this.getRunningView().getDeviceId().getValue());
                }
            }
        }
    };

    /**
     * Stream type passed to player.start. No code in this class changes it from 5.
     */
    private int streamType = 5;
    /**
     * Sent as the second argument of onCaptureScreenResult for every capture. No code in this
     * class changes it from -1.
     */
    private int captureMode = -1;
    /**
     * Registered by startListening for two actions and removed by releasePlayer. Only LOGINANOTHER
     * is matched, and it is only logged. Any other action falls through the switch with no effect.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction()==null){
                Debug.invalidPrecondition();
                return;
            }
            switch(intent.getAction()){
                case "android.intent.action.LOGINANOTHER":
                    Debug.logWithTag(TAG);
                    break;
            }
        }
    };
    /**
     * Holds the once-per-second byte-rate poll that startAvBytesTimer starts. stopPlayback
     * disposes it.
     */
    private Disposable avBytesSubscription;

    /**
     * Returns the one shared service and creates it on the first call or after release.
     */
    public static DevP2PViewService getInstance3(){
        if (instance3 == null)
            instance3 = new DevP2PViewService();
        return instance3;
    }

    /**
     * Capture type 1 reports success and any other value reports failure. The second argument is
     * captureMode, not the type that arrived.
     */
    private void dispatchCaptureResult(int captureType) {
        if(captureType == 1)
            listener.onCaptureScreenResult(true, captureMode);
        else
            listener.onCaptureScreenResult(false, captureMode);
    }

    private void postCaptureResult(Activity activity, int captureType) {
        // The player's capture listener posts through the activity, so listeners run on its UI
        // thread.
        activity.runOnUiThread(() -> dispatchCaptureResult(captureType));
    }

    /**
     * Called on a worker thread from startListening. It installs the capture and frame-timestamp
     * listeners on the shared MediaPlayer, then hands the native layer the device's MAC address
     * and IMEI.
     */
    private void initMediaPlayer(Activity activity) {
        synchronized (this) {
            MediaPlayer mp = MediaPlayer.getInstance();

            mp.setCaptureListener(msg -> postCaptureResult(activity, msg));

            mp.setVideoPTSListener(new MediaPlayer.IVideoPTS() {
                @Override
                public void vVideoPTS(long ptsTime) {
                    getListener().onVideoPTS(ptsTime);
                }

                @Override
                public void vSendRendNotify(int xMove, int yMove) {
                    // Render notifications pan the view by the given offsets only while it is
                    // shown and panoramic. Otherwise the session bound to that view is stopped.
                    if (p2pView != null && p2pView.isShown() && p2pView.isPanorama()) {
                        p2pView.FilpAction(xMove, yMove);
                    } else {
                        stopPlayback(p2pView, "!pView.isShown()");
                    }
                }
            });

            MediaPlayer.native_init_hardMessage(
                    MyUtils.getLocalMacAddress(activity), MyUtils.getIMEI(activity));
        }
    }

    /* package */StartDoorBellView getRunningView(){
        return runningView;
    }

    /* package */ StartDoorBellView setRunningView(StartDoorBellView view) {
        runningView = view;
        return view;
    }

    /* package */ DevControlService.GWellP2PViewStreamConnect getStreamConnect() {
        return streamConnect;
    }

    /* package */ DevControlService.GWellP2PViewStreamConnect setStreamConnect(DevControlService.GWellP2PViewStreamConnect viewStreamConnect) {
        streamConnect = viewStreamConnect;
        return viewStreamConnect;
    }

    /* package */ StartDoorBellView getPendingView() {
        return pendingView;
    }

    /* package */ StartDoorBellView setPendingView(StartDoorBellView view) {
        pendingView = view;
        return view;
    }

    /* package */ P2PViewListener getListener(){
        return listener;
    }

    /* package */  FinishDoorBellView getFinishView(){
        return finishView;
    }

    /* package */ FinishDoorBellView setFinishView(FinishDoorBellView view){
        finishView = view;
        return view;
    }

    /**
     * Stops with a new finish action, which is the usual path for callbacks and gestures.
     */
    public void stopPlayback(@Nullable P2PView pView, String reason){
        stopPlayback(pView, reason, false);
    }

    /**
     * Tears the session down under the service lock. It creates the finish action, stops the
     * running action and the stream connection, disposes the byte-rate poll, unbinds the view and
     * finally starts the finish action. Passing skipFinish=true leaves finishView untouched and
     * starts nothing.
     */
    public void stopPlayback(@Nullable P2PView pView, String reason, boolean skipFinish){

        synchronized (this){
            // 只處理未指定或目前的 P2PView
            if(pView != null && pView != p2pView)
                return;

            // Sets finishView before the running action is stopped, so any callback fired during
            // the stop sees a teardown in progress and skips starting playback.
            if (!skipFinish)
                finishView = new FinishDoorBellView(reason , null);
            // When GWellDoorBellLib.loginRetry is set, the native handler is also finished right
            // away, without waiting for the finish action's own thread.
            if (GWellDoorBellLib.loginRetry)
                P2PHandler.getInstance().finish();

            // The action is stopped before the field is cleared. Its releaseResource only clears
            // runningView if it still points at that action, so clearing here too covers both
            // orders.
            if (runningView != null) {
                runningView.stop();
                runningView = null;
            }

            if (streamConnect != null) {
                streamConnect.stop();
                streamConnect = null;
            }

            if (avBytesSubscription != null && !avBytesSubscription.isDisposed()) {
                avBytesSubscription.dispose();
                avBytesSubscription = null;
            }

            // Once this is null, later stopPlayback calls that name the old view return at the
            // filter above.
            getInstance3().p2pView = null;
            // The finish action starts last, after all state is cleared. When its releaseResource
            // runs, it can start the pending action on a clean service.
            if (!skipFinish)
                finishView.start();
        }
    }

    @Override
    public void release() {
        super.release();
        // Drops the singleton so the next getInstance3 call creates a new service. Objects that
        // still hold the old instance keep using it.
        instance3 = null;
    }

    /**
     * Public view of the same listener object that getListener returns, typed as the interface.
     */
    public IP2PViewListener getP2PViewListener(){
        return listener;
    }

    /**
     * Makes pView the current view and sets layout type 1, a gesture detector driven by a new
     * GestureListener, and device type 7. It runs at the start of every start action.
     */
    private void setupPlayerView(Context context, P2PView pView) {
        synchronized (this) {
            GestureListener gestureListener = new GestureListener();
            p2pView = pView;
            pView.setLayoutType(1);
            pView.setGestureDetector(new GestureDetector(context, gestureListener, null, true));
            pView.setDeviceType(7);
        }
    }

    /**
     * Call this before starting a stream. It registers the broadcast receiver that releasePlayer
     * later unregisters, and it initialises the MediaPlayer listeners on a worker thread.
     */
    public void startListening(Activity activity){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.p2p.core.P2P_WINDOW_READY_TO_START");
        intentFilter.addAction("android.intent.action.LOGINANOTHER");

        IntentFilter gloableIntentFilter = new IntentFilter();
        gloableIntentFilter.addAction("android.intent.action.LOGINANOTHER");

        // On Android 14 and later, apps targeting 14 must pass an export flag to registerReceiver
        // for non-system broadcasts. RECEIVER_EXPORTED lets broadcasts sent by other packages
        // reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            activity.registerReceiver(loginReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(loginReceiver, intentFilter);
        }

        // Native initialisation runs off the calling thread, so the player may not be fully set up
        // when startListening returns.
        new Thread(()->initMediaPlayer(activity)).start();
    }

    /**
     * 釋放媒體播放器
     */
    public void releasePlayer(Activity activity) {
        // Pause, stopRecoder and stop share one try block, so the first exception skips the
        // remaining calls. The exception is logged and the release goes on.
        synchronized (this){
            MediaPlayer player = MediaPlayer.getInstance();
            try {
                player.pause();
                player.stopRecoder();
                player.stop();
            } catch (Exception e) {
                Debug.logMessage(e.getMessage());
                Debug.logError(e.toString());
            }

            try {
                // unregisterReceiver throws IllegalArgumentException if the receiver is not
                // registered. That skips both the pending reset and the stop below.
                activity.unregisterReceiver(loginReceiver);

                // Clears the pending action first, so the finish action created by stopPlayback
                // has nothing to promote when it releases.
                pendingView = null;

                // If a teardown is already in progress, no second finish action is created.
                if(finishView == null)
                    stopPlayback(null , "onDestroyView");
            } catch (IllegalArgumentException e) {
                Debug.logMessage(e.getMessage());
            }
        }
    }

    /**
     * Maps a layout type to the native video mode: 0 or 6 gives 6, 1 or 7 gives 7, and 2 or 5
     * gives 5. Any other value, such as 3, logs a precondition failure and falls back to 6.
     */
    public void applyVideoMode(int layoutType) {
        int videoMode;
        switch (layoutType){
            case 0:
            case 6:
                videoMode = 6;
                break;
            case 1:
            case 7:
                videoMode = 7;
                break;
            case 2:
            case 5:
                videoMode = 5;
                break;
            default:
                // 未知類型仍使用預設模式
                Debug.invalidPrecondition();
                videoMode = 6;
                break;
        }

        synchronized (this) {
            P2PHandler.getInstance().setVideoMode(videoMode);
        }
    }

    /**
     * 绑定 P2PView 的回调
     *
     * @see P2PView#setCallBack()
     */
    public void bindCallback(P2PView pView){
        // Binds the view's callbacks while holding the same lock that start and stop use.
        synchronized (this){
            pView.setCallBack();
        }
    }

    /**
     * 打開手機喇叭
     *
     * @param flag {@code true} 打開
     */
    public void setAudioMute(Context context, boolean flag) {
        // A flag of true unmutes the music stream and false mutes it. The AudioManager null check
        // skips the call when the service is unavailable.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null)
            am.setStreamMute(AudioManager.STREAM_MUSIC, !flag);
    }

    public void setEventListener(IP2PViewListener textListener) {
        // Replaces the app listener that every event is forwarded to. Passing null stops
        // forwarding but keeps the service-side handling.
        listener.setOnP2PViewEventListener(textListener);
    }

    /**
     * 設定 MediaPlayer 靜音 (非同步)
     */
    public void setMuteAsync(DeviceId id, boolean mute, MediaPlayerAction.ActionCallback callback) {
        // The flag is inverted here, and doSetMute passes the stored value to _SetMute unchanged.
        // Example: setMuteAsync(id, true, cb) stores false and calls _SetMute(false).
        MediaPlayerSetMute.ActionInfo actionInfo = new MediaPlayerSetMute.ActionInfo(id, !mute);
        new MediaPlayerSetMute(actionInfo, callback).start();
    }

    /**
     * Starts a live stream. A null activity is rejected before anything is built. The new action
     * runs at once only on a cold start; otherwise it replaces the current session through a
     * teardown, or is dropped if the same device is already live.
     */
    public void startLive(Activity activity, P2PView pView, DeviceIdAndPasswordInfo deviceIdAndPasswordInfo, boolean isEn, int channel, GWellActionCallback callback) {
        if(activity == null){
            Debug.invalidPrecondition();
            return;
        }
        synchronized (this) {
            StartDoorBellLive newStartDoorBellView =
                    new StartDoorBellLive(
                            new StartDoorBellLive.ActionInfo(
                                    deviceIdAndPasswordInfo,
                                    activity,
                                    pView,
                                    isEn,
                                    channel), callback);

            // Cold start: no teardown in progress, nothing running, and WrapperP2PHandler not yet
            // ready. The action becomes the running one and starts at once.
            if (finishView == null && (getRunningView() == null) && !WrapperP2PHandler.isReady()) {
                Debug.logVerbose("技威設備影像__startBellLive__1");
                //第一次
                runningView = newStartDoorBellView;
                runningView.start();
            } else {
                // 判斷是否與目前要執行的裝置相同
                if(getRunningView() instanceof StartDoorBellLive && getRunningView().getDeviceId().getValue().equals(deviceIdAndPasswordInfo.getDeviceId().getValue())) {

                    // Same device already live, so the new action is dropped without being
                    // started. Another channel or password does not count as a different device.
                    Debug.logVerbose("技威設備影像__startBellLive__2");

                    Debug.logVerbose("Already running StartDoorBellLive");
                } else {
                    Debug.logVerbose("技威設備影像__startBellLive__3");

                    // When no teardown is in progress, this one starts it. Either way the new
                    // action waits as pending until the finish action releases, and any earlier
                    // pending action is replaced without ever starting.
                    if(finishView == null) {
                        stopPlayback(null, deviceIdAndPasswordInfo.getDeviceId().getValue());
                    }

                    this.pendingView = newStartDoorBellView;
                }
            }
        }
    }

    /**
     * Playback counterpart of startLive. It follows the same cold-start, duplicate and pending
     * rules, but a duplicate must also match the recording's file name.
     */
    public void startPlayback(Activity activity, P2PView pView, DeviceIdAndPasswordInfo deviceIdAndPasswordInfo, boolean isEn, String fileName, int timeSec, GWellActionCallback callback) {

        if(activity == null){
            Debug.invalidPrecondition();
            return;
        }
        synchronized (this) {
            StartDoorBellPlayback newStartDoorBellView =
                    new StartDoorBellPlayback(
                            new StartDoorBellPlayback.ActionInfo(
                                    deviceIdAndPasswordInfo,
                                    activity,
                                    pView,
                                    isEn,
                                    fileName,
                                    timeSec), callback);

            if (finishView == null && (getRunningView() == null) && !WrapperP2PHandler.isReady()) {
                //第一次
                runningView = newStartDoorBellView;
                runningView.start();
            } else {
                // 判斷是否與目前要執行的裝置相同
                if(getRunningView() instanceof StartDoorBellPlayback && getRunningView().getDeviceId().getValue().equals(deviceIdAndPasswordInfo.getDeviceId().getValue())
                        && ((StartDoorBellPlayback.ActionInfo)((StartDoorBellPlayback) getRunningView()).getIActionInfo().getActionInfo()).getFileName().equals(fileName)){
                    Debug.logMessage("Already running StartDoorBellPlayback");
                } else {
                    if(finishView == null) {
                        stopPlayback(null, deviceIdAndPasswordInfo.getDeviceId().getValue());
                    }
                    this.pendingView = newStartDoorBellView;
                }
            }
        }
    }

    /**
     * Polls the native byte rate every second on RxJava's default interval scheduler and delivers
     * each value to the listener on the main thread. It is started when an auto-play start action
     * finishes with result 1.
     */
    public void startAvBytesTimer() {
        Debug.logWithTag(TAG);
        avBytesSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .map(DevP2PViewService::fetchAvBytesPerSec)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::dispatchAvBytesPerSec);
    }

    /**
     * Returns the value as Object. dispatchAvBytesPerSec casts it back to Integer.
     */
    private static Object fetchAvBytesPerSec(Long aLong) {
        return P2PHandler.getInstance().getAvBytesPerSec();
    }
    private void dispatchAvBytesPerSec(Object avBytesPerSec) {
        listener.onAvBytesPerSec((Integer) avBytesPerSec);
    }

    /**
     * Callbacks the app receives from a session, covering both native player events and events
     * from the service itself such as the byte rate and capture results.
     */
    public interface IP2PViewListener {
        void onAvBytesPerSec(int avBytesPerSec);

        void onCaptureScreenResult(boolean isSuccess, int message);

        void onDoorBellAccept(int currentTime, int timeInterval);

        void onDoorBellCalling(boolean isAccpected, String returnCBID, int doorbelTime);

        void onDoorBellConnectReady();

        void onDoorBellReject(String hangupmode, int result, int hangupmode2, int currentTime);

        void onPreCapture(int msg, int arg2);

        void onRetGetMotionResult(int status, int arg2);

        void onRetGetTimeZone(int tmezone);

        void onRetPlayBackPos(int time, int size);

        void onRetPlayBackStatus(int status);

        void onRetPlayNumber(int index, int[] array);

        void onRetPlaySize(int width, int height, boolean _is4CHDVR);

        void onRetPostFromeNative(int commandType, int status, int arg2, int arg3, String arg4);

        void onVideoPTS(long ptsTime);
    }

    /**
     * Base class for the live and playback start actions. onStartAction sets up the view, records
     * state 1 and then state 2, and opens a stream connection through the subclass. The listener
     * callbacks then raise the state to 3 and 4 and later complete the action.
     */
    public static abstract class StartDoorBellView <TActionInfo, TViewStreamConnect, TActionState, TViewStreamConnectActionResponse>
            extends GWellP2PViewAction<TActionInfo, StartDoorBellView.ActionState, Void>{

        @Override
        public void onLogActionResult(int resultCode, IActionResponse response, String className, String interfaceName, StackTraceElement[] stacks) {

            // Result 1 on an auto-play action starts the byte-rate poll.
            if(resultCode == 1 && actionInfo.getActionInfo() instanceof StartDoorBellView.ActionInfo && ((StartDoorBellView.ActionInfo) actionInfo.getActionInfo()).isAutoPlay()){
                getInstance3().startAvBytesTimer();
            }

            super.onLogActionResult(resultCode, response, className, interfaceName, stacks);
        }

        /**
         * State code wrapper. The values 1 to 4 are set in onStartAction and in the listener
         * callbacks.
         */
        public static class ActionState extends ActionStateCode {
            public ActionState(int stateCode) {
                super(stateCode);
            }
        }

        public StartDoorBellView(Object actionInfo, GWellActionCallback actionCallback) {
            super(actionInfo, actionCallback);
        }

        abstract public Activity getActivity();

        abstract public DeviceId getDeviceId();

        abstract public P2PView getPreviewView();

        abstract public DevControlService.GWellP2PViewStreamConnect connectStream(GWellActionCallback callback);

        /**
         * Both lifecycle flows run under this action's own lock. If a stream connection is already
         * open, the action stops at state 1 without a result. If it stopped running meanwhile, no
         * connection is opened.
         */
        @Override
        public void onStartAction(StackTraceElement[] stackTrace) {

            setActionState(new StartDoorBellView.ActionState(1));

            synchronized (this) {
                DevP2PViewService.getInstance3().setupPlayerView(getActivity(), getPreviewView());

                if (DevP2PViewService.getInstance3().getStreamConnect() != null) {
                    Debug.logError("Already have stream need connect.");
                    return;
                }

                setActionState(new StartDoorBellView.ActionState(2));

                if(!isRunning())
                    return;

                // The connect callback clears the service's connection slot in both outcomes, so a
                // later start action can connect.
                getInstance3().setStreamConnect(connectStream(new GWellActionCallback<TViewStreamConnect, TActionState, TViewStreamConnectActionResponse>() {

                    @Override
                    public void onFailure(IActionInfo streamConnect, Throwable actionResult) {
                        synchronized (this) {
                            DevP2PViewService.getInstance3().setStreamConnect(null);
                        }
                        // A connection failure ends this start action with the thrown error.
                        StartDoorBellView.this.setActionResult(actionResult);
                    }

                    @Override
                    public void onResponse(IActionInfo streamConnect, IActionResponse actionResult, int ret) {
                        synchronized (this) {
                            DevP2PViewService.getInstance3().setStreamConnect(null);
                        }

                        // Return code 1 keeps the action running while it waits for the accept and
                        // connect-ready callbacks. Any other code ends it with that code.
                        if(ret != 1)
                            StartDoorBellView.this.setActionResult(ret, null);
                    }
                }));
            }
        }

        /**
         * Clears runningView only when it still points at this action, so an action that was
         * already replaced does not wipe out its successor.
         */
        @Override
        public void releaseResource() {
            super.releaseResource();
            synchronized (this) {
                if (getInstance3().getRunningView() == this)
                    getInstance3().setRunningView(null);
            }
        }

        @Override
        public void setActionResult(int ret, IActionResponse actionResponse) {
            // 尚無狀態或仍在第一階段時忽略 8009
            boolean isPreparing = getCurrentActionState() == null ||
                    (((ActionState) getCurrentActionState()).getStateCode() == 1);

            // Example: code 8009 while the state is null or 1 is dropped and the action keeps
            // running. The same code at state 2 or later is passed on.
            if(ret == 8009 && isPreparing)
                return;

            super.setActionResult(ret,actionResponse);
        }

        /**
         * Start parameters. The activity and view are transient, so Java serialization leaves them
         * out, and isAutoPlay comes from the isEn argument.
         */
        public static class ActionInfo extends DeviceIdAndPasswordInfo {

            private transient Activity activity;
            private transient P2PView view;

            /**是否自動播放*/
            private boolean isAutoPlay;

            public ActionInfo(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo, Activity activity, P2PView pView, boolean isEn) {
                super(deviceIdAndPasswordInfo.getDeviceId(), deviceIdAndPasswordInfo.getPassword());
                this.activity = activity;
                this.view = pView;
                this.isAutoPlay = isEn;
            }

            public Activity getActivity() {
                return activity;
            }

            public P2PView getView() {
                return view;
            }

            public boolean isAutoPlay() {
                return isAutoPlay;
            }
        }

    }

    /**
     * Live start action. It flags the action queue as live-running from onStart until
     * releaseResource and connects through DevControlService.call with the stored channel.
     */
    public static class StartDoorBellLive extends StartDoorBellView<StartDoorBellLive.ActionInfo,
            DeviceIdAndPasswordInfo,
            Void,
            WrapperP2PHandler.P2PViewStreamConnect.ActionResponse>{

        public StartDoorBellLive(ActionInfo actionInfo, GWellActionCallback actionCallback) {
            super(actionInfo, actionCallback);
        }

        @Override
        public void onStart(StackTraceElement[] stackTrace) {
            // The flag is set before super.onStart so that the queue sees live mode for the whole
            // run of the action.
            WrapperP2PHandler.getInstance().getActionQueue().setLiveRunning(true);
            super.onStart(stackTrace);
        }

        @Override
        public void releaseResource() {
            super.releaseResource();
            WrapperP2PHandler.getInstance().getActionQueue().setLiveRunning(false);
        }

        @Override
        public Activity getActivity() {
            return getIActionInfo().getActionInfo().getActivity();
        }

        @Override
        public DeviceId getDeviceId() {
            return getIActionInfo().getActionInfo().getDeviceId();
        }

        @Override
        public P2PView getPreviewView() {
            return getIActionInfo().getActionInfo().getView();
        }

        @Override
        public DevControlService.GWellP2PViewStreamConnect connectStream(GWellActionCallback callback) {
            // Builds a fresh device-and-password object from the stored info, so the transient
            // activity and view are not passed on.
            return DevControlService.getInstance2().call(new DeviceIdAndPasswordInfo(getIActionInfo().getActionInfo().getDeviceId(), getIActionInfo().getActionInfo().getPassword()), getIActionInfo().getActionInfo().getChanel(), callback);
        }

        public static class ActionInfo extends StartDoorBellView.ActionInfo {

            private int chanel;

            public ActionInfo(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo, Activity activity, P2PView pView , boolean isEn, int chanel) {
                super(deviceIdAndPasswordInfo, activity, pView, isEn);
                this.chanel = chanel;
            }

            public int getChanel() {
                return chanel;
            }
        }
    }

    /**
     * Playback start action. It connects through DevControlService.playbackConnect with the
     * recording file name and start time in seconds.
     */
    public static class StartDoorBellPlayback extends StartDoorBellView<StartDoorBellPlayback.ActionInfo,
            WrapperP2PHandler.PlaybackConnect.ActionInfo,
            Void,
            WrapperP2PHandler.P2PViewStreamConnect.ActionResponse> {

        public StartDoorBellPlayback(ActionInfo actionInfo, GWellActionCallback actionCallback) {
            super(actionInfo, actionCallback);
        }

        @Override
        public Activity getActivity() {
            return getIActionInfo().getActionInfo().getActivity();
        }

        @Override
        public DeviceId getDeviceId() {
            return getIActionInfo().getActionInfo().getDeviceId();
        }

        @Override
        public P2PView getPreviewView() {
            return getIActionInfo().getActionInfo().getView();
        }

        @Override
        public DevControlService.GWellP2PViewStreamConnect connectStream(GWellActionCallback callback) {
            return DevControlService.getInstance2().playbackConnect(new WrapperP2PHandler.PlaybackConnect.ActionInfo(getIActionInfo().getActionInfo().getDeviceId(), getIActionInfo().getActionInfo().getPassword(), getIActionInfo().getActionInfo().getFileName(), getIActionInfo().getActionInfo().getTimeInSec()), callback);
        }

        public static class ActionInfo extends StartDoorBellView.ActionInfo {

            private String fileName;
            private int timeInSec;

            public ActionInfo(DeviceIdAndPasswordInfo deviceIdAndPasswordInfo, Activity activity, P2PView pView , boolean isEn, String fileName, int timeInSec) {
                super(deviceIdAndPasswordInfo, activity, pView, isEn);
                this.fileName = fileName;
                this.timeInSec = timeInSec;
            }

            public String getFileName() {
                return fileName;
            }

            public int getTimeInSec() {
                return timeInSec;
            }
        }
    }

    /**
     * Teardown action created by stopPlayback, with the stop reason as its info. It finishes the
     * native handler on a worker thread. It is completed by the hang-up handling in
     * onDoorBellReject and, once released, promotes any pending start action.
     */
    public static class FinishDoorBellView extends GWellP2PViewAction<String, Void, Void>{

        public FinishDoorBellView(String s , GWellActionCallback callback) {
            super(s,callback);
        }

        @Override
        public void onStartAction(StackTraceElement[] stackTrace) {
            // finish runs on a new thread, and an exception from it is only logged, so the
            // teardown does not fail on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                            P2PHandler finish = P2PHandler.getInstance();
                            if(finish != null)
                                finish.finish();
                        } catch (Exception e) {
                            Debug.logVerbose("P2PHandler.getInstance().finish() Error = " + e.getMessage());
                        }
                    }
                }
            }).start();
        }

        @Override
        public void releaseResource() {
            super.releaseResource();
            // Locks the service, the same monitor used by startLive, startPlayback and
            // stopPlayback, so promotion cannot interleave with a new start request.
            synchronized (getInstance3()) {
                // A newer finish action may already have replaced this one, so only a matching
                // slot is cleared.
                if (getInstance3().getFinishView() == this) {
                    getInstance3().setFinishView(null);
                }

                if (getInstance3().getPendingView() != null) {
                    // The pending action becomes the running one before it starts, so callbacks
                    // fired during its start can find it through getRunningView.
                    getInstance3().setRunningView(getInstance3().getPendingView());
                    getInstance3().setPendingView(null);
                    getInstance3().getRunningView().start();
                }
            }
        }

        @Override
        public long getMsTimeout() {
            // Reports a 5000 ms limit for the finish action.
            return 5000;
        }
    }

    /**
     * Sets the native player's mute on a new thread. It reports 1 on success and fails with the
     * IOException otherwise.
     */
    public static class MediaPlayerSetMute extends MediaPlayerAction<MediaPlayerSetMute.ActionInfo, Void> {

        public static class ActionInfo extends DeviceIdInfo {

            private boolean mute;

            public ActionInfo(DeviceId deviceId, boolean mute) {
                super(deviceId);
                this.mute = mute;
            }

            public boolean isMute() {
                return mute;
            }
        }

        public MediaPlayerSetMute(ActionInfo actionInfo, MediaPlayerAction.ActionCallback actionCallback) {
            super(actionInfo, actionCallback);
        }

        @Override
        public void onStartAction(StackTraceElement[] stackTrace) {
            new Thread(this::doSetMute).start();
        }

        private void doSetMute() {
            synchronized (this) {
                try {
                    MediaPlayer player = MediaPlayer.getInstance();
                    player._SetMute(getIActionInfo().getActionInfo().isMute());
                    setActionResult(1, null);
                } catch (IOException e) {
                    setActionResult(e);
                }
            }
        }
    }

    /**
     * Base for player actions. The one callback acts as both start callback and response callback,
     * and logs are tagged with the service's TAG.
     */
    public abstract static class MediaPlayerAction<ActionInfo , Response> extends ActionWithStartCallback<ActionInfo , Response>{

        public abstract static class ActionCallback <ActionInfo , Response> extends SimpleStartAndCustomResponseCallback<ActionInfo , Response>
        {

        }

        public MediaPlayerAction(Object actionInfo, ActionCallback actionCallback) {
            super((ActionInfo) actionInfo, actionCallback, actionCallback);
        }

        @Override
        public String getLoggingInterceptorTag() {
            return TAG;
        }

    }

    public static class P2PViewListener implements IP2PViewListener {

        @Nullable
        private IP2PViewListener onP2PViewEventListener = null;

        @CallSuper
        @Override
        public void onDoorBellCalling(boolean isAccpected, String returnCBID, int doorbelTime) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onDoorBellCalling(isAccpected, returnCBID, doorbelTime);
        }

        @CallSuper
        @Override
        public void onDoorBellAccept(int currentTime, int timeInterval) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onDoorBellAccept(currentTime, timeInterval);
        }

        @CallSuper
        @Override
        public void onDoorBellReject(String hangupmode, int result, int hangupmode2, int currentTime) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onDoorBellReject(hangupmode, result, hangupmode2, currentTime);
        }

        @CallSuper
        @Override
        public void onDoorBellConnectReady() {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onDoorBellConnectReady();
        }

        @Override
        public void onRetPlayBackPos(int pos, int encodeFTotalSize) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onRetPlayBackPos(pos, encodeFTotalSize);
        }

        @Override
        public void onRetGetTimeZone(int timezone) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onRetGetTimeZone(timezone);
        }

        @CallSuper
        @Override
        public void onRetPlayBackStatus(int status) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onRetPlayBackStatus(status);
        }

        @Override
        public void onRetPlaySize(int width, int height, boolean vrImage) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onRetPlaySize(width, height, vrImage);
        }

        @Override
        public void onRetPlayNumber(int totalPlay, int[] playIds) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onRetPlayNumber(totalPlay, playIds);
        }

        @CallSuper
        @Override
        public void onVideoPTS(long ptsTime) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onVideoPTS(ptsTime);
        }

        @CallSuper
        @Override
        public void onPreCapture(int msg, int arg2) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onPreCapture(msg, arg2);
        }

        @CallSuper
        @Override
        public void onCaptureScreenResult(boolean isSuccess, int message) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onCaptureScreenResult(isSuccess, message);
        }

        @Override
        public void onAvBytesPerSec(int avBytesPerSec) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onAvBytesPerSec(avBytesPerSec);
        }

        @CallSuper
        @Override
        public void onRetPostFromeNative(int commandType, int status, int arg2, int arg3, String arg4) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onRetPostFromeNative(commandType, status, arg2, arg3, arg4);
        }

        @Override
        public void onRetGetMotionResult(int status, int arg2) {
            if (onP2PViewEventListener != null)
                onP2PViewEventListener.onRetGetMotionResult(status, arg2);
        }

        public void setOnP2PViewEventListener(@Nullable IP2PViewListener onP2PViewEventListener) {
            this.onP2PViewEventListener = onP2PViewEventListener;
        }
    }

    /**
     * Result text lookup tries the P2P action error table, then the stream-connect table, and then
     * falls back to the default conversion.
     */
    public static abstract class GWellP2PViewAction<ActionInfo, ActionState, Response> extends GroupActionWithoutTimeout<ActionInfo, ActionState, Response> {
        public GWellP2PViewAction(Object actionInfo, GWellActionCallback actionCallback) {
            super((ActionInfo) actionInfo, actionCallback);
        }

        @Override
        public String convertActionResultStr(int actionResult) {

            String result = WrapperP2PHandler.P2PAction.getAckErrorText(actionResult);
            if(result != null)
                return result;

            result = WrapperP2PHandler.P2PViewStreamConnect.getAckErrorText(actionResult);
            if(result != null)
                return result;

            return super.convertActionResultStr(actionResult);
        }
    }

    /**
     * Inner class, so it reads the service's current p2pView directly. The private constructor
     * limits creation to the service, which makes a new one in setupPlayerView.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private String tag = "GestureListener";

        private GestureListener() {
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // A null event is not consumed and does not reach the session.
            if (event == null)
                return false;

            Debug.logWithTag(TAG);

            synchronized (this) {
                // Double tap zooms the view at the tap point when it is shown. Otherwise the
                // session bound to that view is stopped.
                if (p2pView == null || !p2pView.isShown()) {
                    stopPlayback(p2pView, "!pView.isShown()");
                    return super.onDoubleTap(event);
                }
                p2pView.setDoubleScale(event.getX(), event.getY());

            }
            return super.onDoubleTap(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (event == null)
                return false;

            Debug.logWithTag(TAG);
            // The native gesture call runs on a worker thread and does not block the UI. The super
            // result is returned at once.
            new Thread(() -> handleSingleTap(event)).start();
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null)
                return false;

            // Fling is consumed when both events exist but has no effect on the session.
            Debug.needTodoWith("GWell support");

            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (event == null)
                return;

            new Thread(() -> handleLongPress(event)).start();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll is never consumed here, so other handlers still receive it.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {

            return super.onSingleTapUp(event);
        }

        /**
         * Sends gesture 0 with argument 1 at the tap position to the native player. An IOException
         * is only printed.
         */
        private void handleSingleTap(MotionEvent event) {
            synchronized (this) {
                try {
                    MediaPlayer.getInstance()._OnGesture(0, 1, event.getX(), event.getY());

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sends gesture 3 at the press position. It then needs a shown panoramic view with shape
         * type 4 to clear four-face mode; otherwise the session bound to that view is stopped.
         */
        private void handleLongPress(MotionEvent event) {
            synchronized (this) {
                try {
                    MediaPlayer.getInstance()._OnGesture(3, 1, event.getX(), event.getY());

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (p2pView == null || !p2pView.isShown() || !p2pView.isPanorama()
                        || p2pView.getShapeType() != 4) {
                    stopPlayback(p2pView, "!pView.isShown()");
                    return;
                }

                p2pView.setIsFourFace(false);

            }
        }
    }
}
