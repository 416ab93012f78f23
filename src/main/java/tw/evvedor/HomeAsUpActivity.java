/*
 * Base activity whose toolbar home/up button acts as the back button. setupHomeAsUp turns that
 * button on for any AppCompatActivity that has a support action bar. onOptionsItemSelected sends
 * android.R.id.home to onBackPressed and passes other items to the superclass.
 */
package tw.evvedor;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import tw.lanmeto.log.Debug;

public abstract class HomeAsUpActivity extends CenterTitleActivity {
    public static void setupHomeAsUp(AppCompatActivity activity) {
        ActionBar ab = activity.getSupportActionBar();
        if (ab == null) {
            Debug.invalidPrecondition();
            return;
        }
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            Debug.invalidPrecondition();
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returning true marks the home item as handled, so the superclass does not see
                // it.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
