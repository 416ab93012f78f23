/*
 * Runnable that calls onGranted on its action field; the field must be set before run.
 */
package tw.solbelio.runtimepermissions;

class PermissionsResultAction$1 implements Runnable {
    public PermissionsResultAction action;

    @Override
    public void run() {
        this.action.onGranted();
    }
}
