/*
 * Maps a choice group's minimum and maximum to its ordering type: 1/1 is single required, 0/1 is
 * single optional, and 0/3 or 2/5 are multiple choice. A maximum of 1 with a minimum above 1 also
 * falls to multiple choice.
 */
package com.alnomex.choiceselection.util

class ConversationalOrderingTypeFactory {
    companion object {
        /**
         * One choice exactly is single-required, at most one is single-optional, anything else is
         * a multiple-choice group.
         */
        fun getCOType(minimum: Int, maximum: Int): ConversationalOrderingType {
            return when {
                maximum == 1 && minimum == 1 -> ConversationalOrderingType.CG_SINGLE_REQUIRED
                maximum == 1 && minimum == 0 -> ConversationalOrderingType.CG_SINGLE_OPTIONAL
                else -> ConversationalOrderingType.CG_MULTIPLE_CHOICE
            }
        }
    }
}
