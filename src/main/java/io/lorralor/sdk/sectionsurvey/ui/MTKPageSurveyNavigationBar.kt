package io.lorralor.sdk.sectionsurvey.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import io.lorralor.sharedmodule.databinding.ButtonContainerForSectionBinding

/**
 * The paged survey's bottom bar: previous, previous section, skip, next and complete.
 */
class MTKPageSurveyNavigationBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val binding = ButtonContainerForSectionBinding.inflate(LayoutInflater.from(context), this, true)
}
