/*
 * Joins the custom-response finish callback with the start callback and gives onFinished and
 * onStart empty bodies, so a subclass only needs onFailure and onResponse.
 */
package tw.lanmeto.action.callback;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import tw.lanmeto.action.data.IActionInfo;

public abstract class SimpleStartAndCustomResponseCallback<ActionInfo, Response> implements IActionFinishedWithCustomResponseCallback<ActionInfo, Response>, IActionStartCallback<ActionInfo> {

    @MainThread
    @Override
    public void onFinished(@NonNull IActionInfo<ActionInfo> actionInfo) {

    }

    @MainThread
    @Override
    public void onStart(@NonNull IActionInfo<ActionInfo> actionInfo) {

    }
}
