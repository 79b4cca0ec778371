/*
 * Shows a modal dialog with two text fields and positive and negative buttons, and passes both
 * typed strings to confirmResultBlock when the positive button is pressed. onCreateDialog inflates
 * the field layout and builds the AlertDialog. onStart then colors its buttons, and onDismiss
 * reports each close to dismissBlock. Null labels or colors fall back to shared string and color
 * resources.
 */
package io.lorralor.sdk.common.custom.widget

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.fragment.app.DialogFragment

import io.lorralor.sharedmodule.R

class MTKSimpleDialogTextInput2(
    val title: String?,
    val text: String?,
    val positive: String?,
    val positiveColor: Int?,
    val placeHolderText1: String,
    val placeHolderText2: String,
    val negative: String?,
    val negativeColor: Int?,
    var confirmResultBlock: ((String, String)->Unit)?,
    var cancelBlock: (()->Unit)?,
    var dismissBlock: (()->Unit)?)
: DialogFragment() {

    /**
     * Holds the inflated layout so builder.setView can attach it; the two fields below are found
     * inside it and read again when the positive button fires.
     */
    var v: View? = null
    var editText1: EditText? = null
    var editText2: EditText? = null

    @SuppressLint("ResourceAsColor", "InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Inflation and the builder need a host activity; without one, an IllegalAccessException
        // is thrown instead of a Dialog being returned.
        activity?.let {
            v = View.inflate(activity, R.layout.mtk_edittext_dialog_layout2, null)
            editText1 = v?.findViewById(R.id.edit_text1)
            editText2 = v?.findViewById(R.id.edit_text2)
            editText1?.hint = placeHolderText1
            editText2?.hint = placeHolderText2

            // title, text(message), button
            val builder = AlertDialog.Builder(it)
            title?.let { builder.setTitle(it) }
            text?.let { builder.setMessage(it) }
            positive?.let {
                // Field text is read at click time, not at creation, so the callback gets whatever
                // the user last typed.
                builder.setPositiveButton(positive) { _, _ ->
                    confirmResultBlock?.let {
                        it(editText1?.text.toString(), editText2?.text.toString())
                    }
                }
            } ?: run {
                // Same handler as above; only the label falls back to the shared OK string.
                builder.setPositiveButton(getString(R.string.common_text_ok)) { _, _ ->
                    confirmResultBlock?.let {
                        it(editText1?.text.toString(), editText2?.text.toString())
                    }
                }
            }
            negative?.let {
                builder.setNegativeButton(negative) { _, _ ->
                    cancelBlock?.let { it() }
                }
            } ?: run {
                builder.setNegativeButton(getString(R.string.common_text_cancel)) { _, _ ->
                    cancelBlock?.let { it() }
                }
            }
            builder.setView(v)
            return builder.create()
        } ?: run {
            throw IllegalAccessException("need")
        }
    }

    /**
     * Runs after every close, including one that follows a button callback, so dismissBlock can
     * fire right after confirmResultBlock or cancelBlock.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissBlock?.let { it() }
    }

    /**
     * super.onStart() has shown the dialog by this point, so its buttons exist and can be colored;
     * the cast holds because onCreateDialog only returns an AlertDialog.
     */
    override fun onStart() {
        super.onStart()
        val pColor = positiveColor ?: requireContext().getColor(R.color.mtk_common_primaryColor)
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(pColor)

        val nColor = negativeColor ?: requireContext().getColor(R.color.mtk_common_base2TextColor)
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(nColor)
    }
}
