/*
 * Static helpers over an AP config handler: one always throws IllegalStateException, the other
 * returns a constant, and neither reads its arguments.
 */
package unnamed;

import com.thingclips.smart.home.sdk.api.config.IConfig;
import com.thingclips.smart.home.sdk.bean.ApHandlerBean;
import com.thingclips.smart.home.sdk.callback.IThingResultCallback;

public abstract class ApConfigHandlerHelper {
    public static void startApConfigUnsupported(
            IConfig apConfigHandler,
            ApHandlerBean bean,
            IThingResultCallback callback) {
        throw new IllegalStateException("Function not supported");
    }

    public static int getApHandlerMode(
            IConfig apConfigHandler,
            ApHandlerBean bean) {
        // The fixed value 3 comes back for any handler or bean, including null ones.
        return 3;
    }
}
