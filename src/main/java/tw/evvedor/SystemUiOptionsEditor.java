/*
 * Builds a system UI visibility flag word and applies it to a window's decor view, then keeps it
 * applied. applyUiOptions combines sticky immersive mode with optional fullscreen layout, hidden
 * navigation and a light status bar bit. It then registers a listener that calls applyUiOptions
 * again whenever the sticky flag is found cleared. That repeat call passes null for the light bit,
 * so the decor view's current setting is kept.
 */
package tw.evvedor;

import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

public final class SystemUiOptionsEditor
{
    //<editor-fold desc="Public Interfaces">
    public static void applyUiOptions(final Window window, final boolean isDarkTheme,
                                      final boolean hideNavigation, Boolean hasLightStatusBar)
    {
        final View decorView = window.getDecorView();
        int uiOptions;

        // The dark theme also lays content out under the status bar and hides that bar.
        if (isDarkTheme)
        {
            uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        else
        {
            uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        if(hideNavigation) {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // A null hasLightStatusBar keeps whatever light status bar bit the decor view already has.
        uiOptions = withLightStatusBar(uiOptions, hasLightStatusBar == null ?
                                                isLightStatusBarSet(decorView) :
                                                hasLightStatusBar);

        decorView.setSystemUiVisibility(uiOptions);
        // Each call sets a new listener, replacing the previous one, with the same theme and
        // navigation choices.
        decorView.setOnSystemUiVisibilityChangeListener((visibility) ->
                        onUiVisibilityChanged(window, isDarkTheme, hideNavigation, visibility));
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">
    private static void onUiVisibilityChanged(final Window window, final boolean isDarkTheme,
                                              final boolean hideNavigation, final int visibility)
    {
        // re-apply the options once the sticky immersive flag has been cleared
        final boolean hasSystemUi = 0 == (visibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (hasSystemUi)
        {
            applyUiOptions(window, isDarkTheme, hideNavigation, null);
        }
    }

    private static boolean isLightStatusBarSet(@NonNull final View decorView)
    {
        return (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    private static int withLightStatusBar(final int uiOptions, final boolean lightStatusBar)
    {
        // Example: called with false, the light status bar bit is masked out and every other bit
        // of uiOptions is kept.
        return lightStatusBar
                ? (uiOptions | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                : (uiOptions & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
    //</editor-fold>
}
