package tw.evvedor;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.selvitro.model.product.IProduct;
import tw.evvedor.product.ProductFactory;

/**
 * The parameter page's grid: the normal rows of the read values, and the string written back.
 */
@RunWith(RobolectricTestRunner.class)
public class ParameterAdapterTest {
    private static final String REPLY = "ACK READ FUNCTION,1:5,2:1,3:2,4:3,5:2,6:0,7:0,8:3,9:1,A:2,C:2,E:2,F:1";

    @Test
    public void gridShowsTheNormalRowsAndAChangedValueChangesTheWrittenString() {
        Context context = RuntimeEnvironment.getApplication();
        IProduct product = ProductFactory.createPkProduct("PS19042");
        ParameterAdapter adapter = new ParameterAdapter(context, product, "no-device", REPLY);
        // Rows 1 to 8 and 12 are level 1; the others and the system rows are advanced.
        assertEquals(9, adapter.getCount());
        assertEquals(REPLY.substring(18), adapter.encodeValues().substring(1));

        adapter.setValue(1, 0);
        assertEquals(",1:5,2:0,", adapter.encodeValues().substring(0, 9));
    }

    @Test
    public void gridWithoutAFunctionStringIsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        ParameterAdapter adapter = new ParameterAdapter(context, ProductFactory.createPkProduct("PS19042"), "no-device", null);
        assertEquals(0, adapter.getCount());
    }
}
