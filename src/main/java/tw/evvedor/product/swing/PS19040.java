/*
 * Gives the PS19040 product a 19-entry parameter table on top of PS19001 and leaves every other
 * field to the superclass constructors. initParameters appends the product info's learned and
 * config entries to that table.
 */
package tw.evvedor.product.swing;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19040 extends PS19001 {

	public PS19040() {

		// Apart from the second argument at positions 9, 11, 15 and 16, these entries match
		// PS19011's main table one for one.
		mParameters = new PkParameter[]{ 
				new PkParameter(2131886759, 2130903218, 0, 6, 0, 1, 0),
				new PkParameter(2131886707, 2130903260, 0, 6, 1, 1, 99),
				new PkParameter(2131886665, 2130903260, 0, 6, 1, 1, 99),
				new PkParameter(2131886713, 2130903221, 0, 6, 2, 1, 0),
				new PkParameter(2131886672, 2130903221, 0, 6, 2, 1, 0),
				new PkParameter(2131886775, 2130903345, 0, 6, 1, 1, 0),
				new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
				new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
				new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
				new PkParameter(2131886739, 2130903322, 0, 6, 0, 1, 0),
				new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
				new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 0),
				new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
				new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
				new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
				new PkParameter(2131886681, 2130903085, 0, 1, 1, 0, 0),
				new PkParameter(2131886692, 2130903199, 0, 1, 0, 0, 0),
				new PkParameter(2131886749, 2130903330, 0, 6, 1, 1, 0),
				new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
				};
		} 

	@Override
	public void initParameters(@NonNull PkProduct.PKProductInfo systemInfo) {
		// Extends the table set in the constructor, which has replaced the one from PS19001.
		mParameters = concatAll(mParameters, systemInfo.getSystemLearn(),
				systemInfo.getSystemConfig());
	}

}
