/*
 * Receives the device-setting callbacks of the P2P library's ISetting interface and turns some of
 * them into results for the action currently held by WrapperP2PHandler's action queue. Each
 * handler logs first. The handlers tied to a request then fetch the current action, check its
 * concrete type, and call setActionResult with either a status code or a typed response object. A
 * reply that arrives while some other action type is current is only logged. Most callbacks do
 * nothing but log, and login-elsewhere notices are filtered by time and then handed to the
 * library's listener on the main thread.
 */
package tw.solbelio.wrapper;

import android.os.Handler;
import android.os.Looper;

import com.p2p.core.P2PInterface.ISetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import tw.solbelio.wrapper.WrapperP2PHandler.BindAlarmId;
import tw.solbelio.wrapper.WrapperP2PHandler.CheckPassword;
import tw.solbelio.wrapper.WrapperP2PHandler.DeviceExtUnlock;
import tw.solbelio.wrapper.WrapperP2PHandler.GetAlarmImage;
import tw.solbelio.wrapper.WrapperP2PHandler.GetBindAlarmId;
import tw.solbelio.wrapper.WrapperP2PHandler.GetDeviceTime;
import tw.solbelio.wrapper.WrapperP2PHandler.GetDeviceVersion;
import tw.solbelio.wrapper.WrapperP2PHandler.GetFriendStatus;
import tw.solbelio.wrapper.WrapperP2PHandler.GetFriendStatus.ActionResponse;
import tw.solbelio.wrapper.WrapperP2PHandler.GetRecordFiles;
import tw.solbelio.wrapper.WrapperP2PHandler.GetWifiList;
import tw.solbelio.wrapper.WrapperP2PHandler.SetBindAlarmId;
import tw.solbelio.wrapper.WrapperP2PHandler.SetDevicePassword;
import tw.solbelio.wrapper.WrapperP2PHandler.SetDeviceTime;
import tw.solbelio.wrapper.WrapperP2PHandler.SetDeviceTimeZone;
import tw.solbelio.wrapper.WrapperP2PHandler.SetInitPassword;
import tw.solbelio.wrapper.WrapperP2PHandler.SetMotion;
import tw.solbelio.wrapper.WrapperP2PHandler.SetMotionSens;
import tw.solbelio.wrapper.WrapperP2PHandler.SetWifi;
import tw.solbelio.wrapper.WrapperP2PHandler.WifiList;
import tw.lanmeto.action.ActionWithTimer;
import tw.lanmeto.log.Debug;


/**
 * Two reply styles meet here. ACK_ callbacks carry an acknowledgement code, and 9997 recurs in
 * them as the accepted value; vRet callbacks carry the payload or the final status. For some
 * requests, an ACK of 9997 completes the action with 1 at once. For others, 9997 is skipped so
 * that the vRet callback can deliver the data. Every success branch here that reports a bare
 * status passes 1, and most explicit failure branches pass 2.
 */
public class SettingListener implements ISetting {

    // Tag
    public static final String TAG = GWellDoorBellLib.logTag;

    /**
     * Passes every argument on unchanged and in the same order to createActionResponse, so both
     * methods return the same kind of new GetFriendStatus.ActionResponse.
     */
    public static ActionResponse buildActionResponse(int iSrcID,
                                                     String[] contactId,
                                                     int[] TnotifystatusArr,
                                                     int[] TupgradestatusArr,
                                                     int[] TwakestatusArr,
                                                     int[] TpirstatusArr,
                                                     int[] TrecordstatusArr,
                                                     byte bRequestResult, long[] alarm_timestamp,
                                                     int[][] alarm_alert_flag,
                                                     int[][] alarm_alert_language,
                                                     int[] media_active_zone,
                                                     short[] alarm_zonename) {
        return createActionResponse(iSrcID, contactId,
                TnotifystatusArr, TupgradestatusArr, TwakestatusArr, TpirstatusArr, TrecordstatusArr,
                bRequestResult, alarm_timestamp, alarm_alert_flag, alarm_alert_language, media_active_zone, alarm_zonename);
    }

    /**
     * Builds the response with the plain constructor. vRetGetIndexFriendStatus calls that
     * constructor directly inside a lambda and does not go through this method.
     */
    public static ActionResponse createActionResponse(int iSrcID,
                                                      String[] contactId,
                                                      int[] TnotifystatusArr,
                                                      int[] TupgradestatusArr,
                                                      int[] TwakestatusArr,
                                                      int[] TpirstatusArr,
                                                      int[] TrecordstatusArr,
                                                      byte bRequestResult, long[] alarm_timestamp,
                                                      int[][] alarm_alert_flag,
                                                      int[][] alarm_alert_language,
                                                      int[] media_active_zone,
                                                      short[] alarm_zonename) {
        return new ActionResponse(iSrcID, contactId,
                TnotifystatusArr, TupgradestatusArr, TwakestatusArr, TpirstatusArr, TrecordstatusArr,
                bRequestResult, alarm_timestamp, alarm_alert_flag, alarm_alert_language, media_active_zone, alarm_zonename);
    }

    /**
     * Needs both a registered listener and a non-null getLoginResult(). If either is missing, the
     * notice is dropped, not stored, so nothing is delivered later when they become available.
     */
    public static void notifyLoginAnother(int LoginStatus) {
        GWellDoorBellLib.ILoginAnotherListener anotherListener = GWellDoorBellLib.getLoginAnotherListener();
        if(null != anotherListener && GWellDoorBellLib.getLoginResult() != null) {
            anotherListener.onAnotherLogin(LoginStatus);
        }
    }

    @Override
    public void ACK_OpenDoor(int iSrcID, int iResult) {
        Debug.logWithTag(TAG);

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        // The code is applied only when the current action is a DeviceExtUnlock; while any other
        // request is current, this acknowledgement is discarded. Any code other than 9997 passes
        // through as it is, so 9996 becomes setActionResult(9996, null).
        if (actionWithTimer instanceof DeviceExtUnlock) {
            // 9997 is treated as success
            if (iResult == 9997) {
                ((DeviceExtUnlock) actionWithTimer).setActionResult(1, null);
            }
            else {
                ((DeviceExtUnlock) actionWithTimer).setActionResult(iResult, null);
            }
        }
    }

    @Override
    public void ACK_VRetGetLed(String s, int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_VRetGetNvrInfo(String s, int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_VRetGetNvrIpcList(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_VRetGetPresetPos(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_VRetSetKeepClient(String s, int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_VRetSetLed(String s, int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_VRetSetVisitorDevicePassword(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vResult(String s, int code) {
        // Generic acknowledgement: it logs the decoded code and the device id but completes no
        // action, whatever the code.
        Debug.logWithTagAndMessage(TAG, describeErrorCode(code) + ", deviceId = " + s);
    }

    @Override
    public void ACK_vRetCancelDeviceUpdate(int i, int code) {
        // Acknowledgement handlers of this form log the code through describeResult and complete
        // nothing. Only the handlers that look up the action queue affect pending requests.
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetCheckDevicePassword(int i, int code, String s) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code) + ", deviceId = " + s);

        // Same mapping as ACK_OpenDoor: 9997 completes the CheckPassword with 1, and any other
        // code passes through raw. No other callback in this class completes a CheckPassword, so
        // this acknowledgement is its only result.
        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (actionWithTimer instanceof CheckPassword) {
            if (code == 9997) {
                ((CheckPassword) actionWithTimer).setActionResult(1, null);
            }
            else {
                ((CheckPassword) actionWithTimer).setActionResult(code, null);
            }
        }
    }

    @Override
    public void ACK_vRetCheckDeviceUpdate(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetClearDefenceAreaState(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetCustomCmd(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetDoDeviceUpdate(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetGetAlarmBindId(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeErrorCode(code) + ", srcID = " + i);

        // 9997 is skipped, which leaves the GetBindAlarmId open until vRetBindAlarmIdResult
        // delivers the list with result 1. Any other code fails it early with that raw code; for
        // example, 10 gives setActionResult(10, null).
        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (code != 9997 && actionWithTimer instanceof GetBindAlarmId) {
            ((GetBindAlarmId) actionWithTimer).setActionResult(code, null);
        }
    }

    @Override
    public void ACK_vRetGetAlarmCenter(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetGetAlarmEmail(int i, String s, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetGetApIsWifiSetting(String s, int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code) + ", contactId = " + s);
    }

    @Override
    public void ACK_vRetGetDefenceArea(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetGetDefenceStates(String s, int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code) + ", contactId = " + s);
    }

    @Override
    public void ACK_vRetGetDefenceWorkGroup(int i, int code) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetGetDeviceTime(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));

        // As with the bind-id query, 9997 completes nothing here, and the time string itself
        // arrives through vRetGetDeviceTimeResult. Any other code ends the GetDeviceTime now with
        // that raw code.
        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (actionWithTimer instanceof GetDeviceTime) {
            if (code != 9997) {
                ((GetDeviceTime) actionWithTimer).setActionResult(code, null);
            }
        }
    }

    @Override
    public void ACK_vRetGetDeviceVersion(int i, int i1, int i2) {
        // Logs only. GetDeviceVersion is completed only by vRetGetDeviceVersion, and a failure for
        // it is reported there as well.
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetGetFTPInfo(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetGetGarageLight(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetGetLockInfo(String s, int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code) + ", contactId = " + s);
    }

    @Override
    public void ACK_vRetGetNpcSettings(String s, int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code) + ", contactId = " + s);
    }

    @Override
    public void ACK_vRetGetPIRLight(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetGetRecordFileList(int i, int code) {
        // Logs only. The GetRecordFiles action is completed only by vRetGetRecordFiles, so this
        // acknowledgement code never reaches it.
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetGetSDCard(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetGetSensorSwitchs(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetGetVideoQuality(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetGetWifiList(int i, int code) {
        // Logs only. GetWifiList is completed only in vRetWifiResult when its result is 1.
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetGuardSetting(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetMessage(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSdFormat(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetAlarmBindId(int i, String s, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));

        // 9997 keeps the SetBindAlarmId open for vRetBindAlarmIdResult, which completes it when
        // that callback's result field is 0. Any other code here ends it early with the raw code.
        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (code != 9997 && actionWithTimer instanceof SetBindAlarmId) {
            ((SetBindAlarmId) actionWithTimer).setActionResult(code, null);
        }
    }

    @Override
    public void ACK_vRetSetAlarmCenter(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetAlarmEmail(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetApStaWifiInfo(String s, int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code) + ", contactId = " + s);
    }

    @Override
    public void ACK_vRetSetApStart(String s, int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code) + ", contactId = " + s);
    }

    @Override
    public void ACK_vRetSetAutomaticUpgrade(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetBodyDetection(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetDefenceArea(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetDevicePassword(int i, int code) {
        // Logs only. SetDevicePassword is completed by vRetSetDevicePasswordResult, where 0 counts
        // as success.
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetDeviceTime(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));

        // Unlike GetDeviceTime, a 9997 here completes SetDeviceTime with 1 at once.
        // vRetSetDeviceTimeResult acts only on non-zero results, reporting them as 2, so this
        // acknowledgement is the only path to success for the action.
        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (actionWithTimer instanceof SetDeviceTime) {
            if (code == 9997) {
                ((SetDeviceTime) actionWithTimer).setActionResult(1, null);
            }
            else {
                ((SetDeviceTime) actionWithTimer).setActionResult(code, null);
            }
        }
    }

    @Override
    public void ACK_vRetSetDoubleCameraZoom(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetDownloadVideoQuality(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetGPIO(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetGPIO1_0(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetGarageLight(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetGuardPlan(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetHumanLocationSwitch(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetImageReverse(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetInfraredSwitch(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetInitPassword(int i, int code) {
        // Logs only. SetInitPassword is completed in vRetSetInitPasswordResult.
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetLEDStatus(String s, int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code) + ", contactId = " + s);
    }

    @Override
    public void ACK_vRetSetLockInfo(String s, int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code) + ", contactId = " + s);
    }

    @Override
    public void ACK_vRetSetNightColorSupport(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetNpcSettingsBuzzer(int i, String s, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetNpcSettingsMotion(int i, String s, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));

        // 9997 completes nothing, so the SetMotion waits for vRetSetMotionResult. Any other
        // acknowledgement code ends it now with that raw code.
        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (code != 9997 && actionWithTimer instanceof SetMotion) {
            ((SetMotion) actionWithTimer).setActionResult(code, null);
        }
    }

    @Override
    public void ACK_vRetSetNpcSettingsMotionSens(int i, String s, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));

        // Same split as for SetMotion: 9997 defers to vRetSetMotionSensResult, and any other code
        // completes SetMotionSens with the raw code.
        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (code != 9997 && actionWithTimer instanceof SetMotionSens) {
            ((SetMotionSens) actionWithTimer).setActionResult(code, null);
        }
    }

    @Override
    public void ACK_vRetSetNpcSettingsNetType(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetNpcSettingsRecordPlanTime(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetNpcSettingsRecordTime(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetNpcSettingsRecordType(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetNpcSettingsVideoFormat(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetNpcSettingsVideoVolume(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetObjectTracking(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetPIRLight(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetPreRecord(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetRedBlueAlarmLight(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetRedLight(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetRemoteDefence(String s, int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code) + ", contactId = " + s);
    }

    @Override
    public void ACK_vRetSetRemoteRecord(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetSensorSwitchs(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetSpecialAlarmSound(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetTimeZone(int i, int code) {
        Debug.logWithTag(TAG);

        // Mirrors ACK_vRetSetDeviceTime: 9997 completes SetDeviceTimeZone with 1, and any other
        // code passes through. vRetSetTimeZone can later report only failures, as 2.
        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (actionWithTimer instanceof SetDeviceTimeZone) {
            if (code == 9997) {
                ((SetDeviceTimeZone) actionWithTimer).setActionResult(1, null);
            }
            else {
                ((SetDeviceTimeZone) actionWithTimer).setActionResult(code, null);
            }
        }
    }

    @Override
    public void ACK_vRetSetUpdateId(String s, int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetUploadCloudPlayback(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetVideoQuality(int i, int code) {
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetVisitorUnlock(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetWhiteAlarmLight(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetWifi(int i, int code) {
        // Logs only. SetWifi is completed in vRetWifiResult whenever that callback's result is not
        // 1.
        Debug.logWithTagAndMessage(TAG, describeResult(i, code));
    }

    @Override
    public void ACK_vRetSetWiredAlarmInput(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetSetWiredAlarmOut(int i, int i1) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetUploadImageCloud(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void ACK_vRetWarmLightSetting(String s, int i) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void VRetGetUsb(int i, int i1, int i2, int i3) {
        Debug.logVerboseWithTag(TAG);
    }

    /**
     * Passes 0 as the source id. The text built by describeResult depends only on errorCode.
     */
    public final String describeErrorCode(int errorCode) {
        return describeResult(0, errorCode);
    }

    public final String describeResult(int iSrcID, int result) {
        // getAckErrorText may return null for a code that has no text, and then the parenthesised
        // suffix is left out. For a code 7 with text T the line reads "result = 7(T)"; without
        // text it reads "result = 7".
        String resultText = WrapperP2PHandler.P2PAction.getAckErrorText(result);
        return "result = " + result + ((resultText == null) ? "" : "(" + resultText + ")");
    }

    @Override
    public void vACK_RecvSetLAMPStatus(int result, int iCmd) {
        Debug.logWithTag(TAG);
    }

    @Override
    public void vRectHideSDCardInfo(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRectHumanLocationSwitch(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRectShowUploadImageCloud(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRecvGetLAMPStatus(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRecvGetPrepointSurpporte(String s, int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "deviceId = " + s + ", result = " + i);
    }

    @Override
    public void vRecvSetGPIOStatus(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRecvSetLAMPStatus(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRet4GBindStatus(String s, byte b) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetAPModeSurpport(String s, int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "id/ip = " + s + ", result = " + i);
    }

    @Override
    public void vRetAlarmEmailResult(int i, String s) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetAlarmEmailResultWithSMTP(int i, String s, int i1, byte b, String[] strings, byte b1) {
        Debug.logVerboseWithTagAndMessage(TAG, i + "," + s + "," + i1 + "," + strings + "," + (int) b + "," + (int) b1);
    }

    @Override
    public void vRetAlarmPresetMotorPos(byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetAuthManageMsgNotify(long l, byte b, byte[] bytes, int i) {


        // new String(bytes) decodes with the platform default charset. The decoded message is used
        // only for the log line.
        String msg = new String(bytes);

        Debug.logVerboseWithTagAndMessage(TAG, msg);

        // The notice completes the connect-service action with 1, whatever the message or the
        // other arguments contain. That action is fetched from getConnectService(), not from the
        // action queue, and when it is null nothing happens.
        WrapperP2PHandler.P2PAction p2PAction = WrapperP2PHandler.getInstance().getConnectService();
        if(p2PAction != null)
        {
            p2PAction.setActionResult(1, null);
        }
    }

    @Override
    public void vRetBindAlarmIdResult(int i, int i1, int i2, String[] strings) {
        // Each id is joined with a comma in front of it, so {"A","B"} gives ",A,B". A null array
        // is skipped, which leaves nothing after "data = " in the log line.
        StringBuilder sb = new StringBuilder();
        if (strings != null) {
            for (String strData: strings) {
                sb.append(",").append(strData);
            }
        }

        Debug.logVerboseWithTagAndMessage(TAG, describeErrorCode(i1) + ", srcID = " + i + ", maxCount = " + i2 + ", data = " + sb.toString());

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        // The result field decides which waiting action gets the list: 1 completes a
        // GetBindAlarmId and 0 completes a SetBindAlarmId, each only if that type is current. Any
        // other combination, such as result 1 while a SetBindAlarmId is current, is logged as an
        // error and completes nothing.
        if (i1 == 1 && actionWithTimer instanceof GetBindAlarmId) {
            ((GetBindAlarmId) actionWithTimer).setActionResult(new BindAlarmId.ActionResponse(i, i1, i2, strings));
        }
        else if (i1 == 0 && actionWithTimer instanceof SetBindAlarmId) {
            ((SetBindAlarmId) actionWithTimer).setActionResult(new BindAlarmId.ActionResponse(i, i1, i2, strings));
        }
        else {
            Debug.logError(describeErrorCode(i1) + ", srcID = " + i + ", maxCount = " + i2 + ", data = " + sb.toString());
        }
    }

    @Override
    public void vRetCancelDeviceUpdate(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetCheckDeviceUpdate(String s, int i, String s1, String s2) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetClearDefenceAreaState(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetCustomCmd(int iSrcId, int iLen, byte[] cmdInfo) {
        // Arrays.toString prints the command bytes as a signed decimal list such as "[1, -2]", and
        // prints "null" for a null array. Nothing else is done with the command.
        Debug.logVerboseWithTagAndMessage(TAG, "contactId = " + iSrcId + ", len = " + iLen + ", cmd = " + Arrays.toString(cmdInfo));
    }

    @Override
    public void vRetDefenceAreaName(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetDefenceAreaResult(int i, ArrayList arrayList, int i1, int i2) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetDefenceFrag(String s, int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "deviceId = " + s + ", frag = " + i);
    }

    @Override
    public void vRetDefenceSwitchStatus(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetDefenceSwitchStatusResult(byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetDeleteDeviceAlarmID(String s, int i, int i1) {
        Debug.logVerboseWithTagAndMessage(TAG, "deviceId = " + s + ", result = " + i + ", result1 = " + i1);
    }

    @Override
    public void vRetDeviceLanguege(int i, int i1, int i2, int[] ints) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetDeviceNotSupport(String s) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetDeviceNotSupportAlarmCenter() {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetDeviceType(String s, int i, int i1) {
        // The device type is only logged; nothing in this class stores it.
        Debug.logVerboseWithTagAndMessage(TAG, "id/ip = " + s + ", mainType = " + i + ", subType = " + i1);
    }

    @Override
    public void vRetDoDeviceUpdate(String s, int i, int i1) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetDoubleCameraZoom(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetFTPConfigInfo(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetFgP2PNotifyAppUpdate(int i, byte[] bytes, int i1) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetFishEyeData(int i, byte[] bytes, int i1) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetFishInfo(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetFocusZoom(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGPIOStatus(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGet4GModuleVersion(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetAlarmCenter(int i, int i1, String s, int i2, String s1) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetAlarmInterval(String s, int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "s = " + s + ", i = " + i);
    }

    @Override
    public void vRetGetAllarmImage(int iResult, String iImageRaw, int iType) {
        Debug.logVerboseWithTag(TAG);

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        // Success is decided by iType alone. Type 0 wraps the image string in a
        // GetAlarmImage.ActionResponse, and any other type is logged as an error and completes the
        // action with 2.
        if (actionWithTimer instanceof GetAlarmImage) {
            if (iType == 0) {
                ((GetAlarmImage) actionWithTimer).setActionResult(new GetAlarmImage.ActionResponse(iImageRaw));
            }
            else {
                Debug.logError("errorCode = " + iType);
                ((GetAlarmImage) actionWithTimer).setActionResult(2, null);
            }
        }
    }

    @Override
    public void vRetGetApIsWifiSetting(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetAudioDeviceType(int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "type = " + i);
    }

    @Override
    public void vRetGetAutoSnapshotSwitch(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetAutomaticUpgrade(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetBodyDetection(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetBuzzerResult(int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "state = " + i);
    }

    @Override
    public void vRetGetDefenceSwitch(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetDefenceWorkGroup(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetDeviceIPInfo(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetDeviceTimeResult(String iTime) {
        Debug.logVerboseWithTagAndMessage(TAG, "time = " + iTime);

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        // Completes GetDeviceTime with the time string exactly as it was received. An early
        // failure for this request comes instead through ACK_vRetGetDeviceTime.
        if (actionWithTimer instanceof GetDeviceTime) {
            ((GetDeviceTime) actionWithTimer).setActionResult(new GetDeviceTime.ActionResponse(iTime));
        }
    }

    @Override
    public void vRetGetDeviceVersion(int iProtocolType, String cur_version, int iUbootVersion, int iKernelVersion, int iRootfsVersion, int iContactId) {
        Debug.logVerboseWithTagAndMessage(TAG, "cur_version = " + cur_version + ", iUbootVersion = " + iUbootVersion + ", iKernelVersion = " + iKernelVersion+ ", iRootfsVersion = " + iRootfsVersion + ", contactId = " + iContactId);

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (actionWithTimer instanceof GetDeviceVersion) {
            // Only protocol type 1 produces a version response. Any other type fails the
            // GetDeviceVersion with 2, even though the version fields arrived with this callback.
            if(iProtocolType == 1) {
                ((GetDeviceVersion) actionWithTimer).setActionResult(new GetDeviceVersion.ActionResponse(cur_version, iUbootVersion, iKernelVersion, iRootfsVersion));
            } else {
                ((GetDeviceVersion) actionWithTimer).setActionResult(2, null);
            }
        }
    }

    @Override
    public void vRetGetDownloadVideoQuality(String s, int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "s = " + s + ", i = " + i);
    }

    @Override
    public void vRetGetFocusZoom(String s, int i, int i1) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetFriendStatus(int i, String[] strings, int[] ints, int[] ints1, boolean b) {
        // Logs only. GetFriendStatus is completed by vRetGetIndexFriendStatus.
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetGPIO(String s, int i, int i1) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetHaveRecordDays(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetIRLEDResult(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetImageReverseResult(int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "type = " + i);
    }

    @Override
    public void vRetGetIndexFriendStatus(int iCount, String[] acontactId,
                                         int[] anotifyStatus, int[] aupgradeStatus,
                                         int[] awakeStatus, int[] aPIRStatus,
                                         int[] aRecordStatus, byte bRequestResult,
                                         long[] alarm_timestamp, int[][] alarm_alert_flag,
                                         int[][] alarm_alert_language, int[] media_active_zone,
                                         short[] alarm_zonename) {
        Debug.logVerboseWithTagAndMessage(TAG, "bRequestResult = " + bRequestResult);

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (actionWithTimer instanceof GetFriendStatus) {
            // A bRequestResult of 0 maps to 2, and any other value, such as 1 or 5, maps to 1. The
            // response is passed as a lambda, so its constructor runs only if and when the action
            // invokes it. The lambda holds references to this callback's arrays.
            int iResult = (bRequestResult == 0) ? 2 : 1;
            ((GetFriendStatus) actionWithTimer).setActionResult(iResult, () -> new ActionResponse(
                    iCount, acontactId,
                    anotifyStatus, aupgradeStatus, awakeStatus, aPIRStatus, aRecordStatus,
                    bRequestResult,
                    alarm_timestamp, alarm_alert_flag, alarm_alert_language, media_active_zone, alarm_zonename));
        }
    }

    @Override
    public void vRetGetInfraredSwitch(int i, int i1) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetLEDResult(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetLockState(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetMotionResult(int srcID, int state) {
        Debug.logVerboseWithTagAndMessage(TAG, "iSrcID = " + srcID + ", state = " + state);
        // Passes srcID and state straight to the view listener from DevP2PViewService. The action
        // queue plays no part in this reply.
        DevP2PViewService.getInstance3().getP2PViewListener().onRetGetMotionResult(srcID, state);
    }

    @Override
    public void vRetGetMotionSensResult(int i) {
        // Getter replies like this one only log. Unlike vRetGetMotionResult, nothing is forwarded
        // to the view listener.
        Debug.logVerboseWithTagAndMessage(TAG, "value = " + i);
    }

    @Override
    public void vRetGetNetTypeResult(int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "type = " + i);
    }

    @Override
    public void vRetGetNightColorSupport(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetNvrIpcList(String s, String[] strings, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetObjectTracking(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetPIRLightControl(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetPreRecord(int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "state = " + i);
    }

    @Override
    public void vRetGetRTSPResult(String s, int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "deviceId = " + s + ", result = " + i);
    }

    @Override
    public void vRetGetRecordFiles(String[] acontactId, byte bCount, byte bRequestResult) {
        Debug.logVerboseWithTagAndMessage(TAG, "option0 = " + bCount + ", option1 = " + bRequestResult);
        Debug.logVerbose("技威相關__獲取回放列表返回option0 = " + bCount + " 标识符 1：获取成功");
        Debug.logVerbose("技威相關__獲取回放列表返回option1 = " + bRequestResult + " 获取状态 0：获取成功  82：存储卡不存在");

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        // Both bytes go into the response unchanged. No success check is made here, so reading
        // bCount and bRequestResult is left to whoever consumes the GetRecordFiles response.
        if (actionWithTimer instanceof GetRecordFiles) {
            ((GetRecordFiles) actionWithTimer).setActionResult(new GetRecordFiles.ActionResponse(acontactId, bCount, bRequestResult));
        }
    }

    @Override
    public void vRetGetRecordPlanTimeResult(String i) {
        Debug.logVerboseWithTagAndMessage(TAG, "time = " + i);
    }

    @Override
    public void vRetGetRecordTimeResult(int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "time = " + i);
    }

    @Override
    public void vRetGetRecordTypeResult(int i) {
        Debug.logVerbose("技威相關__設備錄像設定 = " + i);
        Debug.logVerboseWithTagAndMessage(TAG, "type = " + i);
    }

    @Override
    public void vRetGetRemoteDefenceResult(String s, int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "contactId = " + s + ", state = " + i);
    }

    @Override
    public void vRetGetRemoteRecordResult(int iSrcID, int state) {
        Debug.logVerbose("技威相關__遠程錄像開關 = " + state);
        Debug.logVerboseWithTagAndMessage(TAG, "deivceId = " + iSrcID + ", state = " + state);
    }

    @Override
    public void vRetGetScheduleDefence(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetSdCard(int i, int i1, int i2, int i3) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetSensorSwitchs(int i, ArrayList arrayList) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetSupportAddSensor(String s, int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "s = " + s + ", i = " + i);
    }

    @Override
    public void vRetGetSupportSetVisitorUnlock(String s, int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "deviceId = " + s + ", iResult = " + i);
    }

    @Override
    public void vRetGetTimeZone(int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "state = " + i);
        // Forwards the time-zone value to the view listener. This getter reply does not touch any
        // pending SetDeviceTimeZone action.
        DevP2PViewService.getInstance3().getP2PViewListener().onRetGetTimeZone(i);
    }

    @Override
    public void vRetGetVideoFormatResult(int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "type = " + i);
    }

    @Override
    public void vRetGetVideoVolumeResult(int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "value = " + i);
    }

    @Override
    public void vRetGetWhiteLightState(String s, int i) {
        Debug.logVerboseWithTagAndMessage(TAG, "s = " + s + ", i = " + i);
    }

    @Override
    public void vRetGetWhiteLightSupport(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetWiredAlarmInput(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGetWiredAlarmOut(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGroupMessage(String s, int msgID, int UID, byte[] message, int iLen, int iFlag) {
        // Group messages are only logged with the tag; the message bytes are neither decoded nor
        // stored.
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGroupMessageAck(String s, int msgID, int UID) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGroupMessageOver() {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGuardPlan(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetGuardSetting(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetHxstPresetMotorPos(byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetIpConfig(byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetLockInfo(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetLoginAnother(int loginStatus) {
        // Both reference times come from singletons, and either may be null. Elapsed milliseconds
        // are compared against 30*1000 = 30000. With a login 12 s ago, 12000 < 30000 and the
        // notice is ignored. At 45 s after login it still counts as ignored if the connect time is
        // under 30 s old; it is reported only when neither window applies.
        Date loginDate = WrapperHttpSend.getInstance().getLoginTime();
        Date connectDate = WrapperP2PHandler.getInstance().getConnectTime();
        Date currentDate = new Date();
        if(null != loginDate && (currentDate.getTime()-loginDate.getTime()<30*1000) ) {

            // Ignored within 30 seconds of this app's own login
        } else if(null != connectDate && (currentDate.getTime()-connectDate.getTime()<30*1000)) {

            // Ignored within 30 seconds of this app's own connect
        } else { // Notify client point it is login another
            Debug.logMessage("Another device login the same account, LoginStatus = " + loginStatus);

            // Posting to the main looper makes notifyLoginAnother, and so the client listener, run
            // on the main thread whatever thread delivered this callback. The listener and login
            // checks inside it run when the post executes, not when it is queued.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(() -> notifyLoginAnother(loginStatus));
        }
    }

    @Override
    public void vRetMessage(String s, String s1) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetNPCSettings(int iSrcID, int iCount, int[] aitype, int[] aivalue) {
        // Only the source id and the count are logged; the type and value arrays are not read.
        Debug.logVerboseWithTagAndMessage(TAG, "iSrcID = " + iSrcID + ", iCount = " + iCount);
    }

    @Override
    public void vRetNPCVistorPwd(int iPassword) {
        // The password value itself is kept out of the log
        Debug.logVerboseWithTagAndMessage(TAG, "pwd = <hidden>");
    }

    @Override
    public void vRetNVRInfo(int i, byte[] bytes, int i1) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetObjectTrackingSplite(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetOfflineGroupMessage(String s, int msgID, int UID, byte[] message, int iLen, int iFlag) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetPresetMotorPos(byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetRTSPType_M3(String szDID, int result) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetRedBlueAlarmLightSetting(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetRedLightSetting(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetRetGarageLightStatus(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSdFormat(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetAlarmCenter(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetAlarmInterval(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetApStaWifiInfo(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetApStart(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetAutoSnapshotSwitch(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetAutomaticUpgrade(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetBuzzerResult(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetDefenceSwitch(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetDefenceWorkGroup(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetDevicePasswordResult(int iResult) {
        Debug.logVerboseWithTagAndMessage(TAG, "result = " + iResult);

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (actionWithTimer instanceof SetDevicePassword) {
            // 0 completes SetDevicePassword with 1, and any other value passes through raw, so 3
            // becomes setActionResult(3, null).
            if (iResult == 0) {
                ((SetDevicePassword) actionWithTimer).setActionResult(1, null);
            }
            else {
                ((SetDevicePassword) actionWithTimer).setActionResult(iResult, null);
            }
        }
    }

    @Override
    public void vRetSetDeviceTimeResult(int iresult) {
        Debug.logVerboseWithTag(TAG);

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        // A zero result does nothing here; the success for SetDeviceTime comes from
        // ACK_vRetSetDeviceTime. Any non-zero result fails it with 2.
        if ((iresult != 0) && (actionWithTimer instanceof SetDeviceTime)) {
            ((SetDeviceTime) actionWithTimer).setActionResult(2, null);
        }
    }

    @Override
    public void vRetSetFocusZoom(String s, int i, int i1) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetGPIO(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetIRLEDResult(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetImageReverse(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetInfraredSwitch(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetInitPasswordResult(int iResult) {
        Debug.logVerboseWithTagAndMessage(TAG, "result = " + iResult);

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (actionWithTimer instanceof SetInitPassword) {
            // Both 0 and 0x2B (43) count as success and complete SetInitPassword with 1. Any other
            // value is passed through raw.
            if (iResult == 0) {
                ((SetInitPassword) actionWithTimer).setActionResult(1, null);
            }
            else if (iResult == 0x2B) {
                ((SetInitPassword) actionWithTimer).setActionResult(1, null);
            }
            else {
                ((SetInitPassword) actionWithTimer).setActionResult(iResult, null);
            }
        }
    }

    @Override
    public void vRetSetLEDResult(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetMotionResult(int iSrcID, int result) {
        Debug.logVerbose("技威相關__設定移動偵測開關結果 = " + result + "(0:设置成功 ,255：不支持 ,其他：操作失败)");
        Debug.logVerboseWithTagAndMessage(TAG, "deviceId = " + iSrcID + ", result = " + result);

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (actionWithTimer instanceof SetMotion) {
            // 0 completes SetMotion with 1. Any non-zero result is logged as an error and becomes
            // 2, so the device's own code is not kept in the action.
            if (result == 0) {
                ((SetMotion) actionWithTimer).setActionResult(1, null);
            } else {
                Debug.logError("Invalid result = " + result);
                ((SetMotion) actionWithTimer).setActionResult(2, null);
            }
        }
    }

    @Override
    public void vRetSetMotionSensResult(int i) {
        Debug.logVerboseWithTag(TAG);

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        if (actionWithTimer instanceof SetMotionSens) {
            // Same 0-or-2 mapping as vRetSetMotionResult, but a failure here is not logged as an
            // error.
            if (i == 0 ) {
                ((SetMotionSens) actionWithTimer).setActionResult(1, null);
            }
            else {
                ((SetMotionSens) actionWithTimer).setActionResult(2, null);
            }
        }
    }

    @Override
    public void vRetSetNetTypeResult(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetObjectTracking(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetPreRecord(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetRTSPPWD(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetRTSPResult(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetRecordPlanTimeResult(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetRecordTimeResult(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetRecordTypeResult(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetRedBlueAlarmLight(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetRemoteDefenceResult(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetRemoteRecordResult(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetScheduleDefence(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetSensorSwitchs(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetSpecialAlarmSound(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetTimeZone(int iResult) {
        Debug.logVerboseWithTag(TAG);

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        // Mirrors vRetSetDeviceTimeResult: a non-zero result fails SetDeviceTimeZone with 2. Zero
        // leaves the outcome to the 9997 path in ACK_vRetSetTimeZone.
        if ((iResult != 0) && (actionWithTimer instanceof SetDeviceTimeZone)) {
            ((SetDeviceTimeZone) actionWithTimer).setActionResult(2, null);
        }
    }

    @Override
    public void vRetSetVideoFormatResult(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetVisitorDevicePassword(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetVisitorUnlock(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetVolumeResult(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetWhiteAlarmLight(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetWhiteLight(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetWhiteLightSchedule(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetWifiMode(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetWiredAlarmInput(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSetWiredAlarmOut(int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSpecialAlarmSoundSetting(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSupport443DoorBell(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSysMessage(String s) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetSystemMsgNotify(long l, int i, byte[] bytes, int i1) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetUploadCloudPlayback(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetVideoQuality(String s, byte[] bytes) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetWarmLightSetting(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetWhiteAlarmLightSetting(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetWhiteLightSchedule(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }

    @Override
    public void vRetWhiteLightScheduleTimeSetting(String s, byte[] bytes) {
        // Only the device string is logged; the schedule bytes are ignored.
        Debug.logVerboseWithTagAndMessage(TAG, "s = " + s);
    }

    @Override
    public void vRetWifiResult(int iResult, int cur_id, int list_cnt, int[] wifi_mode_list, int[] wifi_strength_list, String[] ssid_name_list) {
        // Arrays.toString prints "null" for any of the three arrays that is missing, so a failed
        // reply with no lists still logs without throwing.
        Debug.logVerboseWithTagAndMessage(TAG, describeErrorCode(iResult)
                + ", currentId = " + cur_id + ", count = " + list_cnt + ", types = " + Arrays.toString(wifi_mode_list)
                + ", strengths = " + Arrays.toString(wifi_strength_list) + ", names = " + Arrays.toString(ssid_name_list));

        ActionWithTimer actionWithTimer = WrapperP2PHandler.getInstance().getActionQueue().getCurrentAction();
        // A result of 1 is treated as a list reply for GetWifiList. Every other value goes to
        // SetWifi, whether it means success or failure. Both receive the full
        // WifiList.ActionResponse with iResult inside it. If the current action is not the type
        // that the branch expects, the reply is dropped after logging.
        if (iResult == 1) {
            if (actionWithTimer instanceof GetWifiList) {
                ((GetWifiList) actionWithTimer).setActionResult(new WifiList.ActionResponse(iResult, cur_id, list_cnt, wifi_mode_list, wifi_strength_list, ssid_name_list));
            }
        }
        else {
            if (actionWithTimer instanceof SetWifi) {
                ((SetWifi) actionWithTimer).setActionResult(new WifiList.ActionResponse(iResult, cur_id, list_cnt, wifi_mode_list, wifi_strength_list, ssid_name_list));
            }
        }

    }

    /**
     * Overload of vRetSetGPIO(int) that takes a device string; like that overload, it only logs.
     */
    @Override
    public void vRetSetGPIO(String s, int i) {
        Debug.logVerboseWithTag(TAG);
    }
}
