/*
 * Gives the callback base type nested in BaseDevService.GWellGroupAction a name in this package,
 * adding nothing.
 */
package tw.solbelio.wrapper.action.callback;

import tw.solbelio.wrapper.BaseDevService;

public abstract class GWellActionCallback<ActionInfo, ActionState, Response> extends BaseDevService.GWellGroupAction.ActionCallback<ActionInfo, ActionState, Response> {

}
