/*
 * Describes a swing-gate model with a six-entry parameter table and its own string codec.
 * decodeParameter turns a device reply into one value per option, and encodeParameter turns those
 * values back into a comma-separated field list; both pack two device fields into option 1.
 * initParameters combines the table with the product's learn and config entries. showLearnDialog
 * shows a two-step learn dialog that drives auto-learn and stop commands. mUartVersion and
 * mSkipList are not set here, so values from superclasses or defaults apply.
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

import java.util.Locale;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.PKDevice;
import tw.evvedor.product.DialogSysLearn;
import tw.evvedor.product.PkParameter;

public class P100 extends PkSwing {

    public P100() {
        mParameters = new PkParameter[]{
                new PkParameter(2131886749, 2130903330, 0, 6, 0, 0, 0), //0
                new PkParameter(2131886716, 2130903257, 0, 6, 0, 0, 0), //1
                new PkParameter(2131886644, 2130903189, 0, 1, 0, 0, 0), //2
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0), //3
                new PkParameter(2131886763, 2130903367, 0, 6, 0, 0, 0), //4
                new PkParameter(2131886719, 2130903279, 0, 6, 0, 0, 0), //5
        };
    }

    /**
     * 解碼字串為參數陣列
     */
    @Override
    public int[] decodeParameter(String value) {
        // Starts from the default values, so any option the loop never reaches, for example when
        // the reply has fewer fields, keeps its default.
        int[] paramValues = getOptionDefaultValues();
        int enableLogIndex = value.indexOf(";");
        // Everything from the first ';' on is dropped, leaving only the text before it.
        if (enableLogIndex >= 0) {
            String[] temp = value.split(";");
            value = temp[0];
        }
        // parameters start after the first 18 characters
        value = value.substring(18);
        // Each field has the form label:number. Only the part after the first ':' is parsed, so a
        // field without ':' or with a non-numeric value throws.
        String[] params = value.split(",");

        int optionPosition = 0;
        // Fields and options advance together except around the packed pair. Trace for fields
        // 0:3,1:1,2:0,3:5 with zero offsets: option 0 = 3, and option 1 = 1*2+0 = 2. Field 2 is
        // written to option 2, but continue keeps the position there, so field 3 then sets option
        // 2 to 5.
        for (int i = 0; optionPosition < getFunctionSize() && i < params.length; i++) {
            if (i == 1) { // fields 1 and 2 are packed into one option value
                // No offset is subtracted for the packed option, and params[i + 1] must exist, so
                // a reply with only two fields throws ArrayIndexOutOfBoundsException.
                paramValues[optionPosition] = Integer.parseInt(params[i].split(":")[1]) * 2 + Integer.parseInt(params[i + 1].split(":")[1]);
            } else {
                paramValues[optionPosition] = Integer.parseInt(params[i].split(":")[1]) - getOptionDefaultOffset(optionPosition);
                if (i == 2) continue;
            }
            optionPosition++;
        }
        return paramValues;
    }

    /**
     * 編碼參數陣列為字串
     */
    @Override
    public String encodeParameter(int[] paramValues, Resources resources) {
        String strCmdParam = "";
        String extResult = "";
        // optionPosition and i rise together, and i picks the field label from hexDigits. A
        // skipped option still advances i, so its label is left out of the output.
        for (int optionPosition = 0, i = 0; optionPosition < getFunctionSize(); optionPosition++, i++) {
            // Options whose function type is 10 or more produce no field.
            if (getFunType(optionPosition) >= 10) {
                continue;
            }
            // Pads each number to the digit count of the option's maximum; for example, a maximum
            // of 90 gives %02d and writes 5 as 05.
            String numberFormat = "%0" + String.valueOf(getParameterMax(optionPosition)).length() + "d";

            if (i == 1) { // one option value is split into fields 1 and 2
                // Splits the option back into the two fields decode packed: value 3 with zero
                // offset gives 3 / 2 = 1 for field 1 and 3 % 2 = 1 for field 2. The ++i then moves
                // the next option to field 3.
                strCmdParam = strCmdParam + "," + hexDigits[i] + ":" + String.format(Locale.ROOT, numberFormat, paramValues[optionPosition] / 2 + getOptionDefaultOffset(optionPosition));
                strCmdParam = strCmdParam + "," + hexDigits[++i] + ":" + String.format(Locale.ROOT, numberFormat, paramValues[optionPosition] % 2 + getOptionDefaultOffset(optionPosition));
            } else {
                // Every field, including the first, is prefixed with a comma.
                strCmdParam = strCmdParam + "," + hexDigits[i] + ":" + String.format(Locale.ROOT, numberFormat, paramValues[optionPosition] + getOptionDefaultOffset(optionPosition));
            }
        }

        // getExtResult returns null in this class, so the empty extResult is appended and the
        // result is just the field list.
        return strCmdParam + (getExtResult() != null ? getExtResult() : extResult);
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }

    @Override
    public int getParameterStart() {
        return 1;
    }

    @Override
    public void showLearnDialog(Context context, BasicDevice device) {
        // Same learn dialog as the other swing models. Steps are bounded to 0 and 1, OK starts
        // auto-learn and awaits command 3, and the action button stops the gate in step 1 and
        // awaits command 1.
        Dialog dialog = new DialogSysLearn(context, 2131951905, (PKDevice) device) {
            protected static final int TYPE_OPEN_GATE = 0;
            protected static final int TYPE_ACTION = 1;

            @Override
            public void setupLayout() {
                TYPE_START = TYPE_OPEN_GATE;
                TYPE_END = TYPE_ACTION;
                View view = LayoutInflater.from(mContext).inflate(2131558489, null);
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
                        // Back cannot close the dialog during step 1.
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

        // Skipped when the activity is finishing, where showing a dialog fails; the context must
        // be an Activity, or the cast throws.
        if (!((Activity) context).isFinishing())
            dialog.show();
    }

    @Override
    public String getExtResult() {
        return null;
    }
}
