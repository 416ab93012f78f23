/*
 * Defines a sectional gate product with its own thirteen-entry parameter table, a skip list of two
 * letters, parameter values reported from 1 up to 9, and a learn dialog. initParameters appends
 * the product info's learn and config arrays to the built-in table. The dialog, an anonymous
 * DialogSysLearn, picks its visible rows by mUIType and sends gate commands from its buttons,
 * noting the command awaiting acknowledgement. A Handler runnable polling every 20 ms turns plus
 * or minus holds into limit moves. It reads the mPressStatus value that the touch and dismiss
 * listeners write, so sending happens in one place.
 */
package tw.evvedor.product.garage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.PKDevice;
import tw.evvedor.product.DialogSysLearn;
import tw.evvedor.product.PkParameter;

public class P720U extends PkSectional {

    public P720U() {
        // mSkipList belongs to PkSectional, and only that class's code reads these two letters.
        this.mSkipList = new char[]{'B', 'D'};
        // Each entry gives PkParameter two resource ids and five integers. This array must be in
        // place before initParameters, which uses it as the first input to concatAll.
        this.mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),
                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886739, 2130903299, 0, 1, 2, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886718, 2130903234, 0, 1, 1, 0, 0),
                new PkParameter(2131886717, 2130903226, 0, 6, 7, 0, 0),
                new PkParameter(2131886691, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886690, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886632, 2130903053, 0, 1, 0, 0, 0),
        };
    }

    /**
     * Stores back into mParameters the concatAll result of the current table, the product's
     * system-learn array and its system-config array, in that order. The field is its own input,
     * so the result depends on its contents at call time. The inner array type is fully qualified
     * because the imported short name means the product package's PkParameter.
     */
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        this.mParameters = concatAll(mParameters, new tw.selvitro.model.product.PkParameter[][]{
                pkProductInfo.getSystemLearn(),
                pkProductInfo.getSystemConfig(),
        });
    }

    /**
     * Returns 9 whatever id is given.
     */
    @Override
    public int getParameterMax(int id) {
        return 9;
    }

    /**
     * Always 1, the counterpart of the 9 returned above.
     */
    @Override
    public int getParameterStart() {
        return 1;
    }

    /**
     * Creates and shows the learn dialog. The casts of basicDevice to PKDevice and context to
     * Activity throw ClassCastException for any other type.
     */
    @Override
    public void showLearnDialog(Context context, BasicDevice basicDevice) {
        Dialog dialog = new DialogSysLearn(context, 2131951905, (PKDevice) basicDevice) {
            /** Dialog 提示訊息 */
            protected static final int TYPE_HINT = 0;
            /** Dialog 開門設定 */
            protected static final int TYPE_OPEN_LIMIT = 1;
            /** Dialog 關門設定 */
            protected static final int TYPE_CLOSE_LIMIT = 2;
            /** Dialog 警告 */
            protected static final int TYPE_WARNING = 3;
            /** Dialog 警告動作 */
            protected static final int TYPE_ACTION = 4;

            // 1 = released, 2 = plus held, 3 = minus held
            private int mPressStatus = 0;
            // Built without a Looper argument, so it uses the calling thread's Looper, which must
            // exist. On that thread the polling pass and the touch callbacks never overlap.
            private Handler mPressHandler = new Handler();
            // A single pass handles mPressStatus and then schedules the next one. The status
            // values are 2 for plus held, 3 for minus held and 1 for released, and 0 is idle and
            // falls through the switch.
            private Runnable mPressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Removing any pending copy first means repeated posts, such as onStart after
                    // a re-show, never stack up more than one queued pass.
                    mPressHandler.removeCallbacks(mPressRunnable);
                    long now = System.currentTimeMillis();
                    switch (mPressStatus) {
                        // While plus is held, a tick counts only after more than PRESS_TIMOUT ms
                        // since mLastTrigger, independent of the 20 ms poll rate. Zeroing the
                        // minus count makes a reversal start from nothing.
                        case 2:
                            if (now - mLastTrigger > PRESS_TIMOUT) {
                                mMinusCount = 0;
                                mPlusCount++;
                                // Exceeding PRESS_COUNT_MAX wraps the count to 0 and sends one
                                // PRESS_DURATION step, only on a limit screen and only while
                                // btPlus is still pressed. Example: with a maximum of 2, ticks 1
                                // and 2 just count, and tick 3 sends the step.
                                if (mPlusCount > PRESS_COUNT_MAX) {
                                    mPlusCount = 0;
                                    if ((mUIType == TYPE_OPEN_LIMIT || mUIType == TYPE_CLOSE_LIMIT) && btPlus.isPressed()) {
                                        mDevice.increaseLimit(PRESS_DURATION);
                                    }
                                }
                                // Updated only when a tick counts, so each tick is at least
                                // PRESS_TIMOUT after the previous one.
                                mLastTrigger = now;
                            }
                            // Each held pass leaves 2 in lastPress for the release pass to read.
                            setLastPress(mPressStatus);
                            break;
                        // Minus hold is handled like plus with the counters reversed, btMinus
                        // checked and decreaseLimit sent.
                        case 3:
                            if (now - mLastTrigger > PRESS_TIMOUT) {
                                mPlusCount = 0;
                                mMinusCount++;
                                if (mMinusCount > PRESS_COUNT_MAX) {
                                    mMinusCount = 0;
                                    if ((mUIType == TYPE_OPEN_LIMIT || mUIType == TYPE_CLOSE_LIMIT) && btMinus.isPressed()) {
                                        mDevice.decreaseLimit(PRESS_DURATION);
                                    }
                                }
                                mLastTrigger = now;
                            }
                            setLastPress(mPressStatus);
                            break;
                        // On release, the ticks left over since the last full step go out as one
                        // move of count × PRESS_TIMOUT × 2. Example: if PRESS_TIMOUT were 50 and
                        // three ticks remained, decreaseLimit(300) follows a minus hold.
                        case 1:
                            if (mUIType == TYPE_OPEN_LIMIT || mUIType == TYPE_CLOSE_LIMIT) {
                                // If no held pass ran before the button went up, lastPress is
                                // still 0 and nothing is sent.
                                if (getLastPress() == 2) {
                                    mDevice.increaseLimit(mPlusCount * PRESS_TIMOUT * 2);
                                } else if (getLastPress() == 3) {
                                    mDevice.decreaseLimit(mMinusCount * PRESS_TIMOUT * 2);
                                }
                            }
                            // Resetting everything to 0 leaves later passes idle until a new touch
                            // arrives.
                            mPlusCount = 0;
                            mMinusCount = 0;
                            mPressStatus = 0;
                            setLastPress(mPressStatus);
                            break;
                    }

                    // Reschedules itself, so the loop also runs when no button is held, until the
                    // dialog is dismissed and the release that dismissal marks has been sent.
                    if (isShowing() || mPressStatus != 0) {
                        mPressHandler.postDelayed(mPressRunnable, 20);
                    }
                }
            };

            // Each start of the dialog starts the loop. The first pass uses DialogSysLearn's NOW
            // delay and the loop then reposts at 20 ms.
            @Override
            public void onStart() {
                super.onStart();
                mPressHandler.postDelayed(mPressRunnable, NOW);
            }

            // Sets TYPE_START and TYPE_END, fields of DialogSysLearn, to TYPE_HINT and
            // TYPE_ACTION, inflates the layout and attaches all button handlers. It ends by
            // choosing visible rows from mUIType.
            @Override
            public void setupLayout() {
                TYPE_START = TYPE_HINT;
                TYPE_END = TYPE_ACTION;

                View view = LayoutInflater.from(mContext).inflate(2131558490, null);
                setContentView(view);
                // Only the TYPE_ACTION screen turns this off, and setCancelable applies it at the
                // end.
                boolean isCancelable = true;

                Window window = getWindow();
                // Done after setContentView: full width, with height fitted to the content.
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // The limit, action and cancel rows, shown or hidden by the final switch.
                llLimit = view.findViewById(2131362446);
                llAction = view.findViewById(2131361868);
                llCancel = view.findViewById(2131362013);

                tvTitle = view.findViewById(2131362443);
                tvDescription = view.findViewById(2131362442);

                btConfirm = view.findViewById(2131362080);
                // Sends the open or close limit command on the matching limit screen. If the call
                // returns false nothing is recorded, and otherwise mWaitAckCommand becomes 4 or 5
                // and mWaitAck is set. The click is ignored on other screens.
                btConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (mUIType) {
                            case TYPE_OPEN_LIMIT:
                                if (!mDevice.setGateOpenLimit()) {
                                    return;
                                }
                                mWaitAckCommand = 4;
                                mWaitAck = true;
                                break;
                            case TYPE_CLOSE_LIMIT:
                                if (!mDevice.setGateCloseLimit()) {
                                    return;
                                }
                                mWaitAckCommand = 5;
                                mWaitAck = true;
                                break;
                        }
                    }
                });
                btAction = view.findViewById(2131361860);
                // The warning screen triggers the learn test (awaits 6), TYPE_ACTION stops the
                // gate (awaits 1), and screens 5 and 6 close the dialog. Any other screen, or a
                // failed device call, leaves the wait state as it was.
                btAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (mUIType) {
                            case TYPE_WARNING:
                                if (!mDevice.systemLearnTest()) {
                                    return;
                                }
                                mWaitAckCommand = 6;
                                mWaitAck = true;
                                break;
                            case TYPE_ACTION:
                                if (!mDevice.stopGate()) {
                                    return;
                                }
                                mWaitAckCommand = 1;
                                mWaitAck = true;
                                break;
                            case 5:
                            case 6:
                                dismiss();
                                break;
                        }
                    }
                });
                // Looked up through the dialog, which searches the same content view set earlier.
                btPlus = findViewById(2131362646);
                // Only mPressStatus changes here, and returning false lets the button process the
                // touch normally, keeping the pressed state that both this code and the runnable
                // check.
                btPlus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mPressStatus = 2;
                                break;
                            case MotionEvent.ACTION_UP:
                                mPressStatus = 1;
                                break;
                        }

                        // Because this listener runs before the view's own touch handling,
                        // isPressed() reflects the previous state. A hold under way whose view is
                        // no longer pressed, such as after sliding off the button, is closed as a
                        // release without waiting for ACTION_UP.
                        if (getLastPress() != 0 && !v.isPressed()) {
                            mPressStatus = 1;
                        }
                        return false;
                    }
                });
                // Mirrors the plus button, using 3 as the held status.
                btMinus = findViewById(2131362548);
                btMinus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mPressStatus = 3;
                                break;
                            case MotionEvent.ACTION_UP:
                                mPressStatus = 1;
                                break;
                        }

                        if (getLastPress() != 0 && !v.isPressed()) {
                            mPressStatus = 1;
                        }
                        return false;
                    }
                });
                // Asks the device for manual learn, and success awaits command 2.
                btOK = findViewById(2131362593);
                btOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mDevice.manualLearnGate()) {
                            return;
                        }
                        mWaitAckCommand = 2;
                        mWaitAck = true;
                    }
                });
                // Dismisses the dialog, which runs the dismiss listener below.
                btCancel = findViewById(2131362011);
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                // Closing marks a release, so a hold still in progress gets its final move. The
                // runnable keeps going while mPressStatus is nonzero and stops after that pass.
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mPressStatus = 1;
                    }
                });

                // Only screens 4, 5 and 6 set a title, so the others show the layout's own title.
                switch (mUIType) {
                    // Hint shows only the cancel row and hides the description.
                    case TYPE_HINT:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.GONE);
                        llCancel.setVisibility(View.VISIBLE);
                        tvDescription.setVisibility(View.GONE);
                        break;
                    // Open and close limit screens share the plus, minus and confirm row and
                    // differ only in description.
                    case TYPE_OPEN_LIMIT:
                        llLimit.setVisibility(View.VISIBLE);
                        llAction.setVisibility(View.GONE);
                        llCancel.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(2131886539));
                        break;
                    case TYPE_CLOSE_LIMIT:
                        llLimit.setVisibility(View.VISIBLE);
                        llAction.setVisibility(View.GONE);
                        llCancel.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(2131886537));
                        break;
                    case TYPE_WARNING:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        llCancel.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(2131886543));
                        break;
                    // Made non-cancelable, unlike every other screen, so back and outside taps
                    // leave it open.
                    case TYPE_ACTION:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        llCancel.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(2131886503));
                        tvTitle.setText(mContext.getString(2131886540));
                        tvDescription.setText(mContext.getString(2131886541));
                        isCancelable = false;
                        break;
                    // Screens 5 and 6 have no named constant. Each sets a title and a button
                    // label, and btAction dismisses the dialog on both.
                    case 5:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        llCancel.setVisibility(View.GONE);
                        tvTitle.setText(mContext.getString(2131886571));
                        tvDescription.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(2131887522));
                        break;
                    case 6:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        llCancel.setVisibility(View.GONE);
                        tvTitle.setText(mContext.getString(2131886538));
                        tvDescription.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(2131887522));
                        break;
                }
                setCancelable(isCancelable);
            }
        };
        // Showing is skipped for a finishing activity, where adding the dialog window can fail
        // with a bad token, and the dialog is left unused.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Always returns View.VISIBLE, so this model shows the light button.
     */
    @Override
    public int lightBtnVisible() {
        return View.VISIBLE;
    }
}
