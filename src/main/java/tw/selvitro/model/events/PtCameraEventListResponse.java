/*
 * Delivers a batch of playback events for one device UUID, together with the sender's isFinished
 * flag.
 */
package tw.selvitro.model.events;

import java.util.ArrayList;

import tw.selvitro.model.connection.IPlaybackEvent;

public class PtCameraEventListResponse
{
    private String mUUID;
    private ArrayList<IPlaybackEvent> mCameraEvents;
    private boolean mIsFinished;

    public PtCameraEventListResponse(final String uuid, final ArrayList<IPlaybackEvent> cameraEvents, boolean isFinished)
    {
        this.mUUID = uuid;
        // The list reference is kept as passed, so changes the sender makes later show through
        // getCameraEvents.
        this.mCameraEvents = cameraEvents;
        this.mIsFinished = isFinished;
    }

    public ArrayList<IPlaybackEvent> getCameraEvents()
    {
        return mCameraEvents;
    }

    public String getUUID()
    {
        return mUUID;
    }

    public boolean isFinished()
    {
        return mIsFinished;
    }
}
