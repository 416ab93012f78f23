/*
 * An OkHttp interceptor that adds an Accept-Encoding header to every request, then buffers the
 * whole response body. When GZIPUtils.isGzip judges the response headers to be gzip, it swaps in
 * the uncompressed bytes, keeping the original media type.
 */
package tw.selvitro.model.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GzipNetworkInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request request = originalRequest
                .newBuilder()
                .addHeader("Accept-Encoding", "gzip, deflate")   // Force Gzip
                .build();
        Response response = chain.proceed(request);

        MediaType mediaType = response.body().contentType();
        // bytes() reads the full body into memory and consumes it, so a new body has to be built
        // below.
        byte[] zipData = response.body().bytes();
        byte[] dData = null;
        if (GZIPUtils.isGzip(response.headers())) {
            dData = GZIPUtils.uncompress(zipData);
        } else {
            dData = zipData;
        }

        return response.newBuilder()
                .body(ResponseBody.create(mediaType, dData))
                .build();
    }
}
