/*
 * Like TCB1, but with its own name resource and the DOOR_BELL_PRO type; getDefaultName just calls
 * the static lookup.
 */
package tw.evvedor.product.ipcam;

import android.content.Context;

import androidx.annotation.NonNull;

public class TCB2 extends IPCam {
    public static String exportDefaultName(@NonNull Context context) {
        return context.getString(2131886100);
    }

    @Override
    public String getDefaultName(Context context) {
        return exportDefaultName(context);
    }

    @Override
    public String getTypeName() {
        return "DOOR_BELL_PRO";
    }
}
