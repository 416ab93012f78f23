/*
 * Takes a P2P camera listener with an event type, an id, a connect time and a connection string,
 * and returns without calling the listener.
 */
package unnamed;

import com.thingclips.smart.camera.camerasdk.thingplayer.callback.OnP2PCameraListener;

public abstract class P2PCameraEventNotifier {
    public static void notifyP2PEvent(
            OnP2PCameraListener listener,
            int eventType,
            int eventId,
            long connectTime,
            String conn) {
    }
}
