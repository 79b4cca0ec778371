/*
 * Sorts KmmSurveyPack items by startAvailable epoch, oldest first; null dates sort before all
 * others.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmSurveyPack

class KmmSurveyPackStartAvailableComparator<T>: Comparator<T> {
    override fun compare(one: T?, two: T?): Int {
        return compareValues((one as KmmSurveyPack).startAvailable?.epoch, (two as KmmSurveyPack).startAvailable?.epoch)
    }
}
