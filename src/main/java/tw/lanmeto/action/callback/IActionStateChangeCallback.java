/*
 * Declares one hook that receives an action's info together with an IActionState value, both typed
 * by the interface's parameters.
 */
package tw.lanmeto.action.callback;

import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionState;

/**
 * 動作狀態改變的回呼
 *
 * @param <ActionInfo>
 * @param <ActionState>
 */
public interface IActionStateChangeCallback<ActionInfo, ActionState> {
    public void onStateChange(IActionInfo<ActionInfo> actionInfo, IActionState<ActionState> actionState);
}
