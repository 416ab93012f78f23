/*
 * Turns failed HTTP command results into toasts shown to the user and passes the checks to the
 * shared library's HttpURLConnectionModel. The four check methods give the event and the caller's
 * handle to checkHttpCmdNoThrowable or checkHttpCmdResponse, with the fixed arguments 1 and false.
 * The WithDefault forms also pass a DefaultHttpCmdErrorHandle built on the given Context; the
 * others pass null in that place. DefaultHttpCmdErrorHandle builds a message, adds event details
 * and shows a long logged toast, while CustomerHttpCmdErrorHandle answers false from every
 * callback.
 */
package tw.evvedor.model;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import retrofit2.Response;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.selvitro.model.http.TpnsRestCmdModel;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.evvedor.ToastWithErrorLog;
import tw.lanmeto.log.Debug;

public class HttpURLConnectionModel {
    /**
     * Resolved during static initialisation, so PKApplication.getInstance() must already return
     * the app the first time this class is touched; the three strings keep the locale of that
     * moment.
     */
    public static final String errorMessage = PKApplication.getInstance().getString(R.string.alert_msg_connect_fail);
    public static final String unknownHostMessage = PKApplication.getInstance().getString(R.string.alert_msg_unknown_host_exception);
    public static final String throwableMessage = PKApplication.getInstance().getString(R.string.alert_msg_unknown_error);

    public static String getErrorMessage() {
        return errorMessage;
    }

    public static String getThrowableMessage() {
        return throwableMessage;
    }

    public static boolean checkNoThrowable(EventBusHttpCallback.CallbackEvent event, CustomerHttpCmdErrorHandle customerHandle) {
        return tw.selvitro.model.http.HttpURLConnectionModel.checkHttpCmdNoThrowable(event, 1, false, customerHandle, null);
    }

    public static boolean checkNoThrowableWithDefault(Context context, EventBusHttpCallback.CallbackEvent event, CustomerHttpCmdErrorHandle customerHandle) {
        return tw.selvitro.model.http.HttpURLConnectionModel.checkHttpCmdNoThrowable(event, 1, false, customerHandle, new DefaultHttpCmdErrorHandle(context));
    }

    public static boolean checkResponse(EventBusHttpCallback.CallbackEvent event, CustomerHttpCmdErrorHandle handle) {
        return tw.selvitro.model.http.HttpURLConnectionModel.checkHttpCmdResponse(event, 1, false, handle, null);
    }

    public static boolean checkResponseWithDefault(Context context, EventBusHttpCallback.CallbackEvent event, CustomerHttpCmdErrorHandle customerHandle) {
        return tw.selvitro.model.http.HttpURLConnectionModel.checkHttpCmdResponse(event, 1, false, customerHandle, new DefaultHttpCmdErrorHandle(context));
    }


    /**
     * Every callback returns false and shows nothing when the stored Context is null.
     */
    public static class DefaultHttpCmdErrorHandle implements tw.selvitro.model.http.HttpURLConnectionModel.IHttpCmdErrorHandle {
        public Context context;

        public DefaultHttpCmdErrorHandle(Context context) {
            this.context = context;
        }

        /**
         * Adds the uid for Tutk device events or the full API URL for token registration events;
         * other events keep the message unchanged. For example, "load failed" with uid ABC becomes
         * "load failed, uid = ABC".
         */
        public final String appendEventDetails(@NonNull EventBusHttpCallback.CallbackEvent event, String message) {
            if (event instanceof BackendRestCmdModel.TutkDeviceCallbackEvent) {
                message += ", uid = " + ((BackendRestCmdModel.TutkDeviceCallbackEvent) event).getUid();
            } else if (event instanceof TpnsRestCmdModel.RegistrationTokenCallbackEvent) {
                message += ", FullApiURL = " + ((TpnsRestCmdModel.RegistrationTokenCallbackEvent) event).getFullApiURL();
            }

            return message;
        }

        @Override
        public boolean onThrowable(EventBusHttpCallback.CallbackEvent event, Throwable t, String customerMessage, int retryIndex) {
            if (context == null) {
                return false;
            }

            // The generic connect-fail text is the shown message, and the detailed string is
            // passed beside it; retryIndex is passed plus one, so 0 becomes 1.
            ToastWithErrorLog.makeLoggedToastWithDuration(context, errorMessage, appendEventDetails(event, customerMessage), retryIndex + 1, Toast.LENGTH_LONG).show();
            return true;
        }

        @Override
        public boolean onUnknownHostException(EventBusHttpCallback.CallbackEvent event, Throwable t, String customerMessage, int retryIndex) {
            if (context == null) {
                // Unlike onThrowable, a missing context here is also reported as an invalid
                // precondition.
                Debug.invalidPrecondition();
                return false;
            }

            ToastWithErrorLog.makeLoggedToastWithDuration(context, unknownHostMessage, appendEventDetails(event, customerMessage), retryIndex + 1, Toast.LENGTH_LONG).show();
            return true;
        }

        @Override
        public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent event, Response response, String customerMessage, int retryIndex) {
            if (context == null) {
                return false;
            }

            // The base message fills the unknown-error format string with the HTTP status code as
            // text and the response's message.
            String msg = String.format(getThrowableMessage(), response.code() + "", response.message());
            // Only a parsed error body can add detail; without one the base message is shown
            // unchanged.
            if (event.getErrorResponseBody() != null) {
                switch (event.getErrorResponseBody().getErrorCode()) {
                    // This code returns true before any toast, so nothing is shown for it.
                    case -1134:
                        // do nothing
                        return true;

                    case -1136:
                        // The owner stays empty unless the event is a Tutk device event whose
                        // device, owner relationship and user are all found; the owner account
                        // goes only to the debug log, not into the toast.
                        String owner = "";
                        if (event instanceof BackendRestCmdModel.TutkDeviceCallbackEvent) {
                            BasicDevice device = PKApplication.findDeviceByUid(((BackendRestCmdModel.TutkDeviceCallbackEvent) event).getUid());
                            if (device != null && device.getSuccessfulResponseOwnerDeviceUserRelationship() != null && device.getSuccessfulResponseOwnerDeviceUserRelationship().getUser() != null) {
                                owner = device.getSuccessfulResponseOwnerDeviceUserRelationship().getUser().account;
                            }
                        }

                        Debug.logSimple("already has owner, owner = " + owner);
                        msg += (", " + context.getString(R.string.alert_msg_device_already_has_owner));
                        break;

                    case -1004:
                        msg += (", " + context.getString(R.string.alert_msg_web_api_have_some_issue_1));
                        break;

                    case -1116:
                        msg += (", " + context.getString(R.string.alert_msg_already_in_other_fixed_time_policy_group));
                        break;

                    case -1002:
                        msg += (", " + context.getString(R.string.remind_username_used));
                        break;

                    case -1003:
                        msg += (", " + context.getString(R.string.remind_username_verification));
                        break;

                    case -1001:
                        msg += (", " + context.getString(R.string.remind_username_incorrect));
                        break;

                    case -1111:
                        msg += (", " + context.getString(R.string.alert_msg_dev_del_code_wrong));
                        break;

                    case -1110:
                        msg += (", " + context.getString(R.string.alert_msg_account_device_max));
                        break;

                    case -1000:
                        msg += (", " + context.getString(R.string.remind_password_incorrect));
                        break;

                    case -1102:
                        msg += (", " + context.getString(R.string.alert_msg_gate_not_found));
                        break;
                }
            }

            // Error codes with no case keep the base message; the toast is still shown and true is
            // returned.
            ToastWithErrorLog.makeLoggedToastWithDuration(context, msg, appendEventDetails(event, customerMessage), retryIndex + 1, Toast.LENGTH_LONG).show();
            return true;
        }
    }

    /**
     * Each callback returns false, so a caller can subclass it and override only the callbacks it
     * needs.
     */
    public static class CustomerHttpCmdErrorHandle implements tw.selvitro.model.http.HttpURLConnectionModel.IHttpCmdErrorHandle {
        @Override
        public boolean onThrowable(EventBusHttpCallback.CallbackEvent event, Throwable t, String customerMessage, int retryIndex) {
            return false;
        }

        @Override
        public boolean onUnknownHostException(EventBusHttpCallback.CallbackEvent event, Throwable t, String customerMessage, int retryIndex) {
            return false;
        }

        @Override
        public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent event, Response response, String customerMessage, int retryIndex) {
            return false;
        }
    }

}
