/*
 * Adapts a home-detail result for FamilyManager: on success it first stores the home through
 * setCurrentHome and then forwards it, while errors pass straight to resultCallback. Both fields
 * must be set before the callback fires.
 */
package tw.calrinor.family;

import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.home.sdk.callback.IThingHomeResultCallback;

class FamilyManager$2 implements IThingHomeResultCallback {
    public FamilyManager familyManager;
    public IThingHomeResultCallback resultCallback;
    @Override
    public void onSuccess(HomeBean bean) {
        familyManager.setCurrentHome(bean);
        resultCallback.onSuccess(bean);
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        resultCallback.onError(errorCode, errorMsg);
    }
}
