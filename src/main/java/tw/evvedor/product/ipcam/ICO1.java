/*
 * Supplies its own default-name resource; its type name string matches ICO3's.
 */
package tw.evvedor.product.ipcam;

import android.content.Context;

public class ICO1 extends IPCam {
    @Override
    public String getDefaultName(Context context) {
        return context.getString(2131887003);
    }

    @Override
    public String getTypeName() {
        return "EyeOpenCam-Outdoor_IPCAM";
    }
}
