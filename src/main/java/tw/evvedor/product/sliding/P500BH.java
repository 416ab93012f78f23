/*
 * Defines a sliding-gate model with eight letters in mSkipList and 17 built-in parameters, which
 * initParameters extends with the product's system-learn and system-config entries. It reports a
 * parameter start of 1 and reads each index's maximum straight from the table. Its learn dialog
 * follows the same two-step pattern as the other models but inflates a different layout id. Its OK
 * button starts autoLearnGate and waits for command 3 instead of sending closeGate.
 */
package tw.evvedor.product.sliding;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.PKDevice;
import tw.evvedor.product.DialogSysLearn;
import tw.evvedor.product.PkParameter;

public class P500BH extends PkSliding {
    /**
     * Table order fixes the indexes passed to getParameterMax and the other per-index accessors.
     */
    public P500BH() {
        mSkipList = new char[]{'B', 'D', 'G', 'I', 'K', 'M', 'N', 'O'};
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 1, 1, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 1, 1, 0),
                new PkParameter(2131886770, 2130903093, 0, 1, 4, 1, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 1, 1, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 4, 1, 0),
                new PkParameter(2131886716, 2130903262, 0, 6, 5, 1, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 2, 1, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 6, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 1, 1, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 1, 1, 0),
        };
    }

    /**
     * Returns 1 for this model.
     */
    @Override
    public int getParameterStart() {
        return 1;
    }

    /**
     * Reads mMax directly from the entry at pIndex, so after initParameters, indexes past the
     * first 17 reach the appended entries. A null table gives 0, but an index past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getParameterMax(int pIndex) {

        if (mParameters == null)
            return 0;
        return mParameters[pIndex].mMax;
    }


    /**
     * Appends the learn and config entries after the 17 built-in ones and replaces mParameters
     * with the combined array.
     */
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(), productInfo.getSystemConfig()});
    }

    /**
     * Shows the dialog only if the Activity in mContext is not finishing; a context that is not an
     * Activity fails the cast.
     */
    @Override
    public void showLearnDialog(final Context mContext, BasicDevice script) {
        DialogSysLearn dialog = new DialogSysLearn(mContext, 2131951905, (PKDevice) script) {
            protected static final int TYPE_OPEN_GATE = 0;
            protected static final int TYPE_ACTION = 1;

            @Override
            public void onStart() {
                super.onStart();
            }

            // Fixes the step range at TYPE_OPEN_GATE to TYPE_ACTION, then inflates a layout id
            // that differs from the one used by the A510 and A520U dialogs.
            @Override
            public void setupLayout() {
                TYPE_START = TYPE_OPEN_GATE;
                TYPE_END = TYPE_ACTION;
                View view = LayoutInflater.from(mContext).inflate(2131558489, null);
                setContentView(view);
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                llLimit = (LinearLayout) view.findViewById(2131362446);
                llAction = (LinearLayout) view.findViewById(2131361868);
                tvTitle = ((TextView) view.findViewById(2131362443));
                tvDescription = ((TextView) view.findViewById(2131362442));


                boolean isClose = false;
                // btOK and btCancel are found through the dialog, which works because
                // setContentView ran above.
                btOK = (Button) findViewById(2131362593);
                btOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Only when autoLearnGate returns true is command 3 recorded as pending
                        // and mWaitAck raised, so a failed start leaves nothing awaited.
                        if (mDevice.autoLearnGate() == false)
                            return;
                        mWaitAckCommand = 3;
                        mWaitAck = true;
                    }
                });
                btCancel = ((Button) findViewById(2131362011));
                btCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                btAction = ((Button) view.findViewById(2131361860));
                btAction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // TYPE_OPEN_GATE ignores the press, TYPE_ACTION sends stopGate and waits
                        // for command 1, and states 5 and 6 dismiss the dialog.
                        switch (mUIType) {
                            case TYPE_OPEN_GATE:        //open

                                break;
                            case TYPE_ACTION:        //Stop
                                if (mDevice.stopGate() == false)
                                    return;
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

                // TYPE_OPEN_GATE shows a different description string from the other two models.
                // Only TYPE_ACTION leaves isClose false, so that step alone cannot be cancelled.
                switch (mUIType) {
                    case TYPE_OPEN_GATE:
                        llLimit.setVisibility(View.VISIBLE);
                        llAction.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(2131886535));
                        isClose = true;
                        break;
                    case TYPE_ACTION:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        btAction.setText(mContext.getString(2131886503));
                        tvTitle.setText(mContext.getString(2131886540));
                        tvDescription.setText(mContext.getString(2131886541));
                        break;
                    case 5:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        tvTitle.setText(mContext.getString(2131886571));
                        tvDescription.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(2131887522));
                        isClose = true;
                        break;
                    case 6:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        tvTitle.setText(mContext.getString(2131886538));
                        tvDescription.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(2131887522));
                        isClose = true;
                        break;
                    default:
                        isClose = true;
                        break;
                }
                setCancelable(isClose);


            }
        };
        boolean isFinish = ((Activity) mContext).isFinishing();
        if (isFinish == false)
            dialog.show();
    }
}
