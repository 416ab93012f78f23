/*
 * Keeps one camera connection, shared through static state by any number of registered listeners.
 * The first register() starts a background fetch from the given URL. Its JSON reply gives UID,
 * user and password, which init() uses to create and connect the Camera, and then every listener
 * is handed that camera. When unregister() removes the last listener, it disconnects the camera
 * and clears the ready and fetch flags, so the next register() fetches again. A channel listener
 * reconnects with the stored credentials.
 */
package com.tutk.kalaymodule.avmodule.util;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.ClientIOTCListener;
import com.tutk.log.Log;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudCamera {
    private static ArrayList<CloudCameraRegister> registers = new ArrayList<>();
    private static String uid = "";
    private static String user = "";
    private static String password = "";
    public static Camera mCamera = null;
    private static boolean fetchStarted = false;
    private static volatile boolean cameraReady = false;

    private static ClientIOTCListener listener = new ClientIOTCListener() {
        @Override
        public void receiveIOCtrlData(Camera camera, int avChannel, int sResult, byte[] data) {
        }

        @Override
        public void receiveChannelInfo(Camera camera, int channel, int info) {
            // Any channel info value other than 1 or 2 disconnects and reconnects, e.g. info 3
            // calls reconnect(), while 1 and 2 are left alone.
            if (info != 1 && info != 2) {
                reconnect();
            }
        }

        @Override
        public void receiveSessionInfo(Camera camera, int info) {
        }

        @Override
        public void onTwoWayHandShakingStatus(int status, int reason) throws InterruptedException {
        }
    };

    public static ArrayList getRegisters() {
        return registers;
    }

    /**
     * The credentials are kept in static fields so that reconnect() can reuse them. The camera
     * connects on channel 0.
     */
    public static void init(String uuid, String u, String p) {
        uid = uuid;
        user = u;
        password = p;
        mCamera = new Camera(uid);
        mCamera.registerClientIOTCListener(listener);
        mCamera.connect(0, user, password);
    }

    /**
     * Before init() has run, mCamera is null and this does nothing.
     */
    public static void reconnect() {
        if(mCamera != null) {
            mCamera.disconnect();
            mCamera.connect(0, user, password);
        }
    }

    public static void register(CloudCameraRegister register, final String url) {
        registers.add(register);
        // A listener added after the camera is ready gets it here. One added while a fetch is
        // running is reached by the loop that runs after init().
        if(cameraReady) {
            register.getCamera(mCamera);
        }

        // Only the first register starts a fetch, or the next one after a failed fetch. Later
        // registers are added to the list, and ones added after the camera is ready are handed it
        // directly above.
        if(!fetchStarted) {
            fetchStarted = true;
            new Thread(new Runnable() {
                public void run() {
                    String responseString = null;
                    try {
                        Response response;
                        // Only the url of the register() call that started this fetch is used.
                        // URLs passed while fetchStarted is true are ignored.
                        response = HttpHelper.doHttpGet(url);
                        ResponseBody body = response.body();
                        if(body != null) {
                            responseString = body.string();
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The response carries credentials, so only its presence is logged
                    Log.i("VSaaS_API", responseString != null ? "response received" : "no response");

                    // On an IO error or an empty body, fetchStarted is cleared, so the next
                    // register starts a new fetch.
                    if(responseString == null) {
                        fetchStarted = false;
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(responseString);
                        // These locals shadow the static fields of the same names. init() copies
                        // them into the statics.
                        String uid = json.getString("UID");
                        String user = json.getString("USER");
                        String password = json.getString("PASSWORD");
                        // CHANNEL is read only to require it; if it is missing or not an int, a
                        // JSONException is thrown, init() is skipped and fetchStarted is cleared.
                        json.getInt("CHANNEL");

                        CloudCamera.init(uid, user, password);
                        // The flag is set only after init() has replaced mCamera, so register()
                        // never hands out the camera before it is created.
                        cameraReady = true;
                        ArrayList<CloudCameraRegister> registers = CloudCamera.getRegisters();
                        // Every listener registered so far gets the camera, including ones added
                        // while the HTTP request was pending.
                        for(CloudCameraRegister register : registers) {
                            register.getCamera(CloudCamera.mCamera);
                        }
                    }
                    catch (JSONException e) {
                        fetchStarted = false;
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Removes the first entry equal to register, so a listener added twice stays once. The break
     * also stops the for-each loop before its iterator would see the list change.
     */
    public static void unregister(CloudCameraRegister register) {
        if(registers.size() > 0) {
            for(CloudCameraRegister reg : registers) {
                if(reg.equals(register)) {
                    registers.remove(reg);
                    break;
                }
            }
        }

        // This also runs when the list was already empty. mCamera is disconnected but kept, so
        // reconnect() can still reach it.
        if(registers.size() == 0) {
            if(mCamera != null) {
                mCamera.disconnect();
            }
            cameraReady = false;
            fetchStarted = false;
        }
    }

    public interface CloudCameraRegister {
        void getCamera(Camera camera);
    }
}
