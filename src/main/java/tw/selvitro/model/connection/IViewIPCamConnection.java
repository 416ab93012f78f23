package tw.selvitro.model.connection;

import android.app.Activity;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Different IPCam connections might share the same logic. It can be helpful to apply
 * the same logic to all IPCams while keeping some specific implementations for certain
 * sub-types.
 *
 * This is an interface class for such purpose.
 *
 * The template types hide the different monitor/ playback views and playback event
 * objects of the different IPCam connections.
 */
public interface IViewIPCamConnection<MonitorView, PlaybackView, PlaybackEvent> {

    //----public handler--------
    String IPCAM_DEFAULT_PASSWORD = "cj/6ej0454s/6";

    /**
     * Format string for IPCam passwords.
     */
    String IPCAM_PASSWORD_FORMAT = "tu%stk";

    //ipcamTimeAPI
    boolean isTimeSame();
    /**
     * Refreshes the cached value that getTimeInfoStr returns; the reply arrives asynchronously.
     */
    void syncTimeConfig();
    String getTimeInfoStr();
    /**
     * Sends the phone's whole-hour offset from UTC to the device.
     */
    void setTimeConfig();

    //----handler from client to client--------
    @Nullable
    Rect getStreamInfo();
    /**
     * The start and end values are passed to the device as given; no unit conversion happens here.
     */
    public void listEvents(long dt_start, long dt_end);

    //---------handler from UI--------
    public void startIPCamStream(@Nullable Activity object, @NonNull MonitorView view);
    public void stopIPCamStream();
    public void startPlaybackStream(@Nullable Activity object, @NonNull PlaybackView view);
    public void stopPlaybackSess();
    public void stopPlaybackStream();
    /**
     * The event type comes from the generic parameter, so each camera family supplies its own
     * event class.
     */
    public boolean playbackEvent(@Nullable PlaybackEvent eventObj, int sdCardQuality);
    public boolean isPlaybackRunning();
    public void mirrorIPCam();
    public void flipIPCam();
    void enableMotionDetection(boolean bEnable);

    // --------------------------handler from client/ui------------------------------
    @NonNull
    String getIPCamDefaultPassword();

}
