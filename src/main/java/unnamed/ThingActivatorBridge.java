/*
 * Answers three activator operations by throwing IllegalStateException with one shared message on
 * every call, before any argument is read, so callers must expect that exception; a fourth method
 * reports a fixed step.
 */
package unnamed;

import com.thingclips.smart.home.sdk.bean.ApHandlerBean;
import com.thingclips.smart.home.sdk.callback.IThingResultCallback;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.api.IThingActivator;

public abstract class ThingActivatorBridge {
  public static void startApActivation(IThingActivator activator, ApHandlerBean bean, IThingResultCallback callback) { throw new IllegalStateException("Function not supported"); }
  public static void stopApActivation(IThingActivator activator, ApHandlerBean bean, IThingResultCallback callback) { throw new IllegalStateException("Function not supported"); }
  public static void cancelActivation(IThingActivator controller, IResultCallback callback) { throw new IllegalStateException("Function not supported"); }
  /**
   * Returns 3 for any activator and bean, including null ones, since neither argument is read.
   */
  public static int getActivationStep(IThingActivator activator, ApHandlerBean bean) { return 3; }
}
