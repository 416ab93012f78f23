/*
 * Subscribes and unsubscribes devices for push notifications through the inherited enqueue calls,
 * then records each outcome on the matching PKDevice. subscribeAllNotify first registers a push
 * token. It then either enqueues one map request for the whole list, when remote config enables
 * that, or marks the app notification enable state as running and subscribes each device singly.
 * The callbacks look the device up by uuid and store the response code and message, or -1 and the
 * error text, in retryCount and extraInfo. They then pass the device to setDeviceIndex.
 */
package tw.evvedor.model.wrapper;

import java.util.List;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.utils.EnableState;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.evvedor.model.firebase.WrapperRemoteConfig;
import tw.lanmeto.log.Debug;

public abstract class TpnsRestCmdModel extends tw.selvitro.model.http.TpnsRestCmdModel {
	public static void subscribeAllNotify(List deviceDataList) {
		registerTpns();

		final WrapperRemoteConfig.ResponseNotifySettingsGet notifySettings = WrapperRemoteConfig.getNotifySettings();
		// Missing notify settings fall back to the per-device path.
		if (notifySettings != null && notifySettings.isTutkSubAllDeviceViaMapSyncWorking()) {
			enqueueSubscribeAllNotify(SharedPreferencesDatabase.getInstance(), deviceDataList, event -> onSubscribeMapCallback(event));
		}
		else {
			// Sets target and running on and meet-target off, and saves this before the per-device
			// requests are enqueued.
			final EnableState saveEnableState = new EnableState.Builder(
					SharedPreferencesDatabase.getInstance().getWithLoadAppNotificationEnableState()
			)
					.setEnableStateTargetBit(true)
					.setEnableStateMeetTargetBit(false)
					.setEnableStateRunningBit(true)
					.build();
			SharedPreferencesDatabase.getInstance().setWithSaveAppNotificationEnableState(saveEnableState.getEnableStateValue());

			for (Object item : deviceDataList) {
				TpnsRestCmdModel.subscribeNotify((BasicDevice) item);
			}
		}
	}

	public static void subscribeNotify(BasicDevice deviceData) {
		enqueueCmdSubscribeNotify(SharedPreferencesDatabase.getInstance(), deviceData, event -> onSubscribeNotifyCallback(event));
	}

	public static void unsubscribeAllNotify(List deviceDataList) {
		enqueueUnsubscribeAllNotify(SharedPreferencesDatabase.getInstance(), deviceDataList, event -> onSubscribeMapCallback(event));
	}

	public static void unsubscribeNotify(BasicDevice deviceData) {
		enqueueCmdUnsubscribeNotify(deviceData, event -> onUnsubscribeNotifyCallback(event));
	}

	public static void registerTpns() {
		// Tries token type 1 first; the field keeps whichever type was tried last.
		mRegisterTokenType = 1;
		if (!initTpnsNotification(
				SharedPreferencesDatabase.getInstance(),
				PKApplication.getInstance(),
				mRegisterTokenType,
				"tw.evvedor", // packageName
				"tw.evvedor.jpush"
		)) {
			// registering failed -> fall back to the second token type
			mRegisterTokenType = 2;
			// The result of this second attempt is not checked; the FCM and JPush udids are
			// reported to analytics either way.
			initTpnsNotification(
					SharedPreferencesDatabase.getInstance(),
					PKApplication.getInstance(),
					mRegisterTokenType,
					"tw.evvedor", // packageName
					"tw.evvedor.jpush"
			);
		}

		// 把通知服務的 udid 傳到 firebase analytics
		WrapperAnalytics.putDeviceUids(
				SharedPreferencesDatabase.getInstance().loadUdidForTpnsFcm(),
				SharedPreferencesDatabase.getInstance().loadUdidForTpnsJpush()
		);
	}

	/**
	 * One event covers many devices, and a single throwable applies to the whole batch. Any return
	 * here exits the whole method, so an unknown device or an error leaves the devices after it in
	 * both lists untouched. Subscribed devices take the response code; unsubscribed ones are reset
	 * to 0 and "".
	 */
	public static void onSubscribeMapCallback(SetSubscribeMapCallbackEvent event) {
		List subsDeviceDataList = event.getSubsDeviceList();
		List unsubsDeviceDataList = event.getUnsubsDeviceList();

		// subscribing events
		for (Object item : subsDeviceDataList) {
			BasicDevice basicDevice = (BasicDevice) item;

			String deviceUuid = basicDevice.getUuid();
			PKDevice pkDevice = PKApplication.getDevice(deviceUuid);
			if (pkDevice == null) {
				// An unknown device is reported as a broken precondition only in the subscribe
				// loop; the unsubscribe loop just returns.
				Debug.invalidPrecondition();
				return;
			}

			if (event.getThrowable() != null) {
				pkDevice.retryCount = -1;
				pkDevice.extraInfo = event.getThrowable().getMessage();
				Debug.logMessage(String.format("%s %s -> fail: %s", deviceUuid, "SubscribeNotifyCallbackEvent", pkDevice.extraInfo));
				return;
			}

			// The response is read only when there is no throwable.
			pkDevice.retryCount = event.getResponse().code();
			pkDevice.extraInfo = event.getResponse().message();

			PKApplication.getInstance().setDeviceIndex(pkDevice);
		}

		// unsubscribing events
		for (Object item : unsubsDeviceDataList) {
			BasicDevice basicDevice = (BasicDevice) item;

			String deviceUuid = basicDevice.getUuid();
			PKDevice pkDevice = PKApplication.getDevice(deviceUuid);
			if (pkDevice == null) {
				return;
			}

			if (event.getThrowable() != null) {
				pkDevice.retryCount = -1;
				pkDevice.extraInfo = event.getThrowable().getMessage();
				Debug.logMessage(String.format("%s %s -> fail: %s", deviceUuid, "UnsubscribeNotifyCallbackEvent", pkDevice.extraInfo));
				return;
			}

			pkDevice.retryCount = 0;
			pkDevice.extraInfo = "";

			PKApplication.getInstance().setDeviceIndex(pkDevice);
		}
	}

	/**
	 * Single-device result. On success the device also records the current FCM and JPush tokens.
	 */
	public static void onSubscribeNotifyCallback(SubscribeNotifyCallbackEvent event) {
		String deviceUuid = event.getUid();
		PKDevice pkDevice = PKApplication.getDevice(deviceUuid);
		if (pkDevice == null) {
			return;
		}

		if (event.getThrowable() != null) {
			pkDevice.retryCount = -1;
			pkDevice.extraInfo = event.getThrowable().getMessage();
			Debug.logMessage(String.format("%s %s -> fail: %s", deviceUuid, "SubscribeNotifyCallbackEvent", pkDevice.extraInfo));
			return;
		}

		pkDevice.retryCount = event.getResponse().code();
		pkDevice.extraInfo = event.getResponse().message();
		pkDevice.setRegistrationFcmToken(getFcmToken());
		pkDevice.setRegistrationJpushToken(getJpushToken());

		PKApplication.getInstance().setDeviceIndex(pkDevice);
	}

	/**
	 * Success resets the device to 0 and an empty string, while the subscribe callback stores the
	 * response code and message instead.
	 */
	public static void onUnsubscribeNotifyCallback(UnsubscribeNotifyCallbackEvent event) {
		String deviceUuid = event.getUid();
		PKDevice pkDevice = PKApplication.getDevice(deviceUuid);
		if (pkDevice == null) {
			return;
		}

		if (event.getThrowable() != null) {
			pkDevice.retryCount = -1;
			pkDevice.extraInfo = event.getThrowable().getMessage();
			Debug.logMessage(String.format("%s %s -> fail: %s", deviceUuid, "UnsubscribeNotifyCallbackEvent", pkDevice.extraInfo));
			return;
		}

		pkDevice.retryCount = 0;
		pkDevice.extraInfo = "";

		PKApplication.getInstance().setDeviceIndex(pkDevice);
	}
}
