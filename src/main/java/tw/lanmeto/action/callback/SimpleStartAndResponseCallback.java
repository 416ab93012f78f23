/*
 * Joins the response finish callback with the start callback, giving onStart an empty body on the
 * raw IActionInfo type.
 */
package tw.lanmeto.action.callback;

import tw.lanmeto.action.data.IActionInfo;

public abstract class SimpleStartAndResponseCallback<ActionInfo> implements IActionFinishedWithResponseCallback<ActionInfo>, IActionStartCallback<ActionInfo> {

    @Override
    public void onStart(IActionInfo actionInfo) {
    }

}
