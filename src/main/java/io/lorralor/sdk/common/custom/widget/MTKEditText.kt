package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

/**
 * The SDK's EditText, inflated from XML.
 */
class MTKEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
