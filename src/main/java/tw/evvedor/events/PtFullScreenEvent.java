package tw.evvedor.events;

/**
 * Posted by a device page when its video view enters or leaves full screen.
 */
public class PtFullScreenEvent {
    public boolean fullScreen;
    public boolean orientationChanged;

    public PtFullScreenEvent(boolean fullScreen, boolean orientationChanged) {
        this.fullScreen = fullScreen;
        this.orientationChanged = orientationChanged;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isOrientationChanged() {
        return orientationChanged;
    }
}
