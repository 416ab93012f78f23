/*
 * Defines one product's parameter table and the comma-separated text format used to read and write
 * its settings. The constructor fills the inherited table. decodeParameter turns a string into an
 * int array of option values, and encodeParameter turns that array back into text. The second and
 * third text fields are folded into a single array slot, and any extension text from getExtResult
 * is appended on encode.
 */
package tw.evvedor.product.swing;

import android.content.res.Resources;
import android.view.View;

import tw.evvedor.product.PkParameter;
import tw.lanmeto.log.Debug;

public class PS19075 extends P100
{

public PS19075()
{
	mUartVersion = 1;

	mParameters = new PkParameter[]{
			new PkParameter(2131886749, 2130903330, 0, 6, 0, 0, 0),
			new PkParameter(2131886716, 2130903257, 0, 6, 0, 0, 0),
			new PkParameter(2131886716, 2130903257, 4, 6, 0, 0, 0),
			new PkParameter(2131886644, 2130903189, 0, 1, 0, 0, 0),
			new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
			new PkParameter(2131886763, 2130903367, 0, 6, 0, 0, 0),
			new PkParameter(2131886719, 2130903279, 0, 6, 0, 0, 0),
			new PkParameter(2131886777, 2130903173, 10, 6, 0, 0, 0),
			new PkParameter(2131886310, 2130903173, 12, 6, 0, 0, 0),
			new PkParameter(2131887648, 2130903173, 13, 1, 0, 0, 0),
			new PkParameter(2131887647, 2130903173, 14, 6, 0, 0, 0),
	};
}

@Override
public int[] decodeParameter(String parameter)
{
	// Starts from the defaults, so a rejected string keeps default values, and so does slot 2,
	// which the loop never writes.
	int[] action = getOptionDefaultValues();

	// The first character is dropped before splitting, and exactly seven fields are required;
	// Integer.parseInt throws on any non-numeric field.
	String[] parameterStrings = parameter.substring(1).split(",");
	if (parameterStrings.length != 7) {
		Debug.invalidPrecondition();
		return action;
	}

	for (int i = 0; i < 7; i++) {
		switch (i) {
			case 1:
				// fields 1 and 2 are packed into one value
				action[1] = (Integer.parseInt(parameterStrings[1]) << 1) + Integer.parseInt(parameterStrings[2]);
				break;
			case 2:
				break;
			default:
				// Other fields are stored relative to a per-slot offset, which encodeParameter
				// adds back.
				action[i] = Integer.parseInt(parameterStrings[i]) - getOptionDefaultOffset(i);
				break;
		}
	}
	return action;
}

@Override
public String encodeParameter(int[] action, Resources res)
{
	StringBuilder parameterString = new StringBuilder();
	for (int i = 0; i < 7; i++) {
		switch (i) {
			case 0:
				parameterString.append("");
				parameterString.append(action[i] + getOptionDefaultOffset(i));
				break;
			case 1:
				// value 1 is split back into fields 1 and 2
				parameterString.append(",");
				// Example: action[1] = 5 gives 5 >> 1 = 2 and 5 & 1 = 1, so ",2,1" is written;
				// decoding recombines (2 << 1) + 1 = 5.
				parameterString.append(action[1] >> 1);
				parameterString.append(",");
				parameterString.append(action[1] & 0x01);
				break;
			case 2:
				break;
			default:
				parameterString.append(",");
				parameterString.append(action[i] + getOptionDefaultOffset(i));
				break;
		}
	}
	parameterString.append((getExtResult() != null ? getExtResult() : ""));
	return parameterString.toString();
}

@Override
public int extDevBtnVisible() {
	return View.GONE;
}
}
