/*
 * Keeps the home-screen widgets of six widget provider classes in step with the app's login state,
 * the widget feature switch and the device each widget is bound to. Per-widget state lives in
 * SharedPreferencesDatabase: one map from widget ID to viewType (which picks the layout), one from
 * widget ID to a bound uniCode ("" when unbound), and a list of WidgetItem entries that can be
 * bound. updateWidgetView chooses one of the login, enable, no-device, unbound or bound-device
 * views, and it is reached from dispatchWidgetIntent, updateAllWidgets and the bind and
 * command-success handlers. Each bound view attaches PendingIntents that either start
 * WidgetPostRequestService with a command or open an activity. handleWidgetEvent turns those
 * activity intents into EventBus fragment switches 500 ms later on the main thread.
 */
package tw.evvedor.widget

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RemoteViews
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import tw.selvitro.model.WidgetItem
import tw.selvitro.model.connection.BtWbt01Connection
import tw.selvitro.model.connection.Wbt01Connection
import tw.evvedor.FragmentAddAndFindDeviceHome
import tw.evvedor.FragmentManagerDevices
import tw.evvedor.LoginActivity
import tw.evvedor.MainActivity
import tw.evvedor.PKApplication
import tw.evvedor.PKDevice
import tw.evvedor.R
import tw.evvedor.SplashActivity
import tw.evvedor.events.CurrentFragmentSwitchEvent
import tw.evvedor.events.PtDeviceSelectEvent
import tw.evvedor.model.wrapper.SharedPreferencesDatabase
import tw.evvedor.product.accessories.RelaysTrigger
import tw.lanmeto.log.Debug

/**
 * AppWidget 工具物件 (Singleton)。
 * 集中處理 Widget 的更新、綁定與解除綁定。
 */
object WidgetHelper {

    /**
     * 定義不同的 Widget Provider 類型 (密封類別)
     *
     * 用於在執行時識別屬於哪個 Provider。
     */
    sealed class Provider {
        /**
         * Each object names one provider class: updateAllWidgets maps ProviderOne to
         * ChowWidgetProvider1 through ProviderSix to ChowWidgetProvider6. handleWidgetBindDevice
         * maps them to default viewTypes in a different order: One→22, Two→32, Three→42, Four→21,
         * Five→31, Six→41.
         */
        object ProviderOne : Provider()
        object ProviderTwo : Provider()
        object ProviderThree : Provider()
        object ProviderFour : Provider()
        object ProviderFive : Provider()
        object ProviderSix : Provider()
    }

    /**
     * 更新所有 Widget 的外觀。
     *
     * @param context Context
     * @param currentProvider 呼叫此方法的來源 Provider
     * @param specifyWidgetId 指定要更新的 Widget ID (<= 0 表示更新所有)
     */
    fun updateAllWidgets(context: Context?, currentProvider: Provider?, specifyWidgetId: Int = -1) {
        // Draws every widget of one provider that already has a stored viewType, or only the
        // widget whose ID is specifyWidgetId when it is positive. Widgets with no viewType entry
        // are skipped, so a new widget is first drawn by handleWidgetBindDevice or
        // updateWidgetView, because those store its viewType.
        val appWidgetManager = AppWidgetManager.getInstance(context)

        // This list of ChowWidgetProvider1 IDs is the default. It is kept only when
        // currentProvider is null; every non-null branch below replaces it.
        var appWidgetIds = appWidgetManager.getAppWidgetIds(
            context?.let { ComponentName(it, ChowWidgetProvider1::class.java) }
        )
        when (currentProvider) {
            is Provider.ProviderOne -> {
                appWidgetIds =
                    appWidgetManager.getAppWidgetIds(context?.let { ComponentName(it, ChowWidgetProvider1::class.java) })
            }

            is Provider.ProviderTwo -> {
                appWidgetIds =
                    appWidgetManager.getAppWidgetIds(context?.let { ComponentName(it, ChowWidgetProvider2::class.java) })
            }

            is Provider.ProviderThree -> {
                appWidgetIds =
                    appWidgetManager.getAppWidgetIds(context?.let { ComponentName(it, ChowWidgetProvider3::class.java) })
            }

            is Provider.ProviderFour -> {
                appWidgetIds =
                    appWidgetManager.getAppWidgetIds(context?.let { ComponentName(it, ChowWidgetProvider4::class.java) })
            }

            is Provider.ProviderFive -> {
                appWidgetIds =
                    appWidgetManager.getAppWidgetIds(context?.let { ComponentName(it, ChowWidgetProvider5::class.java) })
            }

            is Provider.ProviderSix -> {
                appWidgetIds =
                    appWidgetManager.getAppWidgetIds(context?.let { ComponentName(it, ChowWidgetProvider6::class.java) })
            }

            // A null provider keeps the ChowWidgetProvider1 IDs read above.
            null -> {}
        }

        // Keys are widget IDs and values are viewType codes such as 21 or 42; this map decides
        // both which widgets are drawn and which layout each one gets.
        val widgetIdBindMap = SharedPreferencesDatabase.getInstance().mapWidgetIdToViewType

        // If either the provider has no widgets or no viewType was ever stored, nothing is drawn
        // and no AppWidgetManager update is made.
        if (appWidgetIds.isNotEmpty() && widgetIdBindMap.isNotEmpty()) {
            for (appWidgetId in appWidgetIds) {
                // 只更新已記錄 viewType 的 Widget ID
                if (!widgetIdBindMap.containsKey(appWidgetId)) continue
                // With specifyWidgetId = 57 and IDs [12, 57], ID 12 is skipped here and 57 goes on
                // to be drawn. A value of 0 or -1 (the default) lets every registered ID through.
                if (specifyWidgetId > 0) {
                    if (appWidgetId != specifyWidgetId) continue
                }
                val remoteViews: RemoteViews
                val viewType: Int
                // Layouts by viewType: 21→widget_chow_10_1, 22→10_2, 31→20_1, 32→20_2, 41→40_2,
                // 42→40_2_updated. The viewType chosen here is passed on and saved again by
                // updateWidgetView.
                when (widgetIdBindMap[appWidgetId]) {
                    21 -> {
                        remoteViews = RemoteViews(context?.packageName, R.layout.widget_chow_10_1)
                        viewType = 21
                    }

                    22 -> {
                        remoteViews = RemoteViews(context?.packageName, R.layout.widget_chow_10_2)
                        viewType = 22
                    }

                    31 -> {
                        remoteViews = RemoteViews(context?.packageName, R.layout.widget_chow_20_1)
                        viewType = 31
                    }

                    32 -> {
                        remoteViews = RemoteViews(context?.packageName, R.layout.widget_chow_20_2)
                        viewType = 32
                    }

                    41 -> {
                        remoteViews = RemoteViews(context?.packageName, R.layout.widget_chow_40_2)
                        viewType = 41
                    }

                    42 -> {
                        remoteViews = RemoteViews(context?.packageName, R.layout.widget_chow_40_2_updated)
                        viewType = 42
                    }

                    else -> {
                        // Any stored viewType outside the six known codes gets the 10_2 layout as
                        // viewType 22. Since updateWidgetView saves the viewType it is given, the
                        // stored value is overwritten with 22.
                        remoteViews = RemoteViews(context?.packageName, R.layout.widget_chow_10_2)
                        viewType = 22
                    }
                }

                // 如果有指定更新Widget ID，則只更新指定的Widget，否則逐一更新
                if (specifyWidgetId > 0 && appWidgetId == specifyWidgetId) {
                    // Reaching this branch with a positive specifyWidgetId means the ID matched,
                    // so the loop stops after this one widget. The else branch redraws each
                    // matching widget in turn.
                    updateWidgetView(context, appWidgetManager, specifyWidgetId, remoteViews, viewType)
                    break
                } else {
                    updateWidgetView(context, appWidgetManager, appWidgetId, remoteViews, viewType)
                }
            }
        }
    }

    /**
     * 清空所有綁定，將所有 Widget 設為未綁定狀態。
     */
    fun clearAllBindings() {
        // 從 SharedPreferences 載入現有的 Widget 綁定資料
        val widgetIdBindMap = SharedPreferencesDatabase.getInstance().mapWidgetIdBindDevice
        // The bind map holds a uniCode per widget ID, and "" marks an unbound widget. Keys stay in
        // place so that updateWidgetView takes its "" branch (unbound view) and not its
        // missing-key branch.
        if (widgetIdBindMap.isNotEmpty()) {
            // 遍歷所有綁定，並將它們設置為空字串 (表示未綁定)
            for (widgetId in widgetIdBindMap.keys) {
                // Only values change here; the key set is unchanged, so every widget ID stays
                // registered as unbound.
                widgetIdBindMap[widgetId] = ""
            }
            // Saved only when the map had entries; an empty map writes nothing.
            SharedPreferencesDatabase.getInstance().saveMapWidgetIDBindDevice(widgetIdBindMap)
        }
    }

    /**
     * 解除特定 uuid 的所有 Widget 綁定。
     */
    fun unbindDevice(uuid: String) {
        // Unbinds by substring match and saves the map, but redraws no widget; callers must
        // refresh the widgets afterwards to show the unbound view.
        val widgetIdBindMap = SharedPreferencesDatabase.getInstance().mapWidgetIdBindDevice
        if (widgetIdBindMap.size > 0) {
            for ((key, value) in widgetIdBindMap) {
                // Because stored values have the form uuid + "_" + index (see addWidgetItem),
                // contains(uuid) catches every door of the device. For example, "abc" matches both
                // "abc_1" and "abc_2". unbindWidgetsByUniCode instead needs an exact match.
                if (value.contains(uuid)) {
                    widgetIdBindMap[key] = ""
                }
            }
            SharedPreferencesDatabase.getInstance().saveMapWidgetIDBindDevice(widgetIdBindMap)
        }
    }

    /**
     * 依登入、功能啟用與綁定狀態更新指定 Widget 的畫面。
     */
    fun updateWidgetView(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        remoteViews: RemoteViews,
        viewType: Int,
        isShowSuccessIcon: Boolean = false,
        widgetCommandName: String = ""
    ) {
        // Picks which view to draw, in this order: login check, widget feature switch, empty
        // WidgetItem list, then the widget's binding. After that it stores viewType and pushes
        // remoteViews whichever branch ran. Every other view builder relies on this final push.
        val isLogin = SharedPreferencesDatabase.getInstance().loadIsLoginStatus()
        val listWidgetItem = SharedPreferencesDatabase.getInstance().listWidgetItem
        val isEnableWidgetFeature =
            SharedPreferencesDatabase.getInstance().loadIsEnableWidgetFeature()

        val widgetIdBindMap = SharedPreferencesDatabase.getInstance().mapWidgetIdBindDevice

        // When the user is logged in, the feature switch is checked before the device list. A
        // logged-in user with the feature off therefore sees the enable prompt even if devices
        // exist.
        if (isLogin) {
            if (!isEnableWidgetFeature) { // 尚未啟用 Widget 功能
                showWidgetEnableView(context, appWidgetManager, appWidgetId, remoteViews, viewType)

            } else if (listWidgetItem.size == 0) { // 沒有可供綁定的裝置
                showNoDeviceView(context, appWidgetManager, appWidgetId, remoteViews, viewType)
            } else if (widgetIdBindMap[appWidgetId] == null) {
                // A widget ID missing from the bind map is registered as unbound ("") with its
                // viewType before the unbound view is drawn. Later calls then take the "" branch
                // below.
                SharedPreferencesDatabase.getInstance().saveWidgetIDBindDevice(
                    appWidgetId,
                    ""
                )
                SharedPreferencesDatabase.getInstance().saveWidgetIDToViewType(
                    appWidgetId,
                    viewType
                )

                bindUnboundWidgetView(context, appWidgetManager, appWidgetId, remoteViews, viewType)
            } else if (widgetIdBindMap[appWidgetId] != null && widgetIdBindMap[appWidgetId] == "") { // 尚未綁定裝置
                // An empty value is the unbound marker written by clearAllBindings, unbindDevice,
                // unbindWidgetsByUniCode and the registration above.
                bindUnboundWidgetView(context, appWidgetManager, appWidgetId, remoteViews, viewType)
            } else if (widgetIdBindMap[appWidgetId] != null && widgetIdBindMap[appWidgetId] != "") {
                //已綁定裝置的正式畫面
                val bindDeviceUniCode = widgetIdBindMap[appWidgetId]
                // The stored value is a WidgetItem uniCode such as "abc_2", and the branch
                // condition has already shown it is non-null. renderBoundDeviceWidget pushes its
                // own update. If it returns early because the device cannot be resolved, the final
                // push below sends remoteViews as it arrived.
                renderBoundDeviceWidget(
                    context, appWidgetManager, appWidgetId, remoteViews, viewType,
                    bindDeviceUniCode!!, isShowSuccessIcon, widgetCommandName
                )
            } else {
                SharedPreferencesDatabase.getInstance().saveWidgetIDBindDevice(
                    appWidgetId,
                    ""
                )
                SharedPreferencesDatabase.getInstance().saveWidgetIDToViewType(
                    appWidgetId,
                    viewType
                )

                bindUnboundWidgetView(context, appWidgetManager, appWidgetId, remoteViews, viewType)
            }
        } else { //尚未登入
            // Not logged in: the request codes come from the low 32 bits of the clock. A request
            // code is part of a PendingIntent's identity, along with the Intent's action and
            // component.
            val firstPendingIntentId = System.currentTimeMillis().toInt() // 第一個 pendingIntent
            val secondPendingIntentId = System.currentTimeMillis().toInt() // 第二個 pendingIntent

            // resetWidgetViews hides every panel and returns the same object, so loginRemoteViews
            // and remoteViews are one RemoteViews.
            val loginRemoteViews = resetWidgetViews(context, remoteViews)
            loginRemoteViews.setViewVisibility(R.id.widgetLayoutLogin, View.VISIBLE)

            // The login button opens LoginActivity with no action or extras.
            val loginIntent = Intent(context, LoginActivity::class.java)
            val loginPendingIntent: PendingIntent = PendingIntent.getActivity(
                context,
                firstPendingIntentId,
                loginIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
            loginRemoteViews.setOnClickPendingIntent(
                R.id.deviceButtonLoginEnter,
                loginPendingIntent
            )

            // Despite the variable name, this Intent targets LoginActivity, with the action
            // WIDGET_EVENT and no WIDGET_EVENT extra.
            val splashIntent = Intent(context, LoginActivity::class.java)
            splashIntent.action = "WIDGET_EVENT"
            val pendingSplashIntent: PendingIntent = PendingIntent.getActivity(
                context,
                secondPendingIntentId,
                splashIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
            // Set on remoteViews, which is the same object as loginRemoteViews, so tapping the
            // title also goes to login.
            remoteViews.setOnClickPendingIntent(
                R.id.productTitlePage,
                pendingSplashIntent
            )
        }

        // 儲存 viewType
        SharedPreferencesDatabase.getInstance()
            .saveWidgetIDToViewType(appWidgetId, viewType)
        // 更新 Widget UI
        appWidgetManager?.updateAppWidget(appWidgetId, remoteViews)
    }

    /**
     * Shows the enable prompt. Tapping the whole panel sends WIDGET_NEED_ENABLE and tapping the
     * title sends WIDGET_NORMAL_ACTION, both to SplashActivity with the action WIDGET_EVENT. The
     * caller pushes the views.
     */
    fun showWidgetEnableView(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        remoteViews: RemoteViews,
        viewType: Int
    ) {
        val statusRemoteViews = resetWidgetViews(context, remoteViews)
        statusRemoteViews.setViewVisibility(R.id.widgetLayoutShowEnableView, View.VISIBLE)
        // Request code = widget ID × 100 + slot + low 32 bits of the clock, all in Int arithmetic
        // that wraps on overflow. For widget 7 and slot 1 this is 701 plus the clock value. The
        // slot offset keeps the two PendingIntents of one draw apart.
        val firstPendingIntentId = appWidgetId * 100 + 1 + System.currentTimeMillis()
            .toInt() // 第一個 pendingIntent
        val secondPendingIntentId = appWidgetId * 100 + 2 + System.currentTimeMillis()
            .toInt() // 第二個 pendingIntent

        // 增加 PendingIntent 到button
        val firstIntent = Intent(context, SplashActivity::class.java)
        // handleWidgetEvent maps the WIDGET_NEED_ENABLE extra to switchToDeviceListForEnable.
        firstIntent.action = "WIDGET_EVENT"
        firstIntent.putExtra(
            "WIDGET_EVENT",
            "WIDGET_NEED_ENABLE"
        )
        val firstPendingIntent = PendingIntent.getActivity(
            context,
            firstPendingIntentId,
            firstIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        // The click target is the enable panel itself, so any tap on the prompt fires this intent.
        statusRemoteViews.setOnClickPendingIntent(
            R.id.widgetLayoutShowEnableView,
            firstPendingIntent
        )
        // 用PendingIntent for Button ,連結到App
        val secondIntent = Intent(context, SplashActivity::class.java)
        secondIntent.action = "WIDGET_EVENT"
        secondIntent.putExtra(
            "WIDGET_EVENT", "WIDGET_NORMAL_ACTION"
        )
        val secondPendingIntent = PendingIntent.getActivity(
            context,
            secondPendingIntentId,
            secondIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        // Bound on remoteViews, the same object that resetWidgetViews returned.
        remoteViews.setOnClickPendingIntent(R.id.productTitlePage, secondPendingIntent)
    }

    /**
     * Reuses the widgetLayoutShowNoDevice panel, like showNoDeviceView, but its button opens
     * WidgetBindDeviceListActivity with BIND_DEVICE and the widget ID. The title still opens
     * MainActivity with WIDGET_NORMAL_ACTION. viewType and appWidgetManager are not read here.
     */
    fun bindUnboundWidgetView(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        remoteViews: RemoteViews,
        viewType: Int
    ) {
        val statusRemoteViews = resetWidgetViews(context, remoteViews)
        statusRemoteViews.setViewVisibility(R.id.widgetLayoutShowNoDevice, View.VISIBLE)
        val firstPendingIntentId = appWidgetId * 100 + 1 + System.currentTimeMillis()
            .toInt() // 第一個 pendingIntent
        val secondPendingIntentId = appWidgetId * 100 + 2 + System.currentTimeMillis()
            .toInt() // 第二個 pendingIntent

        // 增加 PendingIntent 到button
        val firstIntent = Intent(context, WidgetBindDeviceListActivity::class.java)
        firstIntent.action = "WIDGET_EVENT"
        firstIntent.putExtra(
            "WIDGET_EVENT",
            "BIND_DEVICE"
        )
        // The bind list screen receives the ID of the widget being bound in WIDGET_ID;
        // dispatchWidgetIntent reads the same key when a WIDGET_BIND_DEVICE intent comes back.
        firstIntent.putExtra(
            "WIDGET_ID",
            appWidgetId
        )

        val firstPendingIntent = PendingIntent.getActivity(
            context,
            firstPendingIntentId,
            firstIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        statusRemoteViews.setOnClickPendingIntent(
            R.id.deviceButtonDeviceEnter,
            firstPendingIntent
        )
        // 用PendingIntent for Button ,連結到App
        val secondIntent = Intent(context, MainActivity::class.java)
        secondIntent.action = "WIDGET_EVENT"
        secondIntent.putExtra(
            "WIDGET_EVENT", "WIDGET_NORMAL_ACTION"
        )
        val secondPendingIntent = PendingIntent.getActivity(
            context,
            secondPendingIntentId,
            secondIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        remoteViews.setOnClickPendingIntent(R.id.productTitlePage, secondPendingIntent)
    }

    /**
     * Turns a bound uniCode into a live PKDevice and a door index, then hands both to
     * updateDeviceWidgetView. It silently draws nothing if the uniCode is not in listWidgetItem,
     * if PKApplication has no device list, or if no device matches the stored uid.
     */
    fun renderBoundDeviceWidget(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        remoteViews: RemoteViews,
        viewType: Int,
        bindDeviceUniCode: String,
        isShowSuccessIcon: Boolean,
        widgetCommandName: String
    ) {
        var hasBoundDeviceInLocal = false
        var indexToRemove: WidgetItem? = null
        val listWidgetItem = SharedPreferencesDatabase.getInstance().listWidgetItem

        //跟據 bindDeviceUniCode 在listWidgetItem中尋找 widgetItem Uid
        var buildDeviceUid = ""
        var doorIndex: String? = ""

        // Linear search; the first WidgetItem whose uniCode matches wins, and break stops the
        // scan.
        for (widgetItem in listWidgetItem) {
            if (widgetItem.uniCode == bindDeviceUniCode) {
                buildDeviceUid = widgetItem.uid ?: ""
                indexToRemove = widgetItem
                hasBoundDeviceInLocal = true
                // A uniCode is built as uuid + "_" + index, so "abc_2" gives doorIndex "2". A
                // uniCode without "_" makes get(1) throw IndexOutOfBoundsException.
                doorIndex = indexToRemove.uniCode?.split("_")?.get(1)
                break
            }
        }

        if (hasBoundDeviceInLocal) {
            // A null device list ends the method with no update.
            var currentList = PKApplication.getDeviceList() ?: return
            // 本地裝置清單為空時重新取得
            if (currentList.size == 0) {
                // An empty cached list triggers a reload through loadDeviceList. A null result
                // ends the method.
                currentList = PKApplication.getInstance().loadDeviceList(null, false) ?: return
            }

            // Devices are matched on uuid against the WidgetItem's uid; if none matches, no view
            // is drawn.
            val device: PKDevice =
                currentList.find { it.uuid == buildDeviceUid } ?: return

            // Only the six known viewType codes draw anything. All six branches make the same call
            // with their own code, so any other value leaves the widget undrawn by this method.
            when (viewType) {
                21 -> {
                    updateDeviceWidgetView(
                        context,
                        appWidgetManager,
                        appWidgetId,
                        remoteViews,
                        device,
                        doorIndex,
                        21,
                        isShowSuccessIcon,
                        widgetCommandName
                    )
                }

                22 -> {
                    updateDeviceWidgetView(
                        context,
                        appWidgetManager,
                        appWidgetId,
                        remoteViews,
                        device,
                        doorIndex,
                        22,
                        isShowSuccessIcon,
                        widgetCommandName
                    )
                }

                31 -> {
                    updateDeviceWidgetView(
                        context,
                        appWidgetManager,
                        appWidgetId,
                        remoteViews,
                        device,
                        doorIndex,
                        31,
                        isShowSuccessIcon,
                        widgetCommandName
                    )
                }

                32 -> {
                    updateDeviceWidgetView(
                        context,
                        appWidgetManager,
                        appWidgetId,
                        remoteViews,
                        device,
                        doorIndex,
                        32,
                        isShowSuccessIcon,
                        widgetCommandName
                    )
                }

                41 -> {
                    updateDeviceWidgetView(
                        context,
                        appWidgetManager,
                        appWidgetId,
                        remoteViews,
                        device,
                        doorIndex,
                        41,
                        isShowSuccessIcon,
                        widgetCommandName
                    )
                }

                42 -> {
                    updateDeviceWidgetView(
                        context,
                        appWidgetManager,
                        appWidgetId,
                        remoteViews,
                        device,
                        doorIndex,
                        42,
                        isShowSuccessIcon,
                        widgetCommandName
                    )
                }
            }

        } else {
            // The WidgetItem list no longer holds this uniCode (for example after
            // cleanupWidgetItemsForDevice), yet the binding remains. Only a log line is written.
            Debug.logError("Widget助理__初始化Widget控制UI 未找到對應 UniCode = $bindDeviceUniCode")
        }
    }

    /**
     * Shown when the WidgetItem list is empty. Both the button and the title open MainActivity
     * with WIDGET_NORMAL_ACTION, which handleWidgetEvent turns into switchToHomeFragment. The
     * button's intent also carries WIDGET_ID.
     */
    fun showNoDeviceView(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        remoteViews: RemoteViews,
        viewType: Int
    ) {
        val statusRemoteViews = resetWidgetViews(context, remoteViews)
        statusRemoteViews.setViewVisibility(R.id.widgetLayoutShowNoDevice, View.VISIBLE)
        val firstPendingIntentId = appWidgetId * 100 + 1 + System.currentTimeMillis()
            .toInt() // 第一個 pendingIntent
        val secondPendingIntentId = appWidgetId * 100 + 2 + System.currentTimeMillis()
            .toInt() // 第二個 pendingIntent

        // 增加 PendingIntent 到button
        val firstIntent = Intent(context, MainActivity::class.java)
        firstIntent.action = "WIDGET_EVENT"
        firstIntent.putExtra(
            "WIDGET_EVENT",
            "WIDGET_NORMAL_ACTION"
        )
        firstIntent.putExtra(
            "WIDGET_ID",
            appWidgetId
        )

        val firstPendingIntent = PendingIntent.getActivity(
            context,
            firstPendingIntentId,
            firstIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        statusRemoteViews.setOnClickPendingIntent(
            R.id.deviceButtonDeviceEnter,
            firstPendingIntent
        )
        // 用PendingIntent for Button ,連結到App
        val secondIntent = Intent(context, MainActivity::class.java)
        secondIntent.action = "WIDGET_EVENT"
        secondIntent.putExtra(
            "WIDGET_EVENT", "WIDGET_NORMAL_ACTION"
        )
        val secondPendingIntent = PendingIntent.getActivity(
            context,
            secondPendingIntentId,
            secondIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        remoteViews.setOnClickPendingIntent(R.id.productTitlePage, secondPendingIntent)
    }

    /**
     * Chooses the control layout by product category, checked in this order: curtain codes, the
     * special codes 194/195, the other fixed codes, relay-trigger products, then everything else.
     * The first three categories show one button that opens the device page. The last two attach
     * command buttons through buildRelayControlViews or buildDoorControlViews. Pushes the result
     * itself.
     */
    fun updateDeviceWidgetView(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        widgetLayout: RemoteViews,
        device: PKDevice,
        doorIndex: String?,
        viewType: Int,
        isShowSuccessIcon: Boolean,
        widgetCommandName: String
    ) {
        // The returned object is the one passed in, so reassigning widgetLayout later still refers
        // to the caller's RemoteViews.
        var widgetLayout = resetWidgetViews(context, widgetLayout)
        /* 裝置分辨以及對應的按鈕刷新顯示處理 */
        // 檢查是否為「窗簾」類型的產品
        if (isCurtainProductType(device.productType)) {
            // Curtain icons come from getProductIconResByType; codes 190 and 247 use the generic
            // "other" drawable.
            widgetLayout.setImageViewResource(
                R.id.buttonPicCurtainButton, getProductIconResByType(device.productType)
            );
            // 顯示窗簾控制按鈕
            widgetLayout.setViewVisibility(R.id.groupCurtainButton, View.VISIBLE);
            // 更新裝置名稱
            widgetLayout.setTextViewText(
                R.id.productTitlePage,
                device.displayName
            )
            widgetLayout.setTextViewText(
                R.id.deviceNameCurtainButton,
                device.displayName
            )

            // 綁定點擊事件
            bindDeviceClickIntents(
                context,
                appWidgetManager,
                appWidgetId,
                widgetLayout,
                device,
                doorIndex
            )
        }
        // 檢查是否為「特殊門」類型的產品
        else if (isSpecialDoorType(device.productType)) {
            // 設置產品圖標
            widgetLayout.setImageViewResource(
                R.id.buttonPicCurtainButton,
                getRelayIconRes(device.productType)
            );
            // 顯示特殊門控制按鈕
            widgetLayout.setViewVisibility(R.id.groupCurtainButton, View.VISIBLE);
            // 更新裝置名稱
            widgetLayout.setTextViewText(
                R.id.productTitlePage,
                device.displayName
            )
            widgetLayout.setTextViewText(
                R.id.deviceNameCurtainButton,
                device.displayName
            )

            // 綁定點擊事件
            bindDeviceClickIntents(
                context,
                appWidgetManager,
                appWidgetId,
                widgetLayout,
                device,
                doorIndex
            )
        }
        // 檢查是否為「其他固定」類型的產品
        else if (isOtherFixedProductType(device.productType)) {

            // 設置產品圖標
            widgetLayout.setImageViewResource(
                R.id.buttonPicCurtainButton,
                R.drawable.widget_product_other
            );
            // 顯示其他固定產品控制按鈕
            widgetLayout.setViewVisibility(R.id.groupCurtainButton, View.VISIBLE);
            // 更新裝置名稱
            widgetLayout.setTextViewText(
                R.id.productTitlePage,
                device.displayName
            )
            widgetLayout.setTextViewText(
                R.id.deviceNameCurtainButton,
                device.displayName
            )
            // 綁定點擊事件
            bindDeviceClickIntents(
                context,
                appWidgetManager,
                appWidgetId,
                widgetLayout,
                device,
                doorIndex
            )
        }
        //StepByStep類型
        else if (device.getProductOrCreate().isRelayTrigger) {
            // The cast holds because isRelayTrigger was just checked. Step-by-step mode goes to
            // the single-button door builder and every other mode goes to the multi-button relay
            // builder.
            if ((device.getProductOrCreate() as RelaysTrigger).getDoorControlMode() is tw.selvitro.model.product.accessories.RelaysTrigger.StepByStepControlMode) {
                // doorIndex?.toInt() ?: 1 maps null to door 1 and "3" to 3. A non-numeric string
                // makes toInt throw NumberFormatException.
                widgetLayout = buildDoorControlViews(
                    context,
                    appWidgetId,
                    widgetLayout,
                    device,
                    device.productType,
                    doorIndex?.toInt() ?: 1,
                    viewType,
                    isShowSuccessIcon
                )
            } else {
                widgetLayout = buildRelayControlViews(
                    context,
                    appWidgetId,
                    widgetLayout,
                    device,
                    device.productType,
                    doorIndex?.toInt() ?: 1,
                    viewType,
                    isShowSuccessIcon,
                    widgetCommandName
                )
            }
        }
        //其他類型
        else {
            // Products in no other category still get the full relay button set; the command names
            // sent depend on isRelayTrigger inside the builder.
            widgetLayout = buildRelayControlViews(
                context, appWidgetId, widgetLayout, device, device.productType,
                doorIndex?.toInt() ?: 1, viewType, isShowSuccessIcon, widgetCommandName
            );
        }

        Debug.logVerbose("Widget助理__更新view至Widget上 = $appWidgetId")
        // AppWidgetManager replaces the widget's views with widgetLayout; a null manager skips the
        // push.
        appWidgetManager?.updateAppWidget(appWidgetId, widgetLayout)
    }

    /**
     * Handles intents that widget clicks sent to an activity. Only the action WIDGET_EVENT with a
     * WIDGET_EVENT extra of ADD_NEW_DEVICE, WIDGET_NEED_ENABLE, WIDGET_NORMAL_ACTION or
     * WIDGET_TO_DEVICE_PAGE leads to anything. Each case posts its fragment switch to the main
     * looper 500 ms later; any other extra, such as BIND_DEVICE, is ignored.
     */
    fun handleWidgetEvent(mainActivity: Intent) {
        if (mainActivity.action != null &&
            mainActivity.action == "WIDGET_EVENT"
        ) {
            Debug.logVerbose("Widget助理__收到WIDGET事件")
            if (mainActivity.getExtras() != null && mainActivity.getExtras()
                    ?.getString("WIDGET_EVENT") != null
            ) {
                if (mainActivity.getExtras()?.getString("WIDGET_EVENT") ==
                    "ADD_NEW_DEVICE"
                ) {
                    //方案一 => 切回裝置頁後切換至新增裝置頁
                    Handler(Looper.getMainLooper()).postDelayed({
                        switchToAddDeviceFragment()
                    }, 500)
                } else if (mainActivity.getExtras()?.getString("WIDGET_EVENT") ==
                    "WIDGET_NEED_ENABLE"
                ) {
                    //方案二 => 切回裝置頁
                    Handler(Looper.getMainLooper()).postDelayed({

                        switchToDeviceListForEnable() // 切換到裝置列表頁面
                    }, 500)
                } else if (mainActivity.getExtras()?.getString("WIDGET_EVENT") ==
                    "WIDGET_NORMAL_ACTION"
                ) {
                    //方案三 =>單純切入App
                    Handler(Looper.getMainLooper()).postDelayed({

                        switchToHomeFragment()
                    }, 500)
                } else if (mainActivity.getExtras()?.getString("WIDGET_EVENT") ==
                    "WIDGET_TO_DEVICE_PAGE"
                ) {
                    //方案四 =>切至該裝置頁面
                    Handler(Looper.getMainLooper()).postDelayed({

                        // The lambda keeps the Intent, so DEVICE_UID and DEVICE_INDEX are read
                        // when it runs, 500 ms later.
                        selectDeviceFromIntent(mainActivity)
                    }, 500)
                }
            }
        }
    }

    /**
     * Posts the refresh broadcast to the main looper after 500 ms; uid is not read.
     */
    fun refreshWidgetsDelayed(context: Context, uid: String) {
        //延遲刷新 Widget
        Handler(Looper.getMainLooper()).postDelayed({
            // 發送廣播刷新Widget
            sendWidgetRefreshBroadcast(context)
        }, 500)
    }

    fun sendWidgetRefreshBroadcast(context: Context) {
        // A local broadcast with the action WIDGET_REFRESH reaches only receivers registered with
        // LocalBroadcastManager in this process. It is not an ACTION_APPWIDGET_UPDATE intent, so
        // it does not go to the provider classes through dispatchWidgetIntent.
        val intent = Intent("WIDGET_REFRESH")
        val localBroadcast =
            LocalBroadcastManager.getInstance(context)
        localBroadcast.sendBroadcast(intent)
    }

    /**
     * 清理不再存在的 widgetId 綁定
     */
    fun cleanUpUnusedBindings(context: Context) {
        // 取得已存在的 Widget ID
        val appWidgetManager = AppWidgetManager.getInstance(context)

        // Gathers the live IDs of all six providers, then deletes every bind-map entry whose
        // widget ID is not among them. Only mapWidgetIdBindDevice is cleaned; viewType entries for
        // removed widgets stay.
        val providerComponent1 = ComponentName(context, ChowWidgetProvider1::class.java)
        val providerComponent2 = ComponentName(context, ChowWidgetProvider2::class.java)
        val providerComponent3 = ComponentName(context, ChowWidgetProvider3::class.java)
        val providerComponent4 = ComponentName(context, ChowWidgetProvider4::class.java)
        val providerComponent5 = ComponentName(context, ChowWidgetProvider5::class.java)
        val providerComponent6 = ComponentName(context, ChowWidgetProvider6::class.java)

        val appWidgetIds1 = appWidgetManager.getAppWidgetIds(providerComponent1)
        val appWidgetIds2 = appWidgetManager.getAppWidgetIds(providerComponent2)
        val appWidgetIds3 = appWidgetManager.getAppWidgetIds(providerComponent3)
        val appWidgetIds4 = appWidgetManager.getAppWidgetIds(providerComponent4)
        val appWidgetIds5 = appWidgetManager.getAppWidgetIds(providerComponent5)
        val appWidgetIds6 = appWidgetManager.getAppWidgetIds(providerComponent6)


        // Holds all IDs from the six providers in provider order; an ID is only tested for
        // presence here.
        val allAppWidgetIds = listOf<Int>().toMutableList()

        for (item in appWidgetIds1) {
            allAppWidgetIds.add(item)
        }

        for (item in appWidgetIds2) {
            allAppWidgetIds.add(item)
        }

        for (item in appWidgetIds3) {
            allAppWidgetIds.add(item)
        }

        for (item in appWidgetIds4) {
            allAppWidgetIds.add(item)
        }

        for (item in appWidgetIds5) {
            allAppWidgetIds.add(item)
        }

        for (item in appWidgetIds6) {
            allAppWidgetIds.add(item)
        }

        // 取得已綁定的 widgetId 資料
        val widgetIdMap = SharedPreferencesDatabase
            .getInstance().mapWidgetIdBindDevice
        val unboundWidgetIds = ArrayList<Int>()
        Debug.logVerbose("Widget助理__清除多餘WidgetId綁定資訊  目前存在的WidgetId數量 = ${allAppWidgetIds.size}")
        Debug.logVerbose("Widget助理__清除多餘WidgetId綁定資訊  目前對照表數量 = ${Gson().toJson(widgetIdMap)}")

        // The method returns early only when both sides are empty. With no live widgets but a
        // non-empty map, every entry is removed below.
        if (allAppWidgetIds.isEmpty() && widgetIdMap.isEmpty()) {
            return
        }

        // 找出多餘的綁定   WidgetID已不存在
        for (entry in widgetIdMap) {
            val widgetId = entry.key
            if (allAppWidgetIds.none { it == widgetId }) {
                unboundWidgetIds.add(widgetId)
            }
        }

        // 移除多餘的綁定
        for (widgetId in unboundWidgetIds) {
            // Keys are collected first and removed afterwards, because removing while iterating
            // the map would throw ConcurrentModificationException.
            widgetIdMap.remove(widgetId)
        }
        Debug.logVerbose("Widget助理__清除多餘WidgetId綁定資訊  處理後對照表數量 = ${widgetIdMap.size}")

        // The pruned map is written back, even when nothing was removed.
        SharedPreferencesDatabase
            .getInstance().saveMapWidgetIDBindDevice(widgetIdMap)
    }

    /**
     * Switches to FragmentManagerDevices, then posts a sticky PtDeviceSelectEvent with the device
     * uid and index. Being sticky, the event stays on EventBus for subscribers that register after
     * it was posted.
     */
    fun selectDeviceFromIntent(mainActivity: Intent) {
        // 先切回Manager裝置主頁
        EventBus.getDefault()
            .post(
                CurrentFragmentSwitchEvent(
                    FragmentManagerDevices(),
                    true
                )
            )
        //將裝置UUID, index 帶入,呼叫 PtDeviceSelectEvent

        val uid = mainActivity.getExtras()?.getString("DEVICE_UID")
        // Bundle.getInt returns 0 for a missing key, so ?: 1 applies only when the Intent has no
        // extras at all. An Intent with extras but no DEVICE_INDEX yields 0, not 1.
        val deviceIndex = mainActivity.getExtras()?.getInt("DEVICE_INDEX") ?: 1

        EventBus.getDefault().postSticky(
            PtDeviceSelectEvent(
                uid, deviceIndex
            )
        )
    }

    /**
     * Sends two events in this order: first back to FragmentManagerDevices, then to
     * FragmentAddAndFindDeviceHome. Reversing them would leave the device home screen on top.
     */
    fun switchToAddDeviceFragment() {
        // 先切回Manager裝置主頁
        EventBus.getDefault()
            .post(
                CurrentFragmentSwitchEvent(
                    FragmentManagerDevices(),
                    true
                )
            )

        // 再切換至 FragmentAddAndFindDeviceHome
        EventBus.getDefault()
            .post(CurrentFragmentSwitchEvent(FragmentAddAndFindDeviceHome()))
    }

    /**
     * Same single event as switchToDeviceListForEnable; both only return to
     * FragmentManagerDevices.
     */
    fun switchToHomeFragment() {

        // 先切回Manager裝置主頁
        EventBus.getDefault()
            .post(
                CurrentFragmentSwitchEvent(
                    FragmentManagerDevices(),
                    true
                )
            )
    }

    fun switchToDeviceListForEnable() {
        // 先切回Manager裝置主頁
        EventBus.getDefault()
            .post(
                CurrentFragmentSwitchEvent(
                    FragmentManagerDevices(),
                    true
                )
            )
    }

    /**
     * Entry point for intents a provider receives. ACTION_APPWIDGET_UPDATE is routed by its
     * USER_STATUS extra, and the custom actions WIDGET_BIND_DEVICE, WIDGET_COMMAND_SUCCESS and
     * WIDGET_COMMAND_FAIL by action. A null intent or any other action does nothing.
     */
    fun dispatchWidgetIntent(context: Context?, currentIntent: Intent?, provider: Provider) {
        if (currentIntent != null && currentIntent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            // LOGIN_SUCCESS, WIDGET_REFRESH_UI, WIDGET_REFRESH, unknown values and a missing
            // USER_STATUS all redraw every widget of the provider. Only REFRESH_SPECIFY_WIDGET
            // narrows it to one ID.
            when (currentIntent.getStringExtra("USER_STATUS")) {
                "LOGIN_SUCCESS" -> {
                    // 登入成功，更新 Widget
                    refreshAllWidgets(context, provider)
                }

                "LOGOUT_SUCCESS" -> {
                    refreshWidgetsOnLogout(context, provider)
                }

                "REFRESH_SPECIFY_WIDGET" -> {
                    // A missing WIDGET_ID gives -1, which updateAllWidgets treats as "all", so the
                    // specific refresh widens to every widget of the provider.
                    val widgetID = currentIntent.getIntExtra(
                        "WIDGET_ID", -1
                    )
                    refreshSpecifyWidgets(context, provider, widgetID)
                }

                "WIDGET_REFRESH_UI" -> {
                    refreshAllWidgets(context, provider)
                }

                "WIDGET_REFRESH" -> {
                    refreshAllWidgets(context, provider)
                }

                else -> {
                    // 未知狀態，預設為刷新所有小工具
                    refreshAllWidgets(context, provider)
                }
            }
        } else if (currentIntent != null && currentIntent.action == "WIDGET_BIND_DEVICE") {
            // A missing WIDGET_ID gives -1. That ID has no stored viewType, so
            // handleWidgetBindDevice falls back to the provider default and draws widget ID -1.
            val widgetID = currentIntent.getIntExtra(
                "WIDGET_ID", -1
            )
            handleWidgetBindDevice(context, currentIntent, provider, widgetID)
        } else if (currentIntent != null && currentIntent.action == "WIDGET_COMMAND_SUCCESS") {
            val widgetID = currentIntent.getIntExtra(
                "WIDGET_ID", -1
            )
            // SHOW_SUCCESS_ICON and WIDGET_COMMAND pass through to buildRelayControlViews or
            // buildDoorControlViews. A null command becomes "", which matches no button case
            // there.
            val isShowSuccessIcon = currentIntent.getBooleanExtra(
                "SHOW_SUCCESS_ICON", false
            )
            val widgetCommand = currentIntent.getStringExtra(
                "WIDGET_COMMAND"
            )
            handleWidgetCommandSuccess(
                context, currentIntent, provider, widgetID, isShowSuccessIcon,
                widgetCommand ?: ""
            )
        } else if (currentIntent != null && currentIntent.action == "WIDGET_COMMAND_FAIL") {
            val widgetID = currentIntent.getIntExtra(
                "WIDGET_ID", -1
            )
            handleWidgetCommandFail(context, currentIntent, provider, widgetID)
        }
    }

    /**
     * Redraws one widget of the provider. An ID of 0 or below redraws them all, as
     * updateAllWidgets does.
     */
    fun refreshSpecifyWidgets(
        context: Context?,
        provider: Provider?,
        specifyID: Int
    ) {
        updateAllWidgets(context, provider, specifyID)
    }

    /**
     * Same call as refreshAllWidgets; updateWidgetView reads the login flag itself, so logged-out
     * widgets get the login view.
     */
    fun refreshWidgetsOnLogout(
        context: Context?,
        provider: Provider?
    ) {
        updateAllWidgets(context, provider)
    }

    fun refreshAllWidgets(
        context: Context?,
        provider: Provider?
    ) {
        updateAllWidgets(context, provider)
    }

    /**
     * 處理 Widget 綁定裝置邏輯。
     * 依據 Widget ID 取得對應的 viewType，並重新刷新 Widget 顯示（綁定裝置後刷新）。
     */
    fun handleWidgetBindDevice(
        context: Context?,
        currentIntent: Intent?,
        provider: Provider?,
        widgetID: Int
    ) {


        // Redraws a widget after binding. It uses the viewType stored for it, or else a default
        // picked from the provider, so a widget never drawn before still gets a layout.
        // updateWidgetView then stores that viewType.
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val viewTypeMap = SharedPreferencesDatabase
            .getInstance().mapWidgetIdToViewType
        // 取得之前儲存的 Widget viewType (如果有的話)
        val existingViewType = viewTypeMap[widgetID]
        // A stored value outside the six codes matches no branch, and nothing is drawn.
        if (existingViewType != null) {
            when (existingViewType) {
                21 -> {
                    updateWidgetView(
                        context,
                        appWidgetManager,
                        widgetID,
                        RemoteViews(context?.packageName, R.layout.widget_chow_10_1),
                        21
                    )
                }

                22 -> {
                    updateWidgetView(
                        context,
                        appWidgetManager,
                        widgetID,
                        RemoteViews(context?.packageName, R.layout.widget_chow_10_2),
                        22
                    )
                }

                31 -> {
                    updateWidgetView(
                        context,
                        appWidgetManager,
                        widgetID,
                        RemoteViews(context?.packageName, R.layout.widget_chow_20_1),
                        31
                    )
                }

                32 -> {
                    updateWidgetView(
                        context,
                        appWidgetManager,
                        widgetID,
                        RemoteViews(context?.packageName, R.layout.widget_chow_20_2),
                        32
                    )
                }

                41 -> {
                    updateWidgetView(
                        context,
                        appWidgetManager,
                        widgetID,
                        RemoteViews(context?.packageName, R.layout.widget_chow_40_2),
                        41
                    )
                }

                42 -> {
                    updateWidgetView(
                        context,
                        appWidgetManager,
                        widgetID,
                        RemoteViews(context?.packageName, R.layout.widget_chow_40_2_updated),
                        42
                    )
                }
            }
        } else {
            // 如果沒有之前的類型，依 Provider 決定使用哪個布局
            if (provider is Provider.ProviderOne) {
                // The defaults follow the provider mapping in the Provider comment. A null
                // provider with no stored viewType draws nothing.
                updateWidgetView(
                    context,
                    appWidgetManager,
                    widgetID,
                    RemoteViews(context?.packageName, R.layout.widget_chow_10_2),
                    22
                )
            } else if (provider is Provider.ProviderTwo) {
                updateWidgetView(
                    context,
                    appWidgetManager,
                    widgetID,
                    RemoteViews(context?.packageName, R.layout.widget_chow_20_2),
                    32
                )
            } else if (provider is Provider.ProviderThree) {
                updateWidgetView(
                    context,
                    appWidgetManager,
                    widgetID,
                    RemoteViews(context?.packageName, R.layout.widget_chow_40_2_updated),
                    42
                )
            } else if (provider is Provider.ProviderFour) {
                updateWidgetView(
                    context,
                    appWidgetManager,
                    widgetID,
                    RemoteViews(context?.packageName, R.layout.widget_chow_10_1),
                    21
                )
            } else if (provider is Provider.ProviderFive) {
                updateWidgetView(
                    context,
                    appWidgetManager,
                    widgetID,
                    RemoteViews(context?.packageName, R.layout.widget_chow_20_1),
                    31
                )
            } else if (provider is Provider.ProviderSix) {
                updateWidgetView(
                    context,
                    appWidgetManager,
                    widgetID,
                    RemoteViews(context?.packageName, R.layout.widget_chow_40_2),
                    41
                )
            }
        }
    }

    /**
     * 解除綁定指定 uniCode 的所有 Widget，並延遲刷新這些 Widget。
     */
    fun unbindWidgetsByUniCode(uniCode: String, activity: Activity) {
        // Unbinds widgets whose stored uniCode equals uniCode exactly, such as "abc_2" but not
        // "abc_1". It saves the map once, then schedules a refresh of each unbound widget 500 ms
        // later. If nothing matched, nothing is saved or refreshed.
        val widgetIdBindMap = SharedPreferencesDatabase.getInstance().mapWidgetIdBindDevice
        if (widgetIdBindMap.isNotEmpty()) {
            val unboundWidgetIds = ArrayList<Int>()
            var hasUnbound = false
            for ((key, value) in widgetIdBindMap) {
                if (value == uniCode) {
                    widgetIdBindMap[key] = ""
                    unboundWidgetIds.add(key)
                    hasUnbound = true
                }
            }
            if (hasUnbound) {
                SharedPreferencesDatabase.getInstance().saveMapWidgetIDBindDevice(widgetIdBindMap)
                for (widgetId in unboundWidgetIds) {
                    // Each loop pass has its own widgetId, so every delayed lambda refreshes its
                    // own widget.
                    Handler(Looper.getMainLooper()).postDelayed({
                        refreshSpecifyWidgetAfterBind(widgetId, activity)
                    }, 500)
                }
            }
        }
    }

    //刷新指定的widget ID
    fun refreshSpecifyWidgetAfterBind(appWidgetId: Int, context: Activity) {
        // Forwards to sendRefreshToProvider unchanged.
        sendRefreshToProvider(appWidgetId, context)
    }

    /**
     * Finds which provider owns the widget and sends that provider class an explicit broadcast.
     * The broadcast carries ACTION_APPWIDGET_UPDATE, USER_STATUS REFRESH_SPECIFY_WIDGET and
     * WIDGET_ID, which dispatchWidgetIntent routes to refreshSpecifyWidgets.
     */
    fun sendRefreshToProvider(appWidgetId: Int, context: Activity) {
        val providerIndex = findProviderIndex(appWidgetId, context)

        // Index 0, meaning no provider owns the ID, sends nothing.
        when (providerIndex) {
            1 -> {
                val providerIntent = Intent(context, ChowWidgetProvider1::class.java)
                providerIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                providerIntent.putExtra(
                    "USER_STATUS",
                    "REFRESH_SPECIFY_WIDGET"
                )
                providerIntent.putExtra(
                    "WIDGET_ID", appWidgetId
                )
                context.sendBroadcast(providerIntent)
            }

            2 -> {
                val providerIntent = Intent(context, ChowWidgetProvider2::class.java)
                providerIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                providerIntent.putExtra(
                    "USER_STATUS",
                    "REFRESH_SPECIFY_WIDGET"
                )
                providerIntent.putExtra(
                    "WIDGET_ID", appWidgetId
                )
                context.sendBroadcast(providerIntent)
            }

            3 -> {
                val providerIntent = Intent(context, ChowWidgetProvider3::class.java)
                providerIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                providerIntent.putExtra(
                    "USER_STATUS",
                    "REFRESH_SPECIFY_WIDGET"
                )
                providerIntent.putExtra(
                    "WIDGET_ID", appWidgetId
                )
                context.sendBroadcast(providerIntent)
            }

            4 -> {
                val providerIntent = Intent(context, ChowWidgetProvider4::class.java)
                providerIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                providerIntent.putExtra(
                    "USER_STATUS",
                    "REFRESH_SPECIFY_WIDGET"
                )
                providerIntent.putExtra(
                    "WIDGET_ID", appWidgetId
                )
                context.sendBroadcast(providerIntent)
            }

            5 -> {
                val providerIntent = Intent(context, ChowWidgetProvider5::class.java)
                providerIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                providerIntent.putExtra(
                    "USER_STATUS",
                    "REFRESH_SPECIFY_WIDGET"
                )
                providerIntent.putExtra(
                    "WIDGET_ID", appWidgetId
                )
                context.sendBroadcast(providerIntent)
            }

            6 -> {
                val providerIntent = Intent(context, ChowWidgetProvider6::class.java)
                providerIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                providerIntent.putExtra(
                    "USER_STATUS",
                    "REFRESH_SPECIFY_WIDGET"
                )
                providerIntent.putExtra(
                    "WIDGET_ID", appWidgetId
                )
                context.sendBroadcast(providerIntent)
            }

            else -> {
                //should not here
            }
        }
    }

    /**
     * Returns 1 to 6 for the first provider, in class order, whose current widget ID list contains
     * appWidgetId, or 0 if none does. For example, an ID present only in ChowWidgetProvider3 gives
     * 3. All six lists are fetched up front even when provider 1 matches.
     */
    fun findProviderIndex(appWidgetId: Int, context: Context): Int {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // 尋找應該由哪個Provider 接手更新的WidgetId
        val provider1ComponentName = ComponentName(context, ChowWidgetProvider1::class.java)
        val provider2ComponentName = ComponentName(context, ChowWidgetProvider2::class.java)
        val provider3ComponentName = ComponentName(context, ChowWidgetProvider3::class.java)
        val provider4ComponentName = ComponentName(context, ChowWidgetProvider4::class.java)
        val provider5ComponentName = ComponentName(context, ChowWidgetProvider5::class.java)
        val provider6ComponentName = ComponentName(context, ChowWidgetProvider6::class.java)

        val appWidgetIds1 = appWidgetManager.getAppWidgetIds(provider1ComponentName)
        val appWidgetIds2 = appWidgetManager.getAppWidgetIds(provider2ComponentName)
        val appWidgetIds3 = appWidgetManager.getAppWidgetIds(provider3ComponentName)
        val appWidgetIds4 = appWidgetManager.getAppWidgetIds(provider4ComponentName)
        val appWidgetIds5 = appWidgetManager.getAppWidgetIds(provider5ComponentName)
        val appWidgetIds6 = appWidgetManager.getAppWidgetIds(provider6ComponentName)

        var findProvider1 = false
        var findProvider2 = false
        var findProvider3 = false
        var findProvider4 = false
        var findProvider5 = false
        var findProvider6 = false

        for (item in appWidgetIds1) {
            if (item == appWidgetId) {
                findProvider1 = true
                break
            }
        }

        // Each later scan runs only if no earlier provider matched, so the checks below return the
        // first match.
        if (!findProvider1) {
            for (item in appWidgetIds2) {
                if (item == appWidgetId) {
                    findProvider2 = true
                    break
                }
            }
        }

        if (!findProvider1 && !findProvider2) {
            for (item in appWidgetIds3) {
                if (item == appWidgetId) {
                    findProvider3 = true
                    break
                }
            }
        }

        if (!findProvider1 && !findProvider2 && !findProvider3) {
            for (item in appWidgetIds4) {
                if (item == appWidgetId) {
                    findProvider4 = true
                    break
                }
            }
        }

        if (!findProvider1 && !findProvider2 && !findProvider3 && !findProvider4) {
            for (item in appWidgetIds5) {
                if (item == appWidgetId) {
                    findProvider5 = true
                    break
                }
            }
        }

        if (!findProvider1 && !findProvider2 && !findProvider3 && !findProvider4 && !findProvider5) {
            for (item in appWidgetIds6) {
                if (item == appWidgetId) {
                    findProvider6 = true
                    break
                }
            }
        }
        if (findProvider1) {
            return 1
        } else if (findProvider2) {
            return 2
        } else if (findProvider3) {
            return 3
        } else if (findProvider4) {
            return 4
        } else if (findProvider5) {
            return 5
        } else if (findProvider6) {
            return 6
        } else {
            return 0
        }
    }

    //指令成功後依之前儲存的 viewType 刷新 Widget
    fun handleWidgetCommandSuccess(
        context: Context?, currentIntent: Intent?,
        provider: Provider?, widgetID: Int, isShowSuccessIcon: Boolean, widgetCommandName: String
    ) {
        // Redraws a widget after a command succeeded, passing the success flag and command name
        // through updateWidgetView to the button builders. A widget with no stored viewType, or an
        // unknown one, is not redrawn.
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val viewTypeMap = SharedPreferencesDatabase
            .getInstance().mapWidgetIdToViewType
        // 取得之前儲存的 Widget viewType (如果有的話)
        val existingViewType = viewTypeMap[widgetID]
        when (existingViewType) {
            21 -> {
                updateWidgetView(
                    context,
                    appWidgetManager,
                    widgetID,
                    RemoteViews(context?.packageName, R.layout.widget_chow_10_1),
                    21,
                    isShowSuccessIcon,
                    widgetCommandName
                )
            }

            31 -> {
                updateWidgetView(
                    context,
                    appWidgetManager,
                    widgetID,
                    RemoteViews(context?.packageName, R.layout.widget_chow_20_1),
                    31,
                    isShowSuccessIcon,
                    widgetCommandName
                )
            }

            41 -> {
                updateWidgetView(
                    context,
                    appWidgetManager,
                    widgetID,
                    RemoteViews(context?.packageName, R.layout.widget_chow_40_2),
                    41,
                    isShowSuccessIcon,
                    widgetCommandName
                )
            }

            22 -> {
                updateWidgetView(
                    context,
                    appWidgetManager,
                    widgetID,
                    RemoteViews(context?.packageName, R.layout.widget_chow_10_2),
                    22,
                    isShowSuccessIcon,
                    widgetCommandName
                )
            }

            32 -> {
                updateWidgetView(
                    context,
                    appWidgetManager,
                    widgetID,
                    RemoteViews(context?.packageName, R.layout.widget_chow_20_2),
                    32,
                    isShowSuccessIcon,
                    widgetCommandName
                )
            }

            42 -> {
                updateWidgetView(
                    context,
                    appWidgetManager,
                    widgetID,
                    RemoteViews(context?.packageName, R.layout.widget_chow_40_2_updated),
                    42,
                    isShowSuccessIcon,
                    widgetCommandName
                )
            }
        }
    }

    fun handleWidgetCommandFail(
        context: Context?, currentIntent: Intent?,
        provider: Provider?, widgetID: Int
    ) {
        AppWidgetManager.getInstance(context)
        // 指令失敗時目前不更新 Widget
        if (provider is Provider.ProviderOne) {
        } else if (provider is Provider.ProviderTwo) {
        } else if (provider is Provider.ProviderThree) {
        } else if (provider is Provider.ProviderFour) {
        } else if (provider is Provider.ProviderFive) {
        } else if (provider is Provider.ProviderSix) {
        }
    }

    /**
     * 依裝置與門編號建立 WidgetItem 並存入清單。
     */
    fun addWidgetItem(pkDevice: PKDevice, productIndex: Int) {
        // Enable flags are keyed by uuid + "_" + productIndex. A missing key counts as enabled, so
        // "u_3" absent gives true, while "u_2" stored as false gives false.
        val mapWidgetEnableStatus = SharedPreferencesDatabase.getInstance().mapWidgetEnableStatus
        val isEnable = if (mapWidgetEnableStatus[pkDevice.uuid + "_" + productIndex] == null) {
            true
        } else {
            mapWidgetEnableStatus[pkDevice.uuid + "_" + productIndex] == true
        }
        // The last argument is the uniCode in the form "uuid_index". updateWidgetView binds
        // widgets by this value and renderBoundDeviceWidget splits it back into a door index.
        val widgetItem = WidgetItem(
            pkDevice.uuid,
            isEnable,
            getDoorDisplayName(pkDevice, productIndex),
            pkDevice.getProductOrCreate().productName,
            pkDevice.type,
            pkDevice.uuidType,
            pkDevice.productType,
            pkDevice.uuid + "_" + productIndex
        )
        Debug.logVerbose("Widget助理__新增設備完成 開始建立WidgetItem = ${Gson().toJson(widgetItem)}")
        // Stores this one item through saveSingleWidgetItemToList; how duplicates are handled is
        // up to that method.
        SharedPreferencesDatabase.getInstance().saveSingleWidgetItemToList(widgetItem)
    }

    /**
     * Used as the subtitle in buildRelayControlViews. Only isRelayTrigger2 devices get their
     * displayName, and "" makes the caller hide the subtitle row.
     */
    fun getDeviceNameForWidget(device: PKDevice, doorIndex: Int): String {
        if (device.isRelayTrigger2){
            return device.displayName
        }
        return ""
    }

    /**
     * addWidgetItem uses this name for the WidgetItem, and buildRelayControlViews uses it for the
     * widget title.
     */
    fun getDoorDisplayName(device: PKDevice, doorIndex: Int): String {
        // For isRelayTrigger2 devices the title is the door name from the control mode, or "" if
        // the product is not a RelaysTrigger or has no mode. Other devices use displayName.
        if (device.isRelayTrigger2){
            val doorControlMode: tw.selvitro.model.product.accessories.RelaysTrigger.DoorControlMode? =
                if (device.getProductOrCreate()
                        .isRelayTrigger
                ) {
                    (device.getProductOrCreate() as RelaysTrigger)
                        .getDoorControlMode()
                } else {
                    null
                }
            return doorControlMode?.getDoorName(doorIndex) ?: ""
        }else{
            return device.displayName
        }
    }

    /**
     * Icon choice by priority. A RelaysTrigger door setting for this index decides first through
     * getDoorIconRes. Otherwise the product code lists are checked (gate, lock, simple control,
     * double relay), then a WBT connection, then any RelaysTrigger, and widget_product_all is the
     * last fallback.
     */
    fun getProductIconRes(productType: String, device: PKDevice, product: Int): Int {
        return if (hasDoorSetting(device, product)) getDoorIconRes(
            productType, device, product
        ) else if (isGateProductType(productType)) {
            R.drawable.widget_product_swing
        } else if (isLockProductType(productType)) {
            R.drawable.widget_product_sliding
        } else if (isSimpleControlProduct(productType)) {
            R.drawable.widget_product_garage
        } else if (isDoubleRelayType(productType)) {
            R.drawable.widget_product_gate
        } else if (isWbtConnection(device)) {
            R.drawable.widget_product_wbt
        } else if (isRelaysTriggerDevice(device)) {
            R.drawable.widget_product_relay
        } else {
            R.drawable.widget_product_all
        }
    }

    /**
     * True only for RelaysTrigger products that hold a door setting at doorindex; other products
     * always give false.
     */
    fun hasDoorSetting(device: PKDevice, doorindex: Int): Boolean {
        return if (device.getProductOrCreate() is RelaysTrigger) {
            (device.getProductOrCreate() as RelaysTrigger)
                .getDoorSetting(doorindex) != null
        } else {
            false
        }
    }

    /**
     * Called only after hasDoorSetting is true, which is what makes the cast to RelaysTrigger
     * hold. doorType is matched by substring, in the order GARAGE, SWING, SLIDING. A null or
     * unmatched type falls back to the same chain as getProductIconRes, minus the code lists.
     */
    fun getDoorIconRes(productType: String, device: PKDevice, devindex: Int): Int {
        val doorSetting: tw.selvitro.model.product.accessories.RelaysTrigger.DoorSetting? =
            ((device.getProductOrCreate()) as RelaysTrigger).getDoorSetting(devindex)

        val doorType = doorSetting?.doorType

        val type = doorType ?: ""

        return if (type.contains("GARAGE")) {
            R.drawable.widget_product_garage
        } else if (type.contains("SWING")) {
            R.drawable.widget_product_swing
        } else if (type.contains("SLIDING")) {
            R.drawable.widget_product_sliding
        } else {
            if (isDoubleRelayType(productType)) {
                R.drawable.widget_product_gate
            } else if (isWbtConnection(device)) {
                R.drawable.widget_product_wbt
            } else if (isRelaysTriggerDevice(device)) {
                R.drawable.widget_product_relay
            } else {
                R.drawable.widget_product_all
            }
        }
    }

    /**
     * True for a fixed set of eleven product codes; getProductIconRes gives these the garage
     * drawable.
     */
    fun isSimpleControlProduct(productType: String): Boolean {
        when (productType) {
            "125", "126", "139", "140", "196", "215", "117", "118", "119", "120", "248" -> return true
            else -> return false
        }
    }

    /**
     * Removes every WidgetItem whose uid equals deviceUid, which covers all door entries of that
     * device. Widget bindings are left alone, so a bound widget then only logs a missing uniCode
     * in renderBoundDeviceWidget. An empty list writes nothing.
     */
    fun cleanupWidgetItemsForDevice(deviceUid: String) {
        val listWidgetItem =
            SharedPreferencesDatabase.getInstance().listWidgetItem

        val updatedListWidgetItem = ArrayList<WidgetItem>()

        if (listWidgetItem.isNotEmpty()) {
            for (widgetItem in listWidgetItem) {
                if (widgetItem.uid != deviceUid) {
                    updatedListWidgetItem.add(widgetItem)
                }
            }

            // 儲存更新後的 Widget 裝置列表
            SharedPreferencesDatabase.getInstance()
                .saveListWidgetItem(updatedListWidgetItem)
        }
    }

    /**
     * Codes in this list get the swing drawable in getProductIconRes when no door setting applies.
     */
    fun isGateProductType(productType: String): Boolean {
        //[101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 116, 131, 132, 133, 134, 135, 141, 198, 201, 202, 204, 205, 207, 208, 209, 210, 211, 214, 250]
        return when (productType) {
            "101", "102", "103", "104", "105", "106", "107", "108", "109", "110", "111", "116", "131", "132", "133", "134", "135", "141", "198", "201", "202", "204", "205", "207", "208", "209", "210", "211", "214", "250" -> true

            else -> false
        }
    }

    /**
     * Codes in this list get the sliding drawable in getProductIconRes.
     */
    fun isLockProductType(productType: String): Boolean {
        //[112, 113, 114, 115, 121, 122, 123, 124, 128, 129, 130, 136, 197, 203, 206, 212, 249]
        return when (productType) {
            "112", "113", "114", "115", "121", "122", "123", "124", "128", "129", "130", "136", "197", "203", "206", "212", "249" -> true
            else -> false
        }
    }

    /**
     * These two codes also switch the pedestrian button to its exit label and icon in
     * buildRelayControlViews.
     */
    fun isDoubleRelayType(productType: String): Boolean {
        val doubleRelayTypes = listOf("193", "243")
        return doubleRelayTypes.contains(productType)
    }

    /**
     * Either connection class counts as WBT; the result chooses the WBT drawable when no earlier
     * check matched.
     */
    fun isWbtConnection(device: PKDevice): Boolean {
        return (device.getConnection() is Wbt01Connection) || (
                device.getConnection() is BtWbt01Connection)
    }

    /**
     * Type check on the product object, not the isRelayTrigger flag used elsewhere.
     */
    fun isRelaysTriggerDevice(device: PKDevice): Boolean {
        return device.getProductOrCreate() is RelaysTrigger
    }

    /**
     * Devices with these codes get the single curtain-style button in updateDeviceWidgetView, with
     * their icon from getRelayIconRes.
     */
    fun isSpecialDoorType(productType: String): Boolean {
        val specialTypes = listOf("194", "195")
        return specialTypes.contains(productType)
    }

    /**
     * Any code other than 195 gets curtainmotor1.
     */
    fun getRelayIconRes(productType: String): Int {
        return when (productType) {
            "194" -> R.drawable.widget_product_curtainmotor1
            "195" -> R.drawable.widget_product_curtainmotor2
            else -> R.drawable.widget_product_curtainmotor1
        }
    }

    /**
     * Devices with these codes show the single button with the generic "other" drawable.
     */
    fun isOtherFixedProductType(productType: String): Boolean {
        return when (productType) {
            "199", "251", "252", "253", "254", "255" -> true
            else -> false
        }
    }

    /**
     * Checked first in updateDeviceWidgetView, so these codes always get the curtain button
     * whatever else is true of the product.
     */
    fun isCurtainProductType(productType: String): Boolean {
        return when (productType) {
            "186", "187", "188", "189", "190", "244", "245", "246", "247" -> true
            else -> false
        }
    }

    /**
     * 依裝置類型、uuid 類型、副標題與產品類型取得對應圖示，找不到時回傳 0。
     */
    fun getDeviceTypeIconRes(uuidType: String, deviceType: String, subtitle: String, productType: String): Int {
        Debug.logVerbose("Widget助理__對應ICON處理__productType = $productType")
        // Maps deviceType straight to a resource value, and only TUYACam and RELAYS_TRIGGER look
        // further. Unlisted device types give 0, as the KDoc says.
        return when (deviceType) {
            "DOOR_BELL_PRO" -> 2131231264
            "SWING_GATE" -> 2131231323
            "TUYACam" -> {
                // These are substring tests, so a productType is matched whenever it contains one
                // of the listed codes anywhere in its text.
                if (productType.contains("189") || productType.contains("246")) {
                    2131231316
                } else if (productType.contains("188") || productType.contains("245")) {
                    2131231314
                } else if (productType.contains("190") || productType.contains("247")) {
                    2131231286
                } else {
                    2131231096
                }
            }

            "SLIDING_GATE" -> 2131231371
            "EyeOpenCam-Indoor_IPCAM", "EyeOpenCam-Outdoor_IPCAM", "IPCAM",
            "ChowCam-Outdoor_IPCAM", "ChowCam-Indoor_IPCAM" -> 2131231096

            "RELAYS_TRIGGER" -> {
                // Order matters for relay triggers: the product code pair first, then the
                // subtitle, then uuidType. A subtitle containing "Chow Hub" with no "WBT01" in
                // uuidType takes the second hub value. No match at all gives 0.
                if (productType.contains("193") || productType.contains("243")) {
                    2131231299
                } else if (subtitle.contains("ChowHUB") || subtitle.contains("Chow Hub")) {
                    if (uuidType.contains("WBT01")) 2131231040 else 2131231042
                } else if (uuidType.contains("WBT01")) {
                    2131231040
                } else if (uuidType.contains("OURANOS")) {
                    2131231040
                } else {
                    0
                }
            }

            "TUYABell" -> 2131231264
            "DOOR_BELL" -> 2131231318
            "GARAGE_GATE" -> 2131231328
            else -> 0
        }
    }

    /**
     * Icons for the curtain codes; any other code gets widget_product_unknown.
     */
    fun getProductIconResByType(productType: String): Int {
        return when (productType) {
            "186", "244" -> R.drawable.widget_product_curtainmotor1
            "187" -> R.drawable.widget_product_curtainmotor2
            "188", "245" -> R.drawable.widget_product_curtainmotor3
            "189", "246" -> R.drawable.widget_product_curtainmotor4
            "190", "247" -> R.drawable.widget_product_other
            else -> R.drawable.widget_product_unknown
        }
    }

    /**
     * For the single-button categories, both the button picture and the title picture open
     * MainActivity on WIDGET_TO_DEVICE_PAGE, carrying the device uuid and door index. No command
     * is attached.
     */
    fun bindDeviceClickIntents(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        widgetLayout: RemoteViews,
        device: PKDevice,
        doorIndex: String?
    ) {
        val secondPendingIntentId = appWidgetId * 100 + 1 + System.currentTimeMillis()
            .toInt() // 第一個 pendingIntent
        val thirdPendingIntentId = appWidgetId * 100 + 2 + System.currentTimeMillis()
            .toInt() // 第二個 pendingIntent
        val firstIntent = Intent(context, MainActivity::class.java)
        firstIntent.action = "WIDGET_EVENT"
        firstIntent.putExtra(
            "WIDGET_EVENT",
            "WIDGET_TO_DEVICE_PAGE"
        )

        firstIntent.putExtra(
            "DEVICE_UID",
            device.uuid
        )
        // DEVICE_INDEX is stored as a nullable Int; selectDeviceFromIntent reads it back with
        // getInt.
        firstIntent.putExtra(
            "DEVICE_INDEX",
            doorIndex?.toInt()
        )
        val pendingSecondIntent = PendingIntent.getActivity(
            context,
            secondPendingIntentId,
            firstIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        widgetLayout.setOnClickPendingIntent(
            R.id.buttonPicCurtainButton,
            pendingSecondIntent
        )

        // 用PendingIntent for Button ,連結到App
        val thirdIntent = Intent(context, MainActivity::class.java)
        thirdIntent.action = "WIDGET_EVENT"
        thirdIntent.putExtra(
            "WIDGET_EVENT",
            "WIDGET_TO_DEVICE_PAGE"
        )
        thirdIntent.putExtra(
            "DEVICE_UID",
            device.uuid
        )
        thirdIntent.putExtra(
            "DEVICE_INDEX",
            doorIndex?.toInt()
        )
        val pendingThirdIntent = PendingIntent.getActivity(
            context,
            thirdPendingIntentId,
            thirdIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        widgetLayout.setOnClickPendingIntent(
            R.id.buttonPicDeviceTitle,
            pendingThirdIntent
        )
    }

    /**
     * Puts a RemoteViews into the neutral state: the "all devices" title, the default icon and
     * every status and button panel hidden. Each view builder calls this first and then shows only
     * its own panel. It returns its argument, not a copy. groupOpenCloseStopButton is not hidden
     * here; buildRelayControlViews hides it itself.
     */
    fun resetWidgetViews(
        context: Context?,
        widgetLayout: RemoteViews
    ): RemoteViews {
        /* 初始化裝置顯示，預清除裝置顯示 */
        // 將裝置名稱和產品圖標恢復為預設
        widgetLayout.setTextViewText(
            R.id.productTitlePage,
            context?.getString(R.string.all_device)
        )
        widgetLayout.setImageViewResource(
            R.id.imageViewProductIcon, R.drawable.widget_product_all
        )
        // 隱藏狀態與按鈕區塊
        widgetLayout.setViewVisibility(R.id.groupDoorButton, View.GONE);
        widgetLayout.setViewVisibility(R.id.groupOpenStopCloseLayout, View.GONE);
        widgetLayout.setViewVisibility(R.id.groupPedOpenLayout, View.GONE);
        widgetLayout.setViewVisibility(R.id.groupOpenCloseLayout, View.GONE);
        widgetLayout.setViewVisibility(R.id.deviceNameDoorButton, View.GONE);
        widgetLayout.setViewVisibility(R.id.groupCurtainButton, View.GONE);
        widgetLayout.setViewVisibility(R.id.widgetLayoutLogin, View.GONE);
        widgetLayout.setViewVisibility(R.id.widgetLayoutShowNoDevice, View.GONE);
        widgetLayout.setViewVisibility(R.id.widgetLayoutShowEnableView, View.GONE);
        return widgetLayout
    }

    /**
     * Draws the multi-button panel. It counts the visible buttons, shows button groups by viewType
     * and that count, relabels the button named by widgetCommandName, and attaches one service
     * PendingIntent per button plus two that open the device page. In the success state it returns
     * early with no click intents.
     */
    fun buildRelayControlViews(
        context: Context?,
        appWidgetId: Int,
        widgetLayout: RemoteViews,
        device: PKDevice,
        productType: String,
        doorIndex: Int,
        viewType: Int,
        isShowSuccessIcon: Boolean,
        widgetCommandName: String
    ): RemoteViews {
        // 按鍵可見性 (0 表示可見)
        val showOpen = device.getProductOrCreate().openBtnVisible(doorIndex) == 0
        val showClose = device.getProductOrCreate().closeBtnVisible(doorIndex) == 0
        val showPed = device.getProductOrCreate().pedBtnVisible() == 0
        val showStop = device.getProductOrCreate().stopBtnVisible(doorIndex) == 0

        widgetLayout.setImageViewResource(
            R.id.imageViewProductIcon,
            getProductIconRes(productType, device, doorIndex)
        )
        // 計算可見按鍵數量
        var visibleKeyCount: Int = if (showOpen) 1 else 0
        if (showClose) {
            visibleKeyCount += 1
        }

        if (showStop) {
            visibleKeyCount += 1
        }
        if (showPed) {
            visibleKeyCount += 1
        }
        widgetLayout.setViewVisibility(R.id.groupDoorButton, View.VISIBLE)
        // The subtitle row is made visible here and may be hidden again just below.
        widgetLayout.setViewVisibility(R.id.deviceNameDoorButton, View.VISIBLE)

        //display door  setting name if needed

        widgetLayout.setTextViewText(
            R.id.productTitlePage,
            getDoorDisplayName(device, doorIndex)
        )

        //顯示裝置名稱
        val showDeviceName =
            getDeviceNameForWidget(device, doorIndex) == ""
        // A true showDeviceName means the name is "", and the row is then hidden. A non-empty name
        // is written into the row.
        if (showDeviceName) {
            widgetLayout.setViewVisibility(R.id.deviceNameDoorButton, View.GONE)
        } else {
            widgetLayout.setTextViewText(
                R.id.deviceNameDoorButton,
                getDeviceNameForWidget(device, doorIndex)
            )
        }

        // Every button group is hidden before the viewType table below shows the right ones.
        // groupOpenCloseStopButton needs this because resetWidgetViews does not hide it.
        widgetLayout.setViewVisibility(R.id.groupOpenCloseStopButton, View.GONE)
        widgetLayout.setViewVisibility(R.id.groupOpenStopCloseLayout, View.GONE)
        widgetLayout.setViewVisibility(R.id.groupPedOpenLayout, View.GONE)
        widgetLayout.setViewVisibility(R.id.groupOpenCloseLayout, View.GONE)


        // 重置按鈕圖示
        widgetLayout.setImageViewResource(
            R.id.buttonPicOpen,
            R.drawable.widget_button_open_background
        );
        widgetLayout.setImageViewResource(
            R.id.buttonPicClose,
            R.drawable.widget_button_close_background
        );
        widgetLayout.setImageViewResource(
            R.id.buttonPicStop,
            R.drawable.widget_button_stop_background
        );
        widgetLayout.setImageViewResource(
            R.id.buttonPicPedOpen,
            R.drawable.widget_button_ped_background
        );


        // Set only for codes 193/243 when ped is visible. It later picks the exit variants of the
        // success icon and the label.
        var isPedOnlyOpenExit = false

        if ((showPed) && (productType == "193" || productType == "243")
        ) {
            widgetLayout.setTextViewText(
                R.id.deviceNameTextPedOpen, context?.getString(R.string.exit_btn)
            )
            widgetLayout.setImageViewResource(
                R.id.buttonPicPedOpen,
                R.drawable.widget_button_pedexit_background
            )
            isPedOnlyOpenExit = true
        }

        // 根據 viewType 與可見按鍵數量顯示對應的按鍵區塊
        when (viewType) {
            // Table of groups by viewType. 21/22 show one group for a count of 1 and two groups
            // otherwise, including a count of 0. 31/32 show one, two or three groups for counts 1,
            // 2 and 3 or more. 41/42 show one to four groups. For example, viewType 41 with a
            // count of 3 shows groupOpenCloseStopButton, groupOpenStopCloseLayout and
            // groupPedOpenLayout.
            21, 22 -> {
                if (visibleKeyCount == 1) {
                    widgetLayout.setViewVisibility(R.id.groupOpenCloseStopButton, View.VISIBLE)
                } else {
                    widgetLayout.setViewVisibility(R.id.groupOpenCloseStopButton, View.VISIBLE)
                    widgetLayout.setViewVisibility(R.id.groupOpenStopCloseLayout, View.VISIBLE)
                }
            }

            31, 32 -> {
                if (visibleKeyCount == 1) {
                    widgetLayout.setViewVisibility(R.id.groupOpenCloseStopButton, View.VISIBLE)
                } else if (visibleKeyCount == 2) {
                    widgetLayout.setViewVisibility(R.id.groupOpenCloseStopButton, View.VISIBLE)
                    widgetLayout.setViewVisibility(R.id.groupOpenStopCloseLayout, View.VISIBLE)
                } else {
                    widgetLayout.setViewVisibility(R.id.groupOpenCloseStopButton, View.VISIBLE)
                    widgetLayout.setViewVisibility(R.id.groupOpenStopCloseLayout, View.VISIBLE)
                    widgetLayout.setViewVisibility(R.id.groupPedOpenLayout, View.VISIBLE)
                }
            }

            41, 42 -> {
                if (visibleKeyCount == 1) {
                    widgetLayout.setViewVisibility(R.id.groupOpenCloseStopButton, View.VISIBLE)
                } else if (visibleKeyCount == 2) {
                    widgetLayout.setViewVisibility(R.id.groupOpenCloseStopButton, View.VISIBLE)
                    widgetLayout.setViewVisibility(R.id.groupOpenStopCloseLayout, View.VISIBLE)
                } else if (visibleKeyCount == 3) {
                    widgetLayout.setViewVisibility(R.id.groupOpenCloseStopButton, View.VISIBLE)
                    widgetLayout.setViewVisibility(R.id.groupOpenStopCloseLayout, View.VISIBLE)
                    widgetLayout.setViewVisibility(R.id.groupPedOpenLayout, View.VISIBLE)
                } else {
                    widgetLayout.setViewVisibility(R.id.groupOpenCloseStopButton, View.VISIBLE)
                    widgetLayout.setViewVisibility(R.id.groupOpenStopCloseLayout, View.VISIBLE)
                    widgetLayout.setViewVisibility(R.id.groupPedOpenLayout, View.VISIBLE)
                    widgetLayout.setViewVisibility(R.id.groupOpenCloseLayout, View.VISIBLE)
                }
            }

            else -> {}
        }

        // 顯示指令成功狀態，此時不重新綁定點擊事件
        if (isShowSuccessIcon) {

            // Both naming schemes are handled: RELAY1–4 come from relay-trigger products and FULL
            // OPEN, FULL CLOSE, STOP and PED OPEN from other products. RELAY1 and FULL OPEN mark
            // the same open button. An unmatched name changes no button.
            when (widgetCommandName) {
                "RELAY1" -> {
                    widgetLayout.setImageViewResource(
                        R.id.buttonPicOpen,
                        R.drawable.widget_button_open_success_background
                    )
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextOpen,
                        context?.getString(R.string.control_success)
                    );
                }

                "RELAY2" -> {
                    // 設定第二按鍵為成功狀態
                    widgetLayout.setImageViewResource(
                        R.id.buttonPicClose,
                        R.drawable.widget_button_close_success_background
                    )
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextClose,
                        context?.getString(R.string.control_success)
                    )
                }

                "RELAY3" -> {
                    // 設定第三按鍵為成功狀態
                    widgetLayout.setImageViewResource(
                        R.id.buttonPicStop,
                        R.drawable.widget_button_stop_success_background
                    )
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextStop,
                        context?.getString(R.string.control_success)
                    )
                }

                "RELAY4" -> {
                    // 設定第四按鍵為成功狀態
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextPedOpen,
                        context?.getString(R.string.control_success)
                    )
                    if (isPedOnlyOpenExit == false) {
                        widgetLayout.setImageViewResource(
                            R.id.buttonPicPedOpen,
                            R.drawable.widget_button_ped_success_background
                        )
                    } else {
                        widgetLayout.setImageViewResource(
                            R.id.buttonPicPedOpen,
                            R.drawable.widget_button_pedexit_success_background
                        )
                    }
                }

                "FULL OPEN" -> {
                    // 設定開啟按鍵為成功狀態
                    widgetLayout.setImageViewResource(
                        R.id.buttonPicOpen,
                        R.drawable.widget_button_open_success_background
                    )
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextOpen,
                        context?.getString(R.string.control_success)
                    )
                }

                "FULL CLOSE" -> {
                    // 設定關閉按鍵為成功狀態
                    widgetLayout.setImageViewResource(
                        R.id.buttonPicClose,
                        R.drawable.widget_button_close_success_background
                    )
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextClose,
                        context?.getString(R.string.control_success)
                    )
                }

                "STOP" -> {
                    // 設定停止按鍵為成功狀態
                    widgetLayout.setImageViewResource(
                        R.id.buttonPicStop,
                        R.drawable.widget_button_stop_success_background
                    )
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextStop,
                        context?.getString(R.string.control_success)
                    )
                }

                "PED OPEN" -> {
                    // 設定Ped開按鍵為成功狀態
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextPedOpen,
                        context?.getString(R.string.control_success)
                    )
                    if (isPedOnlyOpenExit == false) {
                        widgetLayout.setImageViewResource(
                            R.id.buttonPicPedOpen,
                            R.drawable.widget_button_ped_success_background
                        )
                    } else {
                        widgetLayout.setImageViewResource(
                            R.id.buttonPicPedOpen,
                            R.drawable.widget_button_pedexit_success_background
                        )
                    }
                }
            }
            // The early return skips every setOnClickPendingIntent below. The pushed views
            // therefore carry no click intents until the widget is next drawn with
            // isShowSuccessIcon false.
            return widgetLayout

        } else {
            // Without the success flag, only the named button's label is set back to its normal
            // text. With an empty command name, every label keeps its layout default.
            when (widgetCommandName) {
                "RELAY1" -> {
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextOpen,
                        context?.getString(R.string.open)
                    )
                }

                "RELAY2" -> {
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextClose,
                        context?.getString(R.string.close)
                    )
                }

                "RELAY3" -> {
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextStop,
                        context?.getString(R.string.stop)
                    )
                }

                "RELAY4" -> {
                    if (isPedOnlyOpenExit == false) {
                        widgetLayout.setTextViewText(
                            R.id.deviceNameTextPedOpen,
                            context?.getString(R.string.open_exit)
                        )
                    } else {
                        widgetLayout.setTextViewText(
                            R.id.deviceNameTextPedOpen,
                            context?.getString(R.string.exit_btn)
                        )
                    }
                }

                "FULL OPEN" -> {
                    // 如果是開啟指令，設定開啟按鍵文字
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextOpen,
                        context?.getString(R.string.open)
                    )
                }

                "FULL CLOSE" -> {
                    // 如果是關閉指令，設定關閉按鍵文字
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextClose,
                        context?.getString(R.string.close)
                    )
                }

                "STOP" -> {
                    // 如果是停止指令，設定停止按鍵文字
                    widgetLayout.setTextViewText(
                        R.id.deviceNameTextStop,
                        context?.getString(R.string.stop)
                    )
                }

                "PED OPEN" -> {
                    // 如果是行人開啟指令，設定行人開啟按鍵文字
                    if (isPedOnlyOpenExit == false) {
                        widgetLayout.setTextViewText(
                            R.id.deviceNameTextPedOpen,
                            context?.getString(R.string.open_exit)
                        )
                    } else {
                        widgetLayout.setTextViewText(
                            R.id.deviceNameTextPedOpen,
                            context?.getString(R.string.exit_btn)
                        )
                    }
                }
            }
        }

        //設定各按鍵點擊送出的指令

        val uuid = device.uuid
        val pinCode = device.pinCode

        // Six request codes with slot offsets 1 to 6 from the same formula as elsewhere. Slots 1–4
        // go to the command services and 5–6 to the two device-page activities.
        val firstPendingIntentId = appWidgetId * 100 + 1 + System.currentTimeMillis()
            .toInt()
        val secondPendingIntentId = appWidgetId * 100 + 2 + System.currentTimeMillis()
            .toInt()
        val thirdPendingIntentId = appWidgetId * 100 + 3 + System.currentTimeMillis()
            .toInt()
        val fourthPendingIntentId = appWidgetId * 100 + 4 + System.currentTimeMillis()
            .toInt()
        val fifthPendingIntentId = appWidgetId * 100 + 5 + System.currentTimeMillis()
            .toInt()
        val sixthPendingIntentId = appWidgetId * 100 + 6 + System.currentTimeMillis()
            .toInt()
        // 依產品類型決定各按鍵送出的指令

        var buttonOpen =
            "FULL OPEN"
        var buttonClose =
            "FULL CLOSE"
        var buttonStop =
            "STOP"
        var buttonPedOpen =
            "PED OPEN"

        // Relay-trigger products send RELAY1–RELAY4 in place of the named commands. The success
        // labels above match either form.
        if (device.getProductOrCreate().isRelayTrigger) {
            buttonOpen = "RELAY1"
            buttonClose = "RELAY2"
            buttonStop = "RELAY3"
            buttonPedOpen = "RELAY4"
        }

        // Every button, hidden or not, gets a service intent carrying UUID, COMMAND, PINCODE and
        // WIDGET_ID. The intents differ only in COMMAND and request code.
        val openIntent = Intent(context, WidgetPostRequestService::class.java)
        openIntent.putExtra("UUID", uuid)
        openIntent.putExtra("COMMAND", buttonOpen)
        openIntent.putExtra("PINCODE", pinCode)
        openIntent.putExtra("WIDGET_ID", appWidgetId)

        val openPendingIntent = PendingIntent.getService(
            context, firstPendingIntentId, openIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        widgetLayout.setOnClickPendingIntent(
            R.id.buttonPicOpen, openPendingIntent
        )

        val closeIntent = Intent(context, WidgetPostRequestService::class.java)
        closeIntent.putExtra("UUID", uuid)
        closeIntent.putExtra("COMMAND", buttonClose)
        closeIntent.putExtra("PINCODE", pinCode)
        closeIntent.putExtra("WIDGET_ID", appWidgetId)

        val closePendingIntent = PendingIntent.getService(
            context, secondPendingIntentId, closeIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        widgetLayout.setOnClickPendingIntent(
            R.id.buttonPicClose, closePendingIntent
        )

        val stopIntent = Intent(context, WidgetPostRequestService::class.java)
        stopIntent.putExtra("UUID", uuid)
        stopIntent.putExtra("COMMAND", buttonStop)
        stopIntent.putExtra("PINCODE", pinCode)
        stopIntent.putExtra("WIDGET_ID", appWidgetId)

        val stopPendingIntent = PendingIntent.getService(
            context, thirdPendingIntentId, stopIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        widgetLayout.setOnClickPendingIntent(R.id.buttonPicStop, stopPendingIntent)

        val pedOpenIntent = Intent(context, WidgetPostRequestService::class.java)
        pedOpenIntent.putExtra("UUID", uuid)
        pedOpenIntent.putExtra("COMMAND", buttonPedOpen)
        pedOpenIntent.putExtra("PINCODE", pinCode)
        pedOpenIntent.putExtra("WIDGET_ID", appWidgetId)

        val pedOpenPendingIntent = PendingIntent.getService(
            context, fourthPendingIntentId, pedOpenIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        widgetLayout.setOnClickPendingIntent(
            R.id.buttonPicPedOpen, pedOpenPendingIntent
        )

        // 用PendingIntent for Button ,連結到App
        val seventhIntent = Intent(context, MainActivity::class.java)
        seventhIntent.action = "WIDGET_EVENT"
        seventhIntent.putExtra(
            "WIDGET_EVENT",
            "WIDGET_TO_DEVICE_PAGE"
        )
        seventhIntent.putExtra("DEVICE_UID", device.uuid)
        // doorIndex here is the Int already resolved by updateDeviceWidgetView, with 1 standing in
        // for a null value.
        seventhIntent.putExtra("DEVICE_INDEX", doorIndex)

        val seventhPendingIntent = PendingIntent.getActivity(
            context,
            fifthPendingIntentId,
            seventhIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        widgetLayout.setOnClickPendingIntent(
            R.id.imageViewProductIcon,
            seventhPendingIntent
        )

        // 用PendingIntent for Button ,連結到App
        val eighthIntent = Intent(context, MainActivity::class.java)
        eighthIntent.action = "WIDGET_EVENT"
        eighthIntent.putExtra(
            "WIDGET_EVENT",
            "WIDGET_TO_DEVICE_PAGE"
        )
        eighthIntent.putExtra("DEVICE_UID", device.uuid)
        eighthIntent.putExtra("DEVICE_INDEX", doorIndex)

        val eightPendingIntent = PendingIntent.getActivity(
            context,
            sixthPendingIntentId,
            eighthIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        widgetLayout.setOnClickPendingIntent(
            R.id.buttonPicDeviceTitle,
            eightPendingIntent
        )


        return widgetLayout
    }

    /**
     * Draws the step-by-step door panel. It counts open, close, stop and walk visibility, and
     * builds a panel only when exactly one is visible. Any other count returns the layout as
     * resetWidgetViews left it, with every button group hidden.
     */
    fun buildDoorControlViews(
        context: Context?,
        appWidgetId: Int,
        widgetLayout: RemoteViews,
        device: PKDevice,
        productType: String,
        doorIndex: Int,
        viewType: Int,
        isShowSuccessIcon: Boolean = false,
        widgetCommandName: String = ""
    ): RemoteViews {
        // 按鍵可見性 (0 表示可見)
        val showOpen = device.getProductOrCreate().openBtnVisible(doorIndex) == 0
        val showClose = device.getProductOrCreate().closeBtnVisible(doorIndex) == 0
        device.getProductOrCreate().pedBtnVisible()
        val showStop = device.getProductOrCreate().stopBtnVisible(doorIndex) == 0
        widgetLayout.setImageViewResource(
            R.id.imageViewProductIcon,
            getProductIconRes(productType, device, doorIndex)
        )
        // The caller has already checked that the mode is StepByStepControlMode, so
        // doorControlMode is non-null here. A value of 0 means visible, as for the other buttons.
        val showWalk =
            (device.getProductOrCreate() as tw.selvitro.model.product.accessories.RelaysTrigger).doorControlMode!!
                .getWalkBtnVisible(doorIndex) == 0
        // 計算可見按鍵數量
        var visibleKeyCount: Int = 0
        if (showOpen) {
            visibleKeyCount += 1
        }

        if (showClose) {
            visibleKeyCount += 1
        }
        if (showStop) {
            visibleKeyCount += 1
        }
        if (showWalk) {
            visibleKeyCount += 1
        }
        if (visibleKeyCount == 1) {
            widgetLayout.setViewVisibility(R.id.groupDoorButton, View.VISIBLE)
            widgetLayout.setViewVisibility(R.id.groupOpenCloseStopButton, View.VISIBLE)
            widgetLayout.setViewVisibility(R.id.deviceNameDoorButton, View.VISIBLE)

            //display door  setting name if needed
            var doorName = ""

            // Door indexes 1–4 read the matching door setting's name. Any other index, or an empty
            // name, falls back to the device displayName.
            when (doorIndex) {
                1 -> doorName = device.relaysTriggerDoor1Setting?.doorName?.toString() ?: ""
                2 -> doorName = device.relaysTriggerDoor2Setting?.doorName?.toString() ?: ""
                3 -> doorName = device.relaysTriggerDoor3Setting?.doorName?.toString() ?: ""
                4 -> doorName = device.relaysTriggerDoor4Setting?.doorName?.toString() ?: ""
            }

            if (doorName.isEmpty()) {
                doorName = device.displayName
            }

            widgetLayout.setTextViewText(
                R.id.productTitlePage,
                doorName
            )

            widgetLayout.setTextViewText(
                R.id.deviceNameDoorButton,
                device.displayName
            )

            // 顯示指令成功狀態
            if (isShowSuccessIcon) {
                widgetLayout.setImageViewResource(
                    R.id.buttonPicOpen,
                    R.drawable.widget_button_open_success_background
                )
                widgetLayout.setTextViewText(
                    R.id.deviceNameTextOpen,
                    context?.getString(
                        R.string.control_success
                    )
                )
            } else {
                widgetLayout.setImageViewResource(
                    R.id.buttonPicOpen,
                    R.drawable.widget_button_open_background
                )
                widgetLayout.setTextViewText(
                    R.id.deviceNameTextOpen,
                    context?.getString(R.string.open_entrance)
                )

                // The single button sends RELAY plus the door number, so door 3 sends "RELAY3". An
                // index outside 1–4 sends an empty COMMAND.
                var doorIndexTextCommandHigher: String = ""
                when (doorIndex) {
                    1 -> doorIndexTextCommandHigher = "RELAY1"
                    2 -> doorIndexTextCommandHigher = "RELAY2"
                    3 -> doorIndexTextCommandHigher = "RELAY3"
                    4 -> doorIndexTextCommandHigher = "RELAY4"
                }

                //設定按鍵點擊送出的指令
                val uuid = device.uuid
                val pinCode = device.pinCode
                val firstPendingIntentId = appWidgetId * 100 + 1 + System.currentTimeMillis()
                    .toInt() // 第一個 pendingIntent
                val secondPendingIntentId = appWidgetId * 100 + 2 + System.currentTimeMillis()
                    .toInt() // 第二個 pendingIntent
                val thirdPendingIntentId = appWidgetId * 100 + 3 + System.currentTimeMillis()
                    .toInt() // 第三個 pendingIntent

                // 開門指令
                val openIntent = Intent(context, WidgetPostRequestService::class.java)
                openIntent.putExtra("UUID", uuid)
                openIntent.putExtra("COMMAND", doorIndexTextCommandHigher)
                openIntent.putExtra("PINCODE", pinCode)
                openIntent.putExtra("WIDGET_ID", appWidgetId)
                val openPendingIntent: PendingIntent = PendingIntent.getService(
                    context, firstPendingIntentId, openIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                widgetLayout.setOnClickPendingIntent(
                    R.id.buttonPicOpen,
                    openPendingIntent
                )
                // 用PendingIntent for Button ,連結到App
                val secondIntent = Intent(context, MainActivity::class.java)
                secondIntent.action = "WIDGET_EVENT"
                secondIntent.putExtra(
                    "WIDGET_EVENT",
                    "WIDGET_TO_DEVICE_PAGE"
                )
                secondIntent.putExtra("DEVICE_UID", device.uuid)
                secondIntent.putExtra("DEVICE_INDEX", doorIndex)

                // The product icon and the title picture both open the device page with the uuid
                // and door index. handleWidgetEvent routes that to selectDeviceFromIntent.
                val secondPendingIntent = PendingIntent.getActivity(
                    context,
                    secondPendingIntentId,
                    secondIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                widgetLayout.setOnClickPendingIntent(
                    R.id.imageViewProductIcon,
                    secondPendingIntent
                )
                // 用PendingIntent for Button ,連結到App
                val thirdIntent = Intent(context, MainActivity::class.java)
                thirdIntent.action = "WIDGET_EVENT"
                thirdIntent.putExtra(
                    "WIDGET_EVENT",
                    "WIDGET_TO_DEVICE_PAGE"
                )
                thirdIntent.putExtra("DEVICE_UID", device.uuid)
                thirdIntent.putExtra("DEVICE_INDEX", doorIndex)

                val thirdPendingIntent = PendingIntent.getActivity(
                    context,
                    thirdPendingIntentId,
                    thirdIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                widgetLayout.setOnClickPendingIntent(
                    R.id.buttonPicDeviceTitle,
                    thirdPendingIntent
                )
            }
        }
        // Returns the same RemoteViews it received, which updateDeviceWidgetView then pushes.
        return widgetLayout
    }
}
