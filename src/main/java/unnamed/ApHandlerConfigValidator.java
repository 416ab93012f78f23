/*
 * Always returns 0 without reading the config or the handler bean, so every input gets the same
 * result.
 */
package unnamed;

import com.thingclips.smart.home.sdk.api.config.IOptimizedConfig;
import com.thingclips.smart.home.sdk.bean.ApHandlerBean;

public abstract class ApHandlerConfigValidator {
  public static int validateApHandler(IOptimizedConfig config, ApHandlerBean apHandler) {
    return 0;
  }
}
