/*
 * Describes one swing-gate product: twelve parameter slots, conversion between the device's
 * comma-separated "key:value" parameter line and an int array, and its learn dialog.
 * decodeParameter and encodeParameter walk the same wire-field numbering. Some slots pack two or
 * three fields as weighted digits, so the two switch statements must stay in step. initParameters
 * adds system learn and config entries after the product slots built in the constructor.
 * showLearnDialog builds a DialogSysLearn whose panels and button actions follow its mUIType.
 */
package tw.evvedor.product.swing;

import android.app.Activity;
import android.app.Dialog;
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
import tw.evvedor.R;
import tw.evvedor.product.DialogSysLearn;
import tw.evvedor.product.PkParameter;

public class P170
	extends PkSwing {
	
	@Override
	public String getExtResult() {
		return null;
	}

	@Override
	public int getParameterStart() {
		return 1;
	}


	public P170() {
		
		// The twelve entries line up with the twelve slots decodeParameter fills from wire fields
		// 0 to 17. Five slots are packed: p1 from fields 1–2, p2 from 3–5, p5 from 8–9, p6 from
		// 10–11 and p11 from 16–17. The others map one field each, so inserting or reordering an
		// entry shifts which field lands in which slot.
		mParameters =
			new PkParameter[] {
				new PkParameter(2131886752,
					2130903339, 	0, 6, 0, 0, 0),
				new PkParameter(2131886716,
					2130903264,	0, 6, 0, true, 2),
				new PkParameter(2131886644,
					2130903063, 	0, 1, 0, true, 3),
				new PkParameter(2131886733,
					2130903189,
					0, 1, 0, 0, 0),
				new PkParameter(2131886768,
					2130903189,
					0, 1, 0, 0, 0),
				new PkParameter(2131886739,
					2130903322,    0, 6, 0, false, 2),
				new PkParameter(2131886772,
					2130903209,	0, 6, 0, true, 2),
				new PkParameter(2131886681,
					2130903083,	0, 6, 0, 0, 0),
				new PkParameter(2131886775,
					2130903346,	0, 6, 0, 0, 0),
				new PkParameter(2131886770,
					2130903094,	0, 6, 0, 0, 0),
				new PkParameter(2131886749,
					2130903330,	0, 6, 0, 0, 0),
				new PkParameter(2131886747,
					2130903314,
					0, 1, 0, true, 2)
			};
	}

	@Override
	public void initParameters(@NonNull PkProduct.PKProductInfo info) {
		// The product's own slots stay at the front, followed by the system learn and then the
		// system config parameters, in argument order.
		mParameters = concatAll(mParameters ,
		                         info.getSystemLearn(),
		                         info.getSystemConfig());
	}

	@Override
	public int[] decodeParameter(String data) {
		// Starting from the defaults means any slot the loop never reaches, because the line ran
		// out of fields, keeps its default value.
		int result[] = getOptionDefaultValues();

		int flag = data.indexOf(";");
		
		// only the part before ';' holds the parameters //
		if( flag >= 0)
			data = data.split(";")[0];
		
		// Precondition: the first 18 characters are a header and are dropped. Each remaining field
		// must look like "key:value", and only the number after ':' is parsed. A shorter string
		// throws StringIndexOutOfBoundsException, and a non-numeric value throws
		// NumberFormatException.
		final String[] params = data.substring(18).split(",");
		
		// i walks wire fields and p walks result slots. Each continue skips p++ but still runs
		// i++, so fields already read by a packed case take no slot. The loop stops when every
		// slot is filled or the fields run out.
		for(int p = 0 , i = 0 ; p < getFunctionSize() && i < params.length ; i++)
		{
			switch(i)
			{
				// skipped fields take no parameter slot
				case 2:
					continue;
				case 1:
				{
					// Field 1 weighs 2 and field 2 weighs 1: values 1 and 0 give slot 2.
					// params[i+1] is read without a bounds check, so a line cut off right after
					// field 1 throws.
					result[p] = (Integer.parseInt(params[i].split(":")[1]) * 2) + Integer.parseInt(params[i+1].split(":")[1]);
					break;
				}
				// Fields 4 and 5 were already consumed by case 3.
				case 5:
				case 4:
					continue;

				case 3:
				{
					// Weights 4, 2, 1 over fields 3, 4, 5: values 1, 1, 0 give 6.
					result[p] = Integer.parseInt(params[i].split(":")[1]) * 4 + Integer.parseInt(params[i+1].split(":")[1]) * 2 +  Integer.parseInt(params[i+2].split(":")[1]);
					break;
				}
				// Field 17 was consumed by case 16, and field 11 and field 9 by cases 10 and 8.
				case 17:
					continue;

				case 11:
				case 9:
					continue;
				case 16:
				case 10:
				{
					result[p] =
						(Integer.parseInt(params[i].split(":")[1]) * 2) +
						 Integer.parseInt(params[i+1].split(":")[1]) ;
					break;
				}
				// The weights are the other way round here: field 8 is the units digit and field 9
				// counts double, so values 1 and 1 give 3.
				case 8:
				{
					result[p] =
						(Integer.parseInt(params[i].split(":")[1])) +
						 Integer.parseInt(params[i+1].split(":")[1]) * 2;
					break;
				}
				default:
				{
					// Plain slots subtract the option offset, which encodeParameter adds back on
					// the way out. The packed cases above apply no offset when decoding.
					result[p] = Integer.parseInt(params[i].split(":")[1]) - getOptionDefaultOffset(p);
					break;
				}
			}
			p++;
		}
		return result;
	}

	@Override
	public String encodeParameter(int[] data,Resources res) {
		String result = "";
		String action = "";
		// Only p bounds the loop, so i keeps pace with p only through the same skip and advance
		// pattern decodeParameter uses.
		for(int p = 0 , i = 0 ; p < getFunctionSize() ; i++)
		{
			// A slot whose fun type is 10 or more writes nothing, yet both p and i still advance,
			// so that wire field is left out of the output.
			if( this.getFunType(p)< 10)
			{
				int value = data[p];
				// Zero-pads to the digit count of the slot's maximum: a maximum of 6 gives "%01d"
				// and 99 gives "%02d".
				final String formatstring = "%0" + String.valueOf(getParameterMax(p)).length() + "d";
				switch(i)
				{
					// skipped fields take no parameter slot
					case 2:
						continue;
					case 1:
					{
						String format = "%0" + String.valueOf(getParameterMax(p)).length() + "d";
						// This splits the value back into its weight-2 and weight-1 fields, each
						// keyed by hexDigits at its field index. With offset 0, value 3 writes 1
						// then 1.
						result += "," + hexDigits[i] + ":" + String.format(Locale.ROOT, format,value / 2  + getOptionDefaultOffset(p));
						// Moving i onto field 2 here means the loop's own i++ lands on field 3
						// next.
						i++;
						result += "," + hexDigits[i] + ":" + String.format(Locale.ROOT, format,(value % 2)  + getOptionDefaultOffset(p));
						break;
					}
					case 5:
					case 4:
						continue;

					case 3:
					{
						String format = "%0" + String.valueOf(getParameterMax(p)).length() + "d";
						
						result += "," + hexDigits[i] + ":" + String.format(Locale.ROOT, format,value / 4  + getOptionDefaultOffset(p));
						i++;
						// Removing the weight-4 part before halving gives the middle digit. Value
						// 6 writes 1, (6-4)/2 = 1, then 0, which decodeParameter turns back into
						// 4+2+0 = 6.
						if( value >= 4 )
						{
							int mulcle2value = value - 4 ;
							result += "," + hexDigits[i] + ":" + String.format(Locale.ROOT, format,mulcle2value / 2  + getOptionDefaultOffset(p));
						}
						else
						{
							result += "," + hexDigits[i] + ":" + String.format(Locale.ROOT, format,(value / 2)  + getOptionDefaultOffset(p));
						}
						i++;
						result += "," + hexDigits[i] + ":" + String.format(Locale.ROOT, format,(value % 2)  + getOptionDefaultOffset(p));
						break;
					}

					case 17:
						continue;

					case 11:
					case 9:
						continue;
					case 16:
					case 10:
					{
						String format = "%0" + String.valueOf(getParameterMax(p)).length() + "d";
						result += "," + hexDigits[i] + ":" + String.format(Locale.ROOT, format,value / 2  + getOptionDefaultOffset(p));
						i++;
						result += "," + hexDigits[i] + ":" + String.format(Locale.ROOT, format,(value % 2)  + getOptionDefaultOffset(p));
						break;
					}
					case 8:
					{
						String format = "%0" + String.valueOf(getParameterMax(p)).length() + "d";
						// The units digit goes to field 8 first and the halved value to field 9,
						// mirroring case 8 in decodeParameter: value 3 writes 1 then 1.
						result += "," + hexDigits[i] + ":" + String.format(Locale.ROOT, format,(value % 2)  + getOptionDefaultOffset(p));
						i++;
						result += "," + hexDigits[i] + ":" + String.format(Locale.ROOT, format,value / 2  + getOptionDefaultOffset(p));
						break;
					}
					default:
					{
						result += "," + hexDigits[i] + ":" + String.format(Locale.ROOT, formatstring,value  + getOptionDefaultOffset(p));
						break;
					}
				}
			}
			p++;
		}
		
		// getExtResult() returns null in this class, so the action string is appended instead.
		return result + ((getExtResult() != null) ? (getExtResult()) : action);
	}

////////////////////////---UI設定---////////////////////////
	@Override
	public void showLearnDialog(Context context, BasicDevice device) {
		// The anonymous subclass supplies the layout and button handlers, and DialogSysLearn uses
		// mUIType to choose which ones are active.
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
				
				// The content view must be set before the dialog-level findViewById calls for
				// bt_ok and bt_cancel below, or those lookups would find nothing.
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
						// If the device refuses the auto-learn command, the dialog returns without
						// waiting for an acknowledgement.
						if(!mDevice.autoLearnGate())
							return;

						// Records command 3 as the one awaiting acknowledgement and raises
						// mWaitAck for DialogSysLearn to act on.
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
						// In the action step the button sends stop and waits for acknowledgement
						// of command 1. In UI types 5 and 6 it only closes the dialog, and any
						// other type does nothing.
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

				// Cancelable is the default here. UI type 1 turns it off below so the dialog
				// cannot be backed out of during that step.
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
		// The context must be an Activity, or this cast throws. A finishing activity gets no
		// dialog.
		if(!((Activity)context).isFinishing())
			dialog.show();
	}
}
