// Stand-in for Firebase Performance's OkHttp wrapper (the registry does not serve firebase-perf): it runs the call through OkHttp and records no trace.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
