/*
 * Checks the shared UI pieces under Robolectric, each test building the widget or dialog on one
 * themed activity and asserting what the user would see. Generated view bindings are found on disk
 * and inflated by reflection. The text fields are driven through their inner edit texts and focus
 * changes. The dialogs are shown through the fragment manager and answered by clicking their
 * buttons. The status panel's text is collected by walking its view tree.
 */
package io.lorralor.sdk.common

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import io.lorralor.sdk.common.custom.widget.MTKAppTestStatus
import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText
import io.lorralor.sdk.common.custom.widget.MTKSimpleDialogTextInput2
import io.lorralor.sdk.common.custom.widget.MTKSimpleDialogThereeButtons
import io.lorralor.sharedmodule.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    /**
     * The theme is set on the built but not yet created activity, before setup() runs onCreate, so
     * every view inflated from it resolves the common theme's attributes.
     */
    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppThemeCommon) }.setup().get()

    /**
     * Replaces the activity's content with a fresh FrameLayout holding the view, so the view is
     * attached to a window, and returns the same view for chaining.
     */
    private fun <T : android.view.View> show(view: T): T = view.also {
        activity.setContentView(FrameLayout(activity).apply { addView(it) })
    }

    @Test
    fun everyBindingFindsAllItsRequiredViews() {
        val dirs = listOf("io/lorralor/sharedmodule/databinding", "io/lorralor/sdk/common/databinding")
        // list() returns null when a directory is missing, so the !! fails the test if the
        // compiled classes are not where this path expects them.
        val bindings = dirs.flatMap { dir -> File("target/classes/$dir").list()!!.filter { it.endsWith("Binding.class") }
            .map { Class.forName(dir.replace('/', '.') + "." + it.removeSuffix(".class")) } }
        // The count is fixed, so adding or removing a layout with a binding means updating this
        // number.
        assertEquals(41, bindings.size)
        val parent = FrameLayout(activity)
        for (binding in bindings) {
            // The static inflate(LayoutInflater, ViewGroup, boolean) each binding has; the
            // primitive boolean type is needed to match its signature.
            val inflate = binding.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            val bound = inflate.invoke(null, activity.layoutInflater, parent, false) as ViewBinding
            val fields = binding.fields.filter { !Modifier.isStatic(it.modifiers) }
            // Every public instance field, which are the bound views, must be non-null after
            // inflating; the binding's simple name is the failure message, and
            // ActivityScrollSurveyBinding is exempt.
            assertTrue(binding.simpleName, fields.all { it.get(bound) != null } || binding.simpleName == "ActivityScrollSurveyBinding")
        }
    }

    @Test
    fun theBoxedFieldKeepsOnlySuggestionsAndDropsEmoji() {
        val field = show(MTKBoxedTextField(activity, null))
        val changes = mutableListOf<String>()
        field.setOnTextChangedCallBack { changes.add(it) }
        // With emoji disabled, a text holding one is rejected as a whole, so the field reads
        // empty, not "hi ".
        field.disableEmoji()
        field.textField.setText("hi 😀")
        assertEquals("", field.text)
        field.textField.setText("hello")
        assertEquals("hello", field.text)

        // The true flag makes the suggestions binding: on losing focus, text outside the list is
        // cleared and the field shows the auto-complete error.
        field.setAutocompleteSuggestions(listOf("Seoul", "Busan"), true)
        val auto = field.getAutoCompleteTextField()
        auto.requestFocus()
        auto.setText("Tokyo")
        auto.clearFocus()
        assertEquals("", auto.text.toString())
        assertEquals(activity.getString(R.string.common_msg_auto_complete_error), auto.error)
        auto.requestFocus()
        auto.setText("Busan")
        auto.clearFocus()
        assertEquals("Busan", auto.text.toString())
        // The last reported value before "Busan" is the empty text left when "Tokyo" was cleared.
        assertEquals("", changes.last { it != "Busan" })
    }

    @Test
    fun theExpandingFieldReportsOnlyWhileFocused() {
        val field = show(MTKExpandingEditText(activity, null))
        val texts = mutableListOf<String>()
        // The HTML is shown as plain text, and with a null second argument the hint falls back to
        // the write-your-answer string.
        field.setupTextEdit("<b>before</b>", null, { texts.add(it) })
        assertEquals("before", field.text)
        assertEquals(activity.getString(R.string.common_text_write_your_answer), field.editText.hint)
        field.editText.requestFocus()
        field.editText.setText("after")
        // The setup text is not reported; only the edit made after focus reaches the callback,
        // once.
        assertEquals(listOf("after"), texts)
    }

    @Test
    fun theSimpleDialogsAnswerWithTheirButtonsAndTexts() {
        val pressed = mutableListOf<String>()
        MTKSimpleDialogThereeButtons("Title", "Body", "Yes", null, "No", null, "Later", null,
            { pressed.add("yes") }, { pressed.add("no") }, { pressed.add("later") }, { pressed.add("dismiss") })
            .show(activity.supportFragmentManager, "three")
        // Runs the pending fragment transaction so the dialog exists before ShadowDialog is asked
        // for it.
        Robolectric.flushForegroundThreadScheduler()
        val three = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // The neutral button carries the third label, "Later", so its callback is the first to
        // run.
        three.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick()
        Robolectric.flushForegroundThreadScheduler()
        assertEquals("later", pressed.first())

        var answer: Pair<String, String>? = null
        val input = MTKSimpleDialogTextInput2("Title", "Body", "OK", null, "First", "Second", "Cancel", null,
            { a, b -> answer = a to b }, null, null)
        input.show(activity.supportFragmentManager, "input")
        Robolectric.flushForegroundThreadScheduler()
        // The two edit texts are reachable only after the dialog is shown and the scheduler
        // flushed.
        input.editText1!!.setText("one")
        input.editText2!!.setText("two")
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        Robolectric.flushForegroundThreadScheduler()
        assertEquals("one" to "two", answer)
    }

    @Test
    fun theStatusPanelShowsTheDayAndWhatIsRequired() {
        val panel = show(MTKAppTestStatus(activity))
        // 26 hours before now falls in the second 24-hour span, so the panel must read "Day 2, ".
        val start = System.currentTimeMillis() - 26 * 60 * 60 * 1000L
        panel.set(start, 0xFF00AA00.toInt(), "Play the new mode", "30 min", "2 h", "1 h", true)
        val texts = mutableListOf<String>()
        // Depth-first walk in child order, so texts.first() is the topmost TextView in the panel's
        // tree.
        fun walk(v: android.view.View) {
            if (v is TextView) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(panel)
        assertTrue(texts.toString(), texts.first().startsWith("Day 2, "))
        assertTrue(texts.containsAll(listOf("Play the new mode", "30 min", "2 h", "1 h", activity.getString(R.string.common_text_required_playtime_daily))))
    }
}
