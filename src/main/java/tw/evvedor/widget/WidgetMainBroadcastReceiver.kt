/*
 * Relays login, logout and refresh events to all six widget providers. onReceive turns the
 * incoming action into a status word. broadcastWidgetUpdate then sends one explicit
 * ACTION_APPWIDGET_UPDATE intent to each provider class, carrying that status under the given
 * extra key, so every provider gets the same event in the fixed order 1 to 6.
 */
package tw.evvedor.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import tw.lanmeto.log.Debug

/**
 * UI刷新器__主廣播
 *
 * 接收登入、登出與刷新UI的廣播，統一在主廣播轉發給所有的Widget Provider。
 *
 * 事件列表___
 * WIDGET_REFRESH_UI,刷新UI
 * LOGIN_SUCCESS,登入成功
 * LOGOUT_SUCCESS,登出成功
 */
class WidgetMainBroadcastReceiver : BroadcastReceiver() {

    /**
     * 廣播給所有的Widget Provider使用
     */
    fun broadcastWidgetUpdate(testContext: Context, intentKey: String, intentValue: String) {

        // Naming the provider class makes the intent explicit, so only that provider receives it;
        // the same build-and-send step repeats for each of the six providers.
        val idsProvider1 = Intent(testContext, ChowWidgetProvider1::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(intentKey, intentValue)
        }
        testContext.sendBroadcast(idsProvider1)

        val idsProvider2 = Intent(testContext, ChowWidgetProvider2::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(intentKey, intentValue)
        }
        testContext.sendBroadcast(idsProvider2)

        val idsProvider3 = Intent(testContext, ChowWidgetProvider3::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(intentKey, intentValue)
        }
        testContext.sendBroadcast(idsProvider3)

        val idsProvider4 = Intent(testContext, ChowWidgetProvider4::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(intentKey, intentValue)
        }
        testContext.sendBroadcast(idsProvider4)

        val idsProvider5 = Intent(testContext, ChowWidgetProvider5::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(intentKey, intentValue)
        }
        testContext.sendBroadcast(idsProvider5)

        val idsProvider6 = Intent(testContext, ChowWidgetProvider6::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(intentKey, intentValue)
        }
        testContext.sendBroadcast(idsProvider6)
    }


    /**
     * The testContext given here is the sender for all six outgoing broadcasts.
     */
    override fun onReceive(testContext: Context, intent: Intent) {

        // Example: the action WIDGET_ACTION_APP_LOGIN yields LOGIN_SUCCESS; any other action,
        // including a null one, yields an empty string.
        val status = when (intent.action) {

            "WIDGET_REFRESH" -> {
                Debug.w("Widget主廣播接收__刷新UI")

                "WIDGET_REFRESH_UI"
            }

            "WIDGET_ACTION_APP_LOGIN" -> {
                Debug.w("Widget主廣播接收__登入成功")

                "LOGIN_SUCCESS"
            }

            "WIDGET_ACTION_APP_LOGOUT" -> {
                Debug.w("Widget主廣播接收__登出成功")

                "LOGOUT_SUCCESS"
            }

            else -> ""
        }


        // This broadcast goes out for every action, so providers receive an empty USER_STATUS
        // value as well as the three known ones.
        broadcastWidgetUpdate(testContext, "USER_STATUS", status)
    }
}
