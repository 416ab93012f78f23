/*
 * Defines a sectional gate product with a built-in table of thirteen parameter entries, a
 * two-letter skip list, a start of 1 and a maximum of 9 for every parameter id, and a system-learn
 * dialog. initParameters extends the built-in table with the learn and config arrays from the
 * product info. The dialog is an anonymous DialogSysLearn whose layout is chosen by mUIType, and
 * whose buttons send gate commands and record which command awaits acknowledgement. Holding plus
 * or minus becomes limit steps through a Handler runnable that polls every 20 ms. The touch
 * listeners only write mPressStatus, while the runnable reads it, sends commands and resets it.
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

public class P710 extends PkSectional {

    public P710() {
        // The two letters are only stored here, and PkSectional's code is what reads mSkipList.
        this.mSkipList = new char[]{'B', 'D'};
        // Each entry passes two resource ids and five integers to PkParameter. initParameters
        // later hands this array to concatAll, so it must exist before that call.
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
                new PkParameter(2131886717, 2130903225, 0, 6, 2, 0, 0),
                new PkParameter(2131886691, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886690, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),
        };
    }

    /**
     * Returns View.VISIBLE whatever the state, so the light button is shown for this model and for
     * P710U and P710W, which keep this method.
     */
    @Override
    public int lightBtnVisible() {
        return View.VISIBLE;
    }

    /**
     * Passes the current mParameters to concatAll together with the product's system-learn array
     * and then its system-config array, and stores the result back in the same field. Because the
     * field is also the input, the result depends on what it already holds when this runs. The
     * inner array type is written fully qualified because the imported short name PkParameter
     * refers to the product package's class.
     */
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        this.mParameters = concatAll(mParameters, new tw.selvitro.model.product.PkParameter[][]{
                pkProductInfo.getSystemLearn(),
                pkProductInfo.getSystemConfig(),
        });
    }

    /**
     * Ignores id and returns 9 for every parameter.
     */
    @Override
    public int getParameterMax(int id) {
        return 9;
    }

    /**
     * Constant start value of 1, paired with the maximum of 9 above.
     */
    @Override
    public int getParameterStart() {
        return 1;
    }

    /**
     * Builds and shows the learn dialog. basicDevice is cast to PKDevice and context to Activity,
     * so any other type throws ClassCastException here.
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
            // The no-argument constructor binds the Handler to the calling thread's Looper, so the
            // dialog must be built on a thread that has one. On that thread the runnable and the
            // touch listeners run in turn, never at the same time.
            private Handler mPressHandler = new Handler();
            // Each pass acts on mPressStatus and then reposts itself. The status values are 2 for
            // plus held, 3 for minus held and 1 for released, and 0 means idle, which matches no
            // case in the switch.
            private Runnable mPressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Drops any run already queued, so a second post, such as one from onStart on
                    // a later show, still leaves a single pending pass.
                    mPressHandler.removeCallbacks(mPressRunnable);
                    long now = System.currentTimeMillis();
                    switch (mPressStatus) {
                        // Plus held: a tick is counted only when more than PRESS_TIMOUT ms have
                        // passed since mLastTrigger, so the 20 ms polling does not set the pace.
                        // The minus counter is zeroed so that a change of direction starts
                        // counting fresh.
                        case 2:
                            if (now - mLastTrigger > PRESS_TIMOUT) {
                                mMinusCount = 0;
                                mPlusCount++;
                                // When the plus count passes PRESS_COUNT_MAX, it wraps to 0 and
                                // one PRESS_DURATION step is sent, but only on the two limit
                                // screens and only if btPlus still shows pressed. Example: with a
                                // maximum of 3, ticks 1 to 3 only count, and tick 4 sends a step
                                // and resets.
                                if (mPlusCount > PRESS_COUNT_MAX) {
                                    mPlusCount = 0;
                                    if ((mUIType == TYPE_OPEN_LIMIT || mUIType == TYPE_CLOSE_LIMIT) && btPlus.isPressed()) {
                                        mDevice.increaseLimit(PRESS_DURATION);
                                    }
                                }
                                // The timestamp moves only on a counted tick, which is what spaces
                                // ticks PRESS_TIMOUT apart.
                                mLastTrigger = now;
                            }
                            // Stores 2 on every held pass, so the release pass can tell which
                            // direction to finish.
                            setLastPress(mPressStatus);
                            break;
                        // Minus held uses the same counting as plus with the counters swapped,
                        // checks btMinus and ends in decreaseLimit.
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
                        // Release sends the ticks counted since the last full step as one move of
                        // count × PRESS_TIMOUT × 2. Example: if PRESS_TIMOUT were 100 and two
                        // ticks had been counted, increaseLimit(400) is sent.
                        case 1:
                            if (mUIType == TYPE_OPEN_LIMIT || mUIType == TYPE_CLOSE_LIMIT) {
                                // lastPress is 0 when the button went up before any held pass ran,
                                // and then no move is sent.
                                if (getLastPress() == 2) {
                                    mDevice.increaseLimit(mPlusCount * PRESS_TIMOUT * 2);
                                } else if (getLastPress() == 3) {
                                    mDevice.decreaseLimit(mMinusCount * PRESS_TIMOUT * 2);
                                }
                            }
                            // Counters, status and lastPress all return to 0, so later passes
                            // match no case and do nothing until the next touch.
                            mPlusCount = 0;
                            mMinusCount = 0;
                            mPressStatus = 0;
                            setLastPress(mPressStatus);
                            break;
                    }

                    // Reschedules itself, so the loop keeps running between presses too, until the
                    // dialog is dismissed and the release that dismissal marks has been sent.
                    if (isShowing() || mPressStatus != 0) {
                        mPressHandler.postDelayed(mPressRunnable, 20);
                    }
                }
            };

            // Starts polling whenever the dialog starts. The first pass waits DialogSysLearn's NOW
            // delay and later passes wait 20 ms.
            @Override
            public void onStart() {
                super.onStart();
                mPressHandler.postDelayed(mPressRunnable, NOW);
            }

            // Inflates the layout, wires every button, then shows the parts that the current
            // mUIType needs. It sets TYPE_START and TYPE_END, fields of DialogSysLearn, to
            // TYPE_HINT and TYPE_ACTION.
            @Override
            public void setupLayout() {
                TYPE_START = TYPE_HINT;
                TYPE_END = TYPE_ACTION;

                View view = LayoutInflater.from(mContext).inflate(2131558490, null);
                setContentView(view);
                // Stays true except on the TYPE_ACTION screen, and is applied once by
                // setCancelable at the end.
                boolean isCancelable = true;

                Window window = getWindow();
                // Applied after setContentView: the window fills the full width and wraps its
                // height to the content.
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Three rows whose visibility the final switch sets: the limit controls, the
                // action button and the cancel row.
                llLimit = view.findViewById(2131362446);
                llAction = view.findViewById(2131361868);
                llCancel = view.findViewById(2131362013);

                tvTitle = view.findViewById(2131362443);
                tvDescription = view.findViewById(2131362442);

                btConfirm = view.findViewById(2131362080);
                // On the open-limit or close-limit screen, sends the matching set-limit command. A
                // false return leaves the wait flags untouched, while success records command 4 or
                // 5 in mWaitAckCommand and raises mWaitAck. Other screens ignore the click.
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
                // The meaning depends on the screen. The warning screen runs the learn test and
                // awaits 6, TYPE_ACTION stops the gate and awaits 1, screens 5 and 6 close the
                // dialog, and the rest ignore the click. A failed device call sets nothing.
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
                // Found through the dialog rather than the inflated view, and both search the same
                // content view set above.
                btPlus = findViewById(2131362646);
                // The listener only changes mPressStatus and returns false, so the button still
                // handles the touch itself and keeps the pressed state that this listener and the
                // runnable both read.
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

                        // The listener runs before the view's own handling, so isPressed() shows
                        // the state before this event. If a hold is under way (lastPress nonzero)
                        // and the view is no longer pressed, as after the finger slides off, the
                        // hold ends as a release even without ACTION_UP.
                        if (getLastPress() != 0 && !v.isPressed()) {
                            mPressStatus = 1;
                        }
                        return false;
                    }
                });
                // The minus button is handled the same way as plus, with 3 as the held status.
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
                // Starts the manual learn, and on success command 2 is awaited.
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
                // Closes the dialog, which also fires the dismiss listener below.
                btCancel = findViewById(2131362011);
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                // Marks a release on close, so the runnable finishes any hold in progress. The
                // runnable keeps going while mPressStatus is nonzero and stops after that pass.
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mPressStatus = 1;
                    }
                });

                // Each screen shows one row. The title is set only on screens 4, 5 and 6, so the
                // others keep the title from the layout.
                switch (mUIType) {
                    // Hint: only the cancel row is shown, with no description.
                    case TYPE_HINT:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.GONE);
                        llCancel.setVisibility(View.VISIBLE);
                        tvDescription.setVisibility(View.GONE);
                        break;
                    // The two limit screens differ only in description text, and both show the
                    // plus, minus and confirm row.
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
                    // The only screen made non-cancelable, so back and outside taps do not close
                    // it.
                    case TYPE_ACTION:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        llCancel.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(2131886503));
                        tvTitle.setText(mContext.getString(2131886540));
                        tvDescription.setText(mContext.getString(2131886541));
                        isCancelable = false;
                        break;
                    // Screens 5 and 6 have no named constant. Each shows a title and a button
                    // whose click dismisses the dialog.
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
        // Skips show when the activity is finishing, because adding a window for a finishing
        // activity can fail with a bad token. The unshown dialog is then dropped.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
}
