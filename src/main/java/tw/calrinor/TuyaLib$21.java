/*
 * Forwards a Boolean result or an error unchanged to the callback field. Assign the field
 * beforehand, since neither method checks it for null.
 */
package tw.calrinor;

import com.thingclips.smart.sdk.api.IThingDataCallback;

class TuyaLib$21 implements IThingDataCallback<Boolean> {
    public IThingDataCallback callback;

    TuyaLib$21() {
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
