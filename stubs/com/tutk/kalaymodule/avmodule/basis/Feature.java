// Stand-in for the AV module's feature base: a named feature, its callbacks, and the screen view that would draw a channel (no video is rendered).
package com.tutk.kalaymodule.avmodule.basis;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.MonitorStatusListener;
import com.tutk.kalaymodule.avmodule.object.VideoInfo;

public class Feature {
    private final String name;

    public Feature(String name) {
        this.name = name;
    }

    public interface DisplayMonitorCallback {
        void getFrameData(AVDelegate delegate, int avChannel, Bitmap frame);

        void monitorHasReady(AVDelegate delegate, int avChannel);

        void getVideoInfo(AVDelegate delegate, int avChannel, VideoInfo videoInfo, boolean audioEnabled);

        void getRecordingStatus(AVDelegate delegate, int avChannel, int statusCode);

        void getSnapshotStatus(AVDelegate delegate, int avChannel, int statusCode);
    }

    public static class ScreenView extends Monitor {
        private float maxZoom = 1;
        private float currZoom = 1;
        private MonitorStatusListener statusListener;

        public ScreenView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setMaxZoom(float maxZoom) {
            this.maxZoom = maxZoom;
        }

        public void zoomView(float scale) {
            currZoom = Math.max(1, Math.min(maxZoom, scale));
        }

        public float getCurrZoom() {
            return currZoom;
        }

        public void setFixXY(boolean fixXY) {
        }

        public void setPTZ(boolean move) {
        }

        public void setMonitorBackgroundColor(int color) {
            setBackgroundColor(color);
        }

        public void setMonitorStatusListener(MonitorStatusListener listener) {
            statusListener = listener;
        }
    }
}
