/*
 * Shows a feedback screen where an emoji seek bar sets a rating and the list of reasons follows
 * it. Ratings up to MIN_RATE_TO_CHANGE show the low-rate reasons and higher ones show the
 * high-rate reasons. The list is swapped only when the rating crosses that threshold, which
 * lastRate tracks. Picking the "other" reason reveals a free-text area; any reason pick clears its
 * text, and a list swap hides it.
 */
package com.ixvavio.farmaciasapp.home.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.base.BaseFragment
import com.ixvavio.farmaciasapp.core.ui.ActionBarTop
import com.ixvavio.farmaciasapp.core.ui.EmojiSeekBar
import com.ixvavio.farmaciasapp.core.ui.TextArea
import com.ixvavio.farmaciasapp.core.uiModel.feedback.FeedbackItem
import com.ixvavio.farmaciasapp.home.R
import com.ixvavio.farmaciasapp.home.adapter.FeedbackAdapter

class FeedbackFragment : BaseFragment() {

    /**
     * Previous rating, compared with each new one to detect a crossing; it starts at 0, which
     * matches the low-rate list set in setupView.
     */
    private var lastRate = 0

    private val feedbackAdapter by lazy {
        FeedbackAdapter {
            // Compares resolved strings rather than resource ids, so any item whose title resolves
            // to the same text as feedback_other_reason also opens the text area.
            requireView().findViewById<TextArea>(R.id.editOrderRateStoreMessage).visibility =
                if (getString(it.title) == getString(R.string.feedback_other_reason)) {
                    View.VISIBLE
                } else View.GONE
            requireView().findViewById<TextArea>(R.id.editOrderRateStoreMessage).setText("")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        requireView().findViewById<ActionBarTop>(R.id.actionBarTop)
            .title = getString(R.string.feedback_title)
    }

    private fun setupView() {
        requireView().findViewById<RecyclerView>(R.id.feedbackOptions).adapter = feedbackAdapter
        feedbackAdapter.items = FeedbackItem.getLowRateFeedback()

        requireView().findViewById<ActionBarTop>(R.id.actionBarTop).arrowBack = {
            activity?.finish()
        }

        // Example: moving from 5 to 8 swaps in the high-rate items; 8 to 9 keeps the list; 9 to 7
        // swaps back, because 7 counts as low.
        requireView().findViewById<EmojiSeekBar>(R.id.seekBar).onValueChanged { rate ->
            if (lastRate <= MIN_RATE_TO_CHANGE &&
                MIN_RATE_TO_CHANGE < rate
            ) {
                setAdapterItems(FeedbackItem.getHighRateFeedback())
            } else if (rate <= MIN_RATE_TO_CHANGE &&
                MIN_RATE_TO_CHANGE < lastRate
            ) {
                setAdapterItems(FeedbackItem.getLowRateFeedback())
            }
            lastRate = rate

            // A rate of 0 hides the card with INVISIBLE, so its layout space is kept.
            requireView().findViewById<CardView>(R.id.cardQuestions).visibility =
                if (rate == 0) View.INVISIBLE else View.VISIBLE
        }
    }

    private fun setAdapterItems(items: List<FeedbackItem>) {
        feedbackAdapter.items = items
        requireView().findViewById<TextArea>(R.id.editOrderRateStoreMessage).visibility =
            View.GONE
    }

    companion object {
        const val MIN_RATE_TO_CHANGE = 7
    }
}
