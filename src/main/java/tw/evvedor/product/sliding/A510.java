/*
 * Describes one sliding-gate model for PkSliding. The constructor fills mParameters with eight
 * built-in entries, and initParameters appends the product's system-learn and system-config
 * entries. encodeParameter and decodeParameter convert between the parameter array and a
 * comma-separated text form. Both use the same odd field layout: fields 2 and 3 together carry one
 * parameter, and field 5 always holds 1, so a change to one converter must be mirrored in the
 * other. showLearnDialog builds a two-step dialog that sends close and stop commands to the device
 * and records which acknowledgement to wait for.
 */
package tw.evvedor.product.sliding;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Locale;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.PKDevice;
import tw.evvedor.product.DialogSysLearn;
import tw.evvedor.product.PkParameter;

public class A510 extends PkSliding {

    public A510() {

        // Array order is the index order walked by encodeParameter and decodeParameter. When the
        // first two entries are both encoded, the third entry is the one split across fields 2 and
        // 3, so inserting or moving entries changes which parameter gets that treatment.
        mParameters = new PkParameter[]{
                new PkParameter(2131886742, 2130903189, 0, 6, 1, 0, 1),
                new PkParameter(2131886739, 2130903300, 0, 6, 1, 0, 1),
                new PkParameter(2131886644, 2130903057, 0, 1, 3, 0, 1),
                new PkParameter(2131886747, 2130903312, 0, 1, 1, 0, 1),
                new PkParameter(2131886637, 2130903189, 0, 1, 1, 0, 1),
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 1),
                new PkParameter(2131886743, 2130903051, 0, 6, 1, 0, 99),
                new PkParameter(2131886761, 2130903051, 0, 6, 1, 0, 99),
        };
    }

    /**
     * Always View.GONE, so callers that apply this value hide that button for this model;
     * pedBtnVisible below does the same.
     */
    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        return View.GONE;
    }

    /**
     * Returns 1 for this model.
     */
    @Override
    public int getParameterStart() {
        return 1;
    }

    /**
     * Returns an empty string, so encodeParameter appends nothing after the last field.
     */
    @Override
    public String getExtResult() {
        return "";
    }

    /**
     * Walks parameter indexes (index) and output field positions (UI_index) separately. Each field
     * is a comma, hexDigits[UI_index], a colon and the value, zero-padded to as many digits as
     * that parameter's maximum has. Entries whose getFunType is 10 or more emit no field, but
     * UI_index still advances. Example: with a maximum of 6 the width is 1, so a value of 3 with
     * offset 0 gives "3"; with a maximum of 99 the width is 2 and 3 gives "03".
     */
    @Override
    public String encodeParameter(int paramter[], Resources res) {
        String command = "";
        int index = 0;
        int UI_index = 0;
        while (index < getFunctionSize()) {
            if (getFunType(index) < 10) {
                String format = "%0" + String.valueOf(getParameterMax(index)).length() + "d";
                // Worked case with offset 0: a value of 5 puts 2 in field 2 and 1 in field 3. Here
                // index moves once but UI_index moves twice, counting the increment at the loop
                // end.
                if (UI_index == 2) {
                    // one option is sent as two fields: value / 2 and value % 2
                    command += ",";
                    command += PkProduct.hexDigits[UI_index] + ":";
                    command += String.format(Locale.ROOT, format, paramter[index] / 2 + getOptionDefaultOffset(index));
                    UI_index++;
                    command += ",";
                    command += PkProduct.hexDigits[UI_index] + ":";
                    command += String.format(Locale.ROOT, format, paramter[index] % 2 + getOptionDefaultOffset(index));
                    index++;
                } else if (UI_index == 5) {
                    command += ",";
                    command += PkProduct.hexDigits[UI_index] + ":";
                    command += "1";
                } else {
                    command += ",";
                    command += PkProduct.hexDigits[UI_index] + ":";
                    command += String.format(Locale.ROOT, format, paramter[index] + getOptionDefaultOffset(index));
                    index++;
                }
            } else {
                index++;
            }
            UI_index++;
        }
        // Whatever getExtResult returns is appended as is; a null result counts as empty.
        String add = getExtResult();
        command += (add != null) ? add : "";
        return command;
    }


    /**
     * Reverses encodeParameter. The input is cut at the first ';', its first 18 characters are
     * dropped, and the rest is split on ','. Each field's value is the text after its first ':'.
     * Results start from getOptionDefaultValues(), so parameters with no received field keep those
     * values. Input shorter than 18 characters, a field without ':', or a non-numeric value
     * throws.
     */
    @Override
    public int[] decodeParameter(String paramter) {
        int value[] = getOptionDefaultValues();
        int index = paramter.indexOf(";");
        if (index >= 0) {
            String result[] = paramter.split(";");
            paramter = result[0];
        }
        paramter = paramter.substring(18);            //remove header
        String requests[] = paramter.split(",");

        // i walks received fields and j walks parameters; the loop stops when either runs out.
        for (int i = 0, j = 0; getFunctionSize() > j && i < requests.length; i++) {
            int val;
            // Field 2 and the field after it rebuild one parameter as first * 2 + second; for
            // example, 2 and 1 give 5. This reads requests[i + 1], so a message that ends at field
            // 2 throws.
            if (i == 2) {
                val = Integer.parseInt(requests[i].split(":")[1]);
                value[j] = val * 2 + Integer.parseInt(requests[i + 1].split(":")[1]);
            } else {
                val = Integer.parseInt(requests[i].split(":")[1]);
                value[j] = val - getOptionDefaultOffset(j);
                // Fields 3 and 5 are written into value[j] without advancing j, so the next field
                // overwrites them. This keeps j aligned with encodeParameter, where field 3 is the
                // second half of the pair and field 5 is the constant 1.
                if (i == 3 || i == 5)
                    continue;
            }
            j++;
        }
        return value;
    }

    /**
     * Passes the built-in array first, then the system-learn and system-config arrays, to
     * concatAll and replaces mParameters with the result.
     */
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(), productInfo.getSystemConfig()});
    }

    /**
     * Builds an anonymous DialogSysLearn bound to the device and shows it only if the hosting
     * Activity is not finishing. mContext must be an Activity, because it is cast to one before
     * show.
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

            // TYPE_START and TYPE_END are set first, limiting this dialog's steps to 0 through 1.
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

                // btOK and btCancel are looked up on the dialog itself, which finds them only
                // because setContentView has already run.
                btOK = (Button) findViewById(2131362593);
                btOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // mWaitAckCommand and mWaitAck are set only after closeGate returns true,
                        // so a refused send leaves the dialog not waiting. Command 0 records the
                        // close as the pending command.
                        if (mDevice.closeGate() == false)
                            return;
                        mWaitAckCommand = 0;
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
                        // TYPE_OPEN_GATE ignores the press. TYPE_ACTION sends stop and waits with
                        // command 1, again only if stopGate succeeds. States 5 and 6 just close
                        // the dialog.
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

                // Only TYPE_ACTION leaves isClose false, so during that step the back key cannot
                // cancel the dialog. Every other state, including values with no case, is
                // cancellable.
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
}
