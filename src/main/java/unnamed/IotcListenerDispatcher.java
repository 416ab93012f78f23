/*
 * Receives a listener, three byte buffers and three ints, but the empty body never calls the
 * listener or reads any buffer.
 */
package unnamed;

import com.thingclips.smart.camera.camerasdk.thingplayer.callback.IRegistorIOTCListener;

import java.nio.ByteBuffer;

public abstract class IotcListenerDispatcher {
  public static void dispatchData(IRegistorIOTCListener listener, int token, ByteBuffer header, ByteBuffer payload, ByteBuffer extra, int channel, int frameIndex) { }
}
