/*
 * Checks that warranty entries outlive one SharedPreferencesDatabase instance: one instance saves
 * an entry with saveWarrantyList, and a second instance built on the same two preference files
 * reads it back with loadWarrantyList.
 */
package tw.selvitro.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WarrantyListTest {
    @Test
    public void savedWarrantyCodesLoadBackInAnotherSession() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences("warranty", Context.MODE_PRIVATE);
        SharedPreferences kept = context.getSharedPreferences("kept", Context.MODE_PRIVATE);
        SharedPreferencesDatabase saved = new SharedPreferencesDatabase(preferences, kept);
        // On a fresh database getWarranty still gives an entry for an unseen UID, and that entry
        // is what saveWarrantyList writes.
        saved.getWarranty("UID-1").setProductType("26");
        saved.saveWarrantyList();

        SharedPreferencesDatabase loaded = new SharedPreferencesDatabase(preferences, kept);
        loaded.loadWarrantyList();
        assertEquals(1, loaded.getWarrantyList().size());
        assertEquals("26", loaded.getWarranty("UID-1").getProductType());
    }
}
