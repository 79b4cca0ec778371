/*
 * Shows a message dialog with positive, negative and neutral buttons, each wired to its own
 * optional callback, plus dismissBlock for any close. onCreateDialog builds the AlertDialog from
 * the optional title, message and labels. onStart then colors the three buttons, and onDismiss
 * forwards the close. Missing labels fall back to OK or cancel strings, and missing colors fall
 * back to shared color resources.
 */
package io.lorralor.sdk.common.custom.widget

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import io.lorralor.sharedmodule.R

class MTKSimpleDialogThereeButtons(
    val title: String?,
    val text: String?,
    val positive: String?,
    val positiveColor: Int?,
    val negative: String?,
    val negativeColor: Int?,
    val neutral: String?,
    val neutralColor: Int?,
    var positiveBlock: (()->Unit)?,
    var negativeBlock: (()->Unit)?,
    var neutralBlock: (()->Unit)?,
    var dismissBlock: (()->Unit)?):
    DialogFragment()
{
    @SuppressLint("ResourceAsColor", "InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // A host activity is required for the builder; without one, an IllegalAccessException is
        // thrown instead of a Dialog being returned.
        activity?.let {

            // title, text(message), button
            val builder = AlertDialog.Builder(it)
            title?.let { builder.setTitle(it) }
            text?.let { builder.setMessage(it) }
            // A null label only changes the button text; the click still calls positiveBlock if it
            // is set, and the dialog closes either way.
            positive?.let {
                builder.setPositiveButton(positive) { _, _ ->
                    positiveBlock?.let {it()}
                }
            } ?: run {
                builder.setPositiveButton(getString(R.string.common_text_ok)) { _, _ ->
                    positiveBlock?.let {it()}
                }
            }
            negative?.let {
                builder.setNegativeButton(negative) { _, _ ->
                    negativeBlock?.let {it()}
                }
            } ?: run {
                builder.setNegativeButton(getString(R.string.common_text_cancel)) { _, _ ->
                    negativeBlock?.let {it()}
                }
            }
            neutral?.let {
                builder.setNeutralButton(neutral) { _, _ ->
                    neutralBlock?.let {it()}
                }
            } ?: run {
                // A null neutral label falls back to the same cancel string as the negative
                // button, so both buttons then read alike.
                builder.setNeutralButton(getString(R.string.common_text_cancel)) { _, _ ->
                    neutralBlock?.let {it()}
                }
            }
            return builder.create()
        } ?: run {
            throw IllegalAccessException("need")
        }
    }

    /**
     * Fires after any close, including right after a button callback has run.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissBlock?.let { it() }
    }

    /**
     * Buttons can be colored only once super.onStart() has shown the dialog; the cast holds
     * because onCreateDialog only returns an AlertDialog.
     */
    override fun onStart() {
        super.onStart()
        val pColor = positiveColor ?: requireContext().getColor(R.color.mtk_common_primaryColor)
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(pColor)

        val nColor = negativeColor ?: requireContext().getColor(R.color.mtk_common_base2TextColor)
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(nColor)

        // The neutral button shares the negative button's default color, so if the caller passes
        // neither color, both buttons look the same.
        val nuColor = neutralColor ?: requireContext().getColor(R.color.mtk_common_base2TextColor)
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(nuColor)
    }
}
