/*
 * Checks that ProductFactory.createPkProduct builds a model's class from its model name, and
 * returns null for an unknown or empty name.
 */
package tw.evvedor.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.selvitro.model.product.IProduct;
import tw.evvedor.product.garage.PS19042;
import tw.evvedor.product.swing.PS23075;

@RunWith(RobolectricTestRunner.class)
public class ProductFactoryTest {
    @Test
    public void modelNameLoadsItsClassFromAnyFamilyWithTheSystemRowsAppended() {
        // PS19042 and PS23075 come from different families, but each resolves to its own class.
        IProduct garage = ProductFactory.createPkProduct("PS19042");
        assertTrue(garage instanceof PS19042);
        // 13 own rows, then 1 system learn and 3 system config rows.
        assertEquals(17, garage.getParameterSize());

        assertTrue(ProductFactory.createPkProduct("PS23075") instanceof PS23075);
    }

    @Test
    public void unknownModelGivesNoProductSoTheCallerBuildsAnAutoProduct() {
        // Both the unknown model and the empty name yield null.
        assertNull(ProductFactory.createPkProduct("PS00000"));
        assertNull(ProductFactory.createPkProduct(""));
    }
}
