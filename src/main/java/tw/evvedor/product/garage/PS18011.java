/*
 * Sets up a garage product model derived from PS17088 and replaces its learn dialog with a custom
 * DialogSysLearn layout. showLearnDialog builds an anonymous dialog whose setupLayout binds the
 * views, wires buttons to device commands chosen by the current mUIType, and shows one group of
 * panels per type. Device calls that return true record the command to acknowledge in
 * mWaitAckCommand and set mWaitAck. The plus and minus touch listeners only record mPressStatus. A
 * Handler-driven runnable polls that status every 20 ms and turns holds into increaseLimit or
 * decreaseLimit calls.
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
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.PKDevice;
import tw.evvedor.product.DialogSysLearn;
import tw.evvedor.product.PkParameter;

public class PS18011 extends PS17088 {
    int mParameterSize = 14;

    public PS18011() {
        // The PS17088 constructor runs first, so these assignments override its version, skip list
        // and parameter table.
        mUartVersion = 1;
        mSkipList = new char[]{
                'B', 'D',
        };

        mParameters = new PkParameter[]{
                new PkParameter(2131886708, 2130903225, 0, 6, 4, 0, 0),
                new PkParameter(2131886666, 2130903225, 0, 6, 4, 0, 0),
                new PkParameter(2131886754, 2130903355, 0, 6, 5, 1, 0),
                new PkParameter(2131886755, 2130903356, 0, 6, 4, 1, 0),
                new PkParameter(2131886713, 2130903222, 0, 6, 2, 1, 0),
                new PkParameter(2131886672, 2130903222, 0, 6, 4, 1, 0),
                new PkParameter(2131886644, 2130903064, 0, 1, 1, 1, 0),
                new PkParameter(2131886739, 2130903304, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 1, 0),
                new PkParameter(2131886718, 2130903240, 0, 1, 1, 1, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 1, 1, 0),
                new PkParameter(2131886632, 2130903053, 0, 1, 1, 1, 0)

        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }

    @Override
    public void showLearnDialog(Context context, final BasicDevice d) {
        // d is cast to PKDevice here, so any other BasicDevice fails before the dialog exists.
        Dialog sysLearnDialog = new DialogSysLearn(context, 2131951905, (PKDevice) d) {
            @Override
            public void setupLayout() {
                // Sets the base dialog's type range from the constants declared below, TYPE_HINT
                // (0) to TYPE_ACTION (4).
                TYPE_START = TYPE_HINT;
                TYPE_END = TYPE_ACTION;
                int layout = 2131558490;

                // Inflating with no parent ignores the layout root's own layout params. setLayout
                // then gives the window full width and content height instead.
                View dialogView = LayoutInflater.from(mContext).inflate(layout, null);
                setContentView(dialogView);
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // These views are looked up in dialogView. The later buttons use the dialog's
                // findViewById, which searches the same content view and so only works after
                // setContentView.
                llLimit = dialogView.findViewById(2131362446);
                llAction = dialogView.findViewById(2131361868);
                llCancel = dialogView.findViewById(2131362013);
                tvTitle = dialogView.findViewById(2131362443);
                tvDescription = dialogView.findViewById(2131362442);
                btConfirm = dialogView.findViewById(2131362080);
                btConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Acts only on the two limit screens: open awaits command 4 and close
                        // awaits command 5. A false return from the device leaves the wait flags
                        // untouched.
                        switch (mUIType) {
                            case TYPE_OPEN_LIMIT:
                                if (!mDevice.setGateOpenLimit()) {
                                    break;
                                }
                                mWaitAckCommand = 4;
                                mWaitAck = true;
                                break;
                            case TYPE_CLOSE_LIMIT:
                                if (!mDevice.setGateCloseLimit()) {
                                    break;
                                }
                                mWaitAckCommand = 5;
                                mWaitAck = true;
                                break;
                        }
                    }
                });
                btAction = dialogView.findViewById(2131361860);

                btAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Types 5 and 6 only close the dialog. TYPE_WARNING starts the learn test
                        // and awaits command 6, and TYPE_ACTION stops the gate and awaits command
                        // 1. The wait is recorded only when the device call returns true.
                        switch (mUIType) {
                            case 5:
                                dismiss();
                                break;
                            case 6:
                                dismiss();
                                break;
                            case TYPE_WARNING:
                                if (!mDevice.systemLearnTest()) {
                                    break;
                                }
                                mWaitAckCommand = 6;
                                mWaitAck = true;
                                break;
                            case TYPE_ACTION:
                                if (!mDevice.stopGate()) {
                                    break;
                                }
                                mWaitAckCommand = 1;
                                mWaitAck = true;
                                break;
                        }
                    }
                });


                btPlus = findViewById(2131362646);
                btPlus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the press state is recorded here; the device calls happen in
                        // mPressRunnable. Returning false lets the view still handle the event and
                        // keep its own pressed state up to date.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mPressStatus = 2;//press plus
                                break;

                            case MotionEvent.ACTION_UP:
                                mPressStatus = 1;//press up
                                break;
                        }
                        // Once a press has been recorded, an event that arrives while the button
                        // no longer reports pressed, such as a cancel, ends the hold so the
                        // runnable can finish it.
                        if (getLastPress() != 0 && !v.isPressed()) {
                            mPressStatus = 1;//press up
                        }
                        return false;
                    }
                });
                btMinus = findViewById(2131362548);
                btMinus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Mirrors the plus listener, using status 3 for minus.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mPressStatus = 3;//press minus
                                break;
                            case MotionEvent.ACTION_UP:
                                mPressStatus = 1;//press up
                                break;
                        }
                        if (getLastPress() != 0 && !v.isPressed()) {
                            mPressStatus = 1;//press up
                        }
                        return false;
                    }
                });
                btOK = findViewById(2131362593);
                btOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Awaits acknowledgement of command 2 only when the device accepts the
                        // manual learn request.
                        if (!mDevice.manualLearnGate()) {
                            return;
                        }
                        mWaitAckCommand = 2;
                        mWaitAck = true;
                    }
                });
                btCancel = findViewById(2131362011);
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Status 1 makes the next tick finish any held press and reset to 0. The
                        // loop then stops, because the dialog is no longer showing and the status
                        // is 0.
                        mPressStatus = 1;
                    }
                });
                // Chooses which of the limit, action and cancel panels show for the current
                // mUIType. Only TYPE_ACTION turns off cancelling, so during that step the back key
                // cannot close the dialog and the action button must be used.
                switch (mUIType) {
                    case TYPE_HINT:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.GONE);
                        llCancel.setVisibility(View.VISIBLE);
                        tvDescription.setVisibility(View.GONE);
                        setCancelable(true);
                        break;
                    case TYPE_OPEN_LIMIT:
                        llLimit.setVisibility(View.VISIBLE);
                        llAction.setVisibility(View.GONE);
                        llCancel.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(2131886539));
                        setCancelable(true);
                        break;
                    case TYPE_CLOSE_LIMIT:
                        llLimit.setVisibility(View.VISIBLE);
                        llAction.setVisibility(View.GONE);
                        llCancel.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(2131886537));
                        setCancelable(true);
                        break;
                    case TYPE_ACTION:
                    case TYPE_WARNING:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        llCancel.setVisibility(View.GONE);
                        // TYPE_WARNING keeps the layout's own title and button text and changes
                        // only the description.
                        if (mUIType == TYPE_WARNING) {
                            tvDescription.setText(mContext.getString(2131886543));
                            setCancelable(true);
                        } else {
                            btAction.setText(mContext.getString(2131886503));
                            tvTitle.setText(mContext.getString(2131886540));
                            tvDescription.setText(mContext.getString(2131886541));
                            setCancelable(false);
                        }
                        break;
                    // Types 5 and 6 have no named constant. Each shows just a title and the action
                    // button, and pressing it dismisses the dialog.
                    case 5:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        llCancel.setVisibility(View.GONE);
                        tvTitle.setText(mContext.getString(2131886571));
                        tvDescription.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(2131887522));
                        setCancelable(true);
                        break;
                    case 6:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        llCancel.setVisibility(View.GONE);
                        tvTitle.setText(mContext.getString(2131886538));
                        tvDescription.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(2131887522));
                        setCancelable(true);
                        break;
                    default:
                        setCancelable(true);
                        break;
                }

            }

            // These values are compared with mUIType throughout the dialog. TYPE_WARNING is 3 and
            // TYPE_ACTION is 4, so the numeric order differs from the order of declaration.
            protected static final int TYPE_OPEN_LIMIT = 1;
            protected static final int TYPE_CLOSE_LIMIT = 2;
            protected static final int TYPE_ACTION = 4;
            protected static final int TYPE_WARNING = 3;
            protected static final int TYPE_HINT = 0;


            private int mPressStatus = 0;//0 : default, 1 : press up, 2 : press plus, 3 : press minus
            // The no-argument Handler posts to the looper of the thread that builds the dialog.
            // The runnable therefore runs on the same thread as the touch listeners, and they
            // share the counters without locking.
            private Handler mPressHandler = new Handler();
            private Runnable mPressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Removes any other queued run of this runnable, so only one polling chain
                    // exists even if onStart posts it again while a tick is pending.
                    mPressHandler.removeCallbacks(mPressRunnable);
                    long now = System.currentTimeMillis();
                    switch (mPressStatus) {
                        case 0:
                            break;
                        case 1://press up
                            // On release in a limit screen, the count left since the last full
                            // step is sent. For example, with mPlusCount 3 the device gets
                            // increaseLimit(3 × PRESS_TIMOUT × 2), which is 6 × PRESS_TIMOUT. All
                            // counters, the status and the last press are then cleared.
                            if (mUIType == TYPE_OPEN_LIMIT || mUIType == TYPE_CLOSE_LIMIT) {
                                if (getLastPress() == 2) {//last press plus, finish increment
                                    mDevice.increaseLimit(mPlusCount * PRESS_TIMOUT * 2);
                                } else if (getLastPress() == 3) {//last press minus, finish decrement
                                    mDevice.decreaseLimit(mMinusCount * PRESS_TIMOUT * 2);
                                }
                            }
                            mPlusCount = 0;
                            mMinusCount = 0;
                            mPressStatus = 0;
                            setLastPress(0);
                            break;
                        case 2://press plus
                            // Counts one step only when more than PRESS_TIMOUT ms have passed
                            // since mLastTrigger, although ticks come every 20 ms. When the count
                            // passes PRESS_COUNT_MAX it wraps to 0 and, if a limit screen is up
                            // and the button is still pressed, sends a fixed
                            // increaseLimit(PRESS_DURATION). A long hold therefore moves the limit
                            // in repeated steps, and the release only sends the remainder.
                            if (now - mLastTrigger > PRESS_TIMOUT) {
                                mMinusCount = 0;
                                mPlusCount++;
                                if (mPlusCount > PRESS_COUNT_MAX) {
                                    mPlusCount = 0;
                                    if ((mUIType == TYPE_OPEN_LIMIT || mUIType == TYPE_CLOSE_LIMIT) && btPlus.isPressed()) {
                                        mDevice.increaseLimit(PRESS_DURATION);
                                    }
                                }
                                mLastTrigger = now;
                            }
                            // Set on every tick, so that the release case knows which direction to
                            // finish.
                            setLastPress(mPressStatus);

                            break;
                        case 3://press minus

                            // Counts the same way as plus, with the two counters' roles swapped.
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
                    }
                    if (isShowing() || mPressStatus != 0) {//poll every 20ms until dismissed and released
                        mPressHandler.postDelayed(mPressRunnable, 20);
                    }

                }
            };

            @Override
            public void onStart() {
                super.onStart();
                // Starts polling each time the dialog starts; after that the runnable reschedules
                // itself.
                mPressHandler.postDelayed(mPressRunnable, NOW);
            }
        };

        // context is cast to Activity, so it must be one. Showing is skipped while the activity is
        // finishing, because its window can no longer host a new dialog.
        if (((Activity) context).isFinishing()) {
            return;
        }
        sysLearnDialog.show();
    }
}
