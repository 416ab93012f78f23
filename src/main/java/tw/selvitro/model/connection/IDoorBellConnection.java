/*
 * Declares talk toggling and video volume control for doorbell connections.
 */
package tw.selvitro.model.connection;

public interface IDoorBellConnection {
    public void enableTalk(boolean bEnable);
    public void setVideoVolume();
}
