/*
 * Relays success or an error to the callback field. Each method checks callback for null first, so
 * while the field is unset the result is discarded.
 */
package tw.calrinor;

import com.thingclips.smart.sdk.api.IResultCallback;

class TuyaLib$5 implements IResultCallback {
    public IResultCallback callback;

    TuyaLib$5() {
    }

    @Override
    public void onError(String code, String error) {
        if (callback != null) {
            callback.onError(code, error);
        }
    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
