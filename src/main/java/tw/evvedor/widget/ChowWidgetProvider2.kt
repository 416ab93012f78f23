/*
 * Runs a second widget provider with the same size-to-layout logic as the first, differing only in
 * its fallback layout, its default type and the tag it passes to WidgetHelper. A resize maps the
 * reported minimum dp size to columns and rows, chooses a layout, saves its two-digit view type
 * under the widget id, and pushes it through WidgetHelper.updateWidgetView. onUpdate restores each
 * widget from that saved type and, for unknown ids, creates an empty device binding and a default
 * type of 32. Deletion clears both saved entries, and every received intent also reaches
 * WidgetHelper marked as ProviderTwo.
 */
package tw.evvedor.widget

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import tw.evvedor.model.wrapper.SharedPreferencesDatabase
import tw.lanmeto.log.Debug
import tw.evvedor.R

/**
 * Implementation of App Widget functionality.
 */
class ChowWidgetProvider2 : AppWidgetProvider() {


    /**
     * Shared exit for all redraws here; callers always pair a layout with the view type that names
     * it.
     */
    fun updateViews(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, views: RemoteViews, viewType: Int){
        WidgetHelper.updateWidgetView(context, appWidgetManager, appWidgetId, views, viewType)
    }

    /**
     * Called from onAppWidgetOptionsChanged with the host's new size bundle; the chosen type is
     * persisted so onUpdate can rebuild the same layout later.
     */
    @SuppressLint("RemoteViewLayout")
    fun resizeWidget(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?){
        // A null bundle turns both sizes into 0, which sends the method to the fallback branch.
        val minWidth: Int = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: 0
        val minHeight: Int = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: 0

        // Each 70 dp counts as one cell after adding 8 dp; for example 132 dp wide gives 140 / 70
        // = 2 columns, and 200 dp gives 208 / 70 = 2 as well.
        val columns = (minWidth + 8) / 70
        // A height of 140 dp gives 148 / 70 = 2 rows, so a 140 by 140 dp widget picks view type
        // 22.
        val rows = (minHeight + 8) / 70

        Debug.w("Widget載體2__佔用格數變化__columns = $columns")
        Debug.w("Widget載體2__佔用格數變化__rows = $rows")

        var views: RemoteViews? = null
        var viewType = 0
        // The first satisfied condition wins, checked from 4 columns down to 2 and from 2 rows
        // before 1; the resulting type is columns times ten plus rows.
        if (columns >= 4 && rows >= 2) {
            // Set the layout for this size
            views = RemoteViews(context?.packageName, R.layout.widget_chow_1_2r_4c)
            viewType = 42
        } else if (columns >= 4 && rows >= 1) {
            // Set the layout for this size
            views = RemoteViews(context?.packageName, R.layout.widget_chow_1_1r_4c)
            viewType = 41
        } else if (columns >= 3 && rows >= 2) {
            // Set the layout for this size
            views = RemoteViews(context?.packageName, R.layout.widget_chow_1_2r_3c)
            viewType = 32
        } else if (columns >= 3 && rows >= 1) {
            // Set the layout for this size
            views = RemoteViews(context?.packageName, R.layout.widget_chow_1_1r_3c)
            viewType = 31
        } else if (columns >= 2 && rows >= 2) {
            // Set the layout for this size
            views = RemoteViews(context?.packageName, R.layout.widget_chow_1_2r_2c)
            viewType = 22
        } else if (columns >= 2 && rows >= 1) {
            // Set the layout for this size
            views = RemoteViews(context?.packageName, R.layout.widget_chow_1_1r_2c)
            viewType = 21
        } else {
            // Fallback layout for smaller sizes
            views = RemoteViews(context?.packageName, R.layout.widget_chow_1_2r_3c)
            viewType = 32
        }

        // Persisting first lets onUpdate, which reads only this saved type, redraw the layout
        // chosen for the current size.
        SharedPreferencesDatabase.getInstance().saveWidgetIDToViewType(appWidgetId, viewType)
        // Every branch above assigns views, so the non-null assertion holds.
        updateViews(context, appWidgetManager, appWidgetId, views!!, viewType)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        // The base class call comes first, then the resize logic recomputes and stores the layout
        // for the new options.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        resizeWidget(context, appWidgetManager, appWidgetId, newOptions)
    }


    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // Nothing is cleared for a null array; each listed id has both its device binding and its
        // saved view type removed.
        if (appWidgetIds != null) {
            // 删除相关数据
            for (appWidgetId in appWidgetIds) {
                SharedPreferencesDatabase.getInstance().deleteWidgetIDBindDevice(appWidgetId)
                SharedPreferencesDatabase.getInstance().deleteWidgetIDToViewType(appWidgetId)
                Debug.w("Widget載體2__onDeleted()__刪除WidgetID = $appWidgetId")
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Standard widget broadcasts are dispatched by the base class before WidgetHelper sees the
        // intent tagged with ProviderTwo.
        super.onReceive(context, intent)
        WidgetHelper.dispatchWidgetIntent(context, intent, WidgetHelper.Provider.ProviderTwo)
    }

    /**
     * Runs for each batch of ids the host asks to refresh, including a newly placed widget that
     * has no saved entries yet.
     */
    @SuppressLint("RemoteViewLayout")
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        val size = appWidgetIds.size
        for (i in 0 until size) Debug.w("Widget載體2__onUpdate()__WidgetID = ${appWidgetIds[i]}")

        // Both lookups are keyed by widget id and taken once before the loop; writes made in the
        // loop go through new getInstance calls.
        val map = SharedPreferencesDatabase.getInstance().mapWidgetIdBindDevice
        val mapVT = SharedPreferencesDatabase.getInstance().mapWidgetIdToViewType

        val appWidgetIdSize = appWidgetIds.size

        for (i in 0 until appWidgetIdSize){
            val appWidgetId = appWidgetIds[i]
            // 初始化item
            if (map[appWidgetId] == null) {
                // Missing binding entries are created with an empty string value.
                Debug.w("Widget載體2__onUpdate()__建立新的Widget綁定Item = $appWidgetId")
                SharedPreferencesDatabase.getInstance().saveWidgetIDBindDevice(appWidgetId, "")
            }

            // 初始化介面
            if (mapVT[appWidgetId] != null) {
                // Each known type rebuilds its matching layout, e.g. a saved 41 inflates the
                // 1-row, 4-column layout; an unknown stored value skips the update.
                if (mapVT[appWidgetId] != null && mapVT[appWidgetId] == 21) {
                    val view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_chow_1_1r_2c)
                    updateViews(context, appWidgetManager, appWidgetId, view, 21)
                } else if (mapVT[appWidgetId] != null && mapVT[appWidgetId] == 31) {
                    val view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_chow_1_1r_3c)
                    updateViews(context, appWidgetManager, appWidgetId, view, 31)
                } else if (mapVT[appWidgetId] != null && mapVT[appWidgetId] == 41) {
                    val view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_chow_1_1r_4c)
                    updateViews(context, appWidgetManager, appWidgetId, view, 41)
                } else if (mapVT[appWidgetId] != null && mapVT[appWidgetId] == 22) {
                    val view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_chow_1_2r_2c)
                    updateViews(context, appWidgetManager, appWidgetId, view, 22)
                } else if (mapVT[appWidgetId] != null && mapVT[appWidgetId] == 32) {
                    val view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_chow_1_2r_3c)
                    updateViews(context, appWidgetManager, appWidgetId, view, 32)
                } else if (mapVT[appWidgetId] != null && mapVT[appWidgetId] == 42) {
                    val view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_chow_1_2r_4c)
                    updateViews(context, appWidgetManager, appWidgetId, view, 42)
                }
            } else {
                // Default for an id with no saved type is the 2-row, 3-column layout, recorded as
                // 32 so the next update repeats it.
                SharedPreferencesDatabase.getInstance().saveWidgetIDToViewType(appWidgetId, 32)
                val view = RemoteViews(context.packageName, R.layout.widget_chow_1_2r_3c)
                updateViews(context, appWidgetManager, appWidgetId, view, 32)
            }
        }
    }
}
