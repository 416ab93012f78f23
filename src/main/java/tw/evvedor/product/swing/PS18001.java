/*
 * Sets UART version 1 and, after super(), replaces PS17062's normal and hall parameter pairs, so
 * these replacements overwrite whatever the parent constructor assigned.
 */
package tw.evvedor.product.swing;

import tw.evvedor.product.PkParameter;

public class PS18001
extends PS17062 {


	public PS18001() {
		super();
		mUartVersion = 1;
		mParametersNormal = new PkParameter[] {
			new PkParameter(2131886707,
				2130903265,	0, 6, 2, 1, 4),
			new PkParameter(2131886665,
				2130903265,	0, 6, 2, 1, 4)
		};
		mParametersHall = new PkParameter[] {
			new PkParameter(2131886707,
				2130903261,	0, 6, 20, 5, 99),
			new PkParameter(2131886665,
				2130903261,	0, 6, 20, 5, 99)
		};
	}

};
