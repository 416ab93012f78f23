/*
 * Declares one hook, onStart, which receives the info wrapper of an action.
 */
package tw.lanmeto.action.callback;

import tw.lanmeto.action.data.IActionInfo;

/**
 * 動作開始前的回呼
 *
 * @param <ActionInfo>
 */
public interface IActionStartCallback<ActionInfo> {
    void onStart(IActionInfo<ActionInfo> actionInfo);
}
