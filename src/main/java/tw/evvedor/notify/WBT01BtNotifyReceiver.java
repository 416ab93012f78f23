/*
 * Takes a broadcast carrying uid, notifyMessage and notifySrc extras and first passes the whole
 * intent to MainActivity.handleNotificationIntent. When both message and source are present and
 * the device is known, the upper-cased, trimmed message goes to handleNotifyMessage on a new
 * PKNotification.
 */
package tw.evvedor.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.lanmeto.log.Debug;

public class WBT01BtNotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context_, Intent intent_) {
        if (intent_ == null) {
            return;
        }

        Debug.logVerbose("推播跳頁__設定推播跳頁E");
        MainActivity.handleNotificationIntent(intent_);
        String uid = intent_.getStringExtra("uid");
        String message = intent_.getStringExtra("notifyMessage");
        String src = intent_.getStringExtra("notifySrc");

        if (message != null && src != null) {
            if (PKApplication.findDevice(uid) == null) {
                return;
            }

            // This normalizes the message before the alias and icon checks in PKNotification.
            message = message.toUpperCase(Locale.US).trim();

            Debug.logSimple("uid: " + uid + ", src: " + src + ", message: " + message);
            new PKNotification().handleNotifyMessage(PKApplication.getInstance(), message, src, uid);
        }
    }
}
