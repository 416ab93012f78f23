/*
 * Runnable that passes its stored permission to the action's onDenied when run; set both fields
 * before running.
 */
package tw.solbelio.runtimepermissions;

class PermissionsResultAction$2 implements Runnable {
    public String permission;
    public PermissionsResultAction action;

    @Override
    public void run() {
        this.action.onDenied(this.permission);
    }
}
