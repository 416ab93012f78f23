/*
 * Shows one web page whose title, URL and title-bar color come from the arguments that newInstance
 * sets. onCreateView binds the views and calls loadPage only when the title and URL are present
 * and the color is nonzero. loadPage posts the title as a sticky event, resets the progress bar
 * and starts the load, and the chrome client then advances the bar. loadPage also stores the
 * settings; if it never ran, settings stays null and onStart and onStop return early.
 * goBackInWebView lets a caller send back presses into the page history first.
 */
package tw.evvedor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.lanmeto.log.Debug;

public class FragmentWebView extends FragmentBasic {

    @BindView(R.id.webview)
    WebView mWebview;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    public WebSettings settings = null;
    public Unbinder unbinder = null;

    @Override
    public int getTitleBarColor() {
        // Stays 0 until onCreateView reads the "Color" argument.
        return color;
    }

    public int color;

    /**
     * The "Title", "URL" and "Color" keys must match the keys onCreateView reads.
     */
    public static FragmentWebView newInstance(String title, String url, int titleBarColor) {
        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("URL", url);
        args.putInt("Color", titleBarColor);
        FragmentWebView fragment = new FragmentWebView();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true when a back step was taken, and false when there is no history or the view is
     * unbound.
     */
    public boolean goBackInWebView() {
        if (mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (getArguments() != null) {
            String title = getArguments().getString("Title");
            String url = getArguments().getString("URL");
            // A missing color reads as 0, which the check below treats the same as a missing title
            // or URL.
            color = getArguments().getInt("Color", 0);

            // If any of the three is missing, no page loads and settings stays null.
            if (title != null && url != null && color != 0) {
                loadPage(title, url);
            } else {
                Debug.invalidPrecondition();
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void loadPage(String mTitle, String mURL) {
        // Posted sticky so a subscriber that registers later still gets the current title.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(mTitle));
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.VISIBLE);
        settings = mWebview.getSettings();
        // Handle on page
        mWebview.setWebViewClient(new WebViewClient());
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // The callback can fire after onDestroyView has unbound the field, hence the null
                // check.
                if(mProgressBar != null) {
                    mProgressBar.setProgress(progress);
                    // At 100 the bar is hidden; loadPage shows it again for the next page.
                    if (progress >= 100) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Show page
        mWebview.loadUrl(mURL);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (settings == null) {
            Debug.invalidPrecondition();
            return;
        }
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.white));
        // JavaScript is on only while the fragment is started; onStop turns it back off.
        settings.setJavaScriptEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (settings == null) {
            Debug.invalidPrecondition();
            return;
        }
        settings.setJavaScriptEnabled(false);
    }
}
