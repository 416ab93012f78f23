/*
 * Hands a snapshot Bitmap from the camera with this uid to subscribers.
 */
package tw.selvitro.model.events;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class PtIPCamSnapshotEvent
{
    @NonNull
    private String uid;

    @NonNull
    private Bitmap bitmap;

    public PtIPCamSnapshotEvent(@NonNull String uid, @NonNull Bitmap bitmap)
    {
        this.uid = uid;
        // The Bitmap reference is stored directly, so it is shared with the sender.
        this.bitmap = bitmap;
    }

    @NonNull
    public Bitmap getBitmap()
    {
        return bitmap;
    }

    @NonNull
    public String getUid()
    {
        return uid;
    }
}
