/*
 * Runs a third widget provider that shares the layout selection of the others but measures cells
 * with smaller steps, 65 dp per column and 60 dp per row. On resize it converts the host's minimum
 * size to columns and rows, selects one of six layouts, saves the two-digit view type per widget
 * id in SharedPreferencesDatabase and redraws through WidgetHelper.updateWidgetView. onUpdate
 * replays the saved type, or for a new id stores an empty device binding and the 4-column, 2-row
 * type 42. Deletion clears both saved entries, and all incoming intents also go to WidgetHelper
 * tagged ProviderThree.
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
class ChowWidgetProvider3 : AppWidgetProvider() {


    /**
     * All redraws in this class pass through here, each with a view type matching the inflated
     * layout.
     */
    fun updateViews(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, views: RemoteViews, viewType: Int){
        WidgetHelper.updateWidgetView(context, appWidgetManager, appWidgetId, views, viewType)
    }
    /**
     * Invoked from onAppWidgetOptionsChanged; the result is saved so onUpdate can rebuild the same
     * layout without size options.
     */
    @SuppressLint("RemoteViewLayout")
    fun resizeWidget(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?){

        // Without an options bundle both sizes are 0, so both counts are 0 and the fallback branch
        // is taken.
        val minWidth: Int = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: 0
        val minHeight: Int = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: 0

        // Columns use a 65 dp step, so 252 dp gives 260 / 65 = 4 columns where a 70 dp step would
        // give 3.
        val columns = (minWidth + 8) / 65
        // Rows use a 60 dp step; 112 dp gives 120 / 60 = 2 rows, while 110 dp gives 118 / 60 = 1.
        val rows = (minHeight + 8) / 60

        Debug.w("Widget載體3__佔用格數變化__columns = $columns")
        Debug.w("Widget載體3__佔用格數變化__rows = $rows")

        var views: RemoteViews? = null
        var viewType = 0
        // The checks go from the widest layout down and prefer two rows before one, so the first
        // hit is the largest listed layout that fits; its type is columns times ten plus rows.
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
            views = RemoteViews(context?.packageName, R.layout.widget_chow_1_2r_4c)
            viewType = 42
        }

        // Saved before redrawing because onUpdate rebuilds the layout only from this stored type.
        SharedPreferencesDatabase.getInstance().saveWidgetIDToViewType(appWidgetId, viewType)
        // views is assigned on every branch, so the non-null assertion holds.
        updateViews(context, appWidgetManager, appWidgetId, views!!, viewType)
    }



    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        // The base handler runs first, then the stored layout is recomputed from the new size
        // options.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        resizeWidget(context, appWidgetManager, appWidgetId, newOptions)
    }


    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // A null array clears nothing; each id listed loses both its binding entry and its saved
        // view type.
        if (appWidgetIds != null) {
            // 删除相关数据
            for (appWidgetId in appWidgetIds) {
                SharedPreferencesDatabase.getInstance().deleteWidgetIDBindDevice(appWidgetId)
                SharedPreferencesDatabase.getInstance().deleteWidgetIDToViewType(appWidgetId)
                Debug.w("Widget載體3__onDeleted()__刪除WidgetID = $appWidgetId")
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The base class dispatches standard widget actions to the callbacks here before
        // WidgetHelper receives the intent with the ProviderThree tag.
        super.onReceive(context, intent)
        WidgetHelper.dispatchWidgetIntent(context, intent, WidgetHelper.Provider.ProviderThree)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        val size = appWidgetIds.size
        for (i in 0 until size) Debug.w("Widget載體3__onUpdate()__WidgetID = ${appWidgetIds[i]}")

        // Both maps are keyed by widget id and read once; entries created inside the loop are
        // written through fresh getInstance calls.
        val map = SharedPreferencesDatabase.getInstance().mapWidgetIdBindDevice
        val mapVT = SharedPreferencesDatabase.getInstance().mapWidgetIdToViewType

        val appWidgetIdSize = appWidgetIds.size

        for (i in 0 until appWidgetIdSize){
            val appWidgetId = appWidgetIds[i]
            // 初始化item
            if (map[appWidgetId] == null) {
                // An id without a binding gets an entry stored with an empty string.
                Debug.w("Widget載體3__onUpdate()__建立新的Widget綁定Item = $appWidgetId")
                SharedPreferencesDatabase.getInstance().saveWidgetIDBindDevice(appWidgetId, "")
            }

            // 初始化介面
            if  (mapVT[appWidgetId] != null) {
                // The saved type chooses the layout with the same r/c suffix; any other stored
                // number leaves the widget without an update here.
                if (mapVT[appWidgetId] == 21) {
                    val view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_chow_1_1r_2c)
                    updateViews(context, appWidgetManager, appWidgetId, view, 21)
                } else if (mapVT[appWidgetId] == 31) {
                    val view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_chow_1_1r_3c)
                    updateViews(context, appWidgetManager, appWidgetId, view, 31)
                } else if (mapVT[appWidgetId] == 41) {
                    val view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_chow_1_1r_4c)
                    updateViews(context, appWidgetManager, appWidgetId, view, 41)
                } else if (mapVT[appWidgetId] == 22) {
                    val view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_chow_1_2r_2c)
                    updateViews(context, appWidgetManager, appWidgetId, view, 22)
                } else if (mapVT[appWidgetId] == 32) {
                    val view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_chow_1_2r_3c)
                    updateViews(context, appWidgetManager, appWidgetId, view, 32)
                } else if (mapVT[appWidgetId] == 42) {
                    val view: RemoteViews = RemoteViews(context.packageName, R.layout.widget_chow_1_2r_4c)
                    updateViews(context, appWidgetManager, appWidgetId, view, 42)
                }
            } else {
                // A new id defaults to type 42 and its 2-row, 4-column layout, which later updates
                // then repeat.
                SharedPreferencesDatabase.getInstance().saveWidgetIDToViewType(appWidgetId, 42)
                val view = RemoteViews(context.packageName, R.layout.widget_chow_1_2r_4c)
                updateViews(context, appWidgetManager, appWidgetId, view, 42)
            }
        }
    }
}
