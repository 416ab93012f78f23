// Stand-in for the P2P camera SDK's native media player: it keeps its listeners and state, decodes nothing, and tells the command handler when a stream starts showing.
package com.p2p.core;

import java.io.IOException;

public class MediaPlayer {
    private static final MediaPlayer instance = new MediaPlayer();
    private P2PView display;
    private boolean mute;
    private ICapture captureListener;
    private IVideoPTS videoPTSListener;

    public interface ICapture {
        void vCaptureResult(int result);
    }

    public interface IVideoPTS {
        void vVideoPTS(long ptsTime);

        void vSendRendNotify(int xMove, int yMove);
    }

    public static MediaPlayer getInstance() {
        return instance;
    }

    public static void nativeInit(MediaPlayer player) {
    }

    public static void native_init_hardMessage(String macAddress, String imei) {
    }

    public void setCaptureListener(ICapture captureListener) {
        this.captureListener = captureListener;
    }

    public void setVideoPTSListener(IVideoPTS videoPTSListener) {
        this.videoPTSListener = videoPTSListener;
    }

    public void setDisplay(P2PView display) {
        this.display = display;
    }

    /** Starts showing the open stream on the display; the SDK then reports it as showing. */
    public void start(int streamType) {
        if (display != null) {
            P2PHandler.getInstance().onPlayerStarted();
        }
    }

    public void pause() {
    }

    public void stop() {
        display = null;
    }

    public void stopRecoder() {
    }

    public void _SetMute(boolean mute) throws IOException {
        this.mute = mute;
    }

    public void _OnGesture(int type, int count, float x, float y) throws IOException {
    }
}
