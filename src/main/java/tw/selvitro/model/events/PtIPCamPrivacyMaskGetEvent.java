/*
 * Delivers the privacy mask regions read from one camera, identified by uid.
 */
package tw.selvitro.model.events;

import androidx.annotation.NonNull;

import java.util.List;

import tw.selvitro.model.connection.IpsConnection;

public class PtIPCamPrivacyMaskGetEvent
{
    @NonNull
    private List<IpsConnection.PrivacyMaskRegion> privacyMaskRegionList;

    @NonNull
    private String uid;

    public PtIPCamPrivacyMaskGetEvent(@NonNull String uid, @NonNull List<IpsConnection.PrivacyMaskRegion> privacyMaskRegionList)
    {
        this.uid = uid;
        // The region list is kept by reference, not copied, so later changes to it show through
        // the getter.
        this.privacyMaskRegionList = privacyMaskRegionList;
    }

    @NonNull
    public List<IpsConnection.PrivacyMaskRegion> getPrivacyMaskRegionList()
    {
        return privacyMaskRegionList;
    }

    @NonNull
    public String getUid()
    {
        return uid;
    }
}
