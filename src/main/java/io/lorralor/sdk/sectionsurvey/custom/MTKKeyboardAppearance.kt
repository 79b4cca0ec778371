package io.lorralor.sdk.sectionsurvey.custom

/**
 * Tells the survey cells whether the soft keyboard is shown; the survey activity reports it and
 * clears the listeners when it is destroyed.
 */
object MTKKeyboardAppearance {
    private val listeners = mutableListOf<(Boolean) -> Unit>()

    fun addListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
    }

    fun onShow(isShown: Boolean) {
        listeners.toList().forEach { it(isShown) }
    }

    fun clearListeners() {
        listeners.clear()
    }
}
