/*
 * Keeps each widget instance of this provider drawn with a layout that suits its size, and stores
 * per-instance state in SharedPreferencesDatabase. onUpdate gives a new instance an empty device
 * binding and view type 21, then redraws every instance from its stored view type.
 * onAppWidgetOptionsChanged turns the reported minimum size into columns and rows, picks and
 * stores a view type, and redraws. All drawing goes through updateWidgetViews to WidgetHelper, and
 * onDeleted removes both stored entries of each deleted instance.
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

class ChowWidgetProvider4 : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        for (i in appWidgetIds) {
            Debug.w("Widget載體4__onUpdate()_WidgetID = $i")
        }

        val mapWidgetIdBindDevice = SharedPreferencesDatabase.getInstance().mapWidgetIdBindDevice
        val mapWidgetIdToViewType = SharedPreferencesDatabase.getInstance().mapWidgetIdToViewType

        for (i in appWidgetIds) {
            // A missing binding is stored as an empty string; an existing binding is never
            // overwritten here.
            if (mapWidgetIdBindDevice[i] == null) {
                SharedPreferencesDatabase.getInstance().saveWidgetIDBindDevice(i, "")
            }
            // On the first update of an instance, store the default type 21, draw the 2x2 layout
            // and skip the lookup below.
            if (mapWidgetIdToViewType[i] == null) {
                SharedPreferencesDatabase.getInstance().saveWidgetIDToViewType(i, 21)
                updateWidgetViews(context, appWidgetManager, i, RemoteViews(context.packageName, R.layout.widget_layout2x2), 21)
                continue
            }
            // Each stored code picks one layout; a code outside these six matches no branch, so
            // that instance is not redrawn in this pass.
            when (mapWidgetIdToViewType[i]) {
                21 -> updateWidgetViews(context, appWidgetManager, i, RemoteViews(context.packageName, R.layout.widget_layout2x2), 21)
                31 -> updateWidgetViews(context, appWidgetManager, i, RemoteViews(context.packageName, R.layout.widget_layout3x2), 31)
                41 -> updateWidgetViews(context, appWidgetManager, i, RemoteViews(context.packageName, R.layout.widget_layout4x2), 41)
                22 -> updateWidgetViews(context, appWidgetManager, i, RemoteViews(context.packageName, R.layout.widget_layout2x2_1), 22)
                32 -> updateWidgetViews(context, appWidgetManager, i, RemoteViews(context.packageName, R.layout.widget_layout3x2_1), 32)
                42 -> updateWidgetViews(context, appWidgetManager, i, RemoteViews(context.packageName, R.layout.widget_layout4x2_1), 42)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The base class turns standard widget broadcasts into calls to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged, so those run before WidgetHelper gets the same intent, tagged
        // with this provider.
        super.onReceive(context, intent)
        WidgetHelper.dispatchWidgetIntent(context, intent, WidgetHelper.Provider.ProviderFour)
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // A null array is ignored; for each id, both the device binding and the view type are
        // removed.
        if (appWidgetIds != null) {
            for (i in appWidgetIds) {
                SharedPreferencesDatabase.getInstance().deleteWidgetIDBindDevice(i)
                SharedPreferencesDatabase.getInstance().deleteWidgetIDToViewType(i)
                Debug.w("Widget載體4__onDeleted()_刪除WidgetID = $i")
            }
        }
    }

    /**
     * Shared by onUpdate and resizeWidgetLayout, so both draw the same way.
     */
    fun updateWidgetViews(context: Context?, manager: AppWidgetManager?, widgetId: Int, views: RemoteViews, viewType: Int) {
        WidgetHelper.updateWidgetView(context, manager, widgetId, views, viewType)
    }

    override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        resizeWidgetLayout(context, appWidgetManager, appWidgetId, newOptions)
    }

    fun resizeWidgetLayout(context: Context?, manager: AppWidgetManager?, widgetId: Int, options: Bundle?) {
        // Null options give a size of 0, which falls through to the final branch.
        val minWidth = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: 0
        val minHeight = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: 0
        // The +8 rounds a size just short of a cell boundary up: width 122 gives 130 / 65 = 2
        // columns where 122 / 65 alone gives 1, and height 52 gives 60 / 60 = 1 row.
        val columns = (minWidth + 8) / 65
        val rows = (minHeight + 8) / 60
        Debug.w("Widget載體4__佔用格數變化__columns = $columns")
        Debug.w("Widget載體4__佔用格數變化__rows = $rows")

        val views: RemoteViews
        val viewType: Int
        // View type: tens digit = columns, units digit = rows
        when {
            // Branches run from largest to smallest, so the first match is the biggest layout that
            // fits: 5 columns and 3 rows give 42, and 3 columns and 1 row give 31.
            columns >= 4 && rows >= 2 -> {
                views = RemoteViews(context?.packageName, R.layout.widget_layout4x2_1)
                viewType = 42
            }
            columns >= 4 && rows >= 1 -> {
                views = RemoteViews(context?.packageName, R.layout.widget_layout4x2)
                viewType = 41
            }
            columns >= 3 && rows >= 2 -> {
                views = RemoteViews(context?.packageName, R.layout.widget_layout3x2_1)
                viewType = 32
            }
            columns >= 3 && rows >= 1 -> {
                views = RemoteViews(context?.packageName, R.layout.widget_layout3x2)
                viewType = 31
            }
            columns >= 2 && rows >= 2 -> {
                views = RemoteViews(context?.packageName, R.layout.widget_layout2x2_1)
                viewType = 22
            }
            columns >= 2 && rows >= 1 -> {
                views = RemoteViews(context?.packageName, R.layout.widget_layout2x2)
                viewType = 21
            }
            else -> {
                // Reached with fewer than 2 columns or 0 rows, e.g. 1 column and 2 rows; this
                // provider then uses its default 2x2 layout and type 21.
                views = RemoteViews(context?.packageName, R.layout.widget_layout2x2)
                viewType = 21
            }
        }
        // Saved before drawing so that a later onUpdate redraws this same layout from the stored
        // code.
        SharedPreferencesDatabase.getInstance().saveWidgetIDToViewType(widgetId, viewType)
        updateWidgetViews(context, manager, widgetId, views, viewType)
    }
}
