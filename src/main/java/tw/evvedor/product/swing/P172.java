/*
 * Defines a swing-gate product with seven parameter slots and UART version 1. Its parameter line
 * is converted by PkSwing's shared encode and decode, since this class does not override them.
 * initParameters appends the system learn and config parameters after these slots. showLearnDialog
 * opens a DialogSysLearn whose panel, texts and button actions depend on mUIType, and it waits for
 * device acknowledgements after the learn and stop commands.
 */
package tw.evvedor.product.swing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.product.DialogSysLearn;
import tw.evvedor.product.PkParameter;

public class P172
	extends PkSwing {
	private List<Integer> mParameterDescriptionIdList = null;

	@Override
	public String getExtResult() {
		return null;
	}

	@Override
	public int getParameterStart() {
		return 1;
	}


	public P172() {
		super();
		mUartVersion = 1;
		// Entry order sets each parameter's slot index. initParameters appends the system entries
		// after the last of these seven.
		mParameters =
			new PkParameter[] {
				new PkParameter(2131886716,
					2130903259, 	0, 6, 0, 0, 0),
				new PkParameter(2131886644,
					2130903060,    0, 6, 0, 0, 0),
				new PkParameter(2131886733,
					2130903189,	0, 1, 0, 0, 0),
				new PkParameter(2131886768,
					2130903176,	0, 1, 0, 0, 0),
				new PkParameter(2131886680,
					2130903128,
					0, 6, 0, 0, 0),
				new PkParameter(2131886773,
					2130903224,    0, 6, 0, 0, 0),
                new PkParameter(2131886747,
					2130903314,	0, 1, 0, 0, 0)
			};
		mParameterDescriptionIdList = null;
	}

    @Override
	public void initParameters(@NonNull PkProduct.PKProductInfo info) {
		mParameters = concatAll(mParameters ,
		                         info.getSystemLearn(),
		                         info.getSystemConfig());
	}

////////////////////////---UI設定---////////////////////////
	@Override
	public void showLearnDialog(Context context, BasicDevice device) {
		// DialogSysLearn drives the steps through mUIType, and this subclass only supplies the
		// views and click handlers for each type.
		Dialog dialog = new DialogSysLearn(context, 2131951905, (PKDevice) device) {
			protected final static int TYPE_OPEN_GATE = 0;
			protected final static int TYPE_ACTION = 1;
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void setupLayout() {
				TYPE_START = TYPE_OPEN_GATE;
				TYPE_END = TYPE_ACTION;

				LayoutInflater inflater = LayoutInflater.from(mContext);
				View contentView = inflater.inflate(2131558489,null);
				
				// Setting the content first lets the dialog-level findViewById lookups for bt_ok
				// and bt_cancel below find their buttons.
				setContentView(contentView);
				getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				llLimit = (LinearLayout) contentView.findViewById(R.id.ll_limit);
				llAction = (LinearLayout) contentView.findViewById(R.id.ll_action);
				tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
				tvDescription = (TextView) contentView.findViewById(R.id.tv_description);

				btOK = (Button) findViewById(R.id.bt_ok);
				btOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A false return from autoLearnGate leaves mWaitAck unchanged, so no
						// acknowledgement is awaited.
						if(!mDevice.autoLearnGate())
							return;

						// Command 3 is recorded as the one awaiting acknowledgement, and mWaitAck
						// flags DialogSysLearn to wait for it.
						mWaitAckCommand = 3;
						mWaitAck = true;
					}
				});

				btCancel = (Button) findViewById(R.id.bt_cancel);
				btCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

				btAction = (Button) contentView.findViewById(R.id.bt_action);
				btAction.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// Only the action step sends a device command, stop, awaiting
						// acknowledgement of command 1. UI types 5 and 6 just close, and other
						// types do nothing.
						switch(mUIType)
						{
							case TYPE_ACTION:
							{
								if(!mDevice.stopGate())
									return;

								mWaitAckCommand = 1;
								mWaitAck = true;
								break;
							}
							case 5:
							case 6:
							{
								dismiss();
								break;
							}
						}
					}
				});

				// This is the default. UI type 1 overrides it to false so the step cannot be
				// cancelled midway.
				setCancelable(true);
				
				switch(mUIType)
				{
					case 0:
					{
						llLimit.setVisibility(View.VISIBLE);
						llAction.setVisibility(View.GONE);
						tvDescription.setText(mContext.getString(2131886535));
						break;
					}
					case 1:
					{
						llLimit.setVisibility(View.GONE);
						llAction.setVisibility(View.VISIBLE);
						btAction.setText(mContext.getString(2131886503));
						tvTitle.setText(mContext.getString(2131886540));
						tvDescription.setText(mContext.getString(2131886541));
						setCancelable(false);
						break;
					}
					case 5:
					{
						llLimit.setVisibility(View.GONE);
						llAction.setVisibility(View.VISIBLE);
						tvTitle.setText(mContext.getString(2131886571));
						tvDescription.setVisibility(View.GONE);
						btAction.setText(mContext.getString(2131887522));
						setCancelable(true);
						
						break;
					}
					case 6:
					{
						llLimit.setVisibility(View.GONE);
						llAction.setVisibility(View.VISIBLE);
						tvTitle.setText(mContext.getString(2131886538));
						tvDescription.setVisibility(View.GONE);
						btAction.setText(mContext.getString(2131887522));
						setCancelable(true);
						
						break;
					}
				}
			}
		};
		// The cast requires an Activity context. Nothing is shown if that activity is finishing.
		if(!((Activity)context).isFinishing())
			dialog.show();
	}
}
