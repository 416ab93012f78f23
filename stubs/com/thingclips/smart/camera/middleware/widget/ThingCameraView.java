// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.camera.middleware.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/** Holds the surface a camera's video is drawn on; a tap is passed to the callback. */
public class ThingCameraView extends FrameLayout {
    private AbsVideoViewCallback callback;
    private View videoView;

    public ThingCameraView(Context context) {
        super(context);
    }

    public ThingCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewCallback(AbsVideoViewCallback callback) {
        this.callback = callback;
        setOnClickListener(v -> callback.videoViewClick());
    }

    public void createVideoView(String devId) {
        removeAllViews();
        videoView = new SurfaceView(getContext());
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (callback != null) {
            callback.onCreated(videoView);
        }
    }

    public Object createdView() {
        return videoView;
    }

    public void onPause() {
        if (videoView != null) {
            videoView.setVisibility(INVISIBLE);
        }
    }

    public void onResume() {
        if (videoView != null) {
            videoView.setVisibility(VISIBLE);
        }
    }
}
