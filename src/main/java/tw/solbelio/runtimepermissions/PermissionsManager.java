/*
 * Runnable that calls onGranted on the action held in its field when run.
 */
package tw.solbelio.runtimepermissions;

public class PermissionsManager {
}
