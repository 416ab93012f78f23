/*
 * Sets up another sliding-gate model. The constructor fills mSkipList with 'L' and 'M', sets
 * mUartVersion to 1 and lists 21 built-in parameters, and initParameters appends the product's
 * system-learn and system-config entries. Encoding and decoding are not overridden, so converting
 * these parameters is left to PkSliding. showLearnDialog opens a two-step learn dialog: the OK
 * button sends closeGate and the action button sends stopGate, each recording the acknowledgement
 * it waits for.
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

public class A520U extends PkSliding {

    /**
     * mSkipList and mUartVersion are inherited fields that this class only sets. Every entry in
     * the table has 0 as its last constructor argument, whereas in A510 that argument is 1 or 99.
     */
    public A520U()
    {
        mSkipList = new char[]{'L', 'M'};
        mUartVersion = 1;
        mParameters = new PkParameter[]{
                new PkParameter(2131886759, 2130903187, 0, 6, 0, 0, 0),
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903364, 0, 1, 2, 0, 0),
                new PkParameter(2131886750, 2130903333, 0, 1, 0, 0, 0),
                new PkParameter(2131886752, 2130903191, 0, 6, 0, 0, 0),
                new PkParameter(2131886761, 2130903287, 0, 6, 6, 0, 0),
                new PkParameter(2131886743, 2130903287, 0, 6, 6, 0, 0),
                new PkParameter(2131886709, 2130903242, 0, 1, 0, 0, 0),
                new PkParameter(2131886667, 2130903242, 0, 1, 2, 0, 0),
                new PkParameter(2131886756, 2130903207, 0, 6, 2, 0, 0),
                new PkParameter(2131886644, 2130903065, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903321, 0, 6, 0, 0, 0),
                new PkParameter(2131886768, 2130903091, 0, 1, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886633, 2130903160, 0, 1, 1, 0, 0),
                new PkParameter(2131886648, 2130903160, 0, 1, 3, 0, 0),
                new PkParameter(2131886660, 2130903160, 0, 1, 0, 0, 0),
                new PkParameter(2131886676, 2130903160, 0, 1, 0, 0, 0),
                new PkParameter(2131886726, 2130903132, 0, 1, 4, 0, 0),
                new PkParameter(2131886723, 2130903132, 0, 1, 7, 0, 0),
                new PkParameter(2131886730, 2130903132, 0, 1, 5, 0, 0),
        };
    }

    /**
     * Appends the product info's learn and config arrays after the 21 built-in entries and
     * replaces mParameters with the combined array.
     */
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(), productInfo.getSystemConfig()});
    }

    /**
     * Shows the dialog only while the Activity is not finishing; mContext must be an Activity or
     * the cast fails.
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

            // Fixes the step range at 0 to 1 and inflates the same layout id as A510. The
            // dialog-level findViewById calls for btOK and btCancel below depend on setContentView
            // having run first.
            @Override
            public void setupLayout() {
                TYPE_START = TYPE_OPEN_GATE;
                TYPE_END = TYPE_ACTION;
                View view = LayoutInflater.from(mContext).inflate(2131558488, null);
                setContentView(view);
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                llLimit = (LinearLayout) view.findViewById(2131362446);
                llAction = (LinearLayout) view.findViewById(2131361868);
                tvTitle = ((TextView) view.findViewById(2131362443));
                tvDescription = ((TextView) view.findViewById(2131362442));


                boolean isClose = false;
                btOK = (Button) findViewById(2131362593);
                // closeGate must return true before mWaitAckCommand becomes 0 and mWaitAck is
                // raised; on false the press is ignored.
                btOK.setOnClickListener(view1 -> {
                    if (mDevice.closeGate() == false)
                        return;
                    mWaitAckCommand = 0;
                    mWaitAck = true;
                });

                btCancel = ((Button) findViewById(2131362011));
                btCancel.setOnClickListener(view1 -> {
                    dismiss();
                });

                btAction = ((Button) view.findViewById(2131361860));

                // The action button does nothing in TYPE_OPEN_GATE. In TYPE_ACTION a successful
                // stopGate sets the awaited command to 1, and states 5 and 6 dismiss the dialog.
                btAction.setOnClickListener(view1 -> {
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
                });
                // isClose stays false only for TYPE_ACTION, so the step that offers the stop
                // command cannot be cancelled. All other states, including values outside the
                // cases, end up cancellable.
                switch (mUIType) {
                    case TYPE_OPEN_GATE:
                        llLimit.setVisibility(View.VISIBLE);
                        llAction.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(2131886536));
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


    /**
     * Both visibility methods return View.GONE, hiding the two buttons they govern for this model.
     */
    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        return View.GONE;
    }
}
