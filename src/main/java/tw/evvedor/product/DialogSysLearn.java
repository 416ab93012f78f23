/*
 * An abstract gate-learning dialog that keeps the subclass's screen in step with the device: a
 * Handler-driven runnable polls the learn status, and UART responses arrive through EventBus.
 * onMessageEvent runs on the main thread and records the latest relevant command text, bumping
 * mTickIndex. Each runnable pass consumes at most one such response, then either changes mUIType
 * and calls the subclass's setupLayout or schedules the next poll. The constructor registers for
 * events and starts polling at once. onStop must run to end both.
 */
package tw.evvedor.product;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.command.UARTCommand;
import tw.selvitro.model.connection.IBtConnection;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.evvedor.PKDevice;

public abstract class DialogSysLearn extends Dialog {

    protected static final int PRESS_IDLE = 0;
    protected static final int PRESS_UP = 1;
    protected static final int PRESS_PLUS_DOWN = 2;
    protected static final int PRESS_MINUS_DOWN = 3;

    static protected final int TYPE_COMPLETED = 5;
    static protected final int TYPE_FAIL      = 6;
    static public int          TYPE_END;
    static protected int       TYPE_START     = 0;

    protected final int GATE_CLOSE          = 0;
    protected final int GATE_STOP           = 1;
    protected final int GATE_MANUAL_LEARN   = 2;
    protected final int GATE_AUTO_LEARN     = 3;
    protected final int GATE_SET_OPEN_LIMIT = 4;
    protected final int GATE_SET_CLOSE_LIMIT= 5;
    protected final int GATE_LEARN_TEST     = 6;

    protected int NOW = 0;
    /**
     * Milliseconds between status polls and the minimum gap between read passes.
     */
    protected int BUSY = 1250;
    private int IDLE = NOW + 4000;
    protected int PRESS_TIMOUT      = 31;
    protected int PRESS_COUNT_MAX   = 11;
    protected int PRESS_DURATION    = 739;
    protected int CLICK_TIMEOUT     = 200;
    protected Context mContext = null;
    protected int mUIType = TYPE_START;
    protected String mUID = null;
    protected PKDevice mDevice = null;
    protected long mLastTrigger = 0;
    protected long mLastSendCmd = 0;
    protected long mLastReadStatus = 0;
    protected int mPlusCount = 0;
    protected int mMinusCount = 0;

    private final int TICK_LIMIT = 5000;
    /**
     * mTickIndex counts relevant responses received and mCurrentTick counts those the runnable has
     * handled; equal values mean nothing new is waiting.
     */
    private int mTickIndex = 0;
    private int mCurrentTick = 0;
    /**
     * Only -1 or 0 lets an idle pass poll again.
     */
    protected int mCurrentStatus = -1;
    private String mTickCommand = null;
    /**
     * While set, mWaitAckCommand holds a GATE_ constant that decides whether the runnable keeps
     * waiting or advances the step.
     */
    protected boolean mWaitAck = false;
    protected int mWaitAckCommand;
    private int mLastPress = 0;
    protected TextView tvTitle, tvDescription;
    protected Button btPlus, btMinus, btAction, btCancel, btConfirm, btOK;
    protected LinearLayout llLimit, llAction, llCancel;

    private LinkedBlockingQueue<UARTCommand> mCommandQueue =  new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<UARTCommand> mPriorityQueue = new LinkedBlockingQueue<>();

    private boolean mCheckStatus = false;
    // Polls the learn status and reacts to the latest UART response
    private Handler mStatusHandler = new Handler();
    private Runnable mStatusRunnable = new Runnable() {

        @Override
        public void run() {

            // Clearing pending posts first collapses the two posts a pass can make (BUSY, then
            // CLICK_TIMEOUT) into whichever fires first, leaving one polling chain.
            mStatusHandler.removeCallbacks(mStatusRunnable);
            long now = System.currentTimeMillis();
            // With BUSY at 1250, a pass 800 ms after the last read skips to the CLICK_TIMEOUT
            // re-post.
            if(now - mLastReadStatus > BUSY) {

                if (mTickIndex == mCurrentTick || mTickCommand == null) {

                    if(mWaitAck) {

                        switch (mWaitAckCommand) {

                            default:
                                break;
                            case GATE_CLOSE:
                            case GATE_MANUAL_LEARN:
                            case GATE_AUTO_LEARN:
                            case GATE_SET_OPEN_LIMIT:
                            case GATE_SET_CLOSE_LIMIT:
                            case GATE_LEARN_TEST:
                                // While a close, learn, limit or test command is unacknowledged,
                                // the pass rechecks every 200 ms without reading status or
                                // updating mLastReadStatus.
                                mStatusHandler.postDelayed(mStatusRunnable, 200);
                                return;
                        }
                    }
                    // For any other status this pass schedules nothing further; a post from
                    // onMessageEvent starts the chain again.
                    if(mCurrentStatus == -1 || mCurrentStatus == 0) {

                        // The read is skipped while checking is off or a press is recorded, but
                        // the BUSY re-post keeps the chain alive.
                        if(mCheckStatus && mLastPress == PRESS_IDLE)
                            mDevice.readLearnStatus();
                        mStatusHandler.postDelayed(mStatusRunnable, BUSY);
                    }
                    mLastReadStatus = now;
                    return;
                }

                // Both counters wrap the same way: after 5000 the next value is 0, so they stay
                // comparable.
                mCurrentTick++;
                if (mCurrentTick > TICK_LIMIT)
                    mCurrentTick = 0;

                // The value cached on the device decides the screen: 8 switches to TYPE_COMPLETED
                // and 9 to TYPE_FAIL, each followed by a layout rebuild.
                if (mTickCommand.contains("READ LEARN STATUS")) {

                    mCurrentStatus = mDevice.getLearnStatus();
                    switch(mCurrentStatus) {

                        default:
                            break;
                        case 8:
                            mUIType = TYPE_COMPLETED;
                            setupLayout();
                            break;
                        case 9:
                            mUIType = TYPE_FAIL;
                            setupLayout();
                            break;
                    }
                    mStatusHandler.postDelayed(mStatusRunnable, BUSY);
                }
                else if (mTickCommand.contains("FULL CLOSE") || mTickCommand.contains("STOP") ||
                        mTickCommand.contains("MANUAL LEARN") || mTickCommand.contains("AUTO LEARN") ||
                        mTickCommand.contains("SET OPEN LIMIT") || mTickCommand.contains("SET CLOSE LIMIT")||
                        mTickCommand.contains("SYSTEM TEST")) {

                    // A STOP wait clears only on a STOP response. The other waits move mUIType one
                    // step forward (e.g. from 0 to 1), rebuild the layout and turn on status
                    // polling.
                    if (mWaitAck) {

                        switch (mWaitAckCommand) {

                            default:
                                break;
                            case GATE_STOP:
                                if(mTickCommand.contains("STOP"))
                                    mWaitAck = false;
                                break;
                            case GATE_CLOSE:
                            case GATE_MANUAL_LEARN:
                            case GATE_AUTO_LEARN:
                            case GATE_SET_OPEN_LIMIT:
                            case GATE_SET_CLOSE_LIMIT:
                            case GATE_LEARN_TEST:
                                mUIType++;
                                setupLayout();
                                checkStatus(true);
                                if(mTickCommand.contains("FULL CLOSE") || mTickCommand.contains("MANUAL LEARN") ||
                                        mTickCommand.contains("AUTO LEARN") || mTickCommand.contains("SET OPEN LIMIT")||
                                        mTickCommand.contains("SET CLOSE LIMIT")|| mTickCommand.contains("SYSTEM TEST"))
                                    mWaitAck = false;
                                break;
                        }
                    }
                    // Reset so that the next idle pass issues a fresh status read.
                    mCurrentStatus = -1;
                    mStatusHandler.postDelayed(mStatusRunnable, BUSY);
                }
            }
            mStatusHandler.postDelayed(mStatusRunnable, CLICK_TIMEOUT);
        }
    };

    /**
     * setupLayout runs from this constructor before the subclass's field initializers, so an
     * override must cope with those fields still unset.
     */
    public DialogSysLearn(Context ctx, int theme, PKDevice device) {
        super(ctx, theme);

        this.mContext = ctx;
        mDevice = device;
        mUID = mDevice.getUuid();
        // Bluetooth links poll every 1250 ms, others every 2000 ms.
        BUSY = mDevice.getConnection() instanceof IBtConnection ? 1250 : 2000;
        EventBus.getDefault().register(this);
        setupLayout();
        mUIType = TYPE_START;
        mStatusHandler.postDelayed(mStatusRunnable, NOW);
    }

    public abstract void setupLayout();

    /**
     * The runnable also turns this on by itself after each acknowledged close, learn, limit or
     * test command.
     */
    public void checkStatus(boolean check) {
        mCheckStatus = check;
    }
    public int getLastPress(){ return mLastPress;}
    /**
     * Responses for other devices are dropped by UUID. Matching command names are stored and
     * counted for the runnable's next pass.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event){

        if (!event.getUUID().equals(mUID))
            return;

        if(mDevice != null) {

            // A learn status of 8 or 9 queues an immediate pass. That pass runs after this method
            // returns, so it already sees the tick update below.
            if(mDevice.getLearnStatus()==8 || mDevice.getLearnStatus()==9)
                mStatusHandler.post(mStatusRunnable);
        }

        String command = event.getCommand();
        if ( command.contains("READ LEARN STATUS") ||
                command.contains("MANUAL LEARN") ||
                command.contains("AUTO LEARN") ||
                command.contains("FULL CLOSE") ||
                command.contains("STOP") ||
                command.contains("SET OPEN LIMIT") ||
                command.contains("SET CLOSE LIMIT") ||
                command.contains("SYSTEM TEST") ||
                command.contains("SET OPEN LIMIT")||
                command.contains("SET CLOSE LIMIT")||
                command.contains("SYSTEM TEST") ) {

            mTickCommand = command;
            mTickIndex++;
            if (mTickIndex > TICK_LIMIT)
                mTickIndex = 0;
        }
    }
    @Override
    public void onStop() {

        // The polling chain is stopped before unregistering, so no pass runs after the dialog
        // stops.
        mStatusHandler.removeCallbacks(mStatusRunnable);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    /**
     * Any value other than PRESS_IDLE suspends the runnable's status reads.
     */
    public void setLastPress(int lastpress){ mLastPress = lastpress;}
}
