package com.tutk.DeviceService;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.tutk.IOTC.Camera;
import com.tutk.VideoCall.MonitorPreview;

/**
 * Keeps the camera sending video after the app leaves the foreground. It hosts its own copy of the
 * preview in a tiny overlay window, and both binder methods run on the binder supplied to clients.
 */
public class DeviceService  extends Service {

    private final static String TAG = "DeviceService";

    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private MonitorPreview monitorPreview = null;
    public com.tutk.IOTC.Camera mDevCam = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopBackground does nothing when no preview was started, so calling it here and again
        // from onTaskRemoved is harmless.
        binder.stopBackground();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // The system may restart the service after killing it. No intent data is read here, so a
        // restarted service sends nothing until startBackground is called again.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        binder.stopBackground();
        stopForeground(true);
    }

    private DeviceBinder binder = new DeviceBinder() {

        @Override
        public void startBackground(Activity activity, Camera camera, MonitorPreview monitorPreview){
            mDevCam = camera;
            // The parameter shadows the field, so the service-owned preview is reached through
            // DeviceService.this. The argument only supplies clients and camera settings.
            DeviceService.this.monitorPreview = new MonitorPreview(activity, null);
            DeviceService.this.monitorPreview.setClients(monitorPreview.getClients());
            DeviceService.this.monitorPreview.attachCamera(mDevCam);
            DeviceService.this.monitorPreview.setHWCamera(monitorPreview.getCameraIndex(), monitorPreview.getFrameRate(),
                    monitorPreview.getPreviewWidth(), monitorPreview.getPreviewHeight(),
                    monitorPreview.getDegree(), monitorPreview.getIsPortingFlag(),
                    monitorPreview.getIsMirror(), monitorPreview.isBackCamera());
            DeviceService.this.monitorPreview.startSendVideo();

            // Created once and reused. stopBackground clears windowManager, so the next start
            // builds the window and its parameters again.
            if(windowManager == null){
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                // A 1x1 translucent window that ignores touches holds the preview without covering
                // the screen.
                layoutParams = new WindowManager.LayoutParams(1, 1,2005, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            }

            DeviceService.this.monitorPreview.setVisibility(View.VISIBLE);
            windowManager.addView(DeviceService.this.monitorPreview, layoutParams);

        }

        @Override
        public void stopBackground(){
            // Here monitorPreview is the service field, because this method has no parameter of
            // that name.
            if(monitorPreview != null && windowManager != null) {
                /**
                 * stop camera and video sending, then remove the preview window
                 */
                monitorPreview.detachCamera();
                monitorPreview.stopSendVideo();
                monitorPreview.release();
                monitorPreview.stopHWCamera();
                monitorPreview.setVisibility(View.GONE);
                windowManager.removeView(monitorPreview);
                // Both references are cleared so the next startBackground adds a fresh view.
                monitorPreview = null;
                windowManager = null;
            }
        }
    };
}
