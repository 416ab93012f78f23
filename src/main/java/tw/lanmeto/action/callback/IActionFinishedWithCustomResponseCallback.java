/*
 * Completion callback with three outcomes: a failure with its Throwable, a finish notice, or a
 * typed response with an integer error code. IndependentActionQueue re-dispatches only after a
 * failure or a response.
 */
package tw.lanmeto.action.callback;

import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;

/**
 * 動作完成後的回呼（回應為自訂型態）。
 *
 * @param <ActionInfo>
 * @param <Response>
 */
public interface IActionFinishedWithCustomResponseCallback<ActionInfo, Response> extends IActionFinishedCallback<ActionInfo> {

    void onFailure(IActionInfo<ActionInfo> actionInfo, Throwable t);

    void onFinished(IActionInfo<ActionInfo> actionInfo);

    void onResponse(IActionInfo<ActionInfo> actionInfo, IActionResponse<Response> response, int errorCode);
}
