/*
 * Relays a Boolean result or an error to the callback field. The field must be assigned first
 * because neither method checks it for null.
 */
package tw.calrinor;

import com.thingclips.smart.sdk.api.IThingDataCallback;

class TuyaLib$20 implements IThingDataCallback<Boolean> {
    public IThingDataCallback callback;

    TuyaLib$20() {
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
