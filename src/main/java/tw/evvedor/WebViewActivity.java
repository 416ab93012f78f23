/*
 * An activity that shows a page in an embedded web fragment, using the title, URL and toolbar
 * color resource read from its intent extras, which createArguments builds. Back first steps
 * through the fragment's page history and only then closes the activity. The activity joins the
 * default EventBus only between onStart and onStop. While joined, it receives sticky title updates
 * and the toolbar color event it posts itself in onStart.
 */
package tw.evvedor;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.evvedor.Utility.ButtonEffectUtility;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.lanmeto.log.Debug;

public class WebViewActivity extends HomeAsUpActivity
{
    public FragmentWebView webFragment;
    public int colorId;
    public Toolbar toolbar;

    /**
     * Keys "Title", "URL" and "Color_Id" must match the ones onCreate reads; a color id of 0
     * counts as missing there.
     */
    public static Bundle createArguments(String title, String url, int toolbar_color_id)
    {
        Bundle                  args = new Bundle();
        args.putString("Title", title);
        args.putString("URL", url);
        args.putInt("Color_Id", toolbar_color_id);
        return args;
    }

    @Override
    public void onBackPressed() {
        // goBackInWebView returning true means the fragment consumed the back press.
        if(webFragment != null && webFragment.goBackInWebView()) {
            // The WebFragment will take care of it.
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        CenterTitleActivity.setupToolbar(this);
        setupHomeAsUp(this);

        ImageView back_button = (ImageView) findViewById(R.id.back_btn);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        ButtonEffectUtility.applyButtonEffect(back_button);
        // The toolbar back image closes the activity directly and skips the web history step in
        // onBackPressed.
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(getIntent() == null || getIntent().getExtras() == null) {
            Debug.invalidPrecondition();
            finish();
            return;
        }
        String title = getIntent().getExtras().getString("Title");
        String url = getIntent().getExtras().getString("URL");
        colorId = getIntent().getExtras().getInt("Color_Id", 0);
        // On missing data this returns without finishing and without loading a page, so
        // webFragment stays null and back closes normally.
        if(title == null || url == null || colorId == 0) {
            Debug.invalidPrecondition();
            return;
        }

        webFragment =
                (FragmentWebView)getSupportFragmentManager()
                        .findFragmentById(R.id.webview_fragment);
        // Assumes the layout holds a FragmentWebView with this id; the result is used without a
        // null check.
        webFragment.loadPage(title, url);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(PtFragmentTitleUpdate event) {
        // The sticky event is removed after use, so it is applied once and is not delivered again
        // when onStart registers again.
        EventBus.getDefault().removeStickyEvent(PtFragmentTitleUpdate.class);
        setTitle(event.getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item == null) {
            Debug.invalidPrecondition();
            return false;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        SystemUiOptionsEditor.applyUiOptions(getWindow(), true, true, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check keeps a repeated onStart from registering twice. Registration
            // comes before the post below so that this activity's own color subscriber receives
            // the event.
            EventBus.getDefault().register(this);
        }
        // colorId is set only from the extras in onCreate, so it stays 0 if the extras were
        // missing and no color event is posted.
        if (colorId != 0) {
            EventBus.getDefault().post(new FragmentBasic.ChangeTitleBarColorEvent(colorId));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTitleBarColorChangeEvent(FragmentBasic.ChangeTitleBarColorEvent event) {
        if(toolbar == null) {
            return;
        }
        // event.getColor() is a color resource id, resolved here through ContextCompat.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, event.getColor()));
    }
}
