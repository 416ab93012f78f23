/*
 * Bridges Retrofit callbacks to EventBus. Each callback fills one CallbackEvent with the call plus
 * either the response or the failure, and decodes a 4xx error body into ErrorResponseBody with
 * Gson. It then calls the optional handler's onFinished and posts the event on the default bus,
 * sticky or not. Because the same event object is filled and then posted, one callback instance
 * serves one request, and reusing it would overwrite the earlier result. Readers such as
 * HttpURLConnectionModel then inspect getThrowable and getResponse to decide success.
 */
package tw.selvitro.model.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.selvitro.model.backend.ErrorResponseBody;
import tw.lanmeto.log.Debug;

/**
 * EventBusHttpCallback
 * @param <T>           gson model for response body
 */
public class EventBusHttpCallback<T> implements Callback<T> {
    /**
     * When true, the event is posted sticky, so EventBus keeps the latest one and also delivers it
     * to subscribers that register later.
     */
    private boolean mIsNeedPostSticky;

    @NonNull
    private CallbackEvent<T> mEvent;

    @Nullable
    private ICallbackHandleInUIThread mCallbackHandleInUIThread;

    /**
     * Non-sticky by default.
     */
    public EventBusHttpCallback(@NonNull CallbackEvent<T> event, @Nullable ICallbackHandleInUIThread callbackHandleInUIThread) {
        mEvent = event;
        mCallbackHandleInUIThread = callbackHandleInUIThread;
        mIsNeedPostSticky = false;
    }

    public EventBusHttpCallback(@NonNull CallbackEvent<T> event, boolean isNeedPostSticky, @Nullable ICallbackHandleInUIThread callbackHandleInUIThread) {
        mEvent = event;
        mCallbackHandleInUIThread = callbackHandleInUIThread;
        mIsNeedPostSticky = isNeedPostSticky;
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        // Only the throwable is set on this path, so getResponse and getErrorResponseBody keep the
        // null values from the event constructor.
        mEvent.setCall(call);
        mEvent.setThrowable(t);
        Debug.logSimple(String.format("%s, %s, Throwable = %s", mEvent.getClass().getSimpleName(), mEvent.exportDetailEventInfoForLog(), t.getMessage()));

        // The handler runs before the post, on the same thread Retrofit delivers the callback on,
        // so it sees the event before any subscriber does.
        if (null != mCallbackHandleInUIThread) {
            mCallbackHandleInUIThread.onFinished(mEvent);
        }

        if (mIsNeedPostSticky) {
            EventBus.getDefault().postSticky(mEvent);
        } else {
            EventBus.getDefault().post(mEvent);
        }
    }

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        mEvent.setCall(call);
        mEvent.setResponse(response);
        Debug.logSimple(String.format("%s, %s, responseCode = %s (%s)", mEvent.getClass().getSimpleName(), mEvent.exportDetailEventInfoForLog(), response.code(), response.message()));

        // Only client errors (4xx) carry a decodable error body
        if ((null != response.errorBody()) && (response.code() >= 400) && (response.code() < 500)) {
            // A 404 with a body is read and decoded here; a 500 or 503 skips this block entirely,
            // leaving getErrorResponseBody null.
            String errorBodyStr = null;
            try {
                // The error body can be consumed only once, so it is taken here as a string; an
                // IOException leaves errorBodyStr null, and decoding is skipped.
                errorBodyStr = response.errorBody().string();
            } catch (IOException e) {
                Debug.logError("IOException = " + e.toString());
            }

            if (null != errorBodyStr) {
                try {
                    Gson gson = new Gson();
                    // Malformed or non-JSON text throws and is only logged, leaving the error body
                    // unset; the event is still delivered.
                    mEvent.setErrorResponseBody(gson.fromJson(errorBodyStr, ErrorResponseBody.class));
                } catch (Exception e) {
                    Debug.logError("Cannot decode json, Exception = " + e.toString() + ", errorBodyStr = " + errorBodyStr);
                }
            }
        }

        if (null != mCallbackHandleInUIThread) {
            mCallbackHandleInUIThread.onFinished(mEvent);
        }

        // Posting comes after decoding, so subscribers always see the error body whenever it could
        // be parsed.
        if (mIsNeedPostSticky) {
            EventBus.getDefault().postSticky(mEvent);
        } else {
            EventBus.getDefault().post(mEvent);
        }
    }

    // Do not use non-static class for events
    public static abstract class CallbackEvent<T> {
        /**
         * Label shown in log lines through exportDetailEventInfoForLog.
         */
        @NonNull    String      mEventName;

        @Nullable   Call<T>     mCall;
        /**
         * Each callback fills either mResponse or mThrowable; the other stays null.
         */
        @Nullable   Response<T> mResponse;

        @Nullable   ErrorResponseBody   mErrorResponseBody;
        @Nullable   Throwable           mThrowable;

        ///////////////////////////////////////////////////////////////////////////////////////////////
        /// Constructor
        ///////////////////////////////////////////////////////////////////////////////////////////////
        public CallbackEvent(@NonNull String eventName) {
            mEventName = eventName;

            mCall = null;
            mResponse = null;

            mErrorResponseBody = null;
            mThrowable = null;
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////
        /// Getter and Setter
        ///////////////////////////////////////////////////////////////////////////////////////////////
        private void setCall(@Nullable Call<T> call) {
            // Private, but still callable from the enclosing EventBusHttpCallback, which is the
            // only place that sets the call and the response.
            mCall = call;
        }
        private void setResponse(@Nullable Response<T> response) {
            mResponse = response;
        }

        public void setErrorResponseBody(@Nullable ErrorResponseBody errorResponseBody) {
            mErrorResponseBody = errorResponseBody;
        }
        public void setThrowable(@Nullable Throwable throwable) {
            mThrowable = throwable;
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////
        /// Method: Public
        ///////////////////////////////////////////////////////////////////////////////////////////////
        public String exportDetailEventInfoForLog() {
            // For the name "Login", this returns "Event = Login, "; the trailing separator lets
            // callers or subclasses append further detail.
            return "Event = " + mEventName + ", ";
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////
        /// Getter
        ///////////////////////////////////////////////////////////////////////////////////////////////
        @Nullable
        public Call<T> getCall() {
            return mCall;
        }
        @Nullable
        public ErrorResponseBody getErrorResponseBody() {
            return mErrorResponseBody;
        }
        @Nullable
        public Response<T> getResponse() {
            return mResponse;
        }
        @Nullable
        public Throwable getThrowable() {
            return mThrowable;
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////
        /// Method: Public
        ///////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * Check if exception raises due to network not ready
         * @return True if there is UnknownHostException exception
         */
        public boolean isUnknownHostException() {
            // A ConnectException also counts here, and a null throwable, as when a response was
            // received, gives false.
            return ((mThrowable instanceof UnknownHostException) || (mThrowable instanceof ConnectException));
        }
    }

    /**
     * Called once per callback, before the event is posted.
     */
    public interface ICallbackHandleInUIThread {
        void onFinished(CallbackEvent event);
    }
}
