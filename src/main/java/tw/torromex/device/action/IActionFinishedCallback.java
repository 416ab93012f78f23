/*
 * Receives an action's info and its ActionResult code when it finishes.
 */
package tw.torromex.device.action;

public interface IActionFinishedCallback {
    void onActionFinished(IActionInfo iActionInfo, int actionResultValue);
}
