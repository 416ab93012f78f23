/*
 * Builds a user with base permission 39, then overrides it: account type 0 gets 32, and the client
 * ID androidRobotTestTMT gets 33. Each override is logged.
 */
package tw.evvedor.model.wrapper;

import tw.lanmeto.log.Debug;

public class PKUser extends tw.selvitro.model.PKUser {

    public PKUser(String uuid, String firstName, long memberSince, Integer accountType, String deviceToken, String clientID) {
        super(uuid, firstName, memberSince, accountType, deviceToken, clientID, 39);
        if(accountType != null && accountType == 0) {
            mPermission = 32; // (1 << 5)
            Debug.recordError("PERMISSION_QC_ACCOUNT, mPermission = " + mPermission);
        } else if(clientID.equals("androidRobotTestTMT")) {
            mPermission = 33; // (1 << 5) | (1 << 0)
            Debug.recordError("PERMISSION_ROBOT_ACCOUNT, mPermission = " + mPermission);
        }
    }
}
