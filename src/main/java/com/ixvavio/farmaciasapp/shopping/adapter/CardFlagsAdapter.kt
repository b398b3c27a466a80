/*
 * Builds a fixed list of one label row followed by ten card flag option rows when the adapter is
 * constructed. Each row's enum ordinal serves as its RecyclerView view type, and
 * onCreateViewHolder maps that ordinal to the matching layout and holder subclass. The list can be
 * replaced only from inside the class.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.shopping.R

class CardFlagsAdapter: RecyclerView.Adapter<CardFlagsAdapter.ViewHolder>() {

    data class Item(val type: ItemType)

    enum class ItemType {
        LABEL_CARD_FLAGS,
        CARD_FLAG_OPTION;
    }

    /**
     * The setter is private and calls notifyDataSetChanged, so any replacement of the list redraws
     * every row.
     */
    private var items: List<Item>? = null
        private set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Position 0 becomes the label and positions 1 through 10 become options, so getItemCount
     * returns 11.
     */
    init {
        mutableListOf<Item>().apply {
            add(Item(ItemType.LABEL_CARD_FLAGS))

            (1..10).forEach {
                add(Item(ItemType.CARD_FLAG_OPTION))
            }
        }.also {
            this.items = it.toList()
        }
    }

    override fun getItemCount(): Int {
        return items?.count() ?: 0
    }

    /**
     * The view type is the enum ordinal. For example, position 0 gives 0 (LABEL_CARD_FLAGS) and
     * position 5 gives 1 (CARD_FLAG_OPTION), and onCreateViewHolder switches on these same
     * ordinals.
     */
    override fun getItemViewType(position: Int): Int {
        return items!![position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when(viewType) {
            ItemType.LABEL_CARD_FLAGS.ordinal -> {
                LayoutInflater.from(parent.context).inflate(R.layout.row_label_select_card_flags, parent, false).let {
                    ViewHolder.LabelCardFlagsHolder(it)
                }
            }
            ItemType.CARD_FLAG_OPTION.ordinal -> {
                LayoutInflater.from(parent.context).inflate(R.layout.row_card_flag_option, parent, false).let {
                    ViewHolder.CardFlagOptionHolder(it)
                }
            }
            else -> {
                return null!!
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    /**
     * The sealed base lets both row kinds share the adapter's single holder type.
     */
    sealed class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        class LabelCardFlagsHolder(view: View): ViewHolder(view)

        class CardFlagOptionHolder(view: View): ViewHolder(view)
    }

}
