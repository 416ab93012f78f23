/*
 * Returns the same default-name resource and type name as SC1.
 */
package tw.evvedor.product.ipcam;

import android.content.Context;

public class SC3 extends IPCam {
    @Override
    public String getDefaultName(Context context) {
        return context.getString(2131886098);
    }

    @Override
    public String getTypeName() {
        return "ChowCam-Outdoor_IPCAM";
    }
}
