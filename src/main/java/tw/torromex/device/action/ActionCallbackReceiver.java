/*
 * Ties one handler to its finish callback and ends the action only once. Received data goes to the
 * handler, and its verdict becomes SUCCESS or FAIL. A daemon timer can end the action with
 * TIMEOUT, and cancel ends it with CANCEL. Whichever finish comes first wins: the callback gets
 * the handler's info and that result, then the callback is dropped and the timer cancelled.
 */
package tw.torromex.device.action;

import java.util.Timer;
import java.util.TimerTask;

public class ActionCallbackReceiver {
    public ActionCallbackHandler handler;
    public IActionFinishedCallback callback;
    public ActionResult result;
    public Timer timer;

    public ActionCallbackReceiver(ActionCallbackHandler handler, IActionFinishedCallback callback, long delayMillis){
        this.handler = handler;
        this.callback = callback;
        result = new ActionResult();
        timer = new Timer(true);

        // A delay of zero or less sets no timeout, so only data or cancel can end the action. The
        // timeout task runs on the timer's own thread.
        if( delayMillis > 0 )
            timer.schedule(new TimerTask() {@Override public void run() { forceFinish(ActionCallbackReceiver.this, ActionResult.TIMEOUT); } }, delayMillis);
    }


    public static void forceFinish(ActionCallbackReceiver actionCallbackReceiver , int actionResult){ actionCallbackReceiver.finish(actionResult); }

    public final void finish( int actionResult ){
        // A later finish, such as data arriving after a timeout, is ignored here, so the callback
        // fires at most once.
        if( !result.trySetResult(actionResult) )
            return;
        if(callback != null)
            callback.onActionFinished(handler.exportActionInfo(), result.getValue());
        release();
    }

    public void cancel(){ finish( ActionResult.CANCEL ); }
    public ActionCallbackHandler getHandler(){ return handler; }

    public void release(){
        callback = null;
        timer.cancel();
    }

    public void onReceived(ActionCallbackHandler.IReceivedCallBackData receivedData){
        int ret_status = handler.dispatchReceivedData(receivedData);
        // RET_RECEIVED_DATA_NOT_MATCHED matches no case, so the action keeps waiting.
        switch (ret_status){
            case ActionCallbackHandler.RET_HANDLED_OK:
                finish(ActionResult.SUCCESS);
                break;

            case ActionCallbackHandler.RET_HANDLED_ERROR:
                finish(ActionResult.FAIL);
                break;
        }
    }


    public boolean matchesHandler(ActionCallbackHandler handlerToMatch){
        return handler.equals(handlerToMatch);
    }

}
