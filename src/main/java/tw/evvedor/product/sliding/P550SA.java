/*
 * Describes one sliding-gate product model. The constructor fixes its protocol version and a
 * built-in parameter table, and initParameters later merges the product's learn and config tables
 * into that table through concatAll. A set of overrides tells the UI which buttons and status
 * fields to show. showLearnDialog builds a learn dialog on the fly whose layout depends on the
 * inherited mUIType; its buttons send gate commands through the device and record which
 * acknowledgement the dialog now waits for.
 */
package tw.evvedor.product.sliding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.PKDevice;
import tw.evvedor.product.DialogSysLearn;
import tw.evvedor.product.PkParameter;

public class P550SA extends PkSliding {

    /**
     * Runs after PkSliding's constructor, so the version and table set here replace whatever the
     * parent assigned. Each row's seven arguments are interpreted by PkParameter, and the row
     * order is the order of the array that initParameters later merges.
     */
    public P550SA () {
        mUartVersion = 1;
        mParameters = new PkParameter[] {
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886750, 2130903332, 0, 1, 0, 0, 0),
                new PkParameter(2131886733, 2130903056, 1, 1, 0, 0, 999),
                new PkParameter(2131886644, 2130903056, 1, 1, 0, 0, 999),
                new PkParameter(2131886646, 2130903056, 1, 1, 0, 0, 999),
                new PkParameter(2131886716, 2130903255, 0, 6, 4, 1, 0),
                new PkParameter(2131886752, 2130903075, 0, 1, 0, 0, 0),
                new PkParameter(2131886647, 2130903220, 0, 1, 0, 0, 0),
                new PkParameter(2131886759, 2130903186, 0, 6, 0, 0, 0)
        };
    }

    /**
     * Returns View.VISIBLE, so the light control is shown for this model.
     */
    @Override
    public int lightBtnVisible() {
        return View.VISIBLE;
    }

    /**
     * Reports a fixed parameter start of 1, whatever mParameters holds.
     */
    @Override
    public int getParameterStart() {
        return 1;
    }

    /**
     * Always returns null, so callers must handle a missing extended result for this model.
     */
    @Override
    public String getExtResult(){
        return null;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo prodInfo) {
        // Builds a two-row array with the product's system-learn table first and its system-config
        // table second. The array is passed to concatAll together with the built-in table, and the
        // returned array replaces mParameters.
        final tw.selvitro.model.product.PkParameter[][] concatArray = {prodInfo.getSystemLearn(), prodInfo.getSystemConfig()};
        mParameters = concatAll(mParameters, concatArray);
    }

    /**
     * Requires context to be an Activity, because it is cast to one before showing; any other
     * Context throws ClassCastException. device must likewise be a PKDevice, since it is cast when
     * the dialog is built.
     */
    @Override
    public void showLearnDialog(Context context, BasicDevice device) {
        final Dialog dialog = new DialogSysLearn(context, 2131951905, (PKDevice) device) {

            // Local aliases for the two steps this dialog names; mUIType values 5 and 6 are
            // handled as literal cases below.
            protected static final int TYPE_OPEN_GATE = 0;
            protected static final int TYPE_ACTION = 1;

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void setupLayout(){
                boolean cancelable = true;

                // Sets the inherited TYPE_START and TYPE_END bounds to 0 and 1 for this dialog.
                TYPE_START = TYPE_OPEN_GATE;
                TYPE_END = TYPE_ACTION;

                // The layout is inflated with a null parent, and the window is then sized to full
                // width and content height. setContentView must come before the dialog-level
                // findViewById calls for btOK and btCancel, because those search the installed
                // content view.
                View customView = LayoutInflater.from(mContext).inflate(2131558488, null);
                setContentView(customView);
                final Window dialogWindow = getWindow();
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                llLimit = customView.findViewById(2131362446);
                llAction = customView.findViewById(2131361868);
                tvTitle = customView.findViewById(2131362443);
                tvDescription = customView.findViewById(2131362442);

                btOK = findViewById(2131362593);
                btOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only when autoLearnGate reports success does the dialog record command 3
                        // as pending and start waiting. On false nothing changes, so the user can
                        // press again.
                        if (!mDevice.autoLearnGate()) return;
                        mWaitAckCommand = 3;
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

                btAction = customView.findViewById(2131361860);
                btAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action button's meaning depends on the step. In TYPE_ACTION it asks
                        // the device to stop the gate and, on success, waits for acknowledgement
                        // of command 1. In steps 5 and 6 it only closes the dialog, and other
                        // steps ignore the press.
                        switch (mUIType) {
                            case TYPE_ACTION:
                                if (mDevice.stopGate()) {
                                    mWaitAckCommand = 1;
                                    mWaitAck = true;
                                }
                                break;
                            case 5:
                            case 6:
                                dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });

                // Picks the visible section for the current mUIType. TYPE_OPEN_GATE shows the
                // limit section with a description, while TYPE_ACTION, 5 and 6 show the action
                // section with their own title and button text; 5 and 6 also hide the description.
                // Any other value leaves the inflated layout untouched.
                switch (mUIType) {
                    case TYPE_OPEN_GATE:
                        llLimit.setVisibility(View.VISIBLE);
                        llAction.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(2131886536));
                        break;
                    case TYPE_ACTION:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        btAction.setText(mContext.getString(2131886503));
                        tvTitle.setText(mContext.getString(2131886540));
                        tvDescription.setText(mContext.getString(2131886541));
                        // the dialog cannot be cancelled while the action runs
                        cancelable = false;
                        break;
                    case 5:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        tvTitle.setText(mContext.getString(2131886571));
                        tvDescription.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(2131887522));
                        break;
                    case 6:
                        llLimit.setVisibility(View.GONE);
                        llAction.setVisibility(View.VISIBLE);
                        tvTitle.setText(mContext.getString(2131886538));
                        tvDescription.setVisibility(View.GONE);
                        btAction.setText(mContext.getString(2131887522));
                        break;
                    default:
                        break;
                }
                // Applied after the switch, so only TYPE_ACTION ends up non-cancelable. For
                // example, mUIType 0 keeps cancelable true, and the back key can close the dialog.
                setCancelable(cancelable);
            }
        };

        // only show while the activity is still alive
        if (!((Activity)context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * This and the next three status overrides all return View.VISIBLE, so battery, currents,
     * speed and panel status are all shown for this model.
     */
    @Override
    public int devStatusBatteryVisible(){
        return View.VISIBLE;
    }

    @Override
    public int devStatusCurrentsVisible(){
        return View.VISIBLE;
    }

    @Override
    public int devStatusSpeedVisible(){
        return View.VISIBLE;
    }

    @Override
    public int devStatusPanelVisible(){
        return View.VISIBLE;
    }
}
