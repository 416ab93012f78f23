/*
 * Shows live video from the channels of one Camera, either in a ScreenView or as bitmaps handed to
 * a callback, and records those channels to MP4 files and snapshots them to JPEG files.
 * Per-channel state lives in synchronized maps keyed by channel. startShow resets that state and
 * registers one shared ReceiveFrameListener. The listener marks a channel ready and playing when
 * its first frame or frame size arrives, and reports frames and video info. Recording and
 * snapshots are refused until the channel is playing. stopShow clears playing and unregisters the
 * listener once no channel is left, and every notification to a caller runs on a newly started
 * thread.
 */
package com.tutk.kalaymodule.avmodule.feature;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.MonitorStatusListener;
import com.tutk.IOTC.ReceiveFrameListener;
import com.tutk.kalaymodule.avmodule.basis.AVDelegate;
import com.tutk.kalaymodule.avmodule.basis.Feature;
import com.tutk.kalaymodule.avmodule.object.VideoInfo;
import com.tutk.kalaymodule.error.ErrorsCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DisplayMonitor extends Feature {

    private final boolean frameListener = true;
    private final boolean delegateCamera = true;
    private final boolean audioEnabledUnused = true;
    private final int ZERO_UNUSED = 10;
    private final int FIVE_UNUSED = 300;

    /**
     * Holds whichever path was set last, either the .mp4 path from startRecording or the .jpg path
     * from snapshot; the path for each channel's recording is kept separately in recordingPaths.
     */
    private String recordingPath = "";  //temp recording path
    /**
     * Read by stopRecording to check whether the channel's recording file exists before it reports
     * SAVESUCCESS.
     */
    private Map<Integer, String> recordingPaths = Collections.synchronizedMap(new HashMap<Integer, String>());
    /**
     * Lists the channels that started showing; stopShow unregisters the shared frame listener only
     * when this map becomes empty.
     */
    private Map<Integer, Boolean> registeredChannels = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
    /**
     * Free-space threshold in MB for file snapshots: a snapshot fails unless available space is
     * strictly greater than this value.
     */
    private int imgStorageSpace = 10;   //10MB
    private Camera camera = null;
    private AVDelegate delegate = null;
    /**
     * Screen view per channel, detached by stopShow and replaced by reattachScreen.
     */
    private Map<Integer, ScreenView> screenViews = Collections.synchronizedMap(new HashMap<Integer, ScreenView>());
    /**
     * Context per channel, taken from the screen view or passed directly; handed to
     * camera.startRecording and camera.Snapshot.
     */
    private Map<Integer, Context> contexts = Collections.synchronizedMap(new HashMap<Integer, Context>());

    /**
     * Set by either startShow; looked up again inside each notifying thread, so a callback
     * replaced later is the one invoked.
     */
    private Map<Integer, DisplayMonitorCallback> frameCallbacks = Collections.synchronizedMap(new HashMap<Integer, DisplayMonitorCallback>());
    /**
     * Filled by the file snapshot method and read by cameraListener when the camera reports a
     * finished snapshot.
     */
    private Map<Integer, DisplayMonitorCallback> snapshotCallbacks = Collections.synchronizedMap(new HashMap<Integer, DisplayMonitorCallback>());
    /**
     * Becomes true when the first frame or frame size of a show arrives, and false in stopShow;
     * recording and snapshots require true.
     */
    private Map<Integer, Boolean> playing = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
    /**
     * Reset to false by startShow and reattachScreen, so monitorHasReady fires once per show or
     * reattach.
     */
    private Map<Integer, Boolean> ready = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
    /**
     * Starts as the startShow choice, is forced to false when decoded bitmaps arrive or the
     * hardware decoder is unavailable, and is reported with each VideoInfo.
     */
    private Map<Integer, Boolean> audioEnabled = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
    /**
     * Set by startShow and reattachScreen so the next receiveFrameInfo call for the channel is
     * dropped.
     */
    private Map<Integer, Boolean> skipNextFrame = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
    /**
     * True only for the context-based startShow, which has no screen; it gates passing copies of
     * bitmaps to getFrameData.
     */
    private Map<Integer, Boolean> showing = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
    /**
     * Width and height are zeroed by startShow and filled from decoded bitmaps or from the
     * hardware decoder; zero means the size is still unknown.
     */
    private Map<Integer, Integer> frameWidths = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    private Map<Integer, Integer> frameHeights = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    /**
     * Null after startShow; the first receiveFrameInfo call stores its timestamp and later calls
     * measure against that stored value.
     */
    private Map<Integer, Long> lastTimestamps = Collections.synchronizedMap(new HashMap<Integer, Long>());


    /**
     * Snapshot results passed to getSnapshotStatus; SUCCESS is sent only from cameraListener, and
     * each failure code is sent from the snapshot checks.
     */
    public static final int DEF_SNAPSHOTSTATUS_SUCCESS = 1;
    public static final int DEF_SNAPSHOTSTATUS_FAIL_SPACE = -1;             // available space not enough
    public static final int DEF_SNAPSHOTSTATUS_FAIL_CONNECTION = -2;        // device is not connected yet
    public static final int DEF_SNAPSHOTSTATUS_FAIL_FILE_NAME = -3;         // file name is blank or contains period sign
    public static final int DEF_SNAPSHOTSTATUS_FAIL_NO_FRAME = -4;          // monitor channel is not playing
    public static final int DEF_SNAPSHOTSTATUS_FAIL_FOLDER = -5;            // save folder doesn't exist


    /**
     * Recording results passed to getRecordingStatus: a successful start sends READY and then
     * START or FAIL, and stopRecording sends STOP, plus SAVESUCCESS when the file exists.
     */
    public static final int DEF_RECSTATUS_READY = 1;            // start recording without errors
    public static final int DEF_RECSTATUS_START = 2;            // start recording and input frames correspondingly
    public static final int DEF_RECSTATUS_STOP = 3;             // stop recording but have not finish saving files yet
    public static final int DEF_RECSTATUS_SAVESUCCESS = 4;      // save files successfully after recording
    public static final int DEF_RECSTATUS_FAIL = -1;            // unknown errors
    public static final int DEF_RECSTATUS_FAIL_CONNECTION = -2; // device is not connected yet
    public static final int DEF_RECSTATUS_FAIL_FILE_NAME = -3;  // file name is blank or contains period sign
    public static final int DEF_RECSTATUS_FAIL_NO_FRAME = -4;   // monitor channel is not playing
    public static final int DEF_RECSTATUS_FAIL_SPACE = -5;      // available space not enough
    public static final int DEF_RECSTATUS_FAIL_TYPE = -6;       // video type doesn't support recording
    public static final int DEF_RECSTATUS_FAIL_SAVE = -7;       // file save fails
    public static final int DEF_RECSTATUS_FAIL_FOLDER = -8;     // save folder doesn't exist


    // listener
    private ReceiveFrameListener frameListener2 = new ReceiveFrameListener() {

        // Handles software-decoded frames: it ignores other cameras and null bitmaps, stores the
        // frame size, and on the first frame of a show marks the channel playing and ready.
        @Override
        public void receiveFrameData(Camera camera, final int avChannel, final Bitmap frameData) {

            // check camera
            if (!camera.equals(DisplayMonitor.getCamera(DisplayMonitor.this))) { return; }

            if (frameData == null) { return; }

            // save: size of image
            frameWidths.put(avChannel, frameData.getWidth());
            frameHeights.put(avChannel, frameData.getHeight());

            // flag is OFF while getting bitmaps
            new Thread(new Runnable() {
                public void run() {
                    // Receiving bitmaps marks audio as off for the channel; receiveFrameInfo later
                    // reports this value in its notifications.
                    audioEnabled.put(avChannel, false);
                }
            }).start();

            // view is showed now so pass image at first
            if (showing.get(avChannel)) {

                // The callback thread is handed the result of Bitmap.createBitmap, not frameData
                // itself.
                final Bitmap copy = Bitmap.createBitmap(frameData);

                new Thread(new Runnable() {
                    public void run() {
                        if (frameCallbacks.get(avChannel) != null) {
                            frameCallbacks.get(avChannel).getFrameData(delegate, avChannel, copy);
                        }
                    }
                }).start();
            }


            // first frame is ready
            if (!ready.get(avChannel)) {

                // Playing is set before the ready notification is sent, which lets recording and
                // snapshots pass their playing check from this point.
                playing.put(avChannel, true);

                //notify
                new Thread(new Runnable() {
                    public void run() {
                        if (frameCallbacks.get(avChannel) != null) {
                            frameCallbacks.get(avChannel).monitorHasReady(delegate, avChannel);
                        }
                    }
                }).start();

                // already got the size of image
                ready.put(avChannel, true);
            }
        }


        // Hardware-decoding path: the frame itself is not used; the channel turns ready once
        // getFrameSizeFromHWCodec has stored a non-zero size. Every path returns 0.
        @Override
        public int receiveFrameDataForMediaCodec(Camera camera, final int avChannel, AVFrame avFrame) {

            // check camera
            if (!camera.equals(DisplayMonitor.getCamera(DisplayMonitor.this))) { return 0; }

            // check the size of image && check if it gets the size
            if (frameWidths.get(avChannel) != 0 && frameHeights.get(avChannel) != 0 && !ready.get(avChannel)) {

                // This matches the ready step in receiveFrameData, so whichever decoding path sees
                // a frame first sends the single monitorHasReady.
                playing.put(avChannel, true);

                // notify
                new Thread(new Runnable() {
                    public void run() {
                        if (frameCallbacks.get(avChannel) != null) {
                            frameCallbacks.get(avChannel).monitorHasReady(delegate, avChannel);
                        }
                    }
                }).start();

                ready.put(avChannel, true);
            }

            return 0;
        }


        // Turns the camera's periodic statistics into a VideoInfo for the frame callback, once the
        // frame size is known and after the first call following a (re)start is skipped.
        @Override
        public void receiveFrameInfo(Camera camera, final int avChannel, final long bitRate, final int frameRate, final int onlineNum, int frameCount, int incompleteFrameCount, final long timeStamp) {

            // check camera
            if (!camera.equals(DisplayMonitor.getCamera(DisplayMonitor.this))) { return; }

            // get the size of image
            final int videoWidth = frameWidths.get(avChannel);
            // These values unbox map entries that startShow sets to 0, so they are zero until a
            // frame or a hardware size has arrived.
            final int videoHeight = frameHeights.get(avChannel);
            // The long bit rate is narrowed to int by the cast, which keeps only its low 32 bits.
            final int videoBitRate = (int) bitRate;


            // The flag is cleared here, so exactly one call is dropped after each startShow or
            // reattachScreen.
            if (skipNextFrame.get(avChannel) != null && skipNextFrame.get(avChannel)) {
                skipNextFrame.put(avChannel, false);
                return;
            }

            // No info is sent while the size is still zero, so VideoInfo never carries a 0 width
            // or height.
            if (videoWidth > 0 && videoHeight > 0) {

                // notify
                new Thread(new Runnable() {
                    public void run() {
                        if (frameCallbacks.get(avChannel) != null) {

                            // A missing entry counts as audio off.
                            boolean audioEnabledState = audioEnabled.get(avChannel) != null ? audioEnabled.get(avChannel) : false;

                            long periodTime;

                            // The first call stores its timestamp and reports a period of 0. Later
                            // calls are measured against that first timestamp, because it is never
                            // updated.
                            if (lastTimestamps.get(avChannel) == null) {
                                lastTimestamps.put(avChannel, timeStamp);
                                periodTime = 0L;
                            } else {
                                // Example: a stored value of 1000 and a timeStamp of 1500 give a
                                // periodTime of 500.
                                periodTime = timeStamp - lastTimestamps.get(avChannel);
                            }

                            VideoInfo videoInfo = new VideoInfo(videoWidth, videoHeight, frameRate, videoBitRate, onlineNum, periodTime);

                            frameCallbacks.get(avChannel).getVideoInfo(delegate, avChannel, videoInfo, audioEnabledState);
                        }
                    }
                }).start();
            }
        }
    };





    // camera callback
    private CameraListener cameraListener = new CameraListener() {
    	// Reports success for a snapshot started by the file snapshot method to the callback
    	// stored for that channel; failures never come through here.
    	@Override
        public void OnSnapshotComplete(final int avChannel) {
            new Thread(new Runnable() {
                public void run() {
                    if (snapshotCallbacks.get(avChannel) != null) {
                        snapshotCallbacks.get(avChannel).getSnapshotStatus(delegate, avChannel, DEF_SNAPSHOTSTATUS_SUCCESS);
                    }
                }
            }).start();
        }
    };




    // status listener
    private MonitorStatusListener statusListener = new MonitorStatusListener() {

        // Stores the size reported by the hardware decoder, which is what lets
        // receiveFrameDataForMediaCodec mark the channel ready.
        @Override
        public void getFrameSizeFromHWCodec(Camera camera, int avChannel, int videoWidth, int videoHeight) {

            // check camera
            if (!camera.equals(DisplayMonitor.getCamera(DisplayMonitor.this))) { return; }

            // save size of image
            frameWidths.put(avChannel, videoWidth);
            frameHeights.put(avChannel, videoHeight);
        }

        // The hardware decoder being unavailable turns the channel's audio flag off; unlike the
        // other handlers, this one does not compare the camera.
        @Override
        public void getHWUnavailable(Camera camera, final int avChannel) {

            new Thread(new Runnable() {
                public void run() {
                    audioEnabled.put(avChannel, false);
                }
            }).start();
        }
    };



    /**
     * Camera and delegate must be non-null, because the public methods call them without checks.
     */
    public DisplayMonitor(AVDelegate delegate, Camera camera) {
        super("DisplayMonitor");

        this.camera = new WeakReference<Camera>(camera).get();
        this.delegate = new WeakReference<AVDelegate>(delegate).get();
    }


    /**
     * These static accessors give the anonymous runnables below the listeners and camera of the
     * enclosing instance.
     */
    public static ReceiveFrameListener getFrameListener(DisplayMonitor dmRef) {
        return dmRef.frameListener2;
    }

    public static Camera getCamera(DisplayMonitor dmRef) {
        return dmRef.camera;
    }

    public static MonitorStatusListener getStatusListener(DisplayMonitor dmRef) {
        return dmRef.statusListener;
    }

    /**
     * Returns the shared path, which is the latest of the recording or snapshot paths set on this
     * instance.
     */
    public static String getRecordingPathOf(DisplayMonitor dmRef) {
        return dmRef.getRecordingPath();
    }



    /**
     * Shows a channel in a screen view. It checks the screen, then the channel, then the
     * connection; the first failure sets the error code. When every check passes it resets the
     * channel state and starts the stream on a background thread.
     */
    public void startShow(final int avChannel,  // Device channel
                          final ScreenView screen,  // screen view for displaying videos
                          final boolean enableAudio,
                          final DisplayMonitorCallback callback,   // Callback for handling events (start showing / receiving frames information / or known errors)
                          int i_RequestId,
                          final ErrorsCallback errorsCallback) {

        // Zero remains when all checks pass and is still delivered, so errorsCallback is invoked
        // on every call.
        int errorCode = 0;

        if (screen == null) {
            errorCode = -10027;
        }

        // check device channel
        else if (!delegate.checkChannel(avChannel)) {
            errorCode = -30010;
        }

        // check if device is connected
        else if (!camera.isConnected(avChannel)) {
            errorCode = -30007;
        }

        else {

            // Clearing ready makes the next first frame send monitorHasReady again. Showing stays
            // false because the screen draws the frames, so no bitmaps go to getFrameData.
            ready.put(avChannel, false);
            skipNextFrame.put(avChannel, true);
            showing.put(avChannel, false);
            lastTimestamps.put(avChannel, null);

            audioEnabled.put(avChannel, enableAudio);

            // Zero sizes hold back VideoInfo and hardware-path readiness until a real size
            // arrives.
            frameWidths.put(avChannel, 0);
            frameHeights.put(avChannel, 0);

            // save channel callback
            frameCallbacks.put(avChannel, callback);

            screenViews.put(avChannel, new WeakReference<ScreenView>(screen).get());
            // The screen's context is kept for later recording and snapshot calls on this channel.
            contexts.put(avChannel, screenViews.get(avChannel).getContext());

            new Thread(new Runnable() {
                public void run() {
                    // Locking the instance stops this registration from interleaving with stopShow
                    // or reattachScreen, which lock the same object around registeredChannels and
                    // the screen.
                    synchronized (DisplayMonitor.this) {

                        // register Frame Listener
                        camera.registerFrameListener(DisplayMonitor.getFrameListener(DisplayMonitor.this));
                        // Recording the channel here is what keeps stopShow on another channel
                        // from unregistering the shared listener.
                        registeredChannels.put(avChannel, true);

                        // Start showing
                        if (enableAudio) {
                            // The third argument passed is the inverse of enableAudio.
                            camera.startShow(avChannel, true, false);
                        } else {
                            camera.startShow(avChannel, true, true);
                        }

                        // The screen is capped at a zoom of 3 before the camera is attached.
                        screen.setMaxZoom(3);
                        screen.attachCamera(DisplayMonitor.getCamera(DisplayMonitor.this), avChannel);
                        screen.setMonitorStatusListener(DisplayMonitor.getStatusListener(DisplayMonitor.this));
                    }
                }
            }).start();
        }


        // Errors are delivered asynchronously even though the checks above ran synchronously.
        notifyErrors(i_RequestId, errorsCallback, errorCode);
    }






    /**
     * Validates the request in order: folder, file name, connection, playing, free space, codec.
     * Each failure sends one status and returns. On success it builds {file}/Record/{uid}/CH{n},
     * sends READY, and starts recording on a background thread.
     */
    public void startRecording(final int avChannel,   // Device channel Index
                               final File file, // File client side
                               final String filename, // saved with .mp4
                               final DisplayMonitorCallback callback) {

        String recordingPath;


        // The folder must already exist and be a directory; only the subfolders below it are
        // created.
        if (file == null || !file.exists() || !file.isDirectory()) {

            notifyRecordingStatus(avChannel, callback, DEF_RECSTATUS_FAIL_FOLDER);
        }

        else if (filename == null || filename.length() == 0 || filename.contains(".")) {

            // Example: "clip" passes, while "", null or "clip.v2" fail, since ".mp4" is appended
            // later.
            notifyRecordingStatus(avChannel, callback, DEF_RECSTATUS_FAIL_FILE_NAME);
        } else if (!camera.isConnected(avChannel)) {

            notifyRecordingStatus(avChannel, callback, DEF_RECSTATUS_FAIL_CONNECTION);
        } else if (playing.get(avChannel) == null || !playing.get(avChannel)) {

            // Playing is set only after the first frame of a show, so recording right after
            // startShow fails until that frame arrives.
            notifyRecordingStatus(avChannel, callback, DEF_RECSTATUS_FAIL_NO_FRAME);
        } else if (getAvailableSpaceMb() <= FIVE_UNUSED) {

            // More than FIVE_UNUSED MB must be free: with 300 MB free recording fails, with 301 MB
            // it proceeds.
            notifyRecordingStatus(avChannel, callback, DEF_RECSTATUS_FAIL_SPACE);
        }

        else {

            // Only a channel whose video codec id equals 0x4e can be recorded; any other id yields
            // FAIL_TYPE.
            if (camera.getVideoCodecId(avChannel) != 0x4e) {

                notifyRecordingStatus(avChannel, callback, DEF_RECSTATUS_FAIL_TYPE);
            } else {

                // Channel numbers are shown one-based, so avChannel 0 records into folder CH1.
                final File recFolder = new File(file.getAbsolutePath() + "/Record/");
                final File devUIDFolder = new File(recFolder.getAbsolutePath() + "/" + delegate.getUID());
                final File recFile = new File(devUIDFolder.getAbsolutePath() + "/CH" + (avChannel + 1));

                // create folder
                if (!recFolder.exists()) {
                    // Each mkdir creates a single level, so the parent-first order of these three
                    // checks is required; failures and SecurityException are ignored here.
                    try { recFolder.mkdir(); } catch(SecurityException e) {}
                }

                // create devUID folder
                if (!devUIDFolder.exists()) {
                    try { devUIDFolder.mkdir(); } catch(SecurityException e){}
                }

                // create CH folder
                if (!recFile.exists()) {
                    try { recFile.mkdir(); } catch(SecurityException e) {}
                }

                // channel starts recording
                camera.mRecordingMap.put(avChannel, true);

                // The current listening state of the channel is passed on, and a missing entry
                // counts as not listening.
                boolean isListening = camera.mListeningMap.get(avChannel) != null ? camera.mListeningMap.get(avChannel) : false;
                camera.startListening(avChannel, isListening);

                // STATUS: ready
                notifyRecordingStatus(avChannel, callback, DEF_RECSTATUS_READY);
                // Example: file "/data/x", uid U, channel 0 and name "clip" give
                // /data/x/Record/U/CH1/clip.mp4.
                recordingPath = recFile.getAbsoluteFile() + "/" + filename + ".mp4";
                setRecordingPath(recordingPath);
                // Stored per channel so stopRecording checks this channel's file and not the
                // shared path.
                recordingPaths.put(avChannel, recordingPath);

                new Thread(new Runnable() {
                    public void run() {

                        // The local path is used rather than the shared field, which a later
                        // snapshot may overwrite. READY and START travel on separate threads, so
                        // their arrival order is not fixed.
                        if (camera.startRecording(contexts.get(avChannel), avChannel, recordingPath, true)) {
                            // STATUS: running
                            reportRecordingStatus(DisplayMonitor.this, avChannel, callback, DEF_RECSTATUS_START);
                        } else { reportRecordingStatus(DisplayMonitor.this, avChannel, callback, DEF_RECSTATUS_FAIL); }

                    }
                }).start();
            }
        }
    }





    /**
     * Clears the camera's recording flag at once, then on a background thread stops recording and
     * stops listening unless the channel is marked as listening. It reports STOP, plus SAVESUCCESS
     * when the stored file exists.
     */
    public void stopRecording(final int avChannel, final DisplayMonitorCallback callback) {

        camera.mRecordingMap.put(avChannel, false);

        new Thread(new Runnable() {
            public void run() {

                // Stopping comes before the file check, so the existence test runs after the
                // recorder has been told to finish.
                camera.stopRecording(avChannel);

                        // A missing listening entry counts as not listening, so listening is
                        // stopped in that case too.
                        if (camera.mListeningMap.get(avChannel) != null) {

                            if (!camera.mListeningMap.get(avChannel)) {
                                camera.stopListening(avChannel);
                            }
                        } else {
                            camera.stopListening(avChannel);
                        }

                        // This checks the path stored for this channel's recording.
                        String channelPath = recordingPaths.get(avChannel);
                        if (channelPath != null && new File(channelPath).exists()) {

                            // STOP and SAVESUCCESS are each sent on their own thread, so callers
                            // cannot rely on their order.
                            reportRecordingStatus(DisplayMonitor.this, avChannel, callback, DEF_RECSTATUS_STOP);
                            reportRecordingStatus(DisplayMonitor.this, avChannel, callback, DEF_RECSTATUS_SAVESUCCESS);
                        } else { reportRecordingStatus(DisplayMonitor.this, avChannel, callback, DEF_RECSTATUS_STOP); }

            }
        }).start();
    }




    /**
     * All teardown runs on a background thread under the instance lock, the same lock used by
     * startShow and reattachScreen.
     */
    public void stopShow(final int avChannel) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (DisplayMonitor.this) {

                    // One listener serves every channel, so it is unregistered only after the last
                    // registered channel is removed.
                    registeredChannels.remove(avChannel);
                    if (registeredChannels.isEmpty()) {
                        camera.unregisterFrameListener(DisplayMonitor.getFrameListener(DisplayMonitor.this));
                    }

                    // Clearing playing makes later recording and snapshot requests on this channel
                    // fail with NO_FRAME.
                    playing.put(avChannel, false);
                    showing.put(avChannel, false);

                    // Replaces the listener set by the snapshot method, so that listener no longer
                    // receives snapshot completions.
                    camera.SetCameraListener(null);

                    if (camera.mRecordingMap.get(avChannel) != null) {
                        if (camera.mRecordingMap.get(avChannel)) {
                            // A recording still running is stopped with a null callback, so its
                            // status reports are dropped.
                            stopRecording(avChannel, null);
                        }
                    }

                    camera.stopShow(avChannel);

                    if (screenViews.get(avChannel) != null) {
                        // The screen is detached only if startShow or reattachScreen stored one
                        // for the channel.
                        screenViews.get(avChannel).deattachCamera();
                    }
                }
            }
        }).start();

    }



    // private method ---------------------------------------------

    private long getAvailableSpaceMb() {

        // Free space of external storage in whole MB: block size times available blocks, divided
        // by 1024 twice. Example: 4096 × 100000 = 409,600,000 bytes, which gives 390 MB.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize(), blocks = statFs.getAvailableBlocks();
        long availableSpace = blockSize * blocks;

        return (availableSpace / 1024L / 1024L);
    }


    private void setRecordingPath(String recordingPath) {
        this.recordingPath = recordingPath;
    }


    private String getRecordingPath() {
        return recordingPath;
    }


    /**
     * Static bridge that lets the runnables send a recording status through the given instance.
     */
    public static void reportRecordingStatus(DisplayMonitor dmRef, final int avChannel, final DisplayMonitorCallback callback, final int statusCode) {
        dmRef.notifyRecordingStatus(avChannel, callback, statusCode);
    }



    /**
     * A null errorsCallback is skipped; otherwise the code, including 0 for success, is delivered
     * on a new thread.
     */
    private void notifyErrors(final int i_RequestId, final ErrorsCallback errorsCallback, final int errorCode) {

        new Thread(new Runnable() {
            public void run() {

                if (errorsCallback != null) {
                    errorsCallback.getErrors(i_RequestId, errorCode);
                }
            }
        }).start();
    }


    /**
     * A null listener drops the status silently, which is how stopShow silences its stopRecording
     * call.
     */
    private void notifyRecordingStatus(final int avChannel, final DisplayMonitorCallback listener, final int statusCode) {

        new Thread(new Runnable() {
            public void run() {

                if (listener != null) {
                    listener.getRecordingStatus(delegate, avChannel, statusCode);
                }
            }
        }).start();
    }


    private void notifySnapshotStatus(final int avChannel, final DisplayMonitorCallback listener, final int statusCode) {

        new Thread(new Runnable() {
            public void run() {

                if (listener != null) {
                    listener.getSnapshotStatus(delegate, avChannel, statusCode);
                }
            }
        }).start();
    }







    /**
     * Returns the camera's last frame at once, or null when the channel is disconnected or not
     * playing.
     */
    public Bitmap snapshot(final int avChannel) {

        Bitmap bitmap = null;

        // check if device is connected
        if (camera.isConnected(avChannel)) {

            // check if monitor is playing
            if (playing.get(avChannel) != null) {
                if (playing.get(avChannel)) {
                    bitmap = camera.getLastFrame(avChannel);
                }
            }
        }

        return bitmap;
    }
    /**
     * Checks its input in the same order as startRecording, but the free-space limit is
     * imgStorageSpace. It sends a failure status or stores the callback and takes the snapshot on
     * a background thread; success comes later through cameraListener.
     */
    public void snapshot(final int avChannel, final File dest, final String filename, final DisplayMonitorCallback listener) {

        // Save path: {dest}/Snapshot/{uid}/CH{ch}/{filename}.jpg

        if (dest == null || !dest.exists() || !dest.isDirectory()) {

            notifySnapshotStatus(avChannel, listener, DEF_SNAPSHOTSTATUS_FAIL_FOLDER);
        }

        else if (filename == null || filename.length() == 0 || filename.contains(".")) {

            notifySnapshotStatus(avChannel, listener, DEF_SNAPSHOTSTATUS_FAIL_FILE_NAME);
        } else if (!camera.isConnected(avChannel)) {

            notifySnapshotStatus(avChannel, listener, DEF_SNAPSHOTSTATUS_FAIL_CONNECTION);
        } else if (playing.get(avChannel) == null || !playing.get(avChannel)) {

            notifySnapshotStatus(avChannel, listener, DEF_SNAPSHOTSTATUS_FAIL_NO_FRAME);
        } else if (getAvailableSpaceMb() <= getImgStorageSpace()) {

            // With the default of 10, 10 MB free fails and 11 MB passes.
            notifySnapshotStatus(avChannel, listener, DEF_SNAPSHOTSTATUS_FAIL_SPACE);
        }

        else {

            // The callback is stored before the camera listener is set so that a completion always
            // finds it; a later snapshot on the same channel replaces it.
            snapshotCallbacks.put(avChannel, listener);
            camera.SetCameraListener(cameraListener);

            new Thread(new Runnable() {
                public void run() {

                    // Create Folder && file name
                    final File imgFolder = new File(dest.getAbsolutePath() + "/Snapshot/");
                    final File devUIDFolder = new File(imgFolder.getAbsolutePath() + "/" + delegate.getUID());
                    final File imgFile = new File(devUIDFolder.getAbsolutePath() + "/CH" + (avChannel + 1));

                    // create
                    if (!imgFolder.exists()) {
                        // The three folders are created parent first, because mkdir makes one
                        // level only; errors are ignored.
                        try {
                            imgFolder.mkdir();
                        } catch (SecurityException e) {
                        }
                    }
                    // create devUID folder
                    if (!devUIDFolder.exists()) {
                        try {
                            devUIDFolder.mkdir();
                        } catch (SecurityException e) {
                        }
                    }
                    // create CH folder
                    if (!imgFile.exists()) {
                        try {
                            imgFile.mkdir();
                        } catch (SecurityException e) {
                        }
                    }

                    String videopath = imgFile.getAbsoluteFile() + "/" + filename + ".jpg";
                    // This overwrites the shared path field.
                    updateRecordingPath(DisplayMonitor.this, videopath);

                    // The snapshot is written to the .jpg path; the matching context comes from
                    // startShow or reattachScreen.
                    camera.Snapshot(contexts.get(avChannel), avChannel, videopath);

                }
            }).start();
        }
    }

    /**
     * Static bridge that lets the snapshot runnable set the shared path.
     */
    public static void updateRecordingPath(DisplayMonitor dmRef, String path) {
        dmRef.setRecordingPath(path);
    }


    /**
     * This method and those after it that take a ScreenView do nothing when it is null;
     * getCurrentZoom returns -1 in that case.
     */
    public void zoomScreen(ScreenView screen, float scale) {

        if (screen == null) {
            return;
        }

        screen.zoomView(scale);
    }


    public void disableResize(ScreenView screen) {

        if (screen == null) {
            return;
        }

        // Fixes the view's size, using the screen's fixed-XY mode.
        screen.setFixXY(true); // set full screen
    }


    public float getCurrentZoom(ScreenView screen) {

        if (screen == null) {
            return -1;
        }

        return screen.getCurrZoom();
    }


    public void setPTZ(ScreenView screen, boolean move) {

        if (screen == null) {
            return;
        }

        screen.setPTZ(move);
    }



    public void setScreenBackgroundColor(ScreenView screen, int color) {

        if (screen == null) {
            return;
        }

        screen.setMonitorBackgroundColor(color);
    }


    /**
     * The value is not checked, so 0 or a negative number lets a snapshot through whenever the
     * free-space figure is above it.
     */
    public int getImgStorageSpace() {
        return imgStorageSpace;
    }

    public void setImgStorageSpace(int space) {
        imgStorageSpace = space;
    }




    /**
     * Moves a channel's display to another view without restarting the stream. The old view is
     * detached; ready and skipNextFrame are reset so monitorHasReady and info reporting start
     * over, while the callbacks, showing and playing are left unchanged.
     */
    public void reattachScreen(final ScreenView screen, final int avChannel ) {

        if (screen == null) {
            return;
        }

        if (screenViews.get(avChannel) != null) {
            screenViews.get(avChannel).deattachCamera();
        }

        ready.put(avChannel, false);
        skipNextFrame.put(avChannel, true);

        screenViews.put(avChannel, new WeakReference<ScreenView>(screen).get());
        // The new view's context replaces the old one for later recording and snapshots.
        contexts.put(avChannel, screenViews.get(avChannel).getContext());


        new Thread(new Runnable() {
            public void run() {
                // Attaching under the instance lock keeps this from running at the same time as
                // stopShow's detach.
                synchronized (DisplayMonitor.this) {

                    screen.setMaxZoom(3);
                    screen.attachCamera(DisplayMonitor.getCamera(DisplayMonitor.this), avChannel);
                    screen.setMonitorStatusListener(DisplayMonitor.getStatusListener(DisplayMonitor.this));
                }
            }
        }).start();
    }



    public void setMaxZoom(ScreenView screen, float max) {

        if (screen == null) {
            return;
        }

        screen.setMaxZoom(max);
    }




    // show frames without a screen view, frames are passed through the callback
    public void startShow(final int avChannel,
                          Context context,
                          DisplayMonitorCallback callback,
                          int i_RequestId,
                          final ErrorsCallback errorsCallback) {

        // Shows a channel without a screen view. It checks the context, then the channel, then the
        // connection, in the same order as the screen variant, and always reports through
        // errorsCallback.
        int errorCode = 0;

        if (context == null) {
            errorCode = -10001;
        }

        // check device channel
        else if (!delegate.checkChannel(avChannel)) {
            errorCode = -30010;
        }

        // check if device is connected
        else if (!camera.isConnected(avChannel)) {
            errorCode = -30007;
        }

        else {

            // Showing true makes receiveFrameData pass a copy of each bitmap to getFrameData.
            showing.put(avChannel, true);
            ready.put(avChannel, false);
            skipNextFrame.put(avChannel, true);
            lastTimestamps.put(avChannel, null);

            // Audio starts off for this variant, and the stream below is started with the same
            // arguments as the screen variant uses when audio is off.
            audioEnabled.put(avChannel, false);

            frameWidths.put(avChannel, 0);
            frameHeights.put(avChannel, 0);

            // save channel callback
            frameCallbacks.put(avChannel, callback);

            // No screen exists here, so the caller's context is what recording and snapshots use.
            contexts.put(avChannel, context);

            new Thread(new Runnable() {
                public void run() {
                    // Registration runs under the same lock as the screen variant, so
                    // registeredChannels stays consistent with stopShow.
                    synchronized (DisplayMonitor.this) {

                        // register Frame Listener
                        camera.registerFrameListener(DisplayMonitor.getFrameListener(DisplayMonitor.this));
                        registeredChannels.put(avChannel, true);

                        // Start showing
                        camera.startShow(avChannel, true, true);
                    }
                }
            }).start();
        }


        // Zero is reported when the show was started, as in the screen variant.
        notifyErrors(i_RequestId, errorsCallback, errorCode);

    }





}
