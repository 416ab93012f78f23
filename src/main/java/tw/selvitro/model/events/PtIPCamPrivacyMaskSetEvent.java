/*
 * Reports whether setting the privacy mask on the camera with this uid succeeded.
 */
package tw.selvitro.model.events;

import androidx.annotation.NonNull;

public class PtIPCamPrivacyMaskSetEvent
{
    @NonNull
    private String uid;
    private boolean isSuccess;

    public PtIPCamPrivacyMaskSetEvent(@NonNull String uid, boolean isSuccess)
    {
        this.uid = uid;
        this.isSuccess = isSuccess;
    }

    @NonNull
    public String getUid()
    {
        return uid;
    }

    public boolean isSuccess()
    {
        return isSuccess;
    }
}
