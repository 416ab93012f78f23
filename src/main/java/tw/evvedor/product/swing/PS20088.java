/*
 * Specialises PS20005 by replacing both the normal-mode pair and the 19-entry table with its own
 * values, after super() has built the parent's state. updateParameterList is inherited, so
 * choosing values for the item with description 2131886759 still selects between these lists and
 * mParametersHall.
 */
package tw.evvedor.product.swing;

import tw.evvedor.product.PkParameter;

public class PS20088 extends PS20005 {

	public PS20088() {
		super();

		mUartVersion = 1;

		// These are the same two entries that the inherited updateParameterList assigns on each
		// call, so the field holds them even before that method is first called.
		mParametersNormal = new PkParameter[]{
				new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 99),
				new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 99)
		};

		// Same first arguments in the same order as the PS20005 table, so item positions line up
		// with it.
		mParameters = new PkParameter[]{
				new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
				new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 99),
				new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 99),
				new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 0),
				new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 0),
				new PkParameter(2131886775, 2130903345, 0, 6, 1, 0, 0),
				new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
				new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
				new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
				new PkParameter(2131886739, 2130903326, 0, 6, 0, 0, 0),
				new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
				new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 0),
				new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
				new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
				new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
				new PkParameter(2131886681, 2130903083, 0, 1, 1, 0, 0),
				new PkParameter(2131886692, 2130903201, 0, 1, 0, 0, 0),
				new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
				new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
		};
	}
}
