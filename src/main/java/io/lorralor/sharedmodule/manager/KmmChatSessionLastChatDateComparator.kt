package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmChatSession

// Orders by last chat date, newest first.
class KmmChatSessionLastChatDateComparator<T>: Comparator<T> {
    override fun compare(one: T?, two: T?): Int {
        // Arguments are swapped to reverse the order, so a null date sorts last.
        return compareValues((two as KmmChatSession).lastChatDate?.epoch, (one as KmmChatSession).lastChatDate?.epoch)
    }
}
