/*
 * Configures a product built on PS19001 with UART version 1 and its own 24-entry parameter table,
 * then lets initParameters widen that table with entries supplied by the product info. The
 * constructor must have run before initParameters, since the concatenation starts from the table
 * it built. The resulting array replaces the field, so anything that reads mParameters afterwards
 * sees the combined list.
 */
package tw.evvedor.product.swing;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19092 extends PS19001 {

	public PS19092() {
		mUartVersion = 1;

		// Order matters, because positions in this array are the item positions that callers index
		// by. Two entries share the first argument 2131886768 at different positions.
		mParameters = new PkParameter[]{
				new PkParameter(2131886759, 2130903218, 0, 6, 1, 1, 3),
				new PkParameter(2131886707, 2130903260, 0, 6, 2, 1, 4),
				new PkParameter(2131886665, 2130903260, 0, 6, 2, 1, 4),
				new PkParameter(2131886713, 2130903221, 0, 6, 3, 1, 4),
				new PkParameter(2131886672, 2130903221, 0, 6, 3, 1, 4),
				new PkParameter(2131886775, 2130903345, 0, 6, 2, 1, 4),
				new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 9),
				new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 9),
				new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 8),
				new PkParameter(2131886739, 2130903326, 0, 6, 6, 1, 7),
				new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 1),
				new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 1),
				new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 1),
				new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 1),
				new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 1),
				new PkParameter(2131886681, 2130903085, 0, 1, 1, 0, 1),
				new PkParameter(2131886692, 2130903199, 0, 1, 1, 0, 1),
				new PkParameter(2131886749, 2130903330, 0, 6, 2, 1, 2),
				new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 6),
				new PkParameter(2131886689, 2130903139, 0, 1, 1, 1, 2),
				new PkParameter(2131886768, 2130903146, 0, 6, 1, 1, 4),
				new PkParameter(2131886693, 2130903146, 0, 6, 1, 1, 4),
				new PkParameter(2131886750, 2130903334, 0, 6, 0, 0, 1),
				new PkParameter(2131886722, 2130903151, 0, 6, 1, 0, 4),
		};
	}

	// Appends the product's system learn and system config parameters
	@Override
	public void initParameters(@NonNull PkProduct.PKProductInfo mPKProductInfo) {
		mParameters = concatAll(mParameters, mPKProductInfo.getSystemLearn(), mPKProductInfo.getSystemConfig());
	}
}
