/*
 * Wraps each service method declared to return Call, so an asynchronous request that fails with an
 * IOException is sent again from a fresh clone. The adapter found after this factory still shapes
 * the returned object and its delivery. Each attempt's outcome flows from the inner callback
 * either to the caller's callback, reported against the RetryCall wrapper, or into another enqueue
 * with one retry fewer.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.Request;
import okio.Timeout;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retries a call that failed in transport (IOException) up to MAX_RETRIES times before its callback
 * hears of the failure. Delivery is left to the next adapter, so callbacks arrive where Retrofit's
 * own adapter puts them.
 */
public class RetryCallAdapterFactory extends CallAdapter.Factory {
    /**
     * Counts retries after the first attempt, so a request makes at most 3 attempts: retriesLeft
     * goes 2, 1, 0, and the third IOException reaches the callback.
     */
    private static final int MAX_RETRIES = 2;

    public static RetryCallAdapterFactory create() {
        return new RetryCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(@NonNull Type returnType, @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
        // Returning null lets Retrofit try the next factory for any other return type.
        if (getRawType(returnType) != Call.class) {
            return null;
        }
        // nextCallAdapter skips this factory, so the wrapper sits beneath whatever adapter would
        // have handled the method alone.
        @SuppressWarnings("unchecked")
        final CallAdapter<Object, Object> next = (CallAdapter<Object, Object>) retrofit.nextCallAdapter(this, returnType, annotations);
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return next.responseType();
            }

            @Override
            public Object adapt(@NonNull Call<Object> call) {
                return next.adapt(new RetryCall<>(call, MAX_RETRIES));
            }
        };
    }

    private static final class RetryCall<T> implements Call<T> {
        private Call<T> mDelegate;
        private final int mMaxRetries;

        RetryCall(Call<T> delegate, int maxRetries) {
            mDelegate = delegate;
            mMaxRetries = maxRetries;
        }

        @Override
        public void enqueue(@NonNull Callback<T> callback) {
            enqueue(callback, mMaxRetries);
        }

        private void enqueue(final Callback<T> callback, final int retriesLeft) {
            mDelegate.enqueue(new Callback<T>() {
                @Override
                public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                    callback.onResponse(RetryCall.this, response);
                }

                @Override
                public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                    // Replies with any HTTP status, errors included, arrive in onResponse and are
                    // never retried; a cancelled call or a failure other than IOException goes
                    // straight to the callback.
                    if ((t instanceof IOException) && !call.isCanceled() && retriesLeft > 0) {
                        // A Retrofit Call runs only once, so each retry clones the failed call;
                        // storing it in mDelegate lets cancel(), request() and isCanceled() reach
                        // the current attempt.
                        mDelegate = call.clone();
                        RetryCall.this.enqueue(callback, retriesLeft - 1);
                    } else {
                        callback.onFailure(RetryCall.this, t);
                    }
                }
            });
        }

        @Override
        public Response<T> execute() throws IOException {
            // A synchronous execute makes one attempt, with no retry.
            return mDelegate.execute();
        }

        @Override
        public boolean isExecuted() {
            return mDelegate.isExecuted();
        }

        @Override
        public void cancel() {
            mDelegate.cancel();
        }

        @Override
        public boolean isCanceled() {
            return mDelegate.isCanceled();
        }

        @Override
        public Call<T> clone() {
            // A clone starts with the full retry budget, not with what this one has left.
            return new RetryCall<>(mDelegate.clone(), mMaxRetries);
        }

        @Override
        public Request request() {
            return mDelegate.request();
        }

        @Override
        public Timeout timeout() {
            return mDelegate.timeout();
        }
    }
}
