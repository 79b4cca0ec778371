/*
 * Shows one app-test progress card: a day-period header derived from a start time, a description,
 * today's and total play time, and the required play time. set fills every row of the inflated
 * binding in one call. The boolean state decides whether today's value or the total value gets the
 * project color, and which required-playtime title is shown.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.MtkApptestStatusBinding
import java.text.SimpleDateFormat
import java.util.Date

class MTKAppTestStatus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = MtkApptestStatusBinding.inflate(LayoutInflater.from(context), this, true)

    ///////////////////////////////////////////////////////////////////////////
    // MARK. Set
    ///////////////////////////////////////////////////////////////////////////

    private fun getDateString(startTime: Long): String {
        val dateFormat = SimpleDateFormat(Util.getDateFormat("MMM dd hh:mm a"))
        // Whole days elapsed since startTime in milliseconds, truncated toward zero: 50 hours
        // elapsed gives day 2.
        val day = (Date().time - startTime) / 1000 / 24 / 60 / 60

        // The shown window runs from startTime plus day whole days up to one minute before the
        // next day boundary. With day 2 that is start + 48h to start + 72h minus one minute.
        val start = Date(startTime + (day * 1000 * 24 * 60 * 60))
        val end = Date(startTime + ((day + 1) * 1000 * 24 * 60 * 60) - (1000 * 60))

        // day counts from zero, so the label adds one: day 2 is shown as day 3.
        return context.getString(R.string.android_project_period_day_from_time_to_time, day.toInt() + 1, dateFormat.format(start), dateFormat.format(end))
    }

    private fun getRequireText(state: Boolean) = if (state) R.string.common_text_required_playtime_daily else R.string.common_text_required_playtime_total

    /**
     * state true means daily mode: today's value takes the project color and the total takes the
     * primary color. False swaps them, matching the required-playtime title chosen above.
     */
    private fun getTodayColor(projectColor: Int, state: Boolean) = if (state) projectColor else ContextCompat.getColor(context, R.color.mtk_common_primaryColor)
    private fun getTotalColor(projectColor: Int, state: Boolean) = if (state) ContextCompat.getColor(context, R.color.mtk_common_primaryColor) else projectColor

    fun set(
        startTime: Long, projectColor: Int,
        description: String,
        today: String, total: String,
        required: String, state: Boolean
    ) {
        // date
        binding.apptestStatusDate.text = getDateString(startTime)

        // description
        binding.apptestStatusDesc.apply {
            setDetail(description)
            setDetailColor(projectColor)
        }

        // today
        binding.apptestStatusToday.apply {
            setDetail(today)
            setDetailColor(getTodayColor(projectColor, state))
        }
        // total
        binding.apptestStatusTotal.apply {
            setDetail(total)
            setDetailColor(getTotalColor(projectColor, state))
        }
        // required
        binding.apptestStatusRequired.apply {
            setTitle(context.getString(getRequireText(state)))
            setDetail(required)
        }
    }
}
