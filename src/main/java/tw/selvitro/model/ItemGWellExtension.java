/*
 * Holds a non-null uid string and an int extType. The uid is stored in gwellUid and returned by
 * getChowBellUid, so both names refer to one value, while extType can be changed later through its
 * setter.
 */
package tw.selvitro.model;

import androidx.annotation.NonNull;

public class ItemGWellExtension {
    @NonNull
    private String gwellUid;
    private int extType;

    public ItemGWellExtension(@NonNull String gwellUid, int extType) {
        this.gwellUid = gwellUid;
        this.extType = extType;
    }

    public String getChowBellUid() {
        return gwellUid;
    }

    public int getExtType() {
        return extType;
    }

    public void setExtType(int extType) {
        this.extType = extType;
    }

}
