/*
 * Passes a Boolean success value or an error code and message on to the callback field. The field
 * must be set first, because nothing checks it for null.
 */
package tw.calrinor;

import com.thingclips.smart.sdk.api.IThingDataCallback;

class TuyaLib$22 implements IThingDataCallback<Boolean> {
    public IThingDataCallback callback;

    TuyaLib$22() {
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        callback.onSuccess(aBoolean);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        callback.onError(errorCode, errorMessage);
    }
}
