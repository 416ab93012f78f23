/*
 * Drives a home-screen widget whose layout follows the grid cells it occupies. When the host
 * reports new size options, resizeWidget turns the minimum width and height into column and row
 * counts, picks one of six layouts, stores the matching two-digit view type for the widget id in
 * SharedPreferencesDatabase, and hands both to WidgetHelper.updateWidgetView. onUpdate later reads
 * that stored type back, so a periodic or first update redraws the same layout, and it seeds a
 * device-binding entry and a default type of 22 for ids it has not seen. onDeleted removes both
 * stored entries, and onReceive forwards every broadcast to WidgetHelper tagged as ProviderOne.
 */
package tw.evvedor.widget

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
class ChowWidgetProvider1 : AppWidgetProvider() {


    /**
     * Every drawing path in this class goes through here, and each caller passes a view type that
     * matches the layout it inflated.
     */
    fun updateViews(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, views: RemoteViews, viewType: Int){
        WidgetHelper.updateWidgetView(context, appWidgetManager, appWidgetId, views, viewType)
    }

    fun resizeWidget(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {


        // A missing options bundle gives 0 for both sizes, which yields 0 columns and 0 rows and
        // lands in the fallback branch below.
        val minWidth: Int = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: 0
        val minHeight: Int = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: 0

        // Converts dp to grid cells using a 70 dp step with 8 dp of slack: 250 dp gives (250 + 8)
        // / 70 = 3 columns, 132 dp gives 2, and 61 dp still rounds down to 0.
        val columns = (minWidth + 8) / 70
        // Rows use the same 70 dp step, so a 110 dp height gives 118 / 70 = 1 row; with 3 columns
        // that selects view type 31.
        val rows = (minHeight + 8) / 70

        Debug.w("Widget載體1__佔用格數變化__columns = $columns")
        Debug.w("Widget載體1__佔用格數變化__rows = $rows")

        var views: RemoteViews? = null
        var viewType = 0
        // Branches run from widest to narrowest and, within one width, two rows before one, so the
        // first match is the largest listed layout that fits. The view type is columns times ten
        // plus rows, which mirrors the r/c suffix of the layout name.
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
            views = RemoteViews(context?.packageName, R.layout.widget_chow_1_2r_2c)
            // Anything under 2 columns or under 1 row, including a null bundle, falls back to the
            // 2-row, 2-column layout.
            viewType = 22
        }

        // Stored before the redraw because onUpdate rebuilds views only from this saved type, so
        // later updates keep the size-matched layout.
        SharedPreferencesDatabase.getInstance().saveWidgetIDToViewType(appWidgetId, viewType)
        // The non-null assertion holds because every branch above assigns views.
        updateViews(context, appWidgetManager, appWidgetId, views!!, viewType)
    }



    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        // The host calls this on each resize, so every resize rewrites the stored view type for
        // this id.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        resizeWidget(context, appWidgetManager, appWidgetId, newOptions)
    }


    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // A null id array is ignored; otherwise each id loses both its device binding and its view
        // type, so onUpdate would treat that id as new.
        if (appWidgetIds != null) {
            // 删除相关数据
            for (appWidgetId in appWidgetIds) {
                SharedPreferencesDatabase.getInstance().deleteWidgetIDBindDevice(appWidgetId)
                SharedPreferencesDatabase.getInstance().deleteWidgetIDToViewType(appWidgetId)
                Debug.w("Widget載體1__onDeleted()_刪除WidgetID = $appWidgetId")
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The base class handles the standard widget actions first, dispatching to onUpdate,
        // onDeleted or onAppWidgetOptionsChanged; only afterwards is the same intent passed to
        // WidgetHelper with this provider's tag.
        super.onReceive(context, intent)
        WidgetHelper.dispatchWidgetIntent(context, intent, WidgetHelper.Provider.ProviderOne)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        val size = appWidgetIds.size
        for (i in 0 until size) Debug.w("Widget載體1__onUpdate()_WidgetID = ${appWidgetIds[i]}")

        // Both maps are keyed by widget id and are read once before the loop; new entries inside
        // the loop are written through separate getInstance calls.
        val map = SharedPreferencesDatabase.getInstance().mapWidgetIdBindDevice
        val mapVT = SharedPreferencesDatabase.getInstance().mapWidgetIdToViewType

        val appWidgetIdSize = appWidgetIds.size

        for (i in 0 until appWidgetIdSize){
            val appWidgetId = appWidgetIds[i]
            // Created but never used
            val views:RemoteViews = RemoteViews(context.packageName, R.layout.widget_chow_1_2r_2c)
            // 初始化item
            if (map[appWidgetId] == null) {
                // An id with no binding entry gets one stored with an empty string value.
                Debug.w("Widget載體1__onUpdate()__建立新的Widget綁定Item = $appWidgetId")
                SharedPreferencesDatabase.getInstance().saveWidgetIDBindDevice(appWidgetId, "")
            }

            // 初始化介面
            if (mapVT[appWidgetId] != null) {
                // The stored type selects the layout whose r/c suffix it encodes; a value outside
                // the six known types matches no branch, and nothing is pushed for that id.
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
                // First sighting of this id: provider one defaults to the 2-row, 2-column layout
                // and records 22 so later updates redraw the same layout.
                SharedPreferencesDatabase.getInstance().saveWidgetIDToViewType(appWidgetId, 22)
                val view = RemoteViews(context.packageName, R.layout.widget_chow_1_2r_2c)
                updateViews(context, appWidgetManager, appWidgetId, view, 22)
            }
        }
    }
}
