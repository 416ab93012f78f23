/*
 * Plain holder for one device entry, with public fields for names and passwords and private record
 * fields reached through accessors.
 */
package tw.solbelio.entity;

/**
 * A device on the account's list: its id, name and passwords, and the record fields synchronised
 * with the cloud.
 */
public class Contact {
    public String contactId;
    public String contactName;
    public String contactPassword;
    public String userPassword;
    public String nickName;
    public String deviceInfoVersion;
    private int type;
    private String timestamp;
    private int dropFlag;
    private int permission;
    /**
     * controlPassword is an int while viewPassword is a String; neither has a setter in this
     * class.
     */
    private int controlPassword;
    private String viewPassword;

    public String getContactId() {
        return contactId;
    }

    public int getControlPassword() {
        return controlPassword;
    }

    public String getViewPassword() {
        return viewPassword;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the value stored by setTimestamp, which is null until that setter runs.
     */
    public String getModifyTime() {
        return timestamp;
    }

    /**
     * dropFlag and permission start at 0 in a new Contact.
     */
    public int getDropFlag() {
        return dropFlag;
    }

    public int getPermission() {
        return permission;
    }
}
