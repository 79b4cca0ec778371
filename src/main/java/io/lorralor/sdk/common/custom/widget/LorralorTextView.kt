package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * The SDK's TextView, made in code with (Context) or inflated from XML.
 */
class LorralorTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
