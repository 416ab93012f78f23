/*
 * Creates and keeps one AWS IoT MQTT connection per endpoint string in a static map, after first
 * making sure AWSMobileClient is initialized. There are two entry points, and they differ in where
 * the client certificate comes from. One reads an existing alias from a local keystore. The other
 * first writes a certificate and private key, received as strings, into that keystore. Both build
 * through the nested builder, which sets up the MQTT manager and IoT client and then, on a new
 * thread, notifies the shared setup callbacks and connects. Status changes are stored on the
 * endpoint and forwarded to its own listeners; clearAll disconnects and empties the shared state.
 */
package tw.mibezo;

import android.content.Context;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttLastWillAndTestament;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.regions.Region;
import com.amazonaws.services.iot.AWSIotClient;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.lanmeto.log.Debug;

public class AWSIotEndpoint {

    /**
     * Gates the AWSMobileClient.initialize call: while false, both init methods start
     * initialization and re-enter themselves from its success callback. It goes back to false on
     * an init error and in clearAll, so the next init call tries again.
     */
    public static boolean mobileClientInitialized=false;

    /**
     * Maps each endpoint string to its AWSIotEndpoint; entries are only added by the two init
     * methods and only removed all at once by clearAll.
     */
    public static Map endpoints=new HashMap();
    /**
     * Setup listeners shared by every endpoint; a copy-on-write list lets callbacks add or remove
     * listeners while a notification loop is iterating over it.
     */
    public static List setupCallbacks=new CopyOnWriteArrayList();

    /**
     * Set by clearAll and reset by each new endpoint; while true, connect2's status handler drops
     * status reports that carry no throwable.
     */
    public static boolean resourcesReleased=false;

    public List mqttCallbacks=new CopyOnWriteArrayList();
    public boolean initFinished=false;

    /**
     * Starts as ConnectionLost and is overwritten by every status report from connect2's callback,
     * errors included.
     */
    public AWSIotMqttClientStatus status=AWSIotMqttClientStatus.ConnectionLost;
    public Throwable lastError=null;
    /**
     * Stays null until a certificate alias is loaded or saved; connect2 does nothing while it is
     * null.
     */
    public KeyStore keyStore=null;
    public String endpointStr;
    public AWSIotClient iotClient;
    public AWSIotMqttManager mqttManager;
    public int retryCount;

    /**
     * These static accessors let the builder and the anonymous status callback read and write an
     * endpoint's fields without going through instance methods.
     */
    public static List getSetupCallbacks(){ return setupCallbacks; }
    public static AWSIotMqttClientStatus getStatusOf(AWSIotEndpoint endpoint){ return endpoint.status; }
    public static AWSIotMqttClientStatus setStatusOf(AWSIotEndpoint endpoint, AWSIotMqttClientStatus value){ return endpoint.status=value; }
    public static Throwable setLastErrorOf(AWSIotEndpoint endpoint, Throwable value){ return endpoint.lastError=value; }
    public static List getMqttCallbacksOf(AWSIotEndpoint endpoint){ return endpoint.mqttCallbacks; }
    public static KeyStore getKeyStoreOf(AWSIotEndpoint endpoint){ return endpoint.keyStore; }
    public static KeyStore setKeyStoreOf(AWSIotEndpoint endpoint, KeyStore value){ return endpoint.keyStore=value; }
    public static boolean isInitFinishedOf(AWSIotEndpoint endpoint){ return endpoint.initFinished; }
    public static boolean setInitFinishedOf(AWSIotEndpoint endpoint, boolean value){ return endpoint.initFinished=value; }

    /**
     * Each setup listener hears about every endpoint, so the endpoint argument tells which one
     * finished; success mirrors that endpoint's initFinished flag.
     */
    public interface AWSIotEndpointSetupCallback {
        void onInitializeError(Exception e);
        void onInitIoTClientWithLoadCertificateFinished(AWSIotEndpoint endpoint, boolean success);
        void onInitIoTClientWithSaveCertificateFinished(AWSIotEndpoint endpoint, boolean success, Exception e);
    }

    /**
     * 以本地已存的憑證建立各個 AWS IoT 連線端, 完成後通知 AWSIotEndpointSetupCallback.
     *
     * @param endpointStrs AWS IoT 連線端的字串.
     * @param keyStorePath 存放 AWS IoT 金鑰的本地資料夾路徑.
     * @param debugTag 除錯記錄用的標記.
     */
    public static synchronized void initWithLocalCertificate(final Context context, final String[] endpointStrs, final String region, final boolean configureLastWill, final String keyStorePath, final String debugTag) {
        // The method is synchronized, so the recursive call from the initialization callback waits
        // until any other init of this kind returns.
        Debug.logVerbose("AWS相關__AWSMobileClient__使用手邊憑證初始化__1 = " + debugTag);

        if(!mobileClientInitialized) {
            mobileClientInitialized=false;

            Debug.logVerbose("AWS相關__AWSMobileClient__使用手邊憑證初始化__2 = " + debugTag);
            AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails result) {
                    Debug.logVerbose("AWS相關__AWSMobileClient__使用手邊憑證初始化__3 = " + debugTag);
                    mobileClientInitialized=true;
                    // Re-enters with the flag now true, so this time the else branch builds the
                    // endpoints.
                    initWithLocalCertificate(context, endpointStrs, region, configureLastWill, keyStorePath, debugTag);
                }
                @Override
                public void onError(Exception e ) {
                    Debug.logVerbose("AWS相關__AWSMobileClient__使用手邊憑證初始化__ERR = " + debugTag);
                    Debug.logError(e.toString());
                    // Every registered listener gets the same error, and no endpoint is built for
                    // this call.
                    for(Object i:AWSIotEndpoint.getSetupCallbacks()){
                        AWSIotEndpointSetupCallback callback=(AWSIotEndpointSetupCallback)i;
                        if(callback!=null) callback.onInitializeError(e);
                    }
                    mobileClientInitialized=false;
                }
            });
        }
        else {
            for(String endpointStr:endpointStrs) {
                // An endpoint that already exists is not rebuilt; listeners are only told its
                // current initFinished, which may still be false if its background work has not
                // ended.
                AWSIotEndpoint endpoint=(AWSIotEndpoint)endpoints.get(endpointStr);
                if( endpoint!=null ) {
                    for(Object i:setupCallbacks){
                        AWSIotEndpointSetupCallback callback=(AWSIotEndpointSetupCallback)i;
                        if(callback!=null)
                            callback.onInitIoTClientWithLoadCertificateFinished(endpoint, endpoint.initFinished);
                    }
                }
                else {

                    if(endpoint!=null && endpoint.getMqttManager()!=null ) {
                        endpoint.getMqttManager().setCleanSession(false);
                        endpoint.getMqttManager().setReconnectTimeout(60);
                        endpoint.getMqttManager().setConnectionStabilityTime(10);
                        endpoint.getMqttManager().setAutoResubscribe(true);
                        endpoint.getMqttManager().setAutoReconnect(AWSIotMqttManager.DEFAULT_AUTO_RECONNECT_ENABLED);
                        endpoint.getMqttManager().setReconnectRetryLimits(AWSIotMqttManager.DEFAULT_MIN_RECONNECT_RETRY_TIME_SECONDS, AWSIotMqttManager.DEFAULT_MAX_RECONNECT_RETRY_TIME_SECONDS);
                        endpoint.getMqttManager().setMaxAutoReconnectAttempts(AWSIotMqttManager.DEFAULT_AUTO_RECONNECT_ATTEMPTS);
                    }

                    // Builds a new endpoint. Its keystore is read on this thread, while
                    // notification and connection run on a thread the builder starts. That thread
                    // can fire before the map entry below is stored.
                    AWSIotEndpointBuilder builder=new AWSIotEndpointBuilder(endpointStr, region, configureLastWill, debugTag);
                    endpoints.put(endpointStr, builder.buildWithLoadCertificate(keyStorePath) );
                    Debug.logVerbose("AWS相關__AWSMobileClient__使用手邊憑證初始化__4 = " + debugTag);
                }
            }
        }
    }
    /**
     * 以從後台拿到的憑證建立 AWS IoT 連線端, 完成後通知 AWSIotEndpointSetupCallback.
     *
     * @param endpointStr AWS IoT 連線端的字串.
     * @param certificatePem 從背景拿到的憑證字串.
     * @param certificatePrivate 從背景拿到的私有金鑰字串.
     * @param keyStorePath 存放 AWS IoT 金鑰的位置.
     * @param debugTag 除錯記錄用的標記.
     */
    public static void initWithBackgroundCertificate(final Context context, final String endpointStr, final String region, final boolean configureLastWill, final String certificatePem, final String certificatePrivate, final String keyStorePath, final String debugTag) {
        Debug.logVerbose("AWS相關__AWSMobileClient__使用後台憑證初始化__1 = " + debugTag);

        if(!mobileClientInitialized) {

            Debug.logVerbose("AWS相關__AWSMobileClient__使用後台憑證初始化__2 = " + debugTag);
            AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails result) {
                    Debug.logVerbose("AWS相關__AWSMobileClient__使用後台憑證初始化__3 = " + debugTag);
                    mobileClientInitialized=true;
                    initWithBackgroundCertificate(context, endpointStr, region, configureLastWill, certificatePem, certificatePrivate, keyStorePath, debugTag);
                }
                @Override
                public void onError(Exception e ) {
                    Debug.logVerbose("AWS相關__AWSMobileClient__使用後台憑證初始化__ERR = " + debugTag);
                    Debug.logError(e.toString());
                    for(Object i:AWSIotEndpoint.getSetupCallbacks()){
                        AWSIotEndpointSetupCallback callback=(AWSIotEndpointSetupCallback)i;
                        if(callback!=null) callback.onInitializeError(e);
                    }
                    mobileClientInitialized=false;
                }
            });
        }
        else {
            // Any existing connection for this endpoint string is closed before a new manager
            // replaces it, at the put further down.
            AWSIotEndpoint endpoint=(AWSIotEndpoint)endpoints.get(endpointStr);
            if( endpoint!=null )
                endpoint.disconnect2();

            AWSIotEndpointBuilder builder=new AWSIotEndpointBuilder(endpointStr, region, configureLastWill, debugTag);
            // This returns at once; saving the certificate, the save callbacks and the connect run
            // on a background thread.
            endpoint=builder.buildWithSaveCertificate(certificatePem, certificatePrivate, keyStorePath);

            endpoint.getMqttManager().setCleanSession(false);
            // Overrides the builder's value of 60 with 600 (60*10) for endpoints built from a
            // fresh certificate.
            endpoint.getMqttManager().setReconnectTimeout(60*10);
            endpoint.getMqttManager().setConnectionStabilityTime(10);
            endpoint.getMqttManager().setAutoResubscribe(true);
            endpoint.getMqttManager().setAutoReconnect(AWSIotMqttManager.DEFAULT_AUTO_RECONNECT_ENABLED);
            endpoint.getMqttManager().setReconnectRetryLimits(AWSIotMqttManager.DEFAULT_MIN_RECONNECT_RETRY_TIME_SECONDS, AWSIotMqttManager.DEFAULT_MAX_RECONNECT_RETRY_TIME_SECONDS);
            endpoint.getMqttManager().setMaxAutoReconnectAttempts(AWSIotMqttManager.DEFAULT_AUTO_RECONNECT_ATTEMPTS);

            if(setupCallbacks!=null && setupCallbacks.size()>0) {
                for(Object i:setupCallbacks){
                    AWSIotEndpointSetupCallback callback=(AWSIotEndpointSetupCallback)i;
                    // Listeners hear about the endpoint right away, so initFinished here is
                    // whatever the save thread has reached so far and may still be false.
                    if(callback!=null) callback.onInitIoTClientWithLoadCertificateFinished(endpoint, endpoint.initFinished);
                }
            }
            endpoints.put(endpointStr, endpoint);
            Debug.logVerbose("AWS相關__AWSMobileClient__使用後台憑證初始化__4 = " + debugTag);
        }
    }

    /**
     * Holds the pieces for one endpoint string: the MQTT manager, the IoT client, and the keystore
     * name, password and alias used for its certificate.
     */
    public static class AWSIotEndpointBuilder {
        public String endpointStr;
        public AWSIotMqttManager mqttManager;
        public AWSIotClient iotClient;
        public String keystoreName;
        public String keystorePassword;
        public String certificateAlias;

        public AWSIotEndpointBuilder(String endpointStr, String region, boolean configureLastWill, String debugTag) {
            this.endpointStr = endpointStr;

            // The region is taken from the endpoint host when it can be parsed
            try {
                // String.split takes a regex, so each "." matches any character. For a host with
                // "ats.iot.us-east-1.amazonaws" in it, tmp[1] starts with
                // "us-east-1.amazonaws...", and the second split leaves "us-east-1". A host
                // without "ats.iot." gives a one-element array, so tmp[1] throws, and the catch
                // keeps the region passed in.
                String[] tmp = endpointStr.split("ats.iot.");
                tmp = tmp[1].split(".amazonaws");
                region = tmp[0];
            }
            catch (Exception e) { }

            Region regionEnum = Region.getRegion(region);

            // MQTT Client
            String clientId = UUID.randomUUID().toString();
            Debug.logVerbose("AWS相關__AWSEndPoint__建構MQTTManager__1 = " + clientId );
            mqttManager=new AWSIotMqttManager(clientId, endpointStr);

            Debug.logVerbose("AWS相關__AWSEndPoint__建立MQTTManager__2 = " + mqttManager );

            mqttManager.setCleanSession(false);
            mqttManager.setReconnectTimeout(60);
            mqttManager.setConnectionStabilityTime(10);
            mqttManager.setAutoResubscribe(true);
            mqttManager.setAutoReconnect(AWSIotMqttManager.DEFAULT_AUTO_RECONNECT_ENABLED);
            mqttManager.setReconnectRetryLimits(AWSIotMqttManager.DEFAULT_MIN_RECONNECT_RETRY_TIME_SECONDS, AWSIotMqttManager.DEFAULT_MAX_RECONNECT_RETRY_TIME_SECONDS);
            mqttManager.setMaxAutoReconnectAttempts(AWSIotMqttManager.DEFAULT_AUTO_RECONNECT_ATTEMPTS);

            // The last will must be set on the manager before any connect for the broker to
            // receive it.
            if(configureLastWill) configureLastWill(mqttManager);
            iotClient=new AWSIotClient(AWSMobileClient.getInstance());
            iotClient.setRegion(regionEnum);

            keystoreName="iot_keystore";
            keystorePassword="KEYSTORE_PASSWORD_PLACEHOLDER";
            // The alias depends on the resolved region, e.g. "default_us-east-1", so endpoints in
            // different regions keep separate entries in the same keystore file.
            certificateAlias="default_"+region;
        }

        public AWSIotEndpoint buildWithLoadCertificate(String keyStorePath) {
            Debug.logVerbose("Start AWSIotEndpoint buildWithLoadCertificate, endpointStr = " + endpointStr);
            AWSIotEndpoint endpoint = new AWSIotEndpoint(endpointStr, iotClient, mqttManager);

            try {
                // Each missing piece (no keystore file, no alias, or an exception) only logs and
                // leaves the keystore null, which finishLoadCertificate then reports as failure.
                if (AWSIotKeystoreHelper.isKeystorePresent(keyStorePath, keystoreName)) {
                    if (AWSIotKeystoreHelper.keystoreContainsAlias(certificateAlias, keyStorePath, keystoreName, keystorePassword)) {
                        Debug.logSimple("Certificate " + certificateAlias + " found in keystore - using for MQTT.");
                        setKeyStoreOf(endpoint, AWSIotKeystoreHelper.getIotKeystore(certificateAlias, keyStorePath, keystoreName, keystorePassword));
                    } else {
                        Debug.logSimple("Key/cert " + certificateAlias + " not found in keystore.");
                    }
                } else {
                    Debug.logSimple("Keystore " + keyStorePath + "/" + keystoreName + " not found.");
                }
            } catch (Exception e) {
                Debug.logError("An error occurred retrieving cert/key from keystore. e = " + e.toString());
            }

            // Notification and connection run off the calling thread, so the endpoint is returned
            // before its listeners fire.
            new Thread(() -> finishLoadCertificate(endpoint) ).start();
            return endpoint;
        }

        private void finishLoadCertificate(AWSIotEndpoint endpoint) {
            // initFinished is derived only from whether a keystore was loaded; listeners are told
            // first, and a connection is attempted only on success.
            if (getKeyStoreOf(endpoint) != null) {
                Debug.logSimple("AWSIotEndpoint buildWithSaveCertificate success, endpointStr = " + endpointStr);
                setInitFinishedOf(endpoint, true);
            } else {
                Debug.logSimple("AWSIotEndpoint buildWithSaveCertificate fail, endpointStr = " + endpointStr);
                setInitFinishedOf(endpoint, false);
            }

            for (AWSIotEndpointSetupCallback callback:(List<AWSIotEndpointSetupCallback>) getSetupCallbacks()) {
                if (callback != null) callback.onInitIoTClientWithLoadCertificateFinished(endpoint, isInitFinishedOf(endpoint));
            }
            if (isInitFinishedOf(endpoint)) { connectEndpoint(endpoint); }
        }

        /**
         * Returns an endpoint whose keystore is still null; it becomes usable only after the
         * background save sets it.
         */
        public AWSIotEndpoint buildWithSaveCertificate(String certificatePem, String certificatePrivate, String keyStorePath) {
            Debug.logVerbose("Start AWSIotEndpoint buildWithSaveCertificate, endpointStr = " + endpointStr);
            AWSIotEndpoint endpoint = new AWSIotEndpoint(endpointStr, iotClient, mqttManager);

            new Thread(() -> saveCertificateAndKey(keyStorePath, certificatePem, certificatePrivate, endpoint) ).start();
            return endpoint;
        }

        private void saveCertificateAndKey(String keyStorePath, String certificatePem, String certificatePrivate, AWSIotEndpoint endpoint) {
            try {
                // An existing entry under this alias is deleted first, so the saved certificate
                // replaces any older one for the region.
                if (AWSIotKeystoreHelper.isKeystorePresent(keyStorePath, keystoreName) && AWSIotKeystoreHelper.keystoreContainsAlias(certificateAlias, keyStorePath, keystoreName, keystorePassword)) {
                    AWSIotKeystoreHelper.deleteKeystoreAlias(certificateAlias, keyStorePath, keystoreName, keystorePassword);
                }

                AWSIotKeystoreHelper.saveCertificateAndPrivateKey(certificateAlias, certificatePem, certificatePrivate, keyStorePath, keystoreName, keystorePassword);
                setKeyStoreOf(endpoint, AWSIotKeystoreHelper.getIotKeystore(certificateAlias, keyStorePath, keystoreName, keystorePassword));

                Debug.logSimple("AWSIotEndpoint buildWithSaveCertificate success, endpointStr = " + endpointStr);
                setInitFinishedOf(endpoint, true);

                for (AWSIotEndpointSetupCallback callback:(List<AWSIotEndpointSetupCallback>) getSetupCallbacks()) {
                    if (callback != null) { callback.onInitIoTClientWithSaveCertificateFinished(endpoint, isInitFinishedOf(endpoint), null); }
                }
                // Connects only after listeners have been told of success, using the keystore just
                // read back.
                connectEndpoint(endpoint);
            } catch (Exception e) {
                // Any failure in delete, save or reload ends here; initFinished is set false, the
                // exception is handed to the save listeners, and no connection is attempted.
                Debug.logError("Exception occurred when generating new private key and certificate, endpointStr = " + endpointStr + ", e =" + e.toString());
                setInitFinishedOf(endpoint, false);
                for (AWSIotEndpointSetupCallback callback:(List<AWSIotEndpointSetupCallback>) getSetupCallbacks()) {
                    if (callback != null) callback.onInitIoTClientWithSaveCertificateFinished(endpoint, isInitFinishedOf(endpoint), e);
                }
            }
        }

        public final void connectEndpoint(AWSIotEndpoint endpoint) {
            endpoint.connect2();
        }

        public final void configureLastWill(AWSIotMqttManager mqttManager) {
            // The keep-alive interval is given in seconds.
            mqttManager.setKeepAlive(60);
            // The last will is sent by the broker with QoS 1 if this client drops without a clean
            // disconnect.
            AWSIotMqttLastWillAndTestament lwt =
                    new AWSIotMqttLastWillAndTestament("my/lwt/topic",
                            "Android client lost connection", AWSIotMqttQos.QOS1);
            mqttManager.setMqttLastWillAndTestament(lwt);
        }
    }

    public static void addSetupCallback(AWSIotEndpointSetupCallback callback) {
        // contains uses equals, so registering the same listener twice has no effect.
        if(setupCallbacks.contains(callback)) return;
        Debug.logVerbose("AWS相關__AWSEndPoint__建立EndPointCallback = " + setupCallbacks.size() );
        setupCallbacks.add(callback);
    }

    public static void disconnectAll() {
        if(endpoints==null || endpoints.size()<=0) return;
        Debug.logVerbose("AWS相關__AWSEndPoint__斷開AWS連線 = " + endpoints.size() );
        // Each disconnect has its own try, so one failing endpoint does not stop the rest from
        // being disconnected.
        for(Object i:endpoints.values()) {
            try {
                ((AWSIotEndpoint) i).disconnect2();
            }
            catch(Exception e){
                Debug.logError("Endpoint.disconnect() Exception message = " + e.getMessage());
            }
        }
    }

    /**
     * Returns the endpoint even while its setup is unfinished, so callers should check
     * isInitFinished or the status themselves; it returns null for an unknown string.
     */
    public static AWSIotEndpoint getEndpoint(String endpointStr) {
        AWSIotEndpoint endpoint=(AWSIotEndpoint)endpoints.get(endpointStr);
        if( endpoint==null ) return null;
        if(!endpoint.initFinished){ Debug.logMessage("Not yet init finished"); }
        Debug.logVerbose("AWS相關__AWSEndPoint__取得AWS實體 = " + endpoint );
        return endpoint;
    }

    public static void clearAll() {
        // Set before disconnecting so that error-free status reports produced by these disconnects
        // are ignored by connect2's handler.
        resourcesReleased=true;

        disconnectAll();
        mobileClientInitialized=false;

        // TODO: 各個 endpoint 的連線狀態還需要被清理嗎
        endpoints.clear();

        // TODO: 各個 endpoint 的 callback 還需要被清理嗎?
        setupCallbacks.clear();
        Debug.logVerbose("AWS相關__AWSEndPoint__清除AWS資源");
    }

    public static void removeSetupCallback(AWSIotEndpointSetupCallback callback) {
        // Removing a listener that was never added leaves the list unchanged.
        setupCallbacks.remove(callback);
    }

    public void addMqttCallback(AWSIotMqttClientStatusCallback mCallback) {
        // Same de-duplication as addSetupCallback; listeners here hear only this endpoint's status
        // changes.
        if(mqttCallbacks.contains(mCallback)) return;
        mqttCallbacks.add(mCallback);
        Debug.logVerbose("AWS相關__AWSEndPoint__加入MqttCallback清單數量 = " + mqttCallbacks.size());
    }

    public void disconnect2() {
        if(getMqttManager()!=null) {
            Debug.logVerbose("AWS相關__AWSEndPoint__MQTT開始斷線");
            try {
                // A failing disconnect is logged and swallowed, so callers such as the background
                // init and disconnectAll go on.
                getMqttManager().disconnect();
            }
            catch (Exception e) {
                Debug.logError("IotMqttManager().disconnect() Exception message = " + e.getMessage());
            }
        }
    }

    /**
     * With a null manager the constructor returns at once, leaving every field at its default and
     * not resetting resourcesReleased.
     */
    private AWSIotEndpoint(String endpointStr, AWSIotClient iotClient, AWSIotMqttManager mqttManager) {
        if(mqttManager==null) return;
        this.endpointStr=endpointStr;
        this.iotClient=iotClient;
        Debug.logVerbose("AWS相關__AWSEndPoint__建構子");


        this.mqttManager=mqttManager;


        this.retryCount=retryCount;
        // A newly built endpoint turns forwarding of error-free status reports back on after an
        // earlier clearAll.
        resourcesReleased=false;

        mqttManager.setAutoReconnect(AWSIotMqttManager.DEFAULT_AUTO_RECONNECT_ENABLED);
        mqttManager.setAutoResubscribe(true);
        mqttManager.setReconnectRetryLimits(
                AWSIotMqttManager.DEFAULT_MIN_RECONNECT_RETRY_TIME_SECONDS,
                AWSIotMqttManager.DEFAULT_MAX_RECONNECT_RETRY_TIME_SECONDS
        );
        mqttManager.setMaxAutoReconnectAttempts(AWSIotMqttManager.DEFAULT_AUTO_RECONNECT_ATTEMPTS);
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }
    public String getEndpointStr() {
        return endpointStr;
    }
    public AWSIotMqttManager getMqttManager() {
        return mqttManager;
    }
    public AWSIotMqttClientStatus getStatus() { return status; }
    public boolean isInitFinished() { return initFinished; }

    public void connect2() {

        // 如果 KeyStore 初始作業還沒完成，它會是 null
        KeyStore keyStore=this.getKeyStore();
        // A null keystore means loading or saving has not succeeded, so no connect is attempted
        // and status stays unchanged.
        if(keyStore==null) {
            Debug.logVerbose("AWS相關__AWSEndPoint__MQTT開始連線__1");
            return;
        }
        Debug.logVerbose("AWS相關__AWSEndPoint__MQTT開始連線__2 = "+mqttCallbacks.size());
        this.getMqttManager().connect(keyStore, new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(final AWSIotMqttClientStatus status, final Throwable throwable) {
                // Reports that carry a throwable are always stored and forwarded, even after
                // clearAll; only error-free ones are dropped once resources are released.
                if (throwable != null) {
                    Debug.logSimple("AWS endpoint connect status = " + status + ", endpointStr = " + getEndpointStr() + ", throwable = " + throwable);
                    Debug.logVerbose("AWS相關__AWSEndPoint__MQTT開始連線__3 = "+status+", endpointStr = "+getEndpointStr() + ", throwable = " + throwable);
                } else {
                    if ( resourcesReleased ) return;
                    Debug.logSimple("AWS endpoint connect status = " + status + ", endpointStr = " + getEndpointStr());
                }

                // The status and error are stored before listeners run, so a listener calling
                // getStatus sees the new value.
                setStatusOf(AWSIotEndpoint.this, status);
                setLastErrorOf(AWSIotEndpoint.this, throwable);
                Debug.logVerbose("AWS相關__AWSEndPoint__MQTT開始連線__4 = "+getStatusOf(AWSIotEndpoint.this));

                for (Object i:getMqttCallbacksOf(AWSIotEndpoint.this)) {
                    AWSIotMqttClientStatusCallback callback=(AWSIotMqttClientStatusCallback)i;
                    // Listeners are called on the MQTT manager's callback thread with the same
                    // status and throwable.
                    callback.onStatusChanged(status, throwable);
                }
            }
        });
    }
}
