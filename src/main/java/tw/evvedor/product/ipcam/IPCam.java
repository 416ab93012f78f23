/*
 * Base for these camera classes, giving a default name from one string resource.
 */
package tw.evvedor.product.ipcam;

import android.content.Context;

public class IPCam extends tw.selvitro.model.product.ipcam.IPCam {
    @Override
    public String getDefaultName(Context context) {
        return context.getString(2131886867);
    }
}
