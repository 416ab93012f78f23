package tw.solbelio.runtimepermissions;

/**
 * This is the action you want to execute after the required permissions have been verified.
 */
public abstract class PermissionsResultAction {

    /**
     * Called when all needed permissions have been granted
     */
    public abstract void onGranted();

    /**
     * Called when any of the needed permission have been denied
     * @param permission name of the permission that has been denied
     */
    public abstract void onDenied(String permission);
}
