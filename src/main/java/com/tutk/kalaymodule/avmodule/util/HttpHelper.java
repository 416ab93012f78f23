/*
 * Wraps OkHttp for blocking requests. Each public method passes a verb and an optional body and
 * headers to execute(). execute() builds a new client with 3-second connect, read and write
 * timeouts, assembles the request and runs it through Firebase Performance's OkHttp wrapper so the
 * call is traced. The caller owns the returned Response and its body.
 */
package com.tutk.kalaymodule.avmodule.util;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {
    /**
     * An ordered list of key/value pairs. Duplicate keys are kept, and buildRequest adds each pair
     * as a separate header line.
     */
    public static final class Headers {
        ArrayList<String[]> entries;

        public Headers() {
            entries = new ArrayList<>();
        }

        public void add(String key, String value) {
            String[] entry = new String[2];
            entry[0] = key;
            entry[1] = value;
            entries.add(entry);
        }

        public ArrayList<String[]> getList() {
            return entries;
        }
    }

    public static final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A new client is built for every request, so no connections or settings are shared between
     * calls.
     */
    private static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(3000, TimeUnit.MILLISECONDS);
        builder.readTimeout(3000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(3000, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();

        return client;
    }

    public static Response doHttpDelete(String url, Headers headers) throws IOException {
        return HttpHelper.execute(url, null, "DELETE", headers);
    }

    public static Response doHttpGet(String url, Headers headers) throws IOException {
        return HttpHelper.execute(url, null, "GET", headers);
    }

    /**
     * The form builder is built here, so the request carries a form-encoded body. PATCH and POST
     * need a non-null builder.
     */
    public static Response doHttpPatch(String url, FormBody.Builder formBuilder, Headers headers) throws IOException {
        return HttpHelper.execute(url, formBuilder.build(), "PATCH", headers);
    }

    public static Response doHttpPost(String url, FormBody.Builder formBuilder, Headers headers) throws IOException {
        return HttpHelper.execute(url, formBuilder.build(), "POST", headers);
    }

    public static Response doHttpGet(String url) throws IOException {
        return doHttpGet(url, null);
    }

    private static Request buildRequest(String url, String verb, RequestBody body, Headers headers) {
        // OkHttp's method() rejects a body on GET and requires one for POST and PATCH, so the GET
        // and DELETE helpers pass null.
        Request.Builder builder = new Request.Builder().method(verb, body);
        builder.url(url);

        if(headers != null) {
            for(String[] entry : headers.getList()) {
                builder.addHeader(entry[0], entry[1]);
            }
        }

        return builder.build();
    }

    /**
     * A timeout or network error comes out as an IOException, which the caller handles.
     */
    private static Response execute(String url, RequestBody body, String verb, Headers headers) throws IOException {

        OkHttpClient client = HttpHelper.createClient();
        Request request = HttpHelper.buildRequest(url, verb, body, headers);

        Call call = client.newCall(request);
        return FirebasePerfOkHttpClient.execute(call);
    }
}
