/*
 * Sends a widget command to the backend as an authenticated JSON POST and, on success, flashes a
 * success icon on the widget that issued it. onHandleIntent reads the request extras, adds a
 * timestamp and a random nonce, takes the logged-in user's access token and calls postRequest.
 * Only on HTTP 200 does postRequest call broadcastCommandResult. That method finds which of the
 * six provider classes owns the widget id and sends it a show-icon broadcast, then a hide-icon one
 * 1.5 seconds later. Any missing input ends the work without sending a request.
 */
package tw.evvedor.widget

import android.app.IntentService
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom

import org.json.JSONObject

import tw.evvedor.PKApplication
import tw.evvedor.model.wrapper.SharedPreferencesDatabase
import tw.lanmeto.log.Debug

/**
 * 發送Post核心__API
 */
class WidgetPostRequestService : IntentService("PostRequestService") {

    //----------------------------------------------------------------------------------------------------------------//

    /**
     * API成功後通知widgetId所屬的Provider顯示成功圖示，1.5秒後恢復。
     */
    fun broadcastCommandResult(command: String, widgetId: Int) {
        // Each provider's current widget ids are fetched once up front; both the ownership checks
        // and the final edge-case check read these arrays.
        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)

        val idsProvider1 = ComponentName(applicationContext, ChowWidgetProvider1::class.java)
        val idsProvider2 = ComponentName(applicationContext, ChowWidgetProvider2::class.java)
        val idsProvider3 = ComponentName(applicationContext, ChowWidgetProvider3::class.java)
        val idsProvider4 = ComponentName(applicationContext, ChowWidgetProvider4::class.java)
        val idsProvider5 = ComponentName(applicationContext, ChowWidgetProvider5::class.java)
        val idsProvider6 = ComponentName(applicationContext, ChowWidgetProvider6::class.java)

        val provider1AppWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(idsProvider1)
        val provider2AppWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(idsProvider2)
        val provider3AppWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(idsProvider3)
        val provider4AppWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(idsProvider4)
        val provider5AppWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(idsProvider5)
        val provider6AppWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(idsProvider6)

        // The main-looper Handler outlives this call, so the delayed reset still fires after
        // onHandleIntent returns; inside apply, this refers to that Handler.
        Handler(Looper.getMainLooper()).apply {

            //廣播，widgetId屬於此Provider時回傳true
            fun broadcastCommandToProviderIds(
                widgetId: Int,
                appWidgetIds: IntArray,
                providerClass: Class<*>,
                providerName: String
            ): Boolean {

                // True only when widgetId appears in this provider's id list, which decides
                // whether this provider gets the pair of broadcasts.
                val bol = appWidgetIds.any { PID -> widgetId == PID }
                if (bol) {

                    Debug.w("WidgetPost__準備POST结果__發送廣播至${providerName} = $widgetId")

                    /**
                     * 廣播回去
                     */
                    val returnRequestData = Intent(applicationContext, providerClass).apply {
                        // The show and reset broadcasts share this action and differ only in
                        // SHOW_SUCCESS_ICON, so the provider tells them apart by that flag.
                        action = "WIDGET_COMMAND_SUCCESS"
                        putExtra("WIDGET_ID", widgetId)
                        putExtra("SHOW_SUCCESS_ICON", true)
                        putExtra("WIDGET_COMMAND", command)
                    }
                    applicationContext.sendBroadcast(returnRequestData)

                    /**
                     * 1.5秒後恢復ICON
                     */
                    this.postDelayed({
                        // Runs 1500 ms later on the main thread and sends the same extras with the
                        // flag set to false, restoring the normal icon.
                        val resetRequestData = Intent(applicationContext, providerClass).apply {
                            action = "WIDGET_COMMAND_SUCCESS"
                            putExtra("WIDGET_ID", widgetId)
                            putExtra("SHOW_SUCCESS_ICON", false)
                            putExtra("WIDGET_COMMAND", command)
                        }
                        applicationContext.sendBroadcast(resetRequestData)
                    }, 1500L)

                    return true
                }
                return false
            }


            //廣播搜尋觸發，找到第一個所屬的Provider即結束
            if (broadcastCommandToProviderIds(widgetId, provider1AppWidgetIds, ChowWidgetProvider1::class.java, "Provider_1")) return
            // Because apply is inline, each return leaves broadcastCommandResult entirely.
            // Providers are tried in order 1 to 6: an id found in provider 3's list is checked
            // against 1 and 2 first, and then only provider 3 is notified.
            if (broadcastCommandToProviderIds(widgetId, provider2AppWidgetIds, ChowWidgetProvider2::class.java, "Provider_2")) return
            if (broadcastCommandToProviderIds(widgetId, provider3AppWidgetIds, ChowWidgetProvider3::class.java, "Provider_3")) return
            if (broadcastCommandToProviderIds(widgetId, provider4AppWidgetIds, ChowWidgetProvider4::class.java, "Provider_4")) return
            if (broadcastCommandToProviderIds(widgetId, provider5AppWidgetIds, ChowWidgetProvider5::class.java, "Provider_5")) return
            if (broadcastCommandToProviderIds(widgetId, provider6AppWidgetIds, ChowWidgetProvider6::class.java, "Provider_6")) return

            //邊緣狀況__API完成widgetId不存在於任何provider裡面
            if (provider1AppWidgetIds.any { PID -> widgetId == PID }.not()
                && provider2AppWidgetIds.any { PID -> widgetId == PID }.not()
                && provider3AppWidgetIds.any { PID -> widgetId == PID }.not()
                && provider4AppWidgetIds.any { PID -> widgetId == PID }.not()
                && provider5AppWidgetIds.any { PID -> widgetId == PID }.not()
                && provider6AppWidgetIds.any { PID -> widgetId == PID }.not()
            ) {

                // Reached only when no provider list held the id, so no broadcast is sent for this
                // result.
                Debug.w("WidgetPost__準備POST结果__API完成 但widgetId不存在於任何provider裡面 = $widgetId")
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------//

    /**
     * 用於生成指定長度的亂碼，預設10位
     */
    fun randomAlphanumeric(count: Int = 10): String {

        // The pool has 26 + 26 + 10 = 62 characters, so each position is one uniform SecureRandom
        // pick from 62.
        val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        val random = SecureRandom()
        val sb = StringBuilder()

        (0 until count).forEach { _ ->
            sb.append(allowedChars[random.nextInt(allowedChars.size)])
        }

        // With the default count this is 10 characters; a count of zero or less gives an empty
        // string because the range is empty.
        return sb.toString()
    }

    //----------------------------------------------------------------------------------------------------------------//

    /**
     * 發出POST request
     */
    fun postRequest(urlString: String, token: String, jsonData: String, widgetId: Int, command: String) {

        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection

        try {

            connection.apply {

                // doOutput must be true before outputStream is used, since writing the body is
                // what sends the request.
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $token") // 加入token
                doOutput = true

                // Write the JSON data
                val os: OutputStream = outputStream
                os.write(jsonData.toByteArray())
                os.flush()

                // Read the response
                val responseCode = responseCode
                println("Response Code: $responseCode")

                // Replies other than 200 are read from errorStream, so the server's error text
                // still ends up in response.
                val stream = if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream
                } else {
                    errorStream // 這裡嘗試處理錯誤情況
                }

                // Lines are joined without separators, so a multi-line reply becomes one string,
                // which the no pay substring test below searches.
                val reader = BufferedReader(InputStreamReader(stream))
                val response = StringBuilder()

                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    response.append(line)
                }

                Debug.w("WidgetPost__準備POST结果 = $response")
                Debug.w("WidgetPost__準備POST结果 = $responseCode")

                // Only exactly 200 counts as success; any other code, even another 2xx, leaves the
                // widget icon unchanged.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    broadcastCommandResult(command, widgetId)
                } else {

                    if (response.contains("no pay")) {

                        Debug.w("TODO Widget POST 後台回 no pay 狀態處理")
                    }
                }
            }
        } catch (ex: Exception) {
            // Network and stream failures are printed and swallowed, so no success broadcast is
            // sent for them.
            ex.printStackTrace()
        } finally {

            // Runs on success and failure alike, releasing the connection once the reply has been
            // read or the attempt has failed.
            connection.disconnect()
        }
    }

    //----------------------------------------------------------------------------------------------------------------//

    override fun onHandleIntent(intent: Intent?) {

        // IntentService runs this on a worker thread, so the blocking network call can run
        // directly here; since apply is inline, each return in this block ends onHandleIntent.
        intent?.apply {

            // UUID, COMMAND and PINCODE are all required; if any one is missing, processing ends
            // before any logging or request.
            val uuid = getStringExtra("UUID") ?: return

            val command = getStringExtra("COMMAND") ?: return

            val pincode = getStringExtra("PINCODE") ?: return

            // Seconds, truncated by integer division: 12_345_678 ms becomes 12345.
            val timestamp = System.currentTimeMillis() / 1000

            val nonce = randomAlphanumeric()

            // A value of -1 marks a missing WIDGET_ID; the check below stops such intents after
            // logging, because the result could not be routed to any widget.
            val widgetId = getIntExtra("WIDGET_ID", -1)

            Debug.w("WidgetPost__準備POST__uuid = ${uuid}")

            Debug.w("WidgetPost__準備POST__command = ${command}")

            Debug.w("WidgetPost__準備POST__pincode = ***")

            Debug.w("WidgetPost__準備POST__timestamp = ${timestamp}")

            Debug.w("WidgetPost__準備POST__nonce = ${nonce}")

            Debug.w("WidgetPost__準備POST__WidgetId = ${widgetId}")

            if (widgetId < 0)
                return

            val data = JSONObject().apply {

                put("uuid", uuid)
                put("command", command)
                put("pincode", pincode)
                put("timestamp", timestamp)
                put("nonce", nonce)
            }

            //取得登入使用者的token
            SharedPreferencesDatabase.getInstance()
                .apply {

                    // The path is appended with no separator, so backendHost must already end with
                    // one.
                    val url = PKApplication.getRuntimeData().backendHost + "widget/v1/action"

                    // With no stored user there is no token, so nothing is sent.
                    val user = withLoadUserInfo ?: return

                    val token: String = user.accessToken

                    postRequest(url, token, data.toString(), widgetId, command)
                }
        }
    }
}
