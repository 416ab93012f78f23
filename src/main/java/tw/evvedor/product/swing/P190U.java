/*
 * Defines a swing-gate product with nineteen parameter slots plus two alternative versions of the
 * pair at slots 1 and 2. When the slot whose description matches the first entry changes,
 * updateParameterList selects the normal or hall pair for the chosen setting and hands it to
 * getUpdateParameterPositionList. initParameters appends the system learn and config parameters.
 * showLearnDialog opens a DialogSysLearn with panels and button actions chosen by mUIType, and
 * extDevBtnVisible always returns View.GONE.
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

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.product.DialogSysLearn;
import tw.evvedor.product.PkParameter;

public class P190U
	extends PkSwing {
	public static final int PARAMETER_OVER_CURRENT = 0;
	public static final int PARAMETER_OVER_HALL = 1;
	
	/**
	 * These two fields hold alternative versions of the pair at slots 1 and 2, sharing the same
	 * description ids. Subclasses reassign them in their constructors.
	 */
	protected PkParameter[] mParametersNormal;
	protected PkParameter[] mParametersHall;

	@Override
	public String getExtResult() {
		return null;
	}

	@Override
	public int getParameterStart() {
		return 1;
	}



	public P190U() {
		// These entries are built with the same arguments as mParameters slots 1 and 2.
		mParametersNormal = new PkParameter[] {
			new PkParameter(2131886707,
				2130903260,	0, 6, 1, 1, 99),
			new PkParameter(2131886665,
				2130903260,	0, 6, 1, 1, 99)
		};
		// Compared with the normal pair, these use a different second resource and the values 10
		// and 5 in place of 1 and 1.
		mParametersHall = new PkParameter[] {
			new PkParameter(2131886707,
				2130903261,	0, 6, 10, 5, 99),
			new PkParameter(2131886665,
				2130903261,	0, 6, 10, 5, 99)
		};
		// Slot 0 carries the description id that updateParameterList checks for, so it must keep
		// that id for the normal or hall switch to happen.
		mParameters =
			new PkParameter[] {
				new PkParameter(2131886759,
					2130903218, 	0, 6, 0, 1, 0),
				new PkParameter(2131886707,
					2130903260,	0, 6, 1, 1, 99),
				new PkParameter(2131886665,
					2130903260,	0, 6, 1, 1, 99),
				new PkParameter(2131886713,
					2130903221,	0, 6, 2, 1, 0),
				new PkParameter(2131886672,
					2130903221,
					0, 6, 2, 1, 0),
				new PkParameter(2131886775,
					2130903345,	0, 6, 1, 1, 0),
				new PkParameter(2131886705,
					2130903208,	0, 6, 1, 0, 0),
				new PkParameter(2131886661,
					2130903208,
					0, 6, 1, 0, 0),
				new PkParameter(2131886644,
					2130903061,
					0, 1, 0, 0, 0),
				new PkParameter(2131886739,
					2130903322, 	0, 6, 0, 1, 0),
				new PkParameter(2131886733,
					2130903189, 	0, 1, 1, 0, 0),
				new PkParameter(2131886768,
					2130903176,
					0, 1, 0, 0, 0),
				new PkParameter(2131886736,
					2130903189, 	0, 6, 0, 0, 0),
				new PkParameter(2131886737,
					2130903189, 	0, 6, 0, 0, 0),
				new PkParameter(2131886637,
					2130903189, 	0, 1, 0, 0, 0),
				new PkParameter(2131886681,
					2130903083,
					0, 1, 1, 0, 0),
				new PkParameter(2131886692,
					2130903201, 	0, 1, 0, 0, 0),
				new PkParameter(2131886749,
					2130903330, 	0, 6, 1, 1, 0),
				new PkParameter(2131886663,
					2130903074,
					0, 1, 0, 0, 0)

		};
	}

	@Override
	public void initParameters(@NonNull PkProduct.PKProductInfo info) {
		mParameters = concatAll(mParameters ,
		                         info.getSystemLearn(),
		                         info.getSystemConfig());
	}

	@Override
	public void showLearnDialog(Context context, BasicDevice device) {
		// The anonymous subclass provides the views and handlers, and DialogSysLearn's mUIType
		// selects the step shown.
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
				
				// The content must be in place before findViewById on the dialog can resolve bt_ok
				// and bt_cancel.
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
						// When autoLearnGate returns false, the dialog does not start waiting for
						// an acknowledgement.
						if(!mDevice.autoLearnGate())
							return;

						// Marks command 3 as awaited so DialogSysLearn can react when the device
						// acknowledges it.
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
						// Only the action step issues stop, awaiting acknowledgement of command 1.
						// Types 5 and 6 close the dialog.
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

				// Cancelable is the default. Type 1 switches it off below.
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
		// Casting assumes an Activity context. The dialog is skipped when the activity is
		// finishing.
		if(!((Activity)context).isFinishing())
			dialog.show();
	}

	@Override
	public Integer[] updateParameterList(int type, int settingObject)
	{
		// Only the upper bound of type is checked. An index past the table yields null.
		if( type >= mParameters.length )
			return null;
		PkParameter[] deleteList = null;
		// Only the slot whose description matches mParameters[0] triggers a swap. Setting 0 or 1
		// selects the normal pair, 2 selects the hall pair, and any other value selects nothing.
		if( mParameters[type].mDescription == 2131886759 )
		{
			switch( settingObject )
			{
				case 0:
				case 1:
				{
					deleteList = mParametersNormal;
					break;
				}
				case 2:
				{
					deleteList = mParametersHall;
					break;
				}
			}
		}
		// The chosen pair is converted by getUpdateParameterPositionList. When no pair is chosen,
		// null is returned.
		if(deleteList != null )
			return getUpdateParameterPositionList(deleteList);
		return null;
	}

	@Override
	public int extDevBtnVisible()
	{
		return View.GONE;
	}
};
