/*
 * Base for actions that report 0 from getMsTimeout and tag their logs with GWellDoorBellLib's tag.
 * It may hold an ActionWithTimer, which is released along with the action.
 */
package tw.solbelio.wrapper.action;

import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.lanmeto.action.ActionWithStateChangeCallback;
import tw.lanmeto.action.ActionWithTimer;
import tw.lanmeto.action.callback.SimpleStateAndCustomResponseCallback;

public abstract class GroupActionWithoutTimeout<ActionInfo, ActionState, Response> extends ActionWithStateChangeCallback<ActionInfo , ActionState , Response> {

    public final static String logTag = GWellDoorBellLib.logTag;

    public ActionWithTimer timer;

    public GroupActionWithoutTimeout(ActionInfo actionInfo, SimpleStateAndCustomResponseCallback<ActionInfo, ActionState, Response> callback) {
        // The single callback serves as both callback arguments of the superclass.
        super(actionInfo, callback, callback);
    }

    @Override
    public String getLoggingInterceptorTag() {
        return logTag;
    }

    public void setTimer(ActionWithTimer timer) {
        this.timer = timer;
    }

    @Override
    public void releaseResource() {
        // The timer is released after the base resources, and only when one was set through
        // setTimer.
        super.releaseResource();
        if (timer != null) {
            timer.releaseResource();
        }
    }

    @Override
    public long getMsTimeout() {
        return 0;
    }
}
