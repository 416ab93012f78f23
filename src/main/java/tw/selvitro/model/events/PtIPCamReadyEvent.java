/*
 * Signals that a camera stream is ready, carrying its uid and a stream-info Rect.
 */
package tw.selvitro.model.events;

import android.graphics.Rect;

import androidx.annotation.Nullable;

public class PtIPCamReadyEvent
{
    @Nullable
    private String mUid;
    
    @Nullable
    private Rect mStreamInfo;
    
    public PtIPCamReadyEvent(@Nullable String mUid, @Nullable Rect streamInfo) {
        this.mUid = mUid;
        // Both values may be null, so subscribers must check them before use.
        this.mStreamInfo = streamInfo;
    }
    
    @Nullable
    public Rect getStreamInfo(){
        return mStreamInfo;
    }

    @Nullable
    public String getUid()
    {
        return mUid;
    }
}
