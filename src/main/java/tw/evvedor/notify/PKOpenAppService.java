/*
 * Started by the PendingIntent of a notification; it picks the activity to open and forwards the
 * notification extras to it. If MainActivity is on top, it is relaunched with a launcher MAIN
 * intent; if the application's activity list is not empty, MainActivity is opened; otherwise the
 * application state is reset and SplashActivity is opened. Every launch clears the task and starts
 * a new one, and the service stops itself after each start.
 */
package tw.evvedor.notify;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.List;

import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.SplashActivity;
import tw.lanmeto.log.Debug;

public class PKOpenAppService extends Service {

    /**
     * getRunningTasks(1) returns at most the top task and, on newer Android versions, only the
     * caller's own tasks. The result is true only on an exact class-name match; an empty name or
     * missing ActivityManager returns false after flagging the precondition.
     */
    public static boolean isActivityOnTop(Context context_, String activityClassName_) {
        if (TextUtils.isEmpty(activityClassName_)) {
            Debug.invalidPrecondition();
            return false;
        }
        ActivityManager am = (ActivityManager) context_.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            Debug.invalidPrecondition();
            return false;
        }
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
        if (runningTaskInfoList != null && runningTaskInfoList.size() > 0) {
            ComponentName topActivity = runningTaskInfoList.get(0).topActivity;
            // Compare the top activity's class name
            if ((topActivity != null) && (activityClassName_.equals(topActivity.getClassName()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning START_NOT_STICKY, together with stopSelf, keeps the service from lingering or
     * being restarted after this one launch.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there are no extras to forward, so no activity is opened.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        List activityList = PKApplication.getActivityList();
        Intent launchIntent = null;
        if (isActivityOnTop(PKApplication.getInstance(), MainActivity.class.getName())) {
            Debug.logVerbose("推播相關___openAppService__A");
            launchIntent = new Intent(PKApplication.getInstance(), MainActivity.class)
                    .setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (activityList.size() > 0) {
            Debug.logVerbose("推播相關___openAppService__B");
            launchIntent = new Intent(PKApplication.getInstance(), MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // No activity is listed, so the application is reset and prepared for a fresh start
            // before the splash screen opens.
            PKApplication.resetBeforeRelaunch();
            PKApplication.prepareRelaunch();
            Debug.logVerbose("推播相關___openAppService__C");
            launchIntent = new Intent(PKApplication.getInstance(), SplashActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (launchIntent != null) {
            // The extras are read only for the log; putExtras then copies every extra, including
            // OnlineAlarmInfo and gwId from other senders.
            if (intent.getExtras() != null) {
                BaseBundle bundle = intent.getExtras();
                String uid = bundle.getString("NotificationUid");
                String src = bundle.getString("NotificationSrc");
                String message = bundle.getString("NotificationMessage");
                String onlineAlarmInfoJsonStr = bundle.getString("OnlineAlarmInfo");
                String offlineAlarmUid = bundle.getString("gwId");

                Debug.logSimple("uid = " + uid + ", src = " + src + ", message = " + message + ", onlineAlarmInfoJsonStr = " + onlineAlarmInfoJsonStr + ", offlineAlarmUid = " + offlineAlarmUid);
                launchIntent.putExtras(intent);
            }
            // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, which each
            // launch intent above sets.
            startActivity(launchIntent);
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
