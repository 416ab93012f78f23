package tw.solbelio.runtimepermissions;

/**
 * Represents the state of a given permission
 */
enum Permissions {
    /**
     * These are the three states a single permission can be in.
     */
    GRANTED, DENIED, NOT_FOUND
}
