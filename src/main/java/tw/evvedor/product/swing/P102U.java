/*
 * Describes a swing-gate model with protocol version 1 and a five-entry table, delegating
 * decodeParameter and encodeParameter to the inherited NewPhase1 routines. initParameters combines
 * the table with the product's learn and config entries, and the pedestrian button is hidden.
 * showLearnDialog presents a learn dialog for steps 0 and 1; its buttons issue auto-learn and stop
 * commands and then mark an acknowledgement as awaited. mSkipList is not set here, so the value
 * from the superclass or its default applies.
 */
package tw.evvedor.product.swing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.PKDevice;
import tw.evvedor.product.DialogSysLearn;
import tw.evvedor.product.PkParameter;

public class P102U extends PkSwing {

    public P102U() {
        mUartVersion = 1;
        // Entry 2 alone passes a boolean and 2 as its last two arguments, so it uses a different
        // PkParameter overload from the other four.
        mParameters = new PkParameter[]{
                new PkParameter(2131886749, 2130903081, 0, 6, 1, 0, 0), //0
                new PkParameter(2131886716, 2130903258, 0, 6, 1, 0, 0), //1
                new PkParameter(2131886644, 2130903059, 0, 1, 0, true, 2), //2
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0), //3
                new PkParameter(2131886681, 2130903189, 0, 1, 1, 0, 0), //4
        };
    }

    @Override
    public int[] decodeParameter(String value) {
        // Parsing is entirely the inherited NewPhase1 routine; none of P100's packed-field
        // handling applies here.
        return decodeParameterNewPhase1(value);
    }

    @Override
    public String encodeParameter(int[] paramValues, Resources resources) {
        return encodeParameterNewPhase1(paramValues, resources);
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The constructor's five entries are passed first to concatAll, ahead of the learn and
        // config entries.
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }

    @Override
    public int pedBtnVisible() {
        return View.GONE;
    }

    @Override
    public int getParameterStart() {
        return 1;
    }

    @Override
    public void showLearnDialog(Context context, BasicDevice device) {
        // The device must be a PKDevice, or this cast throws before the dialog exists. The
        // anonymous subclass reuses the same layout resource and step handling as the other swing
        // models.
        Dialog dialog = new DialogSysLearn(context, 2131951905, (PKDevice) device) {
            protected static final int TYPE_OPEN_GATE = 0;
            protected static final int TYPE_ACTION = 1;

            @Override
            public void setupLayout() {
                TYPE_START = TYPE_OPEN_GATE;
                TYPE_END = TYPE_ACTION;
                View view = LayoutInflater.from(mContext).inflate(2131558489, null);
                // setContentView comes before the lookups, because btOK and btCancel are found
                // through the dialog, which sees views only after content is set.
                setContentView(view);
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llLimit = view.findViewById(2131362446);
                llAction = view.findViewById(2131361868);
                tvTitle = view.findViewById(2131362443);
                tvDescription = view.findViewById(2131362442);

                btOK = findViewById(2131362593);
                btOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A false return from autoLearnGate leaves the wait flags untouched;
                        // otherwise the dialog notes that it awaits an acknowledgement of command
                        // 3.
                        if (!mDevice.autoLearnGate()) return;
                        mWaitAckCommand = 3;
                        mWaitAck = true;
                    }
                });

                btCancel = findViewById(2131362011);
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

                btAction = view.findViewById(2131361860);
                btAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Step 1 sends stopGate and awaits the acknowledgement of command 1, steps
                        // 5 and 6 close the dialog, and any other step ignores the click.
                        switch (mUIType) {
                            case TYPE_ACTION:
                                if (!mDevice.stopGate()) return;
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

                //初始化
                switch (mUIType) {
                    // mUIType picks which panel and texts are shown; only step 1 is made
                    // non-cancellable, so Back cannot close it.
                    case TYPE_OPEN_GATE:
                        llLimit.setVisibility(View.VISIBLE);
                        llAction.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(2131886535));
                        setCancelable(true);
                        break;
                    case TYPE_ACTION:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        btAction.setText(mContext.getString(2131886503));
                        tvTitle.setText(mContext.getString(2131886540));
                        tvDescription.setText(mContext.getString(2131886541));
                        setCancelable(false);
                        break;
                    case 5:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        tvTitle.setText(mContext.getString(2131886571));
                        tvDescription.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(2131887522));
                        setCancelable(true);
                        break;
                    case 6:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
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
        };

        // Skipped for a finishing activity, where showing a dialog fails; a non-Activity context
        // makes this cast throw.
        if (!((Activity) context).isFinishing())
            dialog.show();
    }

    @Override
    public String getExtResult() {
        return null;
    }
}
