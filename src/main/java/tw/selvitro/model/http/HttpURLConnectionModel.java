package tw.selvitro.model.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.Response;

import tw.lanmeto.log.Debug;

public class HttpURLConnectionModel {
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //// Public Method
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Check if has valid Throwable information for a Http CmdRsp
     * @param event The HttpURLConnectionCmdEvent
     * @return      True if successfully received the response
     */
    public static boolean checkHttpCmdNoThrowable(@NonNull EventBusHttpCallback.CallbackEvent event) {
        // Passes zero offset and no handlers, so any throwable is always logged here and false is
        // returned.
        return checkHttpCmdNoThrowable(event, 0, false, null, null);
    }

    /**
     * Check if response message is correct for a Http CmdRsp
     * @param event The HttpURLConnectionCmdEvent
     * @return      True if successfully received the response
     */
    public static boolean checkHttpCmdResponse(@NonNull EventBusHttpCallback.CallbackEvent event) {
        return checkHttpCmdResponse(event, 0, false, null, null);
    }

    /**
     * Check if has valid Throwable information for a Http CmdRsp
     * @param event The HttpURLConnectionCmdEvent
     * @param stackOffset           The additional offset for displaying the error on the correct stack
     * @param isDisplayLocation     Not used by this check
     * @param httpCmdErrorHandle    Registered IHttpCmdErrorHandle, could be null for non-handlable Http cmds
     * @param secHttpCmdErrorHandle Secondary registered IHttpCmdErrorHandle, could be null for non-handlable Http cmds
     * @return      True if successfully received the response
     */
    public static boolean checkHttpCmdNoThrowable(@NonNull EventBusHttpCallback.CallbackEvent event,
                                                  int stackOffset, boolean isDisplayLocation, @Nullable IHttpCmdErrorHandle httpCmdErrorHandle, @Nullable IHttpCmdErrorHandle secHttpCmdErrorHandle) {
        Throwable throwable = event.getThrowable();
        Response response = event.getResponse();

        // Returns true only when there is no throwable and a response is present.
        if (null == throwable) {
            if (null == response) {
                Debug.invalidPrecondition();
                return false;
            }

            return true;
        }

        String errorMessage = "[Throwable] " + event.exportDetailEventInfoForLog() + ", " + throwable.getMessage();

        boolean isHandled = false;
        // ConnectException goes to the same handler path as UnknownHostException.
        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
            // The secondary handler is asked only when the primary is null or returns false. The
            // primary's answer wins.
            if ((null != httpCmdErrorHandle) && (httpCmdErrorHandle.onUnknownHostException(event, throwable, errorMessage, stackOffset))) {
                isHandled = true;
            } else if ((null != secHttpCmdErrorHandle) && (secHttpCmdErrorHandle.onUnknownHostException(event, throwable, errorMessage, stackOffset))) {
                isHandled = true;
            }
        } else {
            if ((null != httpCmdErrorHandle) && (httpCmdErrorHandle.onThrowable(event, throwable, errorMessage, stackOffset))) {
                isHandled = true;
            } else if ((null != secHttpCmdErrorHandle) && (secHttpCmdErrorHandle.onThrowable(event, throwable, errorMessage, stackOffset))) {
                isHandled = true;
            }
        }

        // Unhandled errors are logged stackOffset frames up, so the log points at the caller. The
        // result is false whether or not a handler took the error.
        if (!isHandled) {
            Debug.logErrorAt(errorMessage, stackOffset);
        }
        return false;
    }

    /**
     * Check if response message is correct for a Http CmdRsp
     * @param event             The HttpURLConnectionCmdEvent
     * @param stackOffset           The additional offset for displaying the error on the correct stack
     * @param isDisplayLocation     Not used by this check
     * @param httpCmdErrorHandle    Registered IHttpCmdErrorHandle, could be null for non-handlable Http cmds
     * @param secHttpCmdErrorHandle Secondary registered IHttpCmdErrorHandle, could be null for non-handlable Http cmds
     * @return      True if successfully received the response
     */
    public static boolean checkHttpCmdResponse(@NonNull EventBusHttpCallback.CallbackEvent event,
                                               int stackOffset, boolean isDisplayLocation, @Nullable IHttpCmdErrorHandle httpCmdErrorHandle, @Nullable IHttpCmdErrorHandle secHttpCmdErrorHandle) {
        Response response = event.getResponse();

        if (!checkHttpCmdNoThrowable(event, stackOffset, isDisplayLocation, httpCmdErrorHandle, secHttpCmdErrorHandle)) {
            return false;
        } else if (null == response) {
            Debug.invalidPrecondition();
            return false;
        }

        // Only reached when no throwable was set and a response exists.
        return checkHttpCmdSuccessResponse(event, stackOffset, isDisplayLocation, httpCmdErrorHandle, secHttpCmdErrorHandle);
    }

    /**
     * Check if response message is correct for a Http CmdRsp
     * @param event                 The HttpURLConnectionCmdEvent
     * @param stackOffset           The additional offset for displaying the error on the correct stack
     * @param isDisplayLocation     Not used by this check
     * @param httpCmdErrorHandle    Registered IHttpCmdErrorHandle, could be null for non-handlable Http cmds
     * @param secHttpCmdErrorHandle Secondary registered IHttpCmdErrorHandle, could be null for non-handlable Http cmds
     * @return      True if successfully received the response
     */
    private static boolean checkHttpCmdSuccessResponse(@NonNull EventBusHttpCallback.CallbackEvent event,
                                                       int stackOffset, boolean isDisplayLocation, @Nullable IHttpCmdErrorHandle httpCmdErrorHandle, @Nullable IHttpCmdErrorHandle secHttpCmdErrorHandle) {
        Response response = event.getResponse();

        if ((null == response)) {
            Debug.invalidPrecondition();
            return false;
        } else if (response.isSuccessful()) {
            return true;
        }

        // For example, event "Login" with a 404 and no decoded error body gives "[Error Response]
        // Event = Login, , responseCode = 404 (Not Found, )".
        String errorMessage = String.format("[Error Response] %s, responseCode = %s (%s, %s)",
                event.exportDetailEventInfoForLog(), response.code(), response.message(), (null == event.getErrorResponseBody())?"" : event.getErrorResponseBody().toString());

        boolean isHandled = false;
        // Short-circuit evaluation means the secondary handler runs only if the primary is null or
        // declines the error.
        if (((null != httpCmdErrorHandle) && httpCmdErrorHandle.onErrorResponse(event, response, errorMessage, stackOffset)) ||
                ((null != secHttpCmdErrorHandle) && secHttpCmdErrorHandle.onErrorResponse(event, response, errorMessage, stackOffset))) {
            isHandled = true;
        }

        if (!isHandled) {
            Debug.logErrorAt(errorMessage, stackOffset);
        }
        return false;
    }

    public interface IHttpCmdErrorHandle {
        /** @return True if this error is handled */
        boolean onThrowable(@NonNull EventBusHttpCallback.CallbackEvent event, @NonNull Throwable throwable, @NonNull String errorMessage, int stackOffset);

        /** @return True if this error is handled */
        boolean onUnknownHostException(@NonNull EventBusHttpCallback.CallbackEvent event, @NonNull Throwable throwable, @NonNull String eventDetailInfo, int stackOffset);

        /** @return True if this error is handled */
        boolean onErrorResponse(@NonNull EventBusHttpCallback.CallbackEvent event, @NonNull Response response, @NonNull String errorMessage, int stackOffset);
    }
}
