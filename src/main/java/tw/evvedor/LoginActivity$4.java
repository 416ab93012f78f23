/*
 * Turns backend error codes from the login token request into a message on the login screen.
 * LoginActivity.onTokenRefreshed passes a new instance to
 * HttpURLConnectionModel.checkResponseWithDefault. Its onErrorResponse picks a string resource and
 * may also open the account-not-verified dialog. It then hands the message to
 * LoginActivity.dispatchLoginError in every case.
 */
package tw.evvedor;

import retrofit2.Response;

import tw.selvitro.model.backend.ErrorResponseBody;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.evvedor.model.HttpURLConnectionModel;

class LoginActivity$4 extends HttpURLConnectionModel.CustomerHttpCmdErrorHandle {
    /**
     * Resolves the string resources and is the target of every dispatch call.
     */
    public final LoginActivity activity;

    public LoginActivity$4(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent event, Response response, String body, int responseCode) {
        // Starts as the generic connection error, which stays when the error body is null or the
        // code is not listed.
        String userDefinedErrorResponseMessage = activity.getString(R.string.http_connection_error);
        ErrorResponseBody errorResponseBody = event.getErrorResponseBody();
        boolean isEmailAddrssMoreThanOne = false;
        if (errorResponseBody != null) {
            switch (event.getErrorResponseBody().getErrorCode()) {
                case -1000:
                    isEmailAddrssMoreThanOne = true;
                    userDefinedErrorResponseMessage = activity.getString(R.string.login_error_ledger_account);
                    break;
                case -1001:
                    userDefinedErrorResponseMessage = activity.getString(R.string.login_invalid_token);
                    break;
                case -1003:
                    // Opens the verification dialog with the email from the error body and the
                    // account typed at login, read from the static LoginActivity.currentAccount.
                    // The login error text is still set below.
                    LoginActivity.dispatchAccountNotVerify(activity,
                            event.getErrorResponseBody().getEmail(),
                            LoginActivity.currentAccount);
                    userDefinedErrorResponseMessage = activity.getString(R.string.login_error_account_verify);
                    break;
                case -1002:
                    userDefinedErrorResponseMessage = activity.getString(R.string.wrong_password);
                    break;
                default:
                    break;
            }
        }
        LoginActivity.dispatchLoginError(activity, isEmailAddrssMoreThanOne, userDefinedErrorResponseMessage);
        // Returns true for every code, after the message has been dispatched.
        return true;
    }
}
