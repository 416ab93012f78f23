/*
 * Toasts BackendRestCmdModel's error message, read at run time, for a long duration in the
 * application context.
 */
package tw.evvedor.model.wrapper;

import android.widget.Toast;

import tw.evvedor.PKApplication;

class ErrorToastRunnable2 implements Runnable {
    @Override
    public void run() {
        Toast.makeText(PKApplication.getInstance(), BackendRestCmdModel.getErrorMessage(), Toast.LENGTH_LONG).show();
    }
}
