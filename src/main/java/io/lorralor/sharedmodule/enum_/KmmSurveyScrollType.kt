/*
 * Three survey scroll types; declaration order sets each constant's ordinal.
 */
package io.lorralor.sharedmodule.enum_

enum class KmmSurveyScrollType {
    HORIZONTAL_PAGING,
    SINGLE,
    VERTICAL_SCROLL
}
