/*
 * Configures a product derived from PS19062 with a 19-entry parameter table and narrows
 * updateParameterList so that only the item whose description is 2131886759 triggers a
 * parameter-list change. That method rebuilds mParametersNormal on each call and picks either it
 * or the inherited mParametersHall, depending on the chosen value. It then hands the pick to
 * getUpdateParameterPositionList.
 */
package tw.evvedor.product.swing;

import tw.evvedor.product.PkParameter;

public class PS20005 extends PS19062 {

	public PS20005() {
		// super() runs first, so the assignments below overwrite whatever the superclass
		// constructor put in these fields.
		super();

		mUartVersion = 1;

		mParameters = new PkParameter[]{
               new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 2),
               new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 99),
               new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 99),
               new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 3),
               new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 3),
               new PkParameter(2131886775, 2130903345, 0, 6, 1, 0, 3),
               new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 9),
               new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 9),
               new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 8),
               new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 3),
               new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 1),
               new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 1),
               new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 1),
               new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 1),
               new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 1),
               new PkParameter(2131886681, 2130903083, 0, 1, 1, 0, 1),
               new PkParameter(2131886692, 2130903201, 0, 1, 0, 0, 1),
               new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 1),
               new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 6),
        };
	}

	@Override
	public Integer[] updateParameterList(int itemPosition, int nValue) {
        // Positions at or past the end of the table give null before the array is read.
        if (itemPosition >= mParameters.length)
           return null;

        PkParameter[] parameters;
        parameters = new PkParameter[]{
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 99)};
        // Assigned before any check, so even calls that return null leave mParametersNormal
        // holding these two entries.
        mParametersNormal = parameters;

        final int descriptionId = mParameters[itemPosition].mDescription;
        switch (descriptionId){
           case 2131886759:
               switch (nValue){
                   case 0:
                   case 1:
                       break;
                   // Example: the item at position 0 carries description 2131886759, so choosing
                   // value 2 for it selects mParametersHall, while 0 or 1 keep the two-entry
                   // normal list.
                   case 2:
                       parameters = mParametersHall;
                       break;
                   default:
                       return null;
               }
           break;
           default:
               return null;
        }

        // If mParametersHall is null, the method returns null.
        if (parameters != null)
           return getUpdateParameterPositionList(parameters);

        return null;
    }

}
