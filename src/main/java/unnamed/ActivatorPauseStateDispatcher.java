/*
 * Receives a listener and pause state data, but the empty body never calls the listener or reads
 * the data.
 */
package unnamed;

import com.thingclips.smart.sdk.api.IThingSmartActivatorListener;
import com.thingclips.smart.sdk.bean.PauseStateData;

public abstract class ActivatorPauseStateDispatcher {
  public static void dispatchPauseState(IThingSmartActivatorListener listener, PauseStateData pauseStateData) { }
}
