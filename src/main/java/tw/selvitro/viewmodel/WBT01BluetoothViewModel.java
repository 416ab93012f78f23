/*
 * Runs WBT01 device actions for the screens, on top of the helpers inherited from
 * BluetoothViewModel. Each start method finds the device with prepareDevice, checks that it is a
 * WBT01, starts one device action and returns 0 once it has started, or an error code if it could
 * not start. The action's outcome arrives later through the inherited actionFinishedCallback, not
 * through the return value. writeAwsConnectionSetting chains three writes (connection setting,
 * certificate PEM, private key), and each step's finish callback starts the next one, so they run
 * in order. The first failure ends the chain and is reported through actionFinishedCallback.
 * Several public methods only forward to inherited helpers.
 */
package tw.selvitro.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import tw.selvitro.model.backend.ResponseAwsDeviceCertificateCreate;
import tw.selvitro.model.bluetooth.device.PKBluetoothDevice;
import tw.selvitro.model.bluetooth.device.WBT01;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.torromex.device.action.IActionInfo;
import tw.lanmeto.log.Debug;

public class WBT01BluetoothViewModel extends BluetoothViewModel {

    public WBT01BluetoothViewModel(@NonNull Application application) {
        super(application);
    }

    public int readAwsCertificatePem(Activity currentActivity, String macAddress){
        Debug.logEmpty();

        // prepareDevice yields either a device or, when there is none, an error code that is
        // returned unchanged.
        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(currentActivity, macAddress);

        PKBluetoothDevice tempDevice = deviceStatus.getPkDevice();
        if(tempDevice == null)
            return deviceStatus.getErrorCode();
        // 8196 is returned for a device of another type, before any action is started.
        if( !(tempDevice instanceof WBT01)){
            Debug.logError("The device not belong to WBT01.");
            return 8196;
        }
        WBT01 device = (WBT01)tempDevice;

        // If the start fails, the device's latest start status is returned; on success, 0 only
        // means the read has begun.
        if( !device.startReadAwsCertificatePem(actionFinishedCallback) ){
            return device.getLatestStartActionStatus();
        }

        return 0;
    }

    public int connectDevice(Activity activity, String mac) {
        return checkService(activity, mac);
    }

    public int disconnectDevice(Activity activity, String mac){
        return openNotification(activity, mac);
    }

    public int discoverServices(Activity activity, String mac){
        return unlockDeviceWithDefaultPassword(activity, mac);
    }

    public int writeWifiCredentials(Activity activity, String mac, String password) {
        return unlockDevice(activity, mac,password);
    }

    public int writeWbtDevicePin(Activity activity,String mac,String ssid,String psk){
        return writeDevicePin(activity, mac, ssid, psk);
    }

    public int stopRunningState(Activity currentActivity, String macAddress) {
        Debug.logEmpty();

        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(currentActivity, macAddress);

        PKBluetoothDevice tempDevice = deviceStatus.getPkDevice();
        if(tempDevice == null)
            return deviceStatus.getErrorCode();
        if( !(tempDevice instanceof WBT01)){
            Debug.logError("The device not belong to WBT01.");
            return 8196;
        }
        WBT01 device = (WBT01)tempDevice;

        // Writes running state false; switchToNormalMode makes the same call with true.
        if( !device.startWriteRunningState(false, actionFinishedCallback) ){
            return device.getLatestStartActionStatus();
        }

        return 0;
    }

    public int readDeviceInfo2(Activity currentActivity, String macAddress){
        Debug.logEmpty();

        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(currentActivity, macAddress);

        PKBluetoothDevice tempDevice = deviceStatus.getPkDevice();
        if(tempDevice == null)
            return deviceStatus.getErrorCode();
        if( !(tempDevice instanceof WBT01)){
            Debug.logError("The device not belong to WBT01.");
            return 8196;
        }
        WBT01 device = (WBT01)tempDevice;

        // The device info itself is delivered later with the finish callback; it is not returned
        // here.
        if( !device.startReadDeviceInfo(actionFinishedCallback) ){
            return device.getLatestStartActionStatus();
        }

        return 0;
    }


    public int readWifiList2(Activity currentActivity, String macAddress){
        return readWifiList(currentActivity,macAddress);
    }


    /**
     * Returns 0 once the first write has started. A failure in any later step shows up only
     * through actionFinishedCallback, with that step's info and status.
     */
    public int writeAwsConnectionSetting(Activity currentActivity, String macAddress, String endpoint, String thingName, String certificatePem, String privateKey){
        Debug.logEmpty();

        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(currentActivity, macAddress);

        PKBluetoothDevice tempDevice = deviceStatus.getPkDevice();
        if(tempDevice == null)
            return deviceStatus.getErrorCode();
        if( !(tempDevice instanceof WBT01)){
            Debug.logError("The device not belong to WBT01.");
            return 8196;
        }
        WBT01 device = (WBT01)tempDevice;

        // The lambda captures certificatePem and privateKey, so the later steps still have them
        // after this method has returned.
        if( !device.startWriteAwsConnectionSetting(endpoint, thingName, (iActionInfo, ret_status) -> { onCertificatePemWritten(device, certificatePem, privateKey, iActionInfo, ret_status); }) ){
            return device.getLatestStartActionStatus();
        }

        return 0;
    }

    /**
     * Runs when the connection-setting write finishes. Any status other than 1
     * (ActionResult.SUCCESS) is forwarded unchanged and the chain stops. actionFinishedCallback is
     * read now, when the step finishes, not when the chain began.
     */
    private void onCertificatePemWritten(WBT01 device, String certificatePem, String privateKey, IActionInfo iActionInfo, int ret_status){
        if(ret_status != 1){
            if(actionFinishedCallback != null){
                actionFinishedCallback.onActionFinished(iActionInfo, ret_status);
            }
            return;
        }

        // The start call is the left operand, so it always runs and the null check only guards the
        // report. If the start fails, the report pairs the previous step's info with the device's
        // start status.
        if( !device.startWriteAwsCertificatePem(certificatePem, (innerIActionInfo, innerRet_status) -> {
            onPrivateKeyWritten(device, privateKey, innerIActionInfo, innerRet_status);
        }) && actionFinishedCallback != null){
            actionFinishedCallback.onActionFinished(iActionInfo, device.getLatestStartActionStatus());
        }
    }

    /**
     * Last step: the private-key write reports straight to actionFinishedCallback, so its finish
     * is the chain's only success report.
     */
    private void onPrivateKeyWritten(WBT01 device, String privateKey, IActionInfo iActionInfo, int ret_status){
        if(ret_status != 1){
            if(actionFinishedCallback != null){
                actionFinishedCallback.onActionFinished(iActionInfo, ret_status);
            }
            return;
        }

        if( !device.startWriteAwsPrivateKey(privateKey, actionFinishedCallback) && actionFinishedCallback != null){
            actionFinishedCallback.onActionFinished(iActionInfo, device.getLatestStartActionStatus());
        }
    }


    /**
     * awsDeviceCertificate and its nested certificate must be non-null, or a NullPointerException
     * is thrown before any write starts.
     */
    public int writeAwsDeviceCertificate(Activity currentActivity, String macAddress, ResponseAwsDeviceCertificateCreate awsDeviceCertificate){
        return writeAwsConnectionSetting(currentActivity, macAddress, awsDeviceCertificate.getEndpoint(), awsDeviceCertificate.getThingName(), awsDeviceCertificate.getAwsDeviceCertificate().getCertificatePem(), awsDeviceCertificate.getAwsDeviceCertificate().getPrivateKey());
    }

    public int writeWifiSetting(Activity currentActivity, String macAddress, IWifiAp wifiAp) {
        return connectWifiAp(currentActivity,macAddress,wifiAp);
    }


    public int switchToNormalMode(Activity currentActivity, String macAddress) {
        Debug.logEmpty();

        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(currentActivity, macAddress);

        PKBluetoothDevice tempDevice = deviceStatus.getPkDevice();
        if(tempDevice == null)
            return deviceStatus.getErrorCode();
        if( !(tempDevice instanceof WBT01)){
            Debug.logError("The device not belong to WBT01.");
            return 8196;
        }
        WBT01 device = (WBT01)tempDevice;

        Debug.logVerbose("WIFI設定頁__WBT設備開始設定WIFI__WBT藍芽切換成一般模式");
        if( !device.startWriteRunningState(true, actionFinishedCallback) ){
            return device.getLatestStartActionStatus();
        }

        return 0;
    }


    public int readDebugMode(Activity currentActivity, String macAddress) {
        Debug.logEmpty();

        PKBluetoothDeviceSetupStatus deviceStatus = prepareDevice(currentActivity, macAddress);

        PKBluetoothDevice tempDevice = deviceStatus.getPkDevice();
        if(tempDevice == null)
            return deviceStatus.getErrorCode();
        if( !(tempDevice instanceof WBT01)){
            Debug.logError("The device not belong to WBT01.");
            return 8196;
        }
        WBT01 device = (WBT01)tempDevice;

        if( !device.startReadDebugMode(actionFinishedCallback) ){
            return device.getLatestStartActionStatus();
        }

        return 0;
    }

}
