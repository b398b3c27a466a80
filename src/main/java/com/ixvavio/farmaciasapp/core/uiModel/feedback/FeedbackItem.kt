/*
 * Holds a feedback option as a string resource id plus a mutable selection flag, and builds the
 * fixed option lists for low and high ratings.
 */
package com.ixvavio.farmaciasapp.core.uiModel.feedback

import androidx.annotation.StringRes
import com.ixvavio.farmaciasapp.core.R

data class FeedbackItem(@StringRes var title: Int, var isSelected: Boolean = false) {

    companion object {

        /**
         * Each call creates new items, so selections made on one returned list never carry into a
         * later call.
         */
        fun getLowRateFeedback(): List<FeedbackItem> = listOf(
                FeedbackItem(R.string.feedback_delivery_delay),
                FeedbackItem(R.string.feedback_wrong_product),
                FeedbackItem(R.string.feedback_no_stores_in_region),
                FeedbackItem(R.string.feedback_no_promotions),
                FeedbackItem(R.string.feedback_no_variety),
                FeedbackItem(R.string.feedback_no_satisfied),
                FeedbackItem(R.string.feedback_other_reason)
        )

        /**
         * Six options; like the low-rating list, it ends with the other-reason entry.
         */
        fun getHighRateFeedback(): List<FeedbackItem> = listOf(
                FeedbackItem(R.string.feedback_simple_usage),
                FeedbackItem(R.string.feedback_nice_promotions),
                FeedbackItem(R.string.feedback_nice_variety),
                FeedbackItem(R.string.feedback_many_stores),
                FeedbackItem(R.string.feedback_fast_delivery),
                FeedbackItem(R.string.feedback_other_reason)
        )
    }
}
