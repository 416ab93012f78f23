/*
 * Camera model whose default name comes from its own string resource; it shares the TUYACam type
 * name with BULLET1 and DOME2.
 */
package tw.evvedor.product.ipcam;

import android.content.Context;

import androidx.annotation.NonNull;

public class DOME1 extends IPCam {
    public static String exportDefaultName(@NonNull Context context) {
        return context.getString(2131886994);
    }

    @Override
    public String getDefaultName(Context context) {
        return exportDefaultName(context);
    }

    @Override
    public String getTypeName() {
        return "TUYACam";
    }
}
