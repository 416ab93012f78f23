/*
 * Defines a swing-gate model with protocol version 1, no skipped entries and a 36-entry parameter
 * table, which initParameters later combines with the product's learn and config entries. It hides
 * the external-device button and reports a parameter start of 1. showLearnDialog builds a learn
 * dialog whose setupLayout lays out the step held in mUIType. Its buttons send auto-learn or stop
 * commands to the device and then flag that an acknowledgement is awaited. The dialog is shown
 * only while the hosting activity is not finishing.
 */
package tw.evvedor.product.swing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.PKDevice;
import tw.evvedor.product.DialogSysLearn;
import tw.evvedor.product.PkParameter;

public class A300 extends PkSwing {

    public A300() {
        mSkipList = new char[0];
        mUartVersion = 1;
        // Each entry's index is its position in mParameters; inserting or removing an entry shifts
        // every later index, including those of the entries appended by initParameters.
        mParameters = new PkParameter[]{
                new PkParameter(2131886759, 2130903219, 0, 6, 1, 0, 0), //0
                new PkParameter(2131886750, 2130903333, 0, 1, 0, 0, 0), //1
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0), //2
                new PkParameter(2131886692, 2130903199, 0, 1, 0, 0, 0), //3
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0), //4
                new PkParameter(2131886711, 2130903294, 0, 6, 4, 0, 0), //5
                new PkParameter(2131886670, 2130903294, 0, 6, 4, 0, 0), //6
                new PkParameter(2131886705, 2130903366, 0, 6, 2, 0, 0), //7
                new PkParameter(2131886661, 2130903366, 0, 6, 3, 0, 0), //8
                new PkParameter(2131886699, 6, 22, -1, 90, 0, 1, 1.0, 2131886766), //9
                new PkParameter(2131886701, 6, 22, -1, 90, 0, 1, 1.0, 2131886766), //10
                new PkParameter(2131886698, 6, 24, -1, 90, 0, 1, 1.0, 2131886766), //11
                new PkParameter(2131886700, 6, 24, -1, 90, 0, 1, 1.0, 2131886766), //12
                new PkParameter(2131886709, 2130903242, 0, 1, 0, 0, 0), //13
                new PkParameter(2131886667, 2130903242, 0, 1, 2, 0, 0), //14
                new PkParameter(2131886721, 2130903074, 0, 1, 0, 0, 0), //15
                new PkParameter(2131886756, 2130903207, 0, 6, 2, 0, 0), //16
                new PkParameter(2131886722, 2130903287, 0, 6, 6, 0, 0), //17
                new PkParameter(2131886761, 2130903287, 0, 6, 6, 0, 0), //18
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0), //19
                new PkParameter(2131886744, 2130903091, 0, 1, 4, 0, 0), //20
                new PkParameter(2131886733, 2130903286, 0, 1, 3, 0, 0), //21
                new PkParameter(2131886768, 2130903091, 0, 1, 0, 0, 0), //22
                new PkParameter(2131886739, 2130903305, 0, 6, 0, 0, 0), //23
                new PkParameter(2131886740, 2130903305, 0, 6, 0, 0, 0), //24
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0), //25
                new PkParameter(2131886681, 2130903084, 0, 1, 0, 0, 0), //26
                new PkParameter(2131886693, 2130903365, 0, 1, 0, 0, 0), //27
                new PkParameter(2131886633, 2130903162, 0, 1, 1, 0, 0), //28
                new PkParameter(2131886648, 2130903162, 0, 1, 3, 0, 0), //29
                new PkParameter(2131886660, 2130903162, 0, 1, 0, 0, 0), //30
                new PkParameter(2131886676, 2130903162, 0, 1, 0, 0, 0), //31
                new PkParameter(2131886728, 2130903133, 0, 1, 2, 0, 0), //32
                new PkParameter(2131886724, 2130903133, 0, 1, 1, 0, 0), //33
                new PkParameter(2131886758, 2130903133, 0, 1, 5, 0, 0), //34
                new PkParameter(2131886729, 2130903243, 0, 1, 0, 0, 0), //35
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The constructor's table is passed first, so its 36 entries lead the input to concatAll;
        // the result becomes the new mParameters.
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

    @Override
    public int getParameterStart() {
        return 1;
    }

    @Override
    public void showLearnDialog(Context context, BasicDevice device) {
        // The device must be a PKDevice, or this cast throws ClassCastException before any UI is
        // built.
        Dialog dialog = new DialogSysLearn(context, 2131951905, (PKDevice) device) {
            protected static final int TYPE_OPEN_GATE = 0;
            protected static final int TYPE_ACTION = 1;

            @Override
            public void setupLayout() {
                // Sets the inherited step bounds to 0 and 1 from the constants above, before any
                // view work.
                TYPE_START = TYPE_OPEN_GATE;
                TYPE_END = TYPE_ACTION;
                View view = LayoutInflater.from(mContext).inflate(2131558489, null);
                // setContentView must come first, because btOK and btCancel are looked up through
                // the dialog itself, which only finds views once content is set.
                setContentView(view);
                // Makes the window full width and as tall as its content; this runs after the
                // content view exists.
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llLimit = view.findViewById(2131362446);
                llAction = view.findViewById(2131361868);
                tvTitle = view.findViewById(2131362443);
                tvDescription = view.findViewById(2131362442);

                btOK = findViewById(2131362593);
                // If autoLearnGate reports failure, nothing changes; on success the dialog records
                // that an acknowledgement for command 3 is awaited.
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
                // Only steps 1, 5 and 6 react. Step 1 sends stopGate and, if that succeeds, waits
                // for an acknowledgement of command 1; steps 5 and 6 just close the dialog; a
                // click in any other step does nothing.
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
                    // mUIType selects the layout. Step 0 shows the limit panel with a description.
                    // Step 1 shows the action panel with a title and description. Steps 5 and 6
                    // show the action panel with their own title, no description and the same
                    // button text. Any other value leaves the inflated layout untouched but
                    // cancellable.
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
                        // Step 1 is the only step made non-cancellable, so Back cannot close the
                        // dialog while it is showing.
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
        // Showing a dialog for a finishing activity fails with a window token error, so the call
        // is skipped then; the cast also requires an Activity context.
        if (!((Activity) context).isFinishing())
            dialog.show();
    }

    @Override
    public String getExtResult() {
        return null;
    }
}
