/*
 * Builds and holds the app's OkHttp client and Retrofit instance, and rewrites each outgoing
 * request. init stores the context, makes an SSL context from the platform's default trust manager
 * and builds the client, whose interceptors append shared query parameters and follow redirects,
 * swap hosts named by a url_name header, and log with secrets masked. setBaseUrl must follow init
 * before getRetrofit returns anything. loadMode turns the mode and hosts persisted by the save
 * methods into ServicePath paths.
 */
package com.cydara.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.cydara.entity.HttpMode;
import com.cydara.subscribers.ProgressSubscriber;
import com.cydara.utils.HttpUtils;
import com.cydara.utils.SharedPrefreUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpSender {
    /**
     * Default when no mode is persisted; loadMode returns this value unchanged when the stored
     * mode is empty.
     */
    public HttpMode mode = HttpMode.RELEASE;
    public String modeHost;
    public String modeExtra;
    public Context context;
    public Retrofit.Builder retrofitBuilder;
    public OkHttpClient.Builder clientBuilder;
    public Retrofit retrofit;

    /**
     * Runs first among the client's interceptors, so it still sees the url_name header that
     * hostInterceptor later removes.
     */
    public Interceptor redirectInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request origin = chain.request();
            List<String> headers = origin.headers("url_name");
            // A request carrying url_name skips the shared query parameters and redirect handling
            // and passes through as is.
            if (headers != null && headers.size() > 0) {
                return chain.proceed(origin);
            }
            Request request = addCommonParams(chain.request());
            Response response = chain.proceed(request);
            int code = response.code();
            String newUrl = response.headers().get("Location");
            // Only these three codes with a non-empty Location header are re-sent once; the new
            // request keeps method, headers and body, but its URL is the Location value, so the
            // common query parameters are not re-added.
            if ((code == 302 || code == 301 || code == 307)
                    && !TextUtils.isEmpty(newUrl)) {
                Request newRequest = request.newBuilder().url(newUrl).build();

                return chain.proceed(newRequest);
            }

            return response;
        }
    };

    public static HttpSender getInstance() {
        return HttpSenderHolder.getInstance();
    }

    public static class HttpSenderHolder {
        public static final HttpSender instance = new HttpSender();

        public static HttpSender getInstance() {
            return HttpSenderHolder.instance;

        }
    }

    /**
     * Stores the host argument in modeExtra, not modeHost; setModeAndHost is the variant that
     * fills modeHost.
     */
    public HttpSender setMode(HttpMode mode, String serverHost) {
        this.mode = mode;
        this.modeExtra = serverHost;
        return this;
    }

    /**
     * Both this and saveDebugHost write http_mode, so the later call's value wins;
     * added_server_debug_host is read by loadMode and by addCommonParams.
     */
    public HttpSender saveAddedDebugHost(String mode, String host) {
        SharedPrefreUtils.getInstance().putModeString(context, "http_mode", mode);
        SharedPrefreUtils.getInstance().putModeString(context, "added_server_debug_host", host);
        return this;
    }

    public HttpSender setServiceHosts(List<String> hosts) {
        ServicePath.getInstance().setVasPaths(hosts);
        return this;
    }

    public HttpSender addServiceHosts(List<String> hosts) {
        ServicePath.getInstance().setApiPaths(hosts);
        return this;
    }

    public HttpSender setModeAndHost(HttpMode mode, String host) {
        this.mode = mode;
        this.modeHost = host;
        return this;
    }

    public HttpSender saveDebugHost(String mode, String host) {
        SharedPrefreUtils.getInstance().putModeString(context, "http_mode", mode);
        SharedPrefreUtils.getInstance().putModeString(context, "http_debug_host", host);
        return this;
    }


    /**
     * Set by createSslContext and passed along with its socket factory in initClient, so
     * createSslContext must run before initClient.
     */
    private static X509TrustManager trustManager;

    public static SSLContext createSslContext() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            trustManager = defaultTrustManager();
            // A null key manager array means no client certificate is presented; trust comes only
            // from trustManager.
            sc.init(null,
                    new TrustManager[]{trustManager},
                    new SecureRandom());

            return sc;
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    /**
     * notifyStart runs when the subscription begins, before any work; the upstream then runs on
     * the io scheduler, and results reach subscriber on the Android main thread, while disposal
     * also happens on io.
     */
    public void subscribeWithProgress(Observable observable, final ProgressSubscriber subscriber) {
        observable
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        subscriber.notifyStart();
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Compared in addCommonParams against a fixed constant; only a match turns on error-level
     * logging of each rewritten URL.
     */
    public String debugKey = "";
    public Interceptor hostInterceptor = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request oldRequest = chain.request();
            HttpUrl httpUrl = oldRequest.url();
            // A request keeps its own host when the url_name header matches no known name
            HttpUrl newUrl = httpUrl;
            Request.Builder builder = oldRequest.newBuilder();

            List<String> headerValues = oldRequest.headers("url_name");

            if (headerValues != null && headerValues.size() > 0) {
                // Removed before sending so the routing header never reaches the server, whatever
                // its value.
                builder.removeHeader("url_name");
                String urlName = headerValues.get(0);

                if ("wx".equals(urlName)) {
                    newUrl = HttpUrl.parse("https://api.weixin.qq.com/");
                } else if ("notice".equals(urlName)) {
                    newUrl = HttpUrl.parse("http://notice.example/");
                }

            } else {
                newUrl = httpUrl;
            }

            HttpUrl newFullUrl = httpUrl
                    .newBuilder()
                    .scheme(newUrl.scheme())
                    .host(newUrl.host())
                    .port(newUrl.port())
                    .build();

            Request newRequest = builder
                    .url(newFullUrl)
                    .build();


            return chain.proceed(newRequest);
        }
    };


    /**
     * Appends fixed app and device parameters plus optional login and token parameters;
     * addQueryParameter appends, so a name already in the query gets a second value. Returns a
     * copy with the same method and body.
     */
    public final Request addCommonParams(Request request) {
        HttpUrl.Builder builder = request.url().newBuilder();
        builder.addQueryParameter("AppID", SharedPrefreUtils.getInstance().getStringPref(context, "HTTP_APPID"))
                .addQueryParameter("AppToken", SharedPrefreUtils.getInstance().getStringPref(context, "HTTP_APPTOKEN"))
                .addQueryParameter("Language", HttpUtils.getLanguageTag(context))
                .addQueryParameter("AppOS", "3")
                .addQueryParameter("AppName", context.getPackageName())
                .addQueryParameter("AppVersion", HttpUtils.getAppVersionCode(context))
                .addQueryParameter("PackageName", context.getPackageName())
                .addQueryParameter("ApiVersion", "1");

        // UserID and SessionID are sent only while IS_TO_LOGIN is true, as set by
        // HttpRegistrant.setToLogin.
        if (SharedPrefreUtils.getInstance().getBooleanPref(context, "IS_TO_LOGIN")) {
            builder.addQueryParameter("UserID", SharedPrefreUtils.getInstance().getStringPref(context, "HTTP_USERID"))
                    .addQueryParameter("SessionID", SharedPrefreUtils.getInstance().getStringPref(context, "HTTP_SESSIONID"));
        }
        String extraDebugHost = SharedPrefreUtils.getInstance().getModeString(context, "added_server_debug_host");
        // Token and JavaApiVersion go only to requests whose text, which includes the URL,
        // contains the default vas path or the saved added debug host; an empty extra host is
        // skipped because every string would contain it.
        if (request.toString().contains(ServicePath.defaultVasPath) || (!TextUtils.isEmpty(extraDebugHost) && request.toString().contains(extraDebugHost))) {
            builder.addQueryParameter("Token", SharedPrefreUtils.getInstance().getStringPref(context, "TOKEN"));
            builder.addQueryParameter("JavaApiVersion", "V1");
        }


        if ("15AC56B9D04278CE86D888BE52667ABF".equals(debugKey)) {
            Log.e("httpsender", "\n\n------------------------------------\n\n"
                    + builder.build() + "\n\n------------------------------------\n\n");
        }

        Request newRequest = request.newBuilder()
                .method(request.method(), request.body())
                .url(builder.build())
                .build();

        return newRequest;
    }

    /**
     * Needs initClient to have run, as retrofitBuilder is null until then; each call rebuilds
     * retrofit, so services created from the earlier instance keep the old base URL.
     */
    public void setBaseUrl(String baseUrl) {
        retrofitBuilder.baseUrl(baseUrl);
        retrofit = retrofitBuilder.build();
    }

    /**
     * Masks each AppToken, SessionID and Token value up to the next & or whitespace, e.g.
     * AppToken=abc&Language=en logs as AppToken=***&Language=en.
     */
    public HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.i("RetrofitLog", "retrofitBack = "
                    + message.replaceAll("(AppToken|SessionID|Token)=[^&\\s]*", "$1=***"));
        }
    });

    public void init(Context context) {
        this.context = context;
        HttpMethods.getInstance().setContext(context);
        SSLContext sslContext = createSslContext();
        initClient(sslContext);
    }

    /**
     * Empty stored mode returns the current field, "0" switches to DEBUG and loads the debug
     * hosts, and any other value returns RELEASE without changing the field.
     */
    public HttpMode loadMode() {
        String mode = SharedPrefreUtils.getInstance().getModeString(context, "http_mode");
        String debugHost = SharedPrefreUtils.getInstance().getModeString(context, "http_debug_host");
        String extDebugHost = SharedPrefreUtils.getInstance().getModeString(context, "added_server_debug_host");
        if (TextUtils.isEmpty(mode)) {
            return this.mode;
        } else if (mode.equals("0")) {
            setModeAndHost(HttpMode.DEBUG, "");
            setMode(HttpMode.DEBUG, "");
            if (!TextUtils.isEmpty(debugHost)) {
                // Pipe-separated values become several hosts, e.g. "h1|h2" gives [h1, h2]; copying
                // into an ArrayList hands ServicePath a resizable list rather than the fixed-size
                // Arrays.asList view.
                if (debugHost.contains("|")) {
                    String[] hosts = debugHost.split("\\|");
                    addServiceHosts(new ArrayList<>(Arrays.asList(hosts)));
                } else {
                    List<String> h = new ArrayList<>();
                    h.add(debugHost);

                    addServiceHosts(h);
                }
            }
            if (!TextUtils.isEmpty(extDebugHost)) {
                List<String> v = new ArrayList<>();
                if (extDebugHost.contains("|")) {
                    String[] h = extDebugHost.split("\\|");
                    v.addAll(new ArrayList<>(Arrays.asList(h)));
                    setServiceHosts(v);
                } else {
                    v.add(extDebugHost);
                    setServiceHosts(v);
                }
            }
            return HttpMode.DEBUG;
        } else {
            return HttpMode.RELEASE;
        }
    }

    public Retrofit getRetrofit() {
        return this.retrofit;
    }

    /**
     * @param sslContext ssl证书
     */
    public final void initClient(SSLContext sslContext) {
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // These are application interceptors and run in the order added on each call, so the
        // logger sees the URL after both rewrites.
        clientBuilder = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(redirectInterceptor)
                .addInterceptor(hostInterceptor)
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager);

        retrofitBuilder = new Retrofit.Builder()
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }
}
