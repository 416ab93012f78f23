/*
 * Wraps the push service's GET endpoints for one app id and device id, for either Firebase or
 * JPush tokens. The constructor builds one HTTP client and a Retrofit proxy for just one of the
 * two interfaces. Each public method forwards the stored ids plus its own argument to the matching
 * endpoint and returns a Call that the caller must still run. SubscribeMapItem and its Builder
 * describe entries that become the encoded map parameter of a full subscription sync.
 */
package tw.selvitro.model.notify;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tw.selvitro.model.backend.RetryCallAdapterFactory;
import tw.selvitro.model.utils.Encoder;

public class TpnsRestCmd {
    public final String TAG = "TpnsRestCmd";
    public final boolean DEBUG = false;
    public final boolean DEBUG_DETAIL = true;

    private String mAppid;
    private String mUdid;
    private iTpnsRest mTpnsRest;
    private iTpnsJpushRest mTpnsJpushRest;

    /**
     * Only the interface matching isFcm is created and the other field stays null, so only the
     * Fcm-named methods may be used when isFcm is true, and only the Jpush-named ones otherwise.
     */
    public TpnsRestCmd(String appid, String udid, boolean isFcm) {
        mAppid = appid;
        mUdid = udid;

        // Twenty threads and twenty concurrent requests, but at most one per host; since every
        // call goes to the single base host, requests from one instance run one after another.
        Dispatcher dispatcher = new Dispatcher(Executors.newFixedThreadPool(20));
        dispatcher.setMaxRequests(20);
        dispatcher.setMaxRequestsPerHost(1);

        // OkHttp retries dropped connections, and a connect attempt gives up after 15 seconds; no
        // read timeout is set here, so OkHttp's default applies.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        // The push server is the one that the app's backend host setting names, where one is set.
        String host = System.getProperty("backend.host", "http://push.tutk.com");
        if (isFcm) {
            mTpnsRest = new Retrofit.Builder()
                    .baseUrl(host)
                    .addCallAdapterFactory(RetryCallAdapterFactory.create())
                    .client(okHttpClient)
                    .build()
                    .create(iTpnsRest.class);
        } else {
            mTpnsJpushRest = new Retrofit.Builder()
                    .baseUrl(host)
                    .addCallAdapterFactory(RetryCallAdapterFactory.create())
                    .client(okHttpClient)
                    .build()
                    .create(iTpnsJpushRest.class);
        }
    }

    public Call<Void> registrationFcmToken(String fcmToken) {
        return mTpnsRest.register(mAppid, mUdid, fcmToken);
    }

    public Call<Void> registrationJpushToken(String jpushToken) {
        return mTpnsJpushRest.register(mAppid, mUdid, jpushToken);
    }

    public Call<Void> setFcmSubscribeMap(@NonNull List<SubscribeMapItem> subscribeMapItems) {
        return mTpnsRest.setSubscribeMap(mAppid, mUdid, SubscribeMapItem.exportSubscribeMap(subscribeMapItems));
    }

    public Call<Void> setJpushSubscribeMap(@NonNull List<SubscribeMapItem> subscribeMapItems) {
        return mTpnsJpushRest.setSubscribeMap(mAppid, mUdid, SubscribeMapItem.exportSubscribeMap(subscribeMapItems));
    }

    /**
     * The device UUID goes out as the uid query parameter.
     */
    public Call<Void> subscribeFcmNotify(String uuid) {
        return mTpnsRest.subscribe(mAppid, mUdid, uuid);
    }

    public Call<Void> subscribeJpushNotify(String uuid) {
        return mTpnsJpushRest.subscribe(mAppid, mUdid, uuid);
    }

    public Call<Void> unsubscribeFcmNotify(String uuid) {
        return mTpnsRest.unsubscribe(mAppid, mUdid, uuid);
    }

    public Call<Void> unsubscribeJpushNotify(String uuid) {
        return mTpnsJpushRest.unsubscribe(mAppid, mUdid, uuid);
    }

    public interface iTpnsRest {
        @GET("/tpns?cmd=client&os=fcm&dev=0")
        Call<Void> register(@Query("appid") String appid, @Query("udid") String udid, @Query("token") String token);

        @GET("/tpns?cmd=mapsync&os=fcm")
        Call<Void> setSubscribeMap(@Query("appid") String appid, @Query("udid") String udid, @Query("map") String map);

        /**
         * Subscribing always sends interval=1 and the fixed format value; the per-item format and
         * interval are used only by the map sync.
         */
        @GET("/tpns?cmd=mapping&os=fcm&interval=1&format=e21zZ30=")
        Call<Void> subscribe(@Query("appid") String appid, @Query("udid") String udid, @Query("uid") String uid);

        @GET("/tpns?cmd=rm_mapping&os=fcm")
        Call<Void> unsubscribe(@Query("appid") String appid, @Query("udid") String udid, @Query("uid") String uid);
    }

    /**
     * Mirrors iTpnsRest endpoint for endpoint, differing only in os=jiguang.
     */
    public interface iTpnsJpushRest {
        @GET("/tpns?cmd=client&os=jiguang&dev=0")
        Call<Void> register(@Query("appid") String appid, @Query("udid") String udid, @Query("token") String token);

        @GET("/tpns?cmd=mapsync&os=jiguang")
        Call<Void> setSubscribeMap(@Query("appid") String appid, @Query("udid") String udid, @Query("map") String map);

        @GET("/tpns?cmd=mapping&os=jiguang&interval=1&format=e21zZ30=")
        Call<Void> subscribe(@Query("appid") String appid, @Query("udid") String udid, @Query("uid") String uid);

        @GET("/tpns?cmd=rm_mapping&os=jiguang")
        Call<Void> unsubscribe(@Query("appid") String appid, @Query("udid") String udid, @Query("uid") String uid);
    }

    public static class SubscribeMapItem {
        private String uid;
        private String format;
        private Integer interval;

        public SubscribeMapItem(String uid) {
            this.uid = uid;
        }

        /**
         * Gson writes each item's uid, format and interval, leaving out null fields by default,
         * and the JSON text goes to Encoder.base64Encode; for example one item built with uid A
         * alone becomes [{"uid":"A"}] before encoding.
         */
        public static String exportSubscribeMap(@NonNull List<SubscribeMapItem> subscribeMapItems) {
            return Encoder.base64Encode(new Gson().toJson(new ArrayList<>(subscribeMapItems)));
        }

        public String getFormat() {
            return format;
        }

        public Integer getInterval() {
            return interval;
        }

        public String getUid() {
            return uid;
        }

        /**
         * build returns the same object the setters change, so setter calls after build still
         * alter an item already handed out.
         */
        public static class Builder {
            private SubscribeMapItem subscribeMapItem;

            public Builder(String uid) {
                this.subscribeMapItem = new SubscribeMapItem(uid);
            }

            public SubscribeMapItem build() {
                return this.subscribeMapItem;
            }

            public Builder setFormat(String format) {
                this.subscribeMapItem.format = format;
                return this;
            }

            public Builder setInterval(Integer interval) {
                this.subscribeMapItem.interval = interval;
                return this;
            }
        }
    }
}
