/*
 * Turns an incoming push message for a device into an Android notification. handleNotifyMessage
 * and handleNotifyByUuid find the device through findDisplayItem, store the context, message and
 * identifier in the instance fields, and then call showNotification, either directly or through
 * showAccountNotification, which first resolves the sender name. showNotification reads those
 * fields, takes the small icon from getNotifyIconRes, translates the message and builds the
 * notification on a channel chosen by the device's sound setting. It attaches a PendingIntent that
 * starts PKOpenAppService, posts the notification and publishes a PtGateUpdateEvent. Because the
 * fields are shared state, they must be set before showNotification runs; showTuyaNotification
 * builds a fixed-style notification with no device lookup.
 */
package tw.evvedor.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.product.IProduct;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.Utility.BuildInfo;
import tw.evvedor.events.PtGateUpdateEvent;
import tw.evvedor.model.firebase.WrapperRemoteConfig;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.accessories.RelaysTrigger;
import tw.lanmeto.log.Debug;

import unnamed.NotificationChannelFactory;

public class PKNotification {

    /**
     * Identifier sent in the PtGateUpdateEvent and used in error logs; each handle method sets it
     * before showNotification.
     */
    public String uuid;
    /**
     * showNotification upper-cases this field in place, so after a call it holds the upper-case
     * form.
     */
    public String messageBody;
    /**
     * Source of the system services; showNotification and showTuyaNotification fall back to the
     * application instance when it is null.
     */
    public Context context;

    /**
     * Pairs a device with its position in the list from loadDeviceList; handleNotifyMessage uses
     * that position as the notification id and the PendingIntent request code.
     */
    public static class DisplayItem {
        public PKDevice device;
        public int index;

        public DisplayItem(PKDevice device, int index) {
            this.device = device;
            this.index = index;
        }

        public PKDevice getDevice() {
            return device;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Makes one full pass that matches on uuid, then a second pass that matches on gate version,
     * so a uuid match later in the list wins over a gate-version match earlier in it. The index is
     * the position in the filtered list from loadDeviceList(allDevices, false), not in
     * getDeviceList. Returns null when that list is null or nothing matches.
     */
    public final DisplayItem findDisplayItem(String deviceIdentifier_) {
        PKApplication app = PKApplication.getInstance();
        ArrayList allDevices = PKApplication.getDeviceList();
        ArrayList deviceList = app.loadDeviceList(allDevices, false);
        // A null list makes both callers drop the message without a notification.
        if (deviceList == null) {
            Debug.logMessage("After logout but also received notify, but maybe unregister notify is running now.");
            return null;
        }
        for (int i = 0; i < deviceList.size(); i++) {
            PKDevice device = (PKDevice) deviceList.get(i);
            if (device.getUuid().equals(deviceIdentifier_)) {
                return new DisplayItem(device, i);
            }
        }

        // No uuid matched, try the gate version instead
        for (int i = 0; i < deviceList.size(); i++) {
            PKDevice device = (PKDevice) deviceList.get(i);
            if (device.getGateVersion().equals(deviceIdentifier_)) {
                return new DisplayItem(device, i);
            }
        }
        return null;
    }

    /**
     * Non-relay products use the device's own type; for a relay trigger the type comes from the
     * door at doorIndex_, which getNotifyIconRes passes as 1 to 3. The cast assumes that any
     * product reporting isRelayTrigger is a RelaysTrigger.
     */
    public static String resolveDoorType(PKDevice device_, int doorIndex_) {
        IProduct product = device_.getProductOrCreate();
        if (!product.isRelayTrigger()) {
            return device_.getType();
        }

        RelaysTrigger relaysTrigger = (RelaysTrigger) product;
        return relaysTrigger.getDoorType(doorIndex_);
    }

    /**
     * Picks the small icon from the door type and the opened/closed state in the message.
     */
    public final int getNotifyIconRes(PKDevice device_, String messageBody_) {
        // Any message or device type that matches no branch below keeps the default icon.
        int iconRes = R.drawable.ic_notification_default;
        // Upper-casing with Locale.US makes the constant and keyword checks case-insensitive
        // regardless of the device locale; only the local copy changes, not the caller's string.
        messageBody_ = messageBody_.toUpperCase(Locale.US);
        String deviceType = device_.getType();
        // A door message chooses which relay door's type decides the icon; any other message keeps
        // the device's own type.
        if (messageBody_.equals(PKApplication.DOOR1_MESSAGE) || messageBody_.equals(PKApplication.DOOR1_ALT_MESSAGE)) {
            deviceType = resolveDoorType(device_, 1);
        } else if (messageBody_.equals(PKApplication.DOOR2_MESSAGE) || messageBody_.equals(PKApplication.DOOR2_ALT_MESSAGE)) {
            deviceType = resolveDoorType(device_, 2);
        } else if (messageBody_.equals(PKApplication.DOOR3_MESSAGE) || messageBody_.equals(PKApplication.DOOR3_ALT_MESSAGE)) {
            deviceType = resolveDoorType(device_, 3);
        }

        if ("SWING_GATE".equals(deviceType)) {
            // The keyword must start after the first character, so "GATE OPENED" (index 5) gives
            // the opened icon, while a message starting with "OPENED" goes on to the CLOSED check
            // and, failing that, gets the lock icon.
            if (messageBody_.indexOf("OPENED") > 0) {
                iconRes = R.drawable.ic_notification_swing_gate_opened;
            } else if (messageBody_.indexOf("CLOSED") > 0) {
                iconRes = R.drawable.ic_notification_swing_gate_closed;
            } else {
                iconRes = R.drawable.ic_notification_swing_gate_lock;
            }
        } else if ("SLIDING_GATE".equals(deviceType)) {
            if (messageBody_.indexOf("OPENED") > 0) {
                iconRes = R.drawable.ic_notification_sliding_gate_opened;
            } else if (messageBody_.indexOf("CLOSED") > 0) {
                iconRes = R.drawable.ic_notification_sliding_gate_closed;
            } else {
                iconRes = R.drawable.ic_notification_sliding_gate_lock;
            }
        } else if ("GARAGE_GATE".equals(deviceType)) {
            if (messageBody_.indexOf("OPENED") > 0) {
                iconRes = R.drawable.ic_notification_garage_gate_opened;
            } else if (messageBody_.indexOf("CLOSED") > 0) {
                iconRes = R.drawable.ic_notification_garage_gate_closed;
            } else {
                iconRes = R.drawable.ic_notification_garage_gate_lock;
            }
        } else if ("DOOR_BELL".equals(deviceType)) {
            // Doorbells get one icon whatever the message says.
            iconRes = R.drawable.ic_doorbell_black_24dp;
        } else {
            iconRes = R.drawable.ic_notification_default;
        }
        return iconRes;
    }

    /**
     * Drops the message if no device matches, the device is flagged for removal sync, or its
     * product name is null. The src_ checks run in order: null means the device name becomes the
     * sender; exactly "P9999999" looks up the account with a null user id; fewer than 5 characters
     * is used as the user id as is; a leading 'P' is stripped; anything else shows the generic
     * device label. For example, "P12" (length 3) stays "P12", while "P12345" becomes "12345".
     * Passing the list index as request code makes a new message for the same device replace its
     * earlier notification.
     */
    public void handleNotifyMessage(Context context_, String messageBody_, String src_, String deviceIdentifier_) {
        DisplayItem displayItem = findDisplayItem(deviceIdentifier_);
        if (displayItem == null || displayItem.getDevice().isNeedSyncBackendRemoveDeviceBit()) {
            Debug.logMessage("Cannot found the valid device from loadDeviceList(), messageBody = " + messageBody_ + ", src = " + src_ + ", uuid = " + deviceIdentifier_);
            return;
        }
        PKDevice device = displayItem.getDevice();
        int index = displayItem.getIndex();

        if (device.getProductName() == null) {
            Debug.logError("Invalid Product Name: " + deviceIdentifier_);
            return;
        }

        // showNotification reads these fields, so they must be set before any of the calls below.
        context = context_;
        messageBody = messageBody_;
        uuid = deviceIdentifier_;

        // Any message that contains the alias keyword, in any case, is replaced in full by
        // ALIAS_MESSAGE.
        if (messageBody.toUpperCase(Locale.US).contains(PKApplication.ALIAS_MESSAGE_KEYWORD.toUpperCase(Locale.US))) {
            messageBody = PKApplication.ALIAS_MESSAGE;
        }

        if (src_ != null) {
            if (src_.equals("P9999999")) {
                showAccountNotification(null, device, index);
            } else if (src_.length() < 5) {
                showAccountNotification(src_, device, index);
            } else if (src_.charAt(0) == 'P') {
                showAccountNotification(src_.substring(1), device, index);
            } else {
                showNotification(context_.getString(R.string.text_device), device, index);
            }
        } else {
            showNotification(null, device, index);
        }
    }

    /**
     * Uses the same lookup and drop rule, but passes src_ to showNotification unchanged with no
     * account lookup. uuid is taken from the found device, so it differs from uuid_ when the match
     * came from the gate version.
     */
    public void handleNotifyByUuid(Context context_, String messageBody_, String src_, String uuid_) {
        DisplayItem displayItem = findDisplayItem(uuid_);
        if (displayItem == null || displayItem.getDevice().isNeedSyncBackendRemoveDeviceBit()) {
            Debug.logMessage("Cannot found the valid device from loadDeviceList(), messageBody = " + messageBody_ + ", src = " + src_ + ", uuid = " + uuid_);
            return;
        }
        // The current time in whole seconds becomes the request code and notification id, so each
        // call posts a new notification instead of replacing one, except for two calls in the same
        // second.
        int requestCode = Integer.parseInt(String.valueOf(new Date().getTime() / 1000L));
        PKDevice device = displayItem.getDevice();
        context = context_;
        messageBody = messageBody_;
        uuid = device.getUuid();

        showNotification(src_, device, requestCode);
    }

    /**
     * Removes the notification shown under tag_ and id_ for the device uid_.
     */
    public void cancelNotification(Context context_, int id_, String tag_, String uid_) {
        // The cancel only takes effect when tag_ and id_ match the posted notification;
        // notifications posted by this class carry no tag, so only a null tag_ matches them. uid_
        // is used only in the log.
        Debug.logVerbose("cancelNotification, tag = " + tag_ + ", uid = " + uid_);
        NotificationManager notificationManager = (NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tag_, id_);
    }

    /**
     * requestCode serves as both the notification id and the PendingIntent request code. If there
     * is no translation, nothing is posted and no event is sent.
     */
    public void showNotification(String src, PKDevice device, int requestCode) {
        // The upper-cased value is also what the progress checks and PtGateUpdateEvent below see.
        messageBody = messageBody.toUpperCase(Locale.US);
        String deviceLabel = device.getDisplayName();
        if (deviceLabel == null) {
            deviceLabel = "UnKnow";
        }

        int iconRes = getNotifyIconRes(device, messageBody);
        Uri soundUri = null;
        // This one setting decides both whether a sound plays and which channel is used.
        boolean isNeedNotify = device.isNotifyEnabled(PKApplication.NOTIFY_SOUND_TYPE);

        if (isNeedNotify) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        // With no sender given, the device's display name stands in as the source for translation
        // and for the intent extra.
        if (src == null) {
            src = deviceLabel;
        }

        String notificationMessage = PKApplication.getMessageTranslate(src, device, messageBody);
        if (notificationMessage == null) {
            Debug.logError("Cannot found the message from getMessageTranslate(), mUUID = " + uuid + ", mMessageBody = " + messageBody + ", src = " + src);
            return;
        }

        if (context == null) {
            context = PKApplication.getInstance();
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = null;
        // On API 26 and up, sound belongs to the channel: "Normal" keeps the default sound and
        // "Low" has it removed, both at IMPORTANCE_HIGH. Android keeps a channel's settings after
        // it is first created, so the two ids are what separate sound from silence.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Normal";
            if (!isNeedNotify) {
                channelName = "Low";
            }
            String channelId = channelName;
            NotificationChannel channel = NotificationChannelFactory.createChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            if (!isNeedNotify) {
                // Clearing the sound here is what silences the channel; on these versions the
                // builder's setSound does not override the channel.
                channel.setSound(null, null);
            }
            notificationManager.createNotificationChannel(channel);
            mBuilder = new NotificationCompat.Builder(context, channelId);
        } else {
            // Before API 26 there are no channels, so sound comes only from the builder's setSound
            // below.
            mBuilder = new NotificationCompat.Builder(context);
        }
        // The large icon is always the default one; BigTextStyle lets long messages expand,
        // auto-cancel removes the notification on tap, and public visibility shows it in full on
        // the lock screen.
        mBuilder
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_default))
                .setSmallIcon(iconRes)
                .setContentTitle(deviceLabel)
                .setContentText(notificationMessage)
                .setStyle(new NotificationCompat
                        .BigTextStyle()
                        .bigText(notificationMessage))
                .setAutoCancel(true)
                .setFullScreenIntent(null, true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        if (isNeedNotify) {
            mBuilder.setSound(soundUri);
        }

        // A start message shows an indeterminate bar, unless the remote notify settings list this
        // device's manufacturer; then a fixed bar at 50 of 100 is shown instead.
        if (PKApplication.PROGRESS_START_MESSAGE.equals(messageBody.trim())) {
            mBuilder.setProgress(0, 0, true);
            WrapperRemoteConfig.ResponseNotifySettingsGet responseNotifySettingsGet = WrapperRemoteConfig.getNotifySettings();
            if (responseNotifySettingsGet != null && responseNotifySettingsGet.getNotSupportIndeterminateProgress() != null && responseNotifySettingsGet.getNotSupportIndeterminateProgress().containsKey(BuildInfo.getManufacturer())) {
                mBuilder.setProgress(100, 50, false);
            }
        }

        // setProgress(0, 0, false) removes any progress bar, so an end message replaces the
        // earlier progress notification with a plain one when the id matches.
        if (PKApplication.PROGRESS_END_MESSAGE.equals(messageBody.trim())) {
            mBuilder.setProgress(0, 0, false);
        }

        // Tapping starts PKOpenAppService, which copies these extras onto the activity it opens.
        Intent intent = new Intent(context, PKOpenAppService.class);
        intent.putExtra("NotificationUid", device.getUuid());
        intent.putExtra("NotificationSrc", src);
        intent.putExtra("NotificationMessage", notificationMessage);

        // FLAG_UPDATE_CURRENT reuses the PendingIntent for the same request code but refreshes its
        // extras; the immutability flag is required when targeting Android 12 and later.
        PendingIntent pIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pIntent);

        // Priority 2 is PRIORITY_MAX, which orders notifications on versions without channels.
        mBuilder.setPriority(2);

        // Only when the user setting is on and the screen is off, a full wake lock that causes
        // wake-up turns the screen on; the 10 second timeout releases it without an explicit
        // release call.
        if (SharedPreferencesDatabase.getInstance().getWithLoadIsTurnOnScreenWhenReceivedNotification()) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isInteractive();
            if (!isScreenOn) {
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, PKNotification.class.getName());
                wl.acquire(10 * 1000L);
            }
        }

        // Notifying with an id already in use replaces that notification.
        notificationManager.notify(requestCode, mBuilder.build());
        // The event carries the upper-cased message.
        EventBus.getDefault().post(new PtGateUpdateEvent(uuid, messageBody));
    }

    /**
     * Resolves the sender account; falls back to "APP" and requests a user sync when it is unknown.
     */
    public final void showAccountNotification(String userId, PKDevice device, int requestCode) {
        // A null userId, from the "P9999999" path, is still passed to getAccount. When no account
        // is known, the device is flagged for a user sync and a sync is requested, and "APP" is
        // shown as the sender for now.
        String account = SharedPreferencesDatabase.getInstance().getAccount(userId);
        if (account == null) {
            device.addNeedSyncBackendSyncDeviceUserBit();
            PKApplication.getInstance().requestDeviceSync(device);
            account = "APP";
        }
        showNotification(account, device, requestCode);
    }

    /**
     * Needs no device lookup: the default icon and sound, the "Normal" channel and the fixed
     * "TUYA" source are always used.
     */
    public void showTuyaNotification(Context context_, String message, String deviceLabel, String uid) {
        if (context == null) {
            context = PKApplication.getInstance();
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri;
        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Normal";
            String channelId = channelName;
            NotificationChannel channel = NotificationChannelFactory.createChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            mBuilder = new NotificationCompat.Builder(context, channelId);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }
        mBuilder
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_default))
                .setSmallIcon(R.drawable.ic_notification_default)
                .setContentTitle(deviceLabel)
                .setContentText(message)
                .setStyle(new NotificationCompat
                        .BigTextStyle()
                        .bigText(message))
                .setAutoCancel(true)
                .setFullScreenIntent(null, true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Casting the millisecond clock keeps only its low 32 bits, so the id can be negative; it
        // still changes with each call, so each call posts a separate notification.
        int requestCode = (int) System.currentTimeMillis();
        mBuilder.setSound(soundUri);

        Intent intent = new Intent(context, PKOpenAppService.class);
        intent.putExtra("NotificationUid", uid);
        intent.putExtra("NotificationMessage", message);
        intent.putExtra("NotificationSrc", "TUYA");

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent;
        pIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pIntent);

        mBuilder.setPriority(2);

        mBuilder.setContentIntent(pIntent);

        notificationManager.notify(requestCode, mBuilder.build());
    }

}
