package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.textfield.TextInputEditText

/**
 * The SDK's text field inside a material TextInputLayout, inflated from XML.
 */
class MTKTextInputEditText(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs)
