/*
 * Declares the common contract for device connections. It holds numeric codes for connection type,
 * mode and status, and model and product-type strings. Its methods cover connection and Wi-Fi
 * details, UART commands, firmware upgrade, the session lifecycle and database access. Status
 * values are checked for equality; EasyNConnection, for example, sends device commands only while
 * its status equals STATE_CONNECTED.
 */
package tw.selvitro.model.connection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.IProduct;
import tw.selvitro.model.wifiApInfo.IWifiAp;

public interface IConnection {

    /******************************
     *
     *      Constants
     *
     *****************************/

    //Connection type
    int CONNECTION_TYPE_IOTC = 0;
    int CONNECTION_TYPE_RDT = 1;
    int CONNECTION_TYPE_AVAPI = 2;

    //Connection mode
    int CONNECTION_MODE_INIT = -1;
    /**
     * Modes run from 0 to 4; CONNECTION_MODE_INIT is -1 and lies outside that range.
     */
    int CONNECTION_MODE_P2P = 0;
    int CONNECTION_MODE_RELY = 1;
    int CONNECTION_MODE_LAN = 2;
    int CONNECTION_MODE_AWS = 3;
    int CONNECTION_MODE_BT = 4;



    /******************************
     *
     *      Status
     *
     *****************************/

    //Connection status
    int STATE_CONNECTION_READY = 999;
    /**
     * Status codes are not numbered in lifecycle order: STATE_CONNECTION_READY is 999,
     * STATE_WRONG_PASSWORD (1003) falls between connected and fail, and STATE_DISCONNECTED (1005)
     * comes before STATE_STOP (1006), so compare them one by one rather than by range.
     */
    int STATE_INIT = 1000;
	int STATE_CONNECTING = 1001;
	int STATE_CONNECTED = 1002;
    int STATE_FAIL = 1004;
    int STATE_WRONG_PASSWORD = 1003;
    int STATE_CONNECTION_FULL = 1007;
    int STATE_DEVICE_OFFLINE = 1008;

    int STATE_STOP = 1006;
    int STATE_DISCONNECTED = 1005;

    // Product-related modules

    String MODEL_IPCAM="IPCam";
    String MODEL_BULLET1="BULLET1";
    String MODEL_DOME1="DOME1";
    String MODEL_DOME2="DOME2";
    String MODEL_APHCAM="APHCAM";
    String MODEL_SC3="SC3";
    String MODEL_TCB2="TCB2";
    String MODEL_TCB1="TCB1";
    String MODEL_BO01="BO01";
    String MODEL_DO01="DO01";
    /**
     * MODEL_BIIBELL2 and MODEL_CHOWBELL2 hold the same string, so a string comparison cannot tell
     * these two models apart.
     */
    String MODEL_BIIBELL2 = "TuyaBell";
    String MODEL_CHOWBELL2 = "TuyaBell";
    String MODEL_DI01="DI01";
    String MODEL_HC1="HC1";
    String MODEL_SC1="SC1";
    String MODEL_WBT01="WBT01";
    String MODEL_ICO1="ICO1";
    String MODEL_ICO3="ICO3";
    String MODEL_ICI1="ICI1";
    String MODEL_TUYA = "TUYA";
    String MODEL_OURANOS="OURANOS";

    // Product-related type
    String TYPE_IPCAM="IPCam";
    /**
     * Several type strings repeat model strings: TYPE_IPCAM equals MODEL_IPCAM, TYPE_IPCAM_PLUS
     * equals MODEL_APHCAM, TYPE_WIFI equals MODEL_OURANOS and TYPE_TUYA equals MODEL_TUYA, so a
     * value on its own does not show whether it names a model or a type.
     */
    String TYPE_IPCAM_PLUS="APHCAM";
    String TYPE_DOOR_BELL="DoorBell";
    String TYPE_WIFI="OURANOS";
    String TYPE_TUYA = "TUYA";
    String TYPE_WBT01 = "WBT01";
    String TYPE_WBT01_ONLY_BT = "WBT01_ONLY_BT";
    String TYPE_UNKNOW = "Unknow";

    /******************************
     *  Public方法
     ****************************/

    //Connection Info
    String getWifiSignal();
    void setWifiSignal(String wifiSignal);
    String getUuidType();
    @Nullable
    String getFwVersion();
    void clearFwVersion();
    @Nullable
    Date getLatestVerifyConnectionDate();
    int getStatus();

    String getUID();
    String getPinCode();
    @Nullable
    String getNotifyLogin();
    void setNotifyLogin(@Nullable String info);

    int getMode();
    boolean isVerified();
    int getPreviousStatus();

    //Connect to device
    boolean isSetPin();
    //wifiInfo
    @Nullable String getIpAddress();
    void setIpAddress(@Nullable String ipAddress);
    String getMacAddress();
    void setMacAddress(String macAddress);
    String getDeviceMac();

    String getWifiSsid();
    void setWifiSsid(String wifiSsid);

    String getWifi();
    void setWifi(@Nullable IWifiAp wifi);

    //Uart related
    void setProduct(IProduct product);
    void setSessions(@Nullable String sessions);
    @Nullable
    String getSessions();
    void clearSessions();
    void readDeviceInfo();
    void listWifiAp();
    void setDeviceInfo(String deviceInfo);
    String getDeviceInfo();
    void clearDeviceInfo();

    void setErrorCode(String errCode);
    String getErrorCode();

    void setErrorDescription(String desc);
    String getErrorDescription();

    //UART Command related

    /**
     * @param command {@link IpkCmd} 傳送的UART指令
     * @return response 回應的UART字串
     */
    String sendUartCmdSync(IpkCmd command);
    void sendUartCmdAsync(IpkCmd command);
    void waitResponseAsync(int timeout);
    String getResponse();
    String getResponseAsync();
    void resetAsyncResult();
    /**
     * Takes the PIN as bytes, while getPinCode returns a String; EasyNConnection passes null here
     * from its constructor.
     */
    void setPinCode (byte[] pinHexType);
    void setNewPin(String pin);
    int getActionResult();
    boolean isModuleFwNeededUpgrade();

    //OTA related
    boolean otaModuleFwUpgradeChecker();
    void readFwVersion();
    boolean startUpgradeModuleFirmware();
    void clearIsModuleFwNeededUpgrade();

    //Connection
    void startSess();
    void stopSess();
    void releaseSess();
    void resetStatus();
    void verifyConnection();
    void restartSess();

    //Set/Get UartListener
    @Nullable
    IUartListener getUartListener();
    void setUartListener(IUartListener listener);

    //Check Device Type
    boolean isChowBoxTypeDevice();

    //dB related modules
    @NonNull
    BackendDatabase getBackendDatabase();
    /**
     * Both database getters are declared non-null, so every implementation must return an object,
     * even though the EasyNConnection constructor accepts nullable databases.
     */
    @NonNull
    SharedPreferencesDatabase getSharedPreferencesDatabase();
}
