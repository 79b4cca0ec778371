/*
 * Schedules and cancels one-shot alarms that later broadcast ACTION_WIDGET_RETRY_UPDATE, carrying
 * a widget type and app widget id, to this app's own package. scheduleWidgetRetryUpdate cancels
 * any pending retry for the same widget, then sets an alarm-clock alarm after a delay taken from
 * resources. cancelWidgetRetry rebuilds the identical PendingIntent so that AlarmManager can match
 * and remove it. FCWidgetReceiver's retry branch consumes these broadcasts.
 */
package com.callalin.fcom

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

/**
 * 위젯 갱신 재시도를 예약하는 공통 스케줄러.
 * AlarmManager(setAlarmClock) + Application Context 사용.
 */
object FCWidgetRetryScheduler {
    /**
     * This is the lower limit for the delay read from resources. The fallback used when the
     * resource can't be read is 10 minutes.
     */
    private const val RETRY_DELAY_MS_MIN = 60_000L

    const val ACTION_WIDGET_RETRY_UPDATE = "com.callalin.fcom.WIDGET_RETRY_UPDATE"
    const val WIDGET_TYPE_1 = 1
    const val WIDGET_TYPE_2 = 2
    const val WIDGET_TYPE_3 = 3
    const val WIDGET_TYPE_4 = 4
    const val EXTRA_WIDGET_TYPE = "widget_type"
    const val EXTRA_APPWIDGET_ID = "appWidgetId"

    fun scheduleWidgetRetryUpdate(
        context: Context,
        widgetType: Int,
        appWidgetId: Int
    ) {
        val appContext = context.applicationContext
        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return

        // Cancelling first leaves at most one pending retry per widget type and id pair.
        cancelWidgetRetry(appContext, widgetType, appWidgetId)

        val retryDelayMs = try {
            appContext.resources.getInteger(R.integer.fc_widget_retry_delay_ms).toLong().coerceAtLeast(RETRY_DELAY_MS_MIN)
        } catch (e: Exception) {
            Log.w("FCWidgetRetryScheduler", "Using default retry delay: ${e.message}")
            10 * 60_000L
        }

        val intent = Intent(ACTION_WIDGET_RETRY_UPDATE).apply {
            setPackage(appContext.packageName)
            putExtra(EXTRA_WIDGET_TYPE, widgetType)
            putExtra(EXTRA_APPWIDGET_ID, appWidgetId)
        }
        // Example: type 2 with id 37 gives 200037. Codes stay unique per pair only while ids are
        // below 100_000.
        val requestCode = widgetType * 100_000 + appWidgetId
        // PendingIntent matching ignores extras, so the action, package and request code identify
        // the alarm. FLAG_IMMUTABLE is required from API 31 on. FLAG_UPDATE_CURRENT refreshes the
        // extras of an existing match.
        val pendingIntent = PendingIntent.getBroadcast(
            appContext,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0)
        )

        val triggerAtMs = System.currentTimeMillis() + retryDelayMs
        try {
            // From API 31 the show intent is null. Below that, the same broadcast is also used as
            // the show intent. setAlarmClock alarms fire at the exact time, even in idle modes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(triggerAtMs, null), pendingIntent)
            } else {
                alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(triggerAtMs, pendingIntent), pendingIntent)
            }
            // Minutes use integer division, so a 90_000 ms delay logs as 1 min.
            Log.d("FCWidgetRetryScheduler", "Scheduled retry in ${retryDelayMs / 60_000} min (alarmClock) - widgetType: $widgetType, appWidgetId: $appWidgetId")
        } catch (e: Exception) {
            // On newer versions setAlarmClock can throw SecurityException if exact alarms are not
            // allowed. The exception is caught here, so no retry is set and the caller is not
            // told.
            Log.e("FCWidgetRetryScheduler", "Failed to schedule retry: ${e.message}", e)
        }
    }

    /** 해당 위젯의 예약된 재시도 알람을 취소 */
    fun cancelWidgetRetry(context: Context, widgetType: Int, appWidgetId: Int) {
        val appContext = context.applicationContext
        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val intent = Intent(ACTION_WIDGET_RETRY_UPDATE).apply {
            setPackage(appContext.packageName)
            putExtra(EXTRA_WIDGET_TYPE, widgetType)
            putExtra(EXTRA_APPWIDGET_ID, appWidgetId)
        }
        // The request code and intent must be built exactly as in scheduleWidgetRetryUpdate, or
        // cancel will not find the alarm.
        val requestCode = widgetType * 100_000 + appWidgetId
        val pendingIntent = PendingIntent.getBroadcast(
            appContext,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0)
        )
        alarmManager.cancel(pendingIntent)
        Log.d("FCWidgetRetryScheduler", "Cancelled retry - widgetType: $widgetType, appWidgetId: $appWidgetId")
    }
}
