package io.lorralor.sdk.sectionsurvey.custom

/**
 * Tells the survey cells whether the soft keyboard is shown; the survey activity reports it and
 * clears the listeners when it is destroyed.
 */
object MTKKeyboardAppearance {
    private val listeners = mutableListOf<(Boolean) -> Unit>()

    /** Returns the listener for a later removeListener; one that is held already is not added again. */
    fun addListener(listener: (Boolean) -> Unit): (Boolean) -> Unit {
        if (listener !in listeners) listeners.add(listener)
        return listener
    }

    fun removeListener(listener: (Boolean) -> Unit) {
        listeners.remove(listener)
    }

    fun onShow(isShown: Boolean) {
        listeners.toList().forEach { it(isShown) }
    }

    fun clearListeners() {
        listeners.clear()
    }
}
