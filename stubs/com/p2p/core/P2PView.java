// Stand-in for the P2P camera SDK's video view: a plain view that holds the layout settings and hands touches to its gesture detector; it renders no video.
package com.p2p.core;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class P2PView extends View {
    public static int type;
    public static int scale;
    private GestureDetector gestureDetector;
    private boolean fourFace;

    public P2PView(Context context) {
        super(context);
    }

    public P2PView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector != null ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setLayoutType(int layoutType) {
    }

    public void setDeviceType(int deviceType) {
    }

    public void setCallBack() {
    }

    public void sendStartBrod() {
    }

    public boolean isPanorama() {
        return false;
    }

    public int getShapeType() {
        return 0;
    }

    public boolean getIsFourFace() {
        return fourFace;
    }

    public void setIsFourFace(boolean fourFace) {
        this.fourFace = fourFace;
    }

    public void FilpAction(int xMove, int yMove) {
    }

    public void setDoubleScale(float x, float y) {
    }

    public void ZoomINPanom(float x, float y) {
        fourFace = true;
    }

    public void ZoomOutPanom(float x, float y) {
        fourFace = false;
    }

    public void setmActivity(Activity activity) {
    }

    public void setScreen_W(int width) {
    }

    public void setScreen_H(int height) {
    }

    public void initScaleView() {
    }

    public void setIsUseZoomGesture(boolean use) {
    }
}
