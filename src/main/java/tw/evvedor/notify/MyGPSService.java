/*
 * Runs a foreground location loop that posts a notification when the phone comes within 100 m of
 * any device in the application's device list. onStartCommand starts a worker thread that does the
 * same steps each round: it posts to the handler to request one network fix and one GPS fix, waits
 * up to five seconds for them to arrive through onLocationChanged, and falls back to last known
 * fixes if none came. It then checks the best fix against the device list and sleeps for a wait
 * that depends on distance. The locations list is shared between the handler's thread and the
 * worker, and both lock on it; device-list refreshes from the event bus take the same lock.
 * onCreate must run before onStartCommand, since it sets context and the notification manager.
 */
package tw.evvedor.notify;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.jaredrummler.android.device.DeviceName;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import tw.selvitro.model.PKUser;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.events.PtDeviceUpdateEvent;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public class MyGPSService extends Service implements LocationListener {
    /**
     * Pairs a distance bound in meters with the wait before the next round. evaluateLocation takes
     * the first entry whose bound exceeds the closest device distance, so the list must stay
     * sorted by ascending distance.
     */
    class LocationThreshold {
        private float distanceMeters;
        private long timeoutMillis;

        LocationThreshold(long timeoutMillis,float distanceMeters) {
            this.timeoutMillis = timeoutMillis;
            this.distanceMeters = distanceMeters;
        }

        public float getDistanceMeters() {
            return distanceMeters;
        }

        public long getTimeoutMillis() {
            return timeoutMillis;
        }
    }
    /**
     * Result of the previous round: true when the best fix was at least 100 m from every device. A
     * notification fires only when this changes from true to false.
     */
    private boolean wasAway = false;
    /**
     * Cleared by onDestroy. The worker thread checks it only at the top of each round, so it exits
     * after the current sleep ends.
     */
    private boolean running = true;
    private Context context = null;
    private LocationManager locationManager  = null;
    private NotificationManager notificationManager = null;
    private ArrayList devices = null;
    /**
     * Fixes collected during the current round. Listener and handler callbacks add to it, and the
     * worker reads and clears it, each under the list's own lock.
     */
    private ArrayList locations = new ArrayList();
    /**
     * Static, so the first onStartCommand fills it once per process and later service instances
     * reuse it.
     */
    private static ArrayList thresholds;

    private final String[] locationPermissions =
            {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Collects the user id, the time with colons replaced by underscores, the coordinates and the
     * closest distance. The user comes from stored preferences, and the id falls back to "Unknown"
     * when none is saved.
     */
    private void logLocation(Location location,PKDevice device, float distance){
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        String userId = user == null ? "Unknown" : String.valueOf(user.getId());
        String current = DateFormat.getTimeInstance().format(new Date()).replace(':','_');
        DeviceName.getDeviceName();
        // the log line is built but not written anywhere
        new StringBuilder().append("user:").append(userId).append(" ").append(current).append(" ")
                .append(location.getLatitude()).append(",").append(location.getLongitude())
                .append(" distance:").append(distance);
    }

    @Override
    public void onLocationChanged(Location location) {
        synchronized (locations) {
            locations.add(location);
        }
    }

    private int locationCount(){
        synchronized (locations) {
            return locations.size();
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtDeviceUpdateEvent event){
        // Replaces the device list under the locations lock, so the swap cannot happen while the
        // worker checks and evaluates the list inside that same lock.
        synchronized (locations) {
            devices = PKApplication.getInstance().getDeviceList(PKApplication.getDeviceListOwner(),false);
        }
    }

    private Handler handler = new Handler(){
        @SuppressLint("MissingPermission")
        @Override
        public void handleMessage(Message msg) {
            // Message 1 requests one fresh fix from each provider; message 2 adds each provider's
            // last known fix and is sent only when no fresh fix came in. A failure on one provider
            // does not skip the other.
            switch (msg.what){
                case 1:
                    try{
                        // A null looper delivers the callback on the looper of the thread running
                        // this handler.
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, MyGPSService.this, null);
                    }
                    catch (SecurityException | IllegalArgumentException e){
                        Toast.makeText(context, "Request Network location updates failed.", Toast.LENGTH_SHORT).show();
                    }
                    try {
                        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, MyGPSService.this, null);
                    }
                    catch (SecurityException | IllegalArgumentException e){
                        Toast.makeText(context, "Request GPS location updates failed.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    try{
                        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if(gpsLocation != null)
                            synchronized (locations) {
                                locations.add(gpsLocation);
                            }
                    }
                    catch (SecurityException e){
                    }
                    try{
                        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if(gpsLocation != null)
                            synchronized (locations) {
                                locations.add(gpsLocation);
                            }
                    }
                    catch (SecurityException e){
                    }
                    break;
            }
        }
    };

    private int getIconResource(String device_type){
        int icon;
        // Matches by substring in this order, so a type containing more than one key takes the
        // first match; a type matching none gets the app icon.
        if(device_type.contains("SWING_GATE"))
            icon = R.drawable.ic_swing_1_chanel;
        else if(device_type.contains("SLIDING_GATE"))
            icon = R.drawable.ic_sliding_1_chanel;
        else if(device_type.contains("GARAGE_GATE"))
            icon = R.drawable.ic_derage_1_chanel;
        else
            icon = R.drawable.appicon;
        return icon;
    }

    private Notification buildNotification(String contentTitle,String contentText,int iconResource,int requestCode){
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code keeps each notification's PendingIntent separate, so
        // FLAG_UPDATE_CURRENT does not overwrite the intent of another notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = "gps_service";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so this
            // can run for every notification.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.notification_service_status), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder notificationBuilder = new  NotificationCompat.Builder(MyGPSService.this, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.appicon))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // onCreate passes -1 here, so the status notification falls back to the app icon.
        if(iconResource > 0)
            notificationBuilder.setSmallIcon(iconResource);
        else
            notificationBuilder.setSmallIcon(R.drawable.appicon);

        if(contentTitle != null)
            notificationBuilder.setContentTitle(contentTitle);
        if(contentText != null)
            notificationBuilder.setContentText(contentText);
        return notificationBuilder.build();
    }

    private void showNotification(int id,PKDevice device,String alternativeDeviceName){
        final String current = DateFormat.getDateTimeInstance().format(new Date());
        final String contentTitle;
        final int iconResource;
        final String contentText;
        // Without a device, the title is "System" and the text is alternativeDeviceName followed
        // by the time.
        if(device != null){
            iconResource = getIconResource(device.getType());
            contentTitle = device.getDisplayName();
            contentText = context.getString(R.string.gps_message,contentTitle,current);
        }
        else{
            iconResource = R.drawable.appicon;
            contentTitle = "System";
            contentText = alternativeDeviceName + " " + current;
        }

        Notification notification = buildNotification(contentTitle,contentText,iconResource,id);
        notificationManager.notify(id,notification);
    }

    @Override
    public void onCreate() {
        context = this;
        if(notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The service enters the foreground at creation, using its own hashCode as the
        // notification id, before any location work starts.
        Notification notification = buildNotification(getString(R.string.notification_service_status),null,-1,0);
        startForeground(hashCode(),notification);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        running = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // context is set in onCreate; without it the command is ignored and no worker starts.
        if(context == null){
            Debug.invalidPrecondition();
            return super.onStartCommand(intent, flags, startId);
        }

        // If either location permission is missing, or there is no location manager, no worker
        // thread starts for this command.
        boolean hasPermission = EasyPermissions.hasPermissions(context, locationPermissions);
        if(!hasPermission)
            return super.onStartCommand(intent, flags, startId);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(locationManager == null)
            return super.onStartCommand(intent, flags, startId);
        if(thresholds == null) {
            thresholds = new ArrayList();
            thresholds.add(new LocationThreshold(5000, 500));
            thresholds.add(new LocationThreshold(10000, 1000));
            thresholds.add(new LocationThreshold(15000, 1500));
            thresholds.add(new LocationThreshold(20000, 2000));
            thresholds.add(new LocationThreshold(180000, 3000));
            thresholds.add(new LocationThreshold(600000, 10000));
        }
        // Initial device list; onMessageEvent replaces it later.
        devices = PKApplication.getInstance().getDeviceList(PKApplication.getDeviceListOwner(),false);
        new Thread(new Runnable() {

            // Sleep time for the next round. It is kept across rounds so the near-device case can
            // add to it step by step.
            private long waitMillis = 0;

            // Copies location1 and swaps in the device's coordinates, parsed from strings, so
            // distanceTo returns the straight-line distance in meters. A string that does not
            // parse as a double throws NumberFormatException.
            private float distanceToCoordinates(Location location1, String lan, String lng){
                Location location2 = new Location(location1);
                Double lanDouble = Double.valueOf(lan);
                Double lngDouble = Double.valueOf(lng);
                location2.setLatitude(lanDouble);
                location2.setLongitude(lngDouble);
                float distance = location1.distanceTo(location2);
                return distance;
            }

            // Called only under the locations lock with at least one fix and one device, which the
            // caller checks first. It takes the only fix, or else the one with the smallest
            // accuracy radius, stores it as the application's last location and finds the closest
            // device.
            private void evaluateLocation(){
                PKDevice selectedDevice = (PKDevice) devices.get(0);
                float closestDistance = Float.MAX_VALUE;
                Location location1 = null;

                // Stays true only if every device is at least 100 m from the fix; any device
                // closer than 100 m sets it false.
                boolean isNear = true;
                int loopTimes = 0;
                LocationThreshold pickedThreshold = null;
                if(locations.size() == 1)
                    location1= (Location) locations.get(0);
                else{
                    double bestAccuracy = Double.MAX_VALUE;
                    for(int i = 0, len = locations.size(); i < len; i+=1){
                        Location locationAlt = (Location) locations.get(i);
                        if(bestAccuracy > locationAlt.getAccuracy()){
                            bestAccuracy =locationAlt.getAccuracy();
                            location1 = locationAlt;
                        }
                    }
                }
                PKApplication.setLastLocation(location1);

                PKDevice lastDevice = null;
                // The update clause sets loopTimes to i after each step, so it ends equal to the
                // device count; with three devices it is 3.
                for(int i = 0; i < devices.size(); i+=1,loopTimes = i){
                    PKDevice device = (PKDevice) devices.get(i);
                    lastDevice = device;
                    float distance = distanceToCoordinates(location1,device.getLatitude(),device.getLongitude());

                    if(distance < 100)
                        isNear = false;
                    if(closestDistance > distance) {
                        selectedDevice = device;
                        closestDistance = distance;
                    }
                }

                logLocation(location1,selectedDevice,closestDistance);

                // Notifies only when a round with every device 100 m or more away is followed by
                // one with a device closer; staying close does not repeat it. The notification id
                // is this runnable's hashCode plus the device count.
                if(wasAway && !isNear){
                    if(lastDevice != null){
                        showNotification(hashCode()+loopTimes,selectedDevice,null);
                    }
                }
                // Far from every device, the wait comes from the first threshold whose distance
                // exceeds the closest one. For example, 1200 m skips 500 and 1000 and picks 1500,
                // giving 15000 ms. Beyond 10000 m no break happens, so the last entry stays picked
                // and gives 600000 ms.
                if(isNear){
                    for(int i = 0; i < thresholds.size(); i+=1){
                        pickedThreshold = (LocationThreshold) thresholds.get(i);
                        if(closestDistance < pickedThreshold.getDistanceMeters())
                            break;
                    }
                    waitMillis = pickedThreshold.getTimeoutMillis();
                }
                else{
                    // Close to a device, 5000 ms is added to the previous wait, e.g. from 15000 to
                    // 20000, capped at 600000 ms.
                    waitMillis += 5000;
                    if(waitMillis > 600000)
                        waitMillis = 600000;
                }
                wasAway = isNear;
            }

            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                while (running){
                    {
                        // Asks the handler to request fresh fixes, then busy-waits up to 5000 ms
                        // until exactly two fixes are collected. removeUpdates then cancels any
                        // single-update request still pending.
                        Message msg = new Message();
                        msg.what=1;
                        handler.sendMessage(msg);
                        long delay = 5000;
                        long s = System.currentTimeMillis();
                        while (System.currentTimeMillis() - s < delay && locationCount() != 2) ;
                        locationManager.removeUpdates(MyGPSService.this);
                    }
                    {
                        // Only when no fresh fix arrived does it fall back to last known fixes and
                        // wait again, up to 5000 ms.
                        if(locationCount() == 0){
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                            long delay = 5000;
                            long s = System.currentTimeMillis();
                            while (System.currentTimeMillis() - s < delay && locationCount() != 2) ;
                        }
                    }
                    // With no fix or no devices the next round waits 60000 ms. The list is cleared
                    // in every case, so each round starts empty.
                    synchronized (locations) {
                        if( locations.size() == 0 || devices == null || devices.size() == 0)
                            waitMillis = 60000;
                        else
                            evaluateLocation();
                        locations.clear();
                    }

                    try {
                        Thread.sleep(waitMillis);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
        // START_STICKY asks the system to recreate the service after the system kills it.
        return START_STICKY;
    }
}
