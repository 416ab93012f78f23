/*
 * Keeps PS20059's nine-parameter layout but changes the last argument of the first six entries and
 * the second argument of the middle three; all methods are inherited.
 */
package tw.evvedor.product.accessories;

import tw.evvedor.product.PkParameter;

public class PS21008 extends PS20059 {
    /**
     * Runs after PS20059's constructor and replaces its array, so the inherited nine-value default
     * strings still match the count.
     */
    public PS21008() {
        this.mUartVersion = 1;
        PkParameter[] pkParameterArr = new PkParameter[9];
        pkParameterArr[0] = new PkParameter(2131886649, 2130903124, 0, 6, 1, 0, 2);
        pkParameterArr[1] = new PkParameter(2131886651, 2130903124, 0, 6, 1, 0, 2);
        pkParameterArr[2] = new PkParameter(2131886653, 2130903124, 0, 6, 1, 0, 2);
        pkParameterArr[3] = new PkParameter(2131886650, 2130903072, 0, 6, 0, 0, 14);
        pkParameterArr[4] = new PkParameter(2131886652, 2130903072, 0, 6, 0, 0, 14);
        pkParameterArr[5] = new PkParameter(2131886654, 2130903072, 0, 6, 0, 0, 14);
        pkParameterArr[6] = new PkParameter(2131886656, 2130903126, 0, 6, 1, 0, 0);
        pkParameterArr[7] = new PkParameter(2131886657, 2130903126, 0, 6, 1, 0, 0);
        pkParameterArr[8] = new PkParameter(2131886658, 2130903126, 0, 6, 1, 0, 0);
        this.mParameters = pkParameterArr;
    }
}
