/*
 * Backs a search suggestion list in a RecyclerView with four kinds of rows, all drawn from one
 * flat position range. Position 0 is a login prompt. Positions 1 to n are the suggest options,
 * where n is their count. Position n+1 is a header, and the stored search terms follow it.
 * getItemCount, getItemViewType and onBindViewHolder each redo this index math from the two
 * nullable lists. Taps go out through AdapterListener, or through feedbackLoginClickListener for
 * the login row.
 */
package com.ixvavio.farmaciasapp.search.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.SearchTerm
import com.ixvavio.farmaciasapp.io.model.SuggestOption
import com.ixvavio.farmaciasapp.search.R

class SearchSuggestionsAdapter(
    private val listener: AdapterListener,
) : RecyclerView.Adapter<SearchSuggestionsAdapter.ViewHolder>() {

    /**
     * The setter keeps a reversed view of the given list, so terms show last-first. Every setter
     * here calls notifyDataSetChanged because row positions depend on all three properties.
     */
    var searchTerms: List<SearchTerm>? = null
        set(value) {
            field = value?.asReversed()
            notifyDataSetChanged()
        }

    var suggestOptions: List<SuggestOption>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var isUserLogged: Boolean = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    /**
     * Runs when the login feedback view is tapped; by default it does nothing.
     */
    var feedbackLoginClickListener: () -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // View type ints are ViewType ordinals. Any other value reaches null, so the !! throws.
        return when (viewType) {
            ViewType.SEARCH_OPTION.ordinal -> {
                ViewHolder.SearchOptionViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_search_option, parent, false)
                )
            }

            ViewType.SEARCH_TERM_HEADER.ordinal -> {
                ViewHolder.SearchTermHeaderViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_search_term_header, parent, false)
                )
            }

            ViewType.SEARCH_TERM.ordinal -> {
                ViewHolder.SearchTermViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_search_option, parent, false)
                )
            }

            ViewType.LOGIN_VIEW_TYPE.ordinal -> {
                ViewHolder.LoginViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_feedback_login_search, parent, false)
                )
            }

            else -> {
                null
            }
        }!!
    }

    override fun getItemCount(): Int {
        // The login row is always counted, even when the user is logged in; it is only hidden
        // then. With 3 options the count is 4.
        var optionsListCount = if (suggestOptions.isNullOrEmpty()) {
            1
        } else {
            suggestOptions!!.count() + 1
        }

        // The header row is added only when there are search terms, so 3 options and 2 terms give
        // 4 + 2 + 1 = 7 rows.
        optionsListCount = if (!searchTerms.isNullOrEmpty()) {
            optionsListCount + searchTerms!!.count() + 1
        } else {
            optionsListCount
        }

        return optionsListCount
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The header row has no data to bind.
        when (holder) {

            is ViewHolder.SearchOptionViewHolder -> {
                // Skips the login row at position 0, so position 1 maps to option index 0.
                val realPosition = position - 1
                val context = holder.itemView.context
                val suggestOption = suggestOptions?.getOrNull(realPosition)

                holder.itemView.findViewById<Label>(R.id.labelSearchOption).text =
                    suggestOption?.term
                holder.itemView.findViewById<Label>(R.id.labelTypeSearchOption).text =
                    getTypeText(context, suggestOption?.type)
                holder.itemView.findViewById<ImageView>(R.id.iconSearchOption).setImageDrawable(
                    getIcon(context = context, colorRes = R.color.green_2, type = suggestOption?.type)
                )

                holder.itemView.setOnClickListener {
                    suggestOption?.let { listener.onSuggestOptionSelected(it) }
                }

                // Option rows and term rows inflate the same layout, so each kind sets the delete
                // icon's visibility itself.
                holder.itemView.findViewById<ImageView>(R.id.imageDeleteSearchTerm)
                    .visibility = View.GONE
            }

            is ViewHolder.SearchTermViewHolder -> {
                // Skips the login row, the n option rows and the header. With 3 options the header
                // sits at position 4, and position 5 gives index 5 - 1 - 4 = 0.
                val realPosition =
                    position - 1 - (suggestOptions?.count().orZero() + 1)
                val context = holder.itemView.context
                val searchTerm = searchTerms?.getOrNull(realPosition)

                holder.itemView.findViewById<Label>(R.id.labelSearchOption).text =
                    searchTerm?.term
                holder.itemView.findViewById<Label>(R.id.labelTypeSearchOption).text =
                    getTypeText(context, searchTerm?.type)
                // No type is passed, so term rows always get the clock icon, tinted gray.
                holder.itemView.findViewById<ImageView>(R.id.iconSearchOption).setImageDrawable(
                    getIcon(context = context, colorRes = R.color.label_gray)
                )

                holder.itemView.setOnClickListener {
                    searchTerm?.let { listener.onSearchTermSelected(it) }
                }

                holder.itemView.findViewById<ImageView>(R.id.imageDeleteSearchTerm)
                    .visibility = View.VISIBLE

                // The click listener is set again on every bind, so it always deletes the term now
                // shown in the row.
                holder.itemView.findViewById<ImageView>(R.id.imageDeleteSearchTerm)
                    .setOnClickListener {
                        searchTerm?.let { listener.onSearchTermDelete(it) }
                    }
            }

            is ViewHolder.LoginViewHolder -> {
                val itemView = holder.itemView
                itemView.feedbackLoginView()
            }

            is ViewHolder.SearchTermHeaderViewHolder -> Unit
        }
    }

    /**
     * "offer" maps to the bag icon and "pharmacy" to the shop icon; anything else, null included,
     * maps to the clock icon. The drawable is tinted with the given color resource.
     */
    private fun getIcon(context: Context, @ColorRes colorRes: Int, type: String? = null): Drawable? {

        val id = if (type == "offer") {
            R.drawable.ic_bag
        } else if (type == "pharmacy") {
            R.drawable.ic_shop
        } else {
            R.drawable.ic_clock
        }

        return ContextCompat.getDrawable(context, id)?.apply {
            setTint(ContextCompat.getColor(context, colorRes))
        }
    }

    /**
     * Only "offer" and "pharmacy" get a label from resources; any other type gets empty text.
     */
    private fun getTypeText(context: Context, type: String?): String {
        return if (type == "offer") {
            context.getString(R.string.label_in_items)
        } else if (type == "pharmacy") {
            context.getString(R.string.label_in_shops)
        }else{
            ""
        }
    }

    override fun getItemViewType(position: Int): Int {

        val loginViewPosition = 0

        return if (position == loginViewPosition) {  // El primer elemento es para el usuario loggeado.
            ViewType.LOGIN_VIEW_TYPE.ordinal
        } else if (position <= suggestOptions?.count().orZero()) {
            ViewType.SEARCH_OPTION.ordinal
        } else if (position == suggestOptions?.count().orZero() + 1) {
            ViewType.SEARCH_TERM_HEADER.ordinal
        } else {
            ViewType.SEARCH_TERM.ordinal
        }

    }

    /**
     * The row is bound even for logged-in users; only its Feedback view's visibility follows
     * isUserLogged.
     */
    private fun View.feedbackLoginView() {
        this.findViewById<Feedback>(R.id.feedbackLoginAdapter).visibility =
            if (isUserLogged) View.GONE else View.VISIBLE

        this.findViewById<Feedback>(R.id.feedbackLoginAdapter).setOnClickListener {
            feedbackLoginClickListener()
        }
    }

    /**
     * The sealed hierarchy lets onBindViewHolder's when cover every holder kind without an else
     * branch.
     */
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class SearchOptionViewHolder(view: View) : ViewHolder(view)
        class SearchTermViewHolder(view: View) : ViewHolder(view)
        class SearchTermHeaderViewHolder(view: View) : ViewHolder(view)
        class LoginViewHolder(view: View) : ViewHolder(view)
    }

    /**
     * Only the ordinals are used, and onCreateViewHolder and getItemViewType both read them, so
     * reordering the entries keeps them consistent.
     */
    enum class ViewType {
        SEARCH_OPTION,
        SEARCH_TERM_HEADER,
        LOGIN_VIEW_TYPE,
        SEARCH_TERM,
    }

    interface AdapterListener {
        fun onSearchTermSelected(searchTerm: SearchTerm)
        fun onSearchTermDelete(searchTerm: SearchTerm)
        /**
         * Has an empty default body, so implementers need not handle option taps.
         */
        fun onSuggestOptionSelected(suggestOption: SuggestOption) {}
    }

}
