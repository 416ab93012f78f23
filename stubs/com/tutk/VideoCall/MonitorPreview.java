// Stand-in for the TUTK video-call preview: a view that would send the phone camera's video to the attached camera's clients; nothing is captured or sent.
package com.tutk.VideoCall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tutk.IOTC.Camera;

import java.util.ArrayList;
import java.util.List;

public class MonitorPreview extends View {
    private Camera camera;
    private List<Integer> clients = new ArrayList<>();
    private int cameraIndex;
    private int frameRate = 15;
    private int previewWidth = 640;
    private int previewHeight = 480;
    private int degree;
    private boolean isPortingFlag;
    private boolean isMirror;
    private boolean backCamera;

    public MonitorPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachCamera(Camera camera) {
        this.camera = camera;
    }

    public void detachCamera() {
        camera = null;
    }

    public List<Integer> getClients() {
        return clients;
    }

    public void setClients(List<Integer> clients) {
        this.clients = clients;
    }

    public void setHWCamera(int cameraIndex, int frameRate, int previewWidth, int previewHeight, int degree, boolean isPortingFlag, boolean isMirror, boolean backCamera) {
        this.cameraIndex = cameraIndex;
        this.frameRate = frameRate;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.degree = degree;
        this.isPortingFlag = isPortingFlag;
        this.isMirror = isMirror;
        this.backCamera = backCamera;
    }

    public int getCameraIndex() {
        return cameraIndex;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getDegree() {
        return degree;
    }

    public boolean getIsPortingFlag() {
        return isPortingFlag;
    }

    public boolean getIsMirror() {
        return isMirror;
    }

    public boolean isBackCamera() {
        return backCamera;
    }

    public void startSendVideo() {
    }

    public void stopSendVideo() {
    }

    public void stopHWCamera() {
    }

    public void release() {
        clients.clear();
    }
}
