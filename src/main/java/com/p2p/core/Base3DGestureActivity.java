/*
 * Abstract activity that adds gesture handling to the P2P video view. initP2PView wires a
 * ThreeDGestureDetector to the inner listener, which forwards single taps to onP2PViewSingleTap
 * and turns long diagonal drags into onZoomPicture calls. It also keeps screen-mode and flip
 * flags, scales the view on double tap and mutes audio through the MediaPlayer singleton.
 * Subclasses supply turnCamera, onZoomPicture and onP2PViewSingleTap.
 */
package com.p2p.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.lifecycle.viewmodel.CreationExtras;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import unnamed.ViewModelCreationExtrasProvider;

public abstract class Base3DGestureActivity extends BaseP2PviewActivity {

    private final int MSG_SHOW_CAPTURERESULT = 2;
    /**
     * Minimum drag distance along each axis before a single-finger move counts as a zoom gesture.
     */
    private final int MINX = 100;
    private final int MINY = 100;
    /** 转向 */
    private final int USR_CMD_OPTION_PTZ_TURN_LEFT = 0;
    private final int USR_CMD_OPTION_PTZ_TURN_RIGHT = 1;
    private final int USR_CMD_OPTION_PTZ_TURN_UP = 2;
    private final int USR_CMD_OPTION_PTZ_TURN_DOWN = 3;

    public boolean isFullScreen = false;
    public boolean isLand = true;
    public boolean isHalfScreen = true;
    /**
     * Cleared to zero whenever half-screen mode is switched on.
     */
    int count;
    public boolean isHorizontalFlip = false;
    public boolean isVerticalFlip = false;
    private String TAG ="BaseMonitorActivity";

    @NotNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Takes view-model creation extras from the shared provider in place of the default ones.
        return ViewModelCreationExtrasProvider.getCreationExtras(this);
    }

    public Base3DGestureActivity() {

    }

    public void initP2PView(int width, int height) {
        // Builds the detector with a new listener bound to this activity, so its callbacks reach
        // the abstract hooks below.
        initP2PView(width, height, new ThreeDGestureDetector(this,new ThreeGestureListener()));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addStatusBar();
    }


    public boolean onP2PViewTouch(MotionEvent event) {
        Log.d("get_three_data", "onP2PViewTouch:x="+event.getX()+" ;y= "+event.getY());
        return true;
    }


    /**
     * pView must already exist; this passes it the activity and screen size, builds its scale
     * view, then allows pinch zoom.
     */
    public void initScaleView(Activity activity, int screen_H, int screen_W) {
        pView.setmActivity(activity);
        pView.setScreen_W(screen_W);// 屏幕的宽
        pView.setScreen_H(screen_H); // 屏幕的的高
        pView.initScaleView();
        pView.setIsUseZoomGesture(true);//用户是否可以使用缩放手势
    }


    public enum ThreeDGestureType{
        USELESS,
        ZOOM_IN_PICTURE,
        ZOOM_OUT_PICTURE
    }

    public class ThreeGestureListener implements ThreeDGestureDetector.ThreeDGestureListener {

        private ThreeGestureListener() {
        }

        @Override
        public void onSingleTap(MotionEvent event) {
            onP2PViewSingleTap(event);
        }

        @Override
        public void onSingleMove(MotionEvent s, MotionEvent e) {
            float x = e.getX() - s.getX();
            float y = e.getY() - s.getY();
            // 两个方向的位移都需达到阈值
            if (Math.abs(x) < MINX || Math.abs(y) < MINY)
                return;
            // A down-right drag from (100,100) to (250,260) gives dx=150 and dy=160, both past the
            // threshold, so it zooms in with the start point first. An up-left drag zooms out with
            // the end point first, so the top-left corner always comes first. Mixed directions do
            // nothing.
            if (x > 0 && y > 0 ) {
                onZoomPicture(s.getX(),s.getY(),e.getX(),e.getY(),ThreeDGestureType.ZOOM_IN_PICTURE);
            } else if (x < 0 && y < 0 ) {
                onZoomPicture(e.getX(),e.getY(),s.getX(),s.getY(),ThreeDGestureType.ZOOM_OUT_PICTURE);
            }
        }
    }

    public void setHalfScreen(boolean b) {
        isHalfScreen = b;
        // Only entering half-screen clears count; leaving it keeps the old value.
        if (b) {
            count = 0;
        }
    }


    public void setIsLand(boolean b) {
        isLand = b;
    }



    @Override
    public void onAvBytesPerSec(int avBytesPerSec) {

    }

    public abstract void turnCamera();

    public void setMute(boolean mute){

        try {
            // An IOException from the mute call is printed and not passed to the caller.
            MediaPlayer.getInstance()._SetMute(mute);
        } catch (IOException e) {
            e.printStackTrace();
        }



    }

    public void DoubleTap(MotionEvent event) {

        // On a type-4 panorama, a double tap zooms out when four faces are shown and zooms in
        // otherwise. Any double tap on an existing view then also applies the double-tap scale at
        // that point.
        if (pView != null && pView.isPanorama() && pView.getShapeType() == 4) {
            if (pView.getIsFourFace()) {
                pView.ZoomOutPanom(event.getX(), event.getY());
            } else {
                pView.ZoomINPanom(event.getX(), event.getY());
            }
        }
        if (pView != null) {
            pView.setDoubleScale(event.getX(), event.getY());
        }
    }


    public void gestureFlip(boolean isHorizontalFlip,boolean isVerticalFlip){
        this.isHorizontalFlip = isHorizontalFlip;
        this.isVerticalFlip = isVerticalFlip;
    }
    /**
     * 滑动手势触发的图片缩放
     */
    public abstract void onZoomPicture(float sx,float sy,float x,float y,ThreeDGestureType type);
    public abstract void onP2PViewSingleTap(MotionEvent event);


}
