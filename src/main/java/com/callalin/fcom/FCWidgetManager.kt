/*
 * Redraws and inspects the home-screen widgets of four provider classes through AppWidgetManager,
 * and stores background choices through FCWidgetConfig. Each provider is queried separately by its
 * ComponentName, and its ids are passed to that provider's own static update method. The
 * background setters save first and redraw second, so the redraw reads the new value. The global
 * setter and the reset redraw every widget, while the per-id setter redraws one id through
 * FCWidgetProvider only.
 */
package com.callalin.fcom

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.util.Log

/**
 * 위젯 업데이트를 담당하는 매니저 클래스
 */
object FCWidgetManager {

    /**
     * 모든 위젯 업데이트
     */
    fun updateAllWidgets(context: Context) {
        // With no widgets placed, every id array is empty, the loops do not run, and nothing is
        // redrawn.
        val appWidgetManager = AppWidgetManager.getInstance(context)

        // 공통 선수카드 위젯들 업데이트 (FCWidgetProvider가 베이스)
        val commonComponentName = ComponentName(context, FCWidgetProvider::class.java)
        val commonWidgetIds = appWidgetManager.getAppWidgetIds(commonComponentName)
        for (appWidgetId in commonWidgetIds) {
            FCWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId)
        }

        // FCWidgetProvider2 위젯들 업데이트
        val widget2ComponentName = ComponentName(context, FCWidgetProvider2::class.java)
        val widget2Ids = appWidgetManager.getAppWidgetIds(widget2ComponentName)
        for (appWidgetId in widget2Ids) {
            FCWidgetProvider2.updateAppWidget(context, appWidgetManager, appWidgetId)
        }

        // FCWidgetProvider3 위젯들 업데이트
        val widget3ComponentName = ComponentName(context, FCWidgetProvider3::class.java)
        val widget3Ids = appWidgetManager.getAppWidgetIds(widget3ComponentName)
        for (appWidgetId in widget3Ids) {
            // Providers 3 and 4 use their own method names, updateWidget3 and updateWidget4.
            // Adding a provider means adding a block here and matching lookups in
            // isWidgetInstalled and getInstalledWidgetIds.
            FCWidgetProvider3.updateWidget3(context, appWidgetManager, appWidgetId)
        }

        // FCWidgetProvider4 위젯들 업데이트
        val widget4ComponentName = ComponentName(context, FCWidgetProvider4::class.java)
        val widget4Ids = appWidgetManager.getAppWidgetIds(widget4ComponentName)
        for (appWidgetId in widget4Ids) {
            FCWidgetProvider4.updateWidget4(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * 특정 위젯 업데이트 (공통 위젯)
     */
    fun updateWidget(context: Context, appWidgetId: Int) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Uses FCWidgetProvider.updateAppWidget for any id passed in, whichever provider the id
        // belongs to.
        FCWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId)
    }

    /**
     * 위젯이 설치되어 있는지 확인
     */
    fun isWidgetInstalled(context: Context): Boolean {
        val appWidgetManager = AppWidgetManager.getInstance(context)

        val commonComponentName = ComponentName(context, FCWidgetProvider::class.java)
        val widget2ComponentName = ComponentName(context, FCWidgetProvider2::class.java)
        val widget3ComponentName = ComponentName(context, FCWidgetProvider3::class.java)
        val widget4ComponentName = ComponentName(context, FCWidgetProvider4::class.java)

        val commonWidgetIds = appWidgetManager.getAppWidgetIds(commonComponentName)
        val widget2Ids = appWidgetManager.getAppWidgetIds(widget2ComponentName)
        val widget3Ids = appWidgetManager.getAppWidgetIds(widget3ComponentName)
        val widget4Ids = appWidgetManager.getAppWidgetIds(widget4ComponentName)

        // True if at least one widget of any of the four providers is placed. All four lookups run
        // before the check, even when an earlier array is non-empty.
        return commonWidgetIds.isNotEmpty() || widget2Ids.isNotEmpty() || widget3Ids.isNotEmpty() || widget4Ids.isNotEmpty()
    }

    /**
     * 현재 설치된 위젯 ID 목록 반환
     */
    fun getInstalledWidgetIds(context: Context): IntArray {
        val appWidgetManager = AppWidgetManager.getInstance(context)

        val commonComponentName = ComponentName(context, FCWidgetProvider::class.java)
        val widget2ComponentName = ComponentName(context, FCWidgetProvider2::class.java)
        val widget3ComponentName = ComponentName(context, FCWidgetProvider3::class.java)
        val widget4ComponentName = ComponentName(context, FCWidgetProvider4::class.java)

        val commonIds = appWidgetManager.getAppWidgetIds(commonComponentName)
        val widget2Ids = appWidgetManager.getAppWidgetIds(widget2ComponentName)
        val widget3Ids = appWidgetManager.getAppWidgetIds(widget3ComponentName)
        val widget4Ids = appWidgetManager.getAppWidgetIds(widget4ComponentName)

        // The concatenation keeps provider order: FCWidgetProvider ids come first, then those of
        // providers 2, 3 and 4. For example, [5] + [] + [9, 12] + [] gives [5, 9, 12]. The result
        // does not record which provider owns each id.
        return commonIds + widget2Ids + widget3Ids + widget4Ids
    }

    /**
     * 위젯 1 배경 설정 (특정 위젯 ID용)
     */
    fun setWidget1Background(context: Context, appWidgetId: Int, backgroundResName: String) {
        // The value is saved before updateWidget because the redraw reads the stored background.
        // If the order were reversed, the widget would show the previous background.
        FCWidgetConfig.saveWidgetBackground(context, appWidgetId, backgroundResName)
        updateWidget(context, appWidgetId)
        Log.d("FCWidgetManager", "setWidget1Background - appWidgetId: $appWidgetId, background: $backgroundResName")
    }

    /**
     * 위젯 1 전체 배경 설정 (모든 위젯 ID에 일괄 적용)
     */
    fun setWidget1GlobalBackground(context: Context, backgroundResName: String) {
        FCWidgetConfig.saveWidget1GlobalBackground(context, backgroundResName)
        // After the global value is saved, the widgets of all four providers are redrawn, not only
        // those of FCWidgetProvider.
        updateAllWidgets(context)
        Log.d("FCWidgetManager", "setWidget1GlobalBackground - background: $backgroundResName")
    }

    /**
     * 위젯 1 전체 배경 조회
     */
    fun getWidget1GlobalBackground(context: Context): String? {
        // Only reads the stored value and redraws nothing. The nullable return type allows for no
        // value being stored.
        return FCWidgetConfig.loadWidget1GlobalBackground(context)
    }

    /**
     * 위젯 1 전체 배경을 기본값으로 복원
     */
    fun resetWidget1GlobalBackground(context: Context) {
        // The value is cleared before updateAllWidgets so that the redraw no longer sees the old
        // global background.
        FCWidgetConfig.clearWidget1GlobalBackground(context)
        updateAllWidgets(context)
        Log.d("FCWidgetManager", "resetWidget1GlobalBackground - 위젯 1번 전체 배경을 기본값으로 복원")
    }
}
