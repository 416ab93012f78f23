/*
 * Builds a Retrofit proxy for the backend's REST endpoints once per instance and hands it out
 * through getAgent. The constructor turns the host into a base URL, sets up an OkHttp client with
 * gzip interception, connection retry and a 15-second connect timeout, and wires Gson with a
 * custom ParameterSet reader. Each interface method only describes one request: callers enqueue
 * the returned Call, and the answer comes back on the main thread. Signed-in calls take the whole
 * Authorization value from the caller, while the token, registration, recovery and firmware calls
 * take none.
 */
package tw.selvitro.model.backend;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tw.selvitro.model.http.GzipNetworkInterceptor;
import tw.lanmeto.log.Debug;

/**
 * The backend's REST API. Every path is relative to the host, so the host may carry a base path.
 * Calls that act for a user take the "Bearer" authorization header.
 */
public class BackendRestCmd {
    /**
     * Assigned only in the constructor, so every getAgent call returns the same proxy.
     */
    private iBackendRest mBackendRest;

    /**
     * @param backendHost     Base URL of the backend, with or without the trailing slash
     * @param backendRestMock No mock backend is built in; a true value is logged and the host is used
     */
    public BackendRestCmd(@NonNull String backendHost, boolean backendRestMock) {
        // The flag only adds a log line; the real host is used either way.
        if (backendRestMock) {
            Debug.logError("No mock backend, using " + backendHost);
        }
        // Retrofit rejects a base URL that does not end in "/", and relative paths only resolve
        // beneath it with the slash. For example, "host/api" becomes "host/api/", so "users"
        // reaches "host/api/users" rather than replacing "api".
        String baseUrl = backendHost.endsWith("/") ? backendHost : backendHost + "/";

        // Read and write timeouts keep OkHttp's defaults; only the connect timeout is set here.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new GzipNetworkInterceptor())
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        // Gson reads every ParameterSet in a response through ParameterSetDeserializer instead of
        // field reflection. All other types use Gson's defaults.
        mBackendRest = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RetryCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new com.google.gson.GsonBuilder()
                        .registerTypeAdapter(ParameterSet.class, new ParameterSet.ParameterSetDeserializer()).create()))
                .client(okHttpClient)
                // The callers' handlers are "InUIThread": answers are handed to the main looper.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(iBackendRest.class);
    }

    /**
     * A Retrofit Call runs only once. To send the same request again, call the interface method
     * again or clone the Call.
     */
    @NonNull
    public iBackendRest getAgent() {
        return mBackendRest;
    }

    /**
     * Header arguments are sent verbatim, so the caller supplies the "Bearer " prefix with the
     * token, and a null header value is left out of the request. The token request just below
     * carries no header, because it is how a token is obtained.
     */
    public interface iBackendRest {
        // Account
        @POST("oauth/token")
        Call<ResponseAskToken> askToken(@Body RequestToken request);

        /**
         * Registration and the recovery and resend calls below are made before sign-in, so none of
         * them takes an Authorization header.
         */
        @POST("users")
        Call<ResponseRegistration> registration(@Body RequestRegistration request);

        @POST("users/forget_account")
        Call<ResponseForgetAccount> forgetAccount(@Body RequestForgetAccount request);

        @POST("users/forget_password")
        Call<ResponseForgetPassword> forgetPassword(@Body RequestForgetPassword request);

        @POST("users/resend_verify_mail")
        Call<ResponseResendVerifyMail> resendVerifyMail(@Body RequestResendVerifyMail request);

        /**
         * Answers with the account that owns the token carried in the header.
         */
        @GET("users/me")
        Call<ResponseQueryUser> queryUser(@Header("Authorization") String authorization);

        /**
         * Call<Void> discards any body, so success can only be read from the response status.
         */
        @PUT("users/me/email")
        Call<Void> modifyUserEmail(@Header("Authorization") String authorization, @Body RequestEmailModify request);

        @DELETE("users/me")
        Call<Void> accountDelete(@Header("Authorization") String authorization);

        /**
         * A List query parameter repeats its key once per element, so uuids A and B give
         * uuid=A&uuid=B. A null list or element is skipped.
         */
        @GET("users/gw_id")
        Call<ResponseAccountIdGet> accountIdGet(@Header("Authorization") String authorization, @Query("uuid") List<String> productUuid, @Query("user_id") List<String> accountId);

        @PUT("users/me/gw_id")
        Call<Void> accountIdSet(@Header("Authorization") String authorization, @Body RequestAccountIdSet request);

        @GET("users/me/gdpr")
        Call<ResponseGdprAllInfo> exportGdprAllInfo(@Header("Authorization") String authorization);

        // Devices
        @GET("devices")
        Call<ResponseDeviceList> deviceList(@Header("Authorization") String authorization);

        @POST("devices")
        Call<ResponseDeviceAdd> deviceAdd(@Header("Authorization") String authorization, @Body RequestDeviceAdd request);

        @HTTP(method = "DELETE", path = "devices", hasBody = true)
        Call<Void> deviceDelete(@Header("Authorization") String authorization, @Body RequestDeviceDelete request);

        /**
         * Path values are URL-encoded before substitution, and a null uuid makes Retrofit throw
         * instead of sending the request.
         */
        @GET("devices/{uuid}")
        Call<ResponseDeviceInfo> deviceInfo(@Header("Authorization") String authorization, @Path("uuid") String uuid);

        @PUT("devices/{uuid}")
        Call<ResponseDeviceInfo> deviceModify(@Header("Authorization") String authorization, @Path("uuid") String uuid, @Body RequestDevModify request);

        @GET("devices/{uuid}/bluetooth")
        Call<ResponseDeviceBluetoothInfo> deviceBluetoothInfo(@Header("Authorization") String authorization, @Path("uuid") String uuid);

        @GET("devices/{uuid}/users")
        Call<ResponseDeviceUser> deviceUser(@Header("Authorization") String authorization, @Path("uuid") String uuid);

        /**
         * Declared as a POST, so the query parameters travel as a JSON body rather than in the
         * URL.
         */
        @POST("devices/logs")
        Call<ResponseDeviceHistoricalLoggingGet> deviceHistoricalLoggingGet(@Header("Authorization") String authorization, @Body RequestDeviceHistoricalLoggingGet request);

        @POST("devices/transfer")
        Call<Void> permissionTransfer(@Header("Authorization") String authorization, @Body RequestPermissionTransfer request);

        @GET("devices/{uuid}/relays")
        Call<RelaysSetting> relaysSettingGet(@Header("Authorization") String authorization, @Path("uuid") String uuid);

        /**
         * Sends a full RelaysSetting and reads the answer back into the same type.
         */
        @PUT("devices/{uuid}/relays")
        Call<RelaysSetting> relaysSettingSet(@Header("Authorization") String authorization, @Path("uuid") String uuid, @Body RelaysSetting request);

        @DELETE("devices/{uuid}/relays")
        Call<Void> relaysSettingDelete(@Header("Authorization") String authorization, @Path("uuid") String uuid);

        /**
         * Needs no sign-in. Both values go in the query string, so type 2 with product X gives
         * firmware?type=2&product=X.
         */
        @GET("firmware")
        Call<ResponseOtaTutk> checkFirmware(@Query("type") int type, @Query("product") String productName);

        @GET("proposals/{name}")
        Call<ResponseProposalInfo> proposalInfoGet(@Header("Authorization") String authorization, @Path("name") String deviceName);

        /**
         * Gson reads the JSON object into a map keyed by the object's member names, with each
         * value read as FunctionOptions.
         */
        @GET("parameter_options/{version}")
        Call<Map<String, FunctionOptions>> parameterOptionInfoGet(@Header("Authorization") String authorization, @Path("version") String firmwareVer);

        // Remotes
        @POST("remotes/query")
        Call<List<ResponseRemoteData>> remoteGet(@Header("Authorization") String authorization, @Body RequestRemoteData request);

        /**
         * The body is a JSON array, so several remotes are updated in one request.
         */
        @PUT("remotes")
        Call<Void> remoteUpdate(@Header("Authorization") String authorization, @Body List<RequestRemoteUpdate> request);

        /**
         * Another DELETE with a body, declared the same way as deviceDelete.
         */
        @HTTP(method = "DELETE", path = "remotes", hasBody = true)
        Call<Void> remoteDelete(@Header("Authorization") String authorization, @Body RequestRemoteDelete request);

        // Shares
        @POST("devices/{uuid}/share_detail")
        Call<ResponseSharedDetail> sharedDetail(@Header("Authorization") String authorization, @Path("uuid") String uuid, @Body RequestSharedDetail request);

        @POST("shares")
        Call<ResponseShareCreate> sharedDevice(@Header("Authorization") String authorization, @Body RequestShareCreate request);

        /**
         * The element type is Object, so Gson returns nested JSON objects as maps and every JSON
         * number as a Double; 3 arrives as 3.0 and callers must convert it.
         */
        @GET("shares/controllable")
        Call<HashMap<String, ArrayList<Object>>> sharedDeviceControllableGet(@Header("Authorization") String authorization);

        /**
         * Two map levels keyed by JSON member names, with untyped values read under the same Gson
         * rules as above.
         */
        @GET("shares/to")
        Call<HashMap<String, HashMap<String, Object>>> sharedDeviceToGet(@Header("Authorization") String authorization);

        /**
         * The share hash in the path picks the record; the modify and delete calls below address
         * it the same way.
         */
        @GET("shares/{hash}")
        Call<ResponseSharedDeviceRecordGet> sharedDeviceRecordGet(@Header("Authorization") String authorization, @Path("hash") String hash);

        @PUT("shares/{hash}")
        Call<Void> sharedDeviceRecordModify(@Header("Authorization") String authorization, @Path("hash") String hash, @Body RequestSharedDeviceRecordModify request);

        @DELETE("shares/{hash}")
        Call<Void> sharedDeviceRecordDelete(@Header("Authorization") String authorization, @Path("hash") String hash);

        /**
         * A POST with a request body, unlike the per-hash DELETE above.
         */
        @POST("shares/owner_delete")
        Call<ResponseOwnerDeleteShareHashRecord> ownerDeleteShareHashRecord(@Header("Authorization") String authorization, @Body RequestOwnerDeleteShareHashRecord request);

        @POST("shares/restore")
        Call<ResponseRestoreUserPermission> restoreUserPermission(@Header("Authorization") String authorization, @Body RequestRestoreUserPermission request);

        // AWS
        @POST("aws/device_certificate")
        Call<ResponseAwsDeviceCertificateCreate> awsDeviceCertificateCreate(@Header("Authorization") String authorization, @Body RequestAwsDeviceCertificateCreate request);

        /**
         * The certificate and policy calls come in create and delete pairs on the same path, and
         * each delete sends its request as a body.
         */
        @POST("aws/user_certificate")
        Call<ResponseAwsUserCertificateCreate> awsUserCertificateCreate(@Header("Authorization") String authorization, @Body RequestAwsUserCertificateCreate request);

        @HTTP(method = "DELETE", path = "aws/user_certificate", hasBody = true)
        Call<Void> awsUserCertificateDelete(@Header("Authorization") String authorization, @Body RequestAwsUserCertificateDelete request);

        @POST("aws/policy")
        Call<ResponseAwsPolicyAttach> awsPolicyAttach(@Header("Authorization") String authorization, @Body RequestAwsPolicy request);

        @HTTP(method = "DELETE", path = "aws/policy", hasBody = true)
        Call<Void> awsPolicyDetach(@Header("Authorization") String authorization, @Body RequestAwsPolicy request);

        /**
         * Subscribe and unsubscribe share one path, request type and response type, and differ
         * only in method: POST here, a DELETE with a body below.
         */
        @POST("aws/notify")
        Call<ResponseAwsNotify> awsNotifySubscribe(@Header("Authorization") String authorization, @Body RequestAwsNotify request);

        @HTTP(method = "DELETE", path = "aws/notify", hasBody = true)
        Call<ResponseAwsNotify> awsNotifyUnsubscribe(@Header("Authorization") String authorization, @Body RequestAwsNotify request);

        // Purchases
        @POST("purchases/verify")
        Call<Void> purchaseVerify(@Header("Authorization") String authorization, @Body RequestPurchaseVerify request);

        /**
         * The JSON array answer is read as a list of purchase entries.
         */
        @GET("purchases")
        Call<List<ResponseAllPurchasesInfoGet>> allPurchasesInfoGet(@Header("Authorization") String authorization);

        @POST("purchases/apply")
        Call<ResponsePurchasedPlanApply> purchasedPlanApply(@Header("Authorization") String authorization, @Body RequestPurchasedPlanApply request);

        @POST("purchases/extend_member")
        Call<ResponseInAppExtendMemberUsage> extendDeviceMemberUsage(@Header("Authorization") String authorization, @Body RequestInAppExtendMemberUsage request);

        // Companies and clock-in
        @GET("companies")
        Call<List<ResponseQueryKaitronCompanyList>> queryKaitronCompanyList(@Header("Authorization") String authorization);

        @POST("companies/connect")
        Call<ResponseConnectKaitronQRcode> connectKaitronQRcode(@Header("Authorization") String authorization, @Body RequestConnectKaitronQRcode request);

        @POST("companies/disconnect")
        Call<ResponseDisconnectKaitronCompany> disconnectKaitronCompany(@Header("Authorization") String authorization, @Body RequestDisconnectKaitronCompany request);

        /**
         * Creating a record is a POST on clock_in. The history query below posts its request to
         * clock_in/history and reads a list back.
         */
        @POST("clock_in")
        Call<ResponseCreateChowClockIn> createClockIn(@Header("Authorization") String authorization, @Body RequestCreateChowClockIn request);

        @POST("clock_in/history")
        Call<List<ResponseClockInHistory>> queryClockInHistory(@Header("Authorization") String authorization, @Body RequestQueryClockInHistory request);
    }
}
