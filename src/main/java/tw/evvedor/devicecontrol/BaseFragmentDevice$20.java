/*
 * Camera SDK operation callback whose failure and success handlers both ignore their arguments and
 * do nothing.
 */
package tw.evvedor.devicecontrol;

import com.thingclips.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

class BaseFragmentDevice$20 implements OperationDelegateCallBack {
  @Override
  public void onFailure(int sessionId, int requestId, int errCode) {}
  
  @Override
  public void onSuccess(int sessionId, int requestId, String data) {}
}
