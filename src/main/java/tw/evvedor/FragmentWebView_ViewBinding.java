/*
 * Binds FragmentWebView's WebView and progress bar from a view into its fields, and clears them on
 * unbind. Calling unbind twice throws IllegalStateException, because the first call nulls target.
 */
package tw.evvedor;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentWebView_ViewBinding implements Unbinder {
    public FragmentWebView target;

    @UiThread
    public FragmentWebView_ViewBinding(FragmentWebView target, View source) {
        this.target = target;

        // Throws with the quoted field name if the id is missing or the view is not of the given
        // type.
        target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FragmentWebView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebview = null;
        target.mProgressBar = null;
    }
}
