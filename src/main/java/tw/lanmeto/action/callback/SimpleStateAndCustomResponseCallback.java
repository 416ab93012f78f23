/*
 * Joins the custom-response finish callback with the state-change callback. onFinished and
 * onStateChange have empty bodies, so subclasses supply only onFailure and onResponse.
 */
package tw.lanmeto.action.callback;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.action.data.IActionState;

public abstract class SimpleStateAndCustomResponseCallback<ActionInfo, ActionState, Response> implements IActionFinishedWithCustomResponseCallback<ActionInfo, Response>, IActionStateChangeCallback<ActionInfo, ActionState> {

    @MainThread
    @Override
    public void onFinished(@NonNull IActionInfo<ActionInfo> actionInfo) {

    }

    /**
     * Redeclaring it abstract adds no behaviour; subclasses must implement it either way.
     */
    @Override
    public abstract void onResponse(IActionInfo<ActionInfo> actionInfo, IActionResponse<Response> response, int errorCode);

    @MainThread
    @Override
    public void onStateChange(@NonNull IActionInfo<ActionInfo> actionInfo, @NonNull IActionState<ActionState> actionState) {

    }
}
