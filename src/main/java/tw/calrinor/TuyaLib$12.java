/*
 * Adapter that passes the SDK's SharedUserInfoBean result or error straight on to the callback
 * field, which must be set before either method runs because neither method checks it for null.
 */
package tw.calrinor;

import com.thingclips.smart.home.sdk.bean.SharedUserInfoBean;
import com.thingclips.smart.home.sdk.callback.IThingResultCallback;

class TuyaLib$12 implements IThingResultCallback<SharedUserInfoBean> {
    public IThingResultCallback callback;

    TuyaLib$12() {
    }

    @Override
    public void onSuccess(SharedUserInfoBean sharedUserInfoBean) {
        callback.onSuccess(sharedUserInfoBean);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        callback.onError(errorCode, errorMessage);
    }
}
