package tw.evvedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.lanmeto.log.Debug;

/**
 * Base activity that shows its title in a centred toolbar TextView instead of the action bar
 * title. Subclasses must call setupToolbar after their layout is set; a title set before that
 * shows once it runs.
 */
public abstract class CenterTitleActivity extends AppCompatActivity {
    public TextView titleView = null;

    /**
     * Stores the launching activity's class name so finish() can choose how to leave.
     */
    public static Intent createIntent(Activity baseActivity, Context context, Class<?> cls) {
        Intent intent = new Intent().setClass(context, cls);
        intent.putExtra("base activity component name", baseActivity.getComponentName().getClassName());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if(!(EventBus.getDefault().isRegistered(this))) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sticky, so a title posted before registration is still delivered when this activity
     * registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(PtFragmentTitleUpdate evt) {
        EventBus.getDefault().removeStickyEvent(PtFragmentTitleUpdate.class); // 只想收到上次，然後就clear掉。
        if (null == evt) {
            Debug.logUnexpected();
            return;
        }
        setTitle(evt.getTitle());
    }

    /**
     * When launched from MainActivity, finishing starts MainActivity in a cleared new task and
     * super.finish() is not called here. Any other launcher gets a normal finish.
     */
    @Override
    public void finish() {
        Intent intent = getIntent();
        String comp = intent.getStringExtra("base activity component name");
        if (MainActivity.class.getName().equals(comp)) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        } else {
            super.finish();
        }
    }

    /**
     * Must run after setContentView. A missing toolbar or title view is logged, leaving titleView
     * null and every later setTitle on the activity title.
     */
    public static void setupToolbar(CenterTitleActivity activity) {
        Toolbar toolbar =  (Toolbar) activity.findViewById(R.id.toolbar);
        if (null == toolbar) {
            Debug.logUnexpected();
            return;
        }
        activity.setSupportActionBar(toolbar);
        ActionBar supportActionBar = activity.getSupportActionBar();
        activity.titleView = (TextView) activity.findViewById(R.id.toolbar_title);
        if (null == supportActionBar || null == activity.titleView) {
            Debug.logUnexpected();
            return;
        }
        activity.titleView.setText(supportActionBar.getTitle());
        // Runs only after the custom view has taken the current title.
        supportActionBar.setDisplayShowTitleEnabled(false); // Hide the default one.
    }

    /**
     * Routes every title change to the centred view instead of the action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (this.titleView == null) {
            // Kept as the activity title, which setupToolbar copies into titleView.
            super.setTitle(title);
            return;
        }
        this.titleView.setText(title);
    }
}
