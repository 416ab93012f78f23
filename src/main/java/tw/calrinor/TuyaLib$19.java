/*
 * Relays a PushStatusBean result or an error to the callback field. Each method checks callback
 * for null first, so while it is unset both outcomes are dropped.
 */
package tw.calrinor;

import com.thingclips.smart.home.sdk.callback.IThingResultCallback;
import com.thingclips.smart.sdk.bean.push.PushStatusBean;

class TuyaLib$19 implements IThingResultCallback<PushStatusBean> {
    public IThingResultCallback callback;

    TuyaLib$19() {
    }

    @Override
    public void onSuccess(PushStatusBean pushStatusBean) {
        if (callback != null) {
            callback.onSuccess(pushStatusBean);
        }

    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (callback != null) {
            callback.onError(errorCode, errorMessage);
        }
    }
}
