/*
 * Joins the response finish callback with the state-change callback and supplies an empty
 * onStateChange, declared with raw parameter types.
 */
package tw.lanmeto.action.callback;

import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionState;

public abstract class SimpleStateAndResponseCallback<ActionInfo, ActionState> implements IActionFinishedWithResponseCallback<ActionInfo>, IActionStateChangeCallback<ActionInfo, ActionState> {

    @Override
    public void onStateChange(IActionInfo actionInfo, IActionState actionState) {

    }
}
