/*
 * Handles error replies to the account ID set request sent after a GWell login succeeds (see
 * LoginActivity.onAccountIdSet).
 */
package tw.evvedor;

import retrofit2.Response;

import tw.selvitro.model.http.EventBusHttpCallback;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.log.Debug;

class LoginActivity$2 extends HttpURLConnectionModel.CustomerHttpCmdErrorHandle {
    public LoginActivity$2() {
    }

    @Override
    public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent event, Response response, String body, int responseCode) {
        // Each of the two listed codes sets this flag and logs the code, and the method then
        // returns false without calling super. A missing error body or any other code gets the
        // superclass result.
        boolean isHandled = false;
        if (event.getErrorResponseBody() != null) {
            switch (event.getErrorResponseBody().getErrorCode()) {
                case -1135:
                    isHandled = true;
                    Debug.logMessage("enqueueCmdAccountIdSet, error code = " + event.getErrorResponseBody().getErrorCode());
                    break;
                case -1134:
                    isHandled = true;
                    Debug.logMessage("enqueueCmdAccountIdSet, error code = " + event.getErrorResponseBody().getErrorCode());
                    break;
            }

        }
        return isHandled ? false : super.onErrorResponse(event, response, body, responseCode);
    }
}
