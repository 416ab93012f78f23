/*
 * Holds a plain password and its encrypted form, computed once in the constructor by
 * P2PHandler.EntryPassword. Reassigning plainPassword later leaves encryptedPassword unchanged.
 */
package tw.solbelio.wrapper.action.data;

import com.p2p.core.P2PHandler;

public class DevicePassword {
    public String plainPassword;
    public String encryptedPassword;

    public DevicePassword(String plainPassword) {

        this.plainPassword = plainPassword;
        this.encryptedPassword = P2PHandler.getInstance().EntryPassword(plainPassword);
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }
}
