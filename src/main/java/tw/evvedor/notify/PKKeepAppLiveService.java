/*
 * Keeps a foreground service alive that checks the doorbell library's P2P connection once a
 * minute. When the connection is down and a user is stored, it re-registers the online receiver
 * and push tokens, at most once every 300 seconds. A stored preference flag gates everything:
 * onCreate and onStartCommand stop the service when the flag is false. stopKeepAlive clears the
 * flag before sending a start request, so onStartCommand sees it and stops. keepAliveTask
 * reschedules itself on the handler until onDestroy removes it.
 */
package tw.evvedor.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import tw.evvedor.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import tw.selvitro.model.PKUser;
import tw.solbelio.wrapper.BaseDevService;
import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.evvedor.LoginActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

import unnamed.NotificationChannelFactory;

public class PKKeepAppLiveService extends Service {
    private Handler handler = new Handler();
    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies first means at most one run stays queued after the repost,
            // even if the task was also posted elsewhere.
            handler.removeCallbacks(keepAliveTask);
            ensureConnected();
            handler.postDelayed(keepAliveTask, 60000);
        }
    };
    /**
     * Static, so the 300-second throttle spans service instances within the process.
     */
    private static Date lastLoginAttempt = null;

    public static void startKeepAlive(Context context){
        Intent intent = new Intent(context, PKKeepAppLiveService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a background start needs startForegroundService, and onCreate answers
            // it with startForeground on those versions.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopKeepAlive(Context context){
        // Clears the flag, then starts the service so that onStartCommand reads the cleared flag
        // and calls stopSelf.
        SharedPreferencesDatabase.getInstance().setWithSaveIsKeepGWellServerConnected(false);
        Intent intent = new Intent(context, PKKeepAppLiveService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }


    private void ensureConnected(){
        // The checks run in order: supported ABI, an existing control service, no P2P connection,
        // a stored user. Any failed check ends this run until the next minute.
        if(!FeatureAccessPriority.isGWellAbiSupported())
            return;
        BaseDevService controlService = GWellDoorBellLib.getControlService();
        if(controlService == null){
            Debug.invalidPrecondition();
            return;
        }

        boolean p2pConnected = controlService.isP2PConnected();
        Debug.logVerbose(""+p2pConnected);
        if(p2pConnected)
            return;
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if(user == null)
            return;
        // Throttle example: after an attempt at 0 s, the checks at 60 s through 240 s do nothing
        // and the check at 300 s or later re-registers. The first attempt after process start goes
        // through at once.
        if(lastLoginAttempt != null) {
            Date currentDate = new Date();
            long diffInMs = currentDate.getTime() - lastLoginAttempt.getTime();
            long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
            if(diffInSec >= 300) {
                lastLoginAttempt = new Date();
                GWellDoorBellLib.registerOnlineReceiver(PKApplication.getInstance(), PKApplication.doorBellListener);
                LoginActivity.registerPushTokens(user);
            }
        }
        else{
            lastLoginAttempt = new Date();
            GWellDoorBellLib.registerOnlineReceiver(PKApplication.getInstance(), PKApplication.doorBellListener);
            LoginActivity.registerPushTokens(user);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final SharedPreferencesDatabase prefDB = SharedPreferencesDatabase.getInstance();
        // When the flag is off, the service stops before building a notification or posting the
        // task.
        if(!prefDB.getWithLoadIsKeepGWellServerConnected()) {
            stopSelf();
            return;
        }
        String title = getString(R.string.app_name)+" is working in the background";
        String content = "It allows "+getString(R.string.app_name)+" to received doorbell notification";
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager == null){
            Debug.invalidPrecondition();
            return;
        }

        // Below Android O, no foreground notification is needed, so only keepAliveTask is posted.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            handler.postDelayed(keepAliveTask,1000);
            return;
        }
        String channelId = "Normal";
        NotificationChannel notificationChannel = NotificationChannelFactory.createChannel(channelId, channelId,
                NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,channelId);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.appicon))
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(content))
                .setAutoCancel(true)
                .setFullScreenIntent(null,true)
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(1);

        // Tapping the notification starts PKOpenAppService rather than an activity.
        Intent appIntent = new Intent(this, PKOpenAppService.class);
        PendingIntent pendingAppIntent =
                PendingIntent.getService(this, 0, appIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(pendingAppIntent);
        builder.setPriority(Notification.PRIORITY_MAX);
        Notification notification = builder.build();
        // Uses the fixed id 1000 for the foreground notification; the first task run follows one
        // second later.
        startForeground(1000, notification);

        handler.postDelayed(keepAliveTask,1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the task ends the once-a-minute loop, which would otherwise keep rescheduling
        // itself on the handler.
        handler.removeCallbacks(keepAliveTask);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final SharedPreferencesDatabase prefDB = SharedPreferencesDatabase.getInstance();
        // Each start command rechecks the flag, which is how stopKeepAlive shuts the service down.
        if(!prefDB.getWithLoadIsKeepGWellServerConnected()) {
            stopSelf();
        }

        return super.onStartCommand(intent,flags,startId);
    }

}
