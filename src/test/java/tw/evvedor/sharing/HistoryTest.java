/*
 * Drives the history page through the app's own screens. One test taps open on the gate page,
 * waits for the simulated gate to log the command, then reads the uploaded record back from the
 * records tab. The other selects the second tab and checks the bulletin's empty message. The tab
 * fragments and their lists fill in asynchronously, so each step polls with idleUntil instead of
 * asserting at once.
 */
package tw.evvedor.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.historicalMessage.FragmentBulletin;
import tw.evvedor.historicalMessage.FragmentDeviceRecord;
import tw.evvedor.historicalMessage.FragmentHistoricalMessageHome;

/** The history page: the records that the account's gates uploaded, and the bulletin tab. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends GatePageSession {

    /**
     * Returns the first child of the given type whose view has been created, and null until then,
     * so callers poll it with idleUntil rather than using it straight away.
     */
    private static <T extends Fragment> T tab(Fragment home, Class<T> page) {
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (page.isInstance(child) && child.getView() != null) return page.cast(child);
        }
        return null;
    }

    @Test
    public void anOpeningSentFromThisPhoneShowsInTheGatesHistory() throws Exception {
        MainActivity main = logIn(register());
        openGatePage(main).getView().findViewById(R.id.img_btn_open).performClick();
        idleUntil(() -> gate.uartLog.contains("FULL OPEN"));

        Fragment home = open(main, new FragmentHistoricalMessageHome());
        idleUntil(() -> tab(home, FragmentDeviceRecord.class) != null);
        RecyclerView records = tab(home, FragmentDeviceRecord.class).getView().findViewById(R.id.rv_device_record);
        // The list must reach two rows before a row is read; the opening is checked in the row at
        // position 1.
        idleUntil(() -> records.getAdapter().getItemCount() == 2);
        // Creates and binds the row at position 1 through the adapter, using that position's own
        // view type, so its text can be read without the RecyclerView laying it out.
        RecyclerView.ViewHolder row = records.getAdapter().createViewHolder(records, records.getAdapter().getItemViewType(1));
        records.getAdapter().bindViewHolder(row, 1);
        assertEquals("FULL OPEN", ((TextView) row.itemView.findViewById(R.id.tv_record_content)).getText().toString());
    }

    @Test
    public void theBulletinTabShowsItsEmptyState() throws Exception {
        MainActivity main = logIn(register());
        Fragment home = open(main, new FragmentHistoricalMessageHome());
        ((TabLayout) view(main, R.id.tabLayoutAddDevice)).getTabAt(1).select();
        // Selecting tab index 1 is what brings up FragmentBulletin, which is waited for here.
        idleUntil(() -> tab(home, FragmentBulletin.class) != null);
        TextView empty = tab(home, FragmentBulletin.class).getView().findViewById(R.id.tv_message_no_record);
        assertTrue(empty.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_device_loging), empty.getText().toString());
    }
}
